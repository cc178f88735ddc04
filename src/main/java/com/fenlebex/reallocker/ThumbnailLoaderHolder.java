/*
 * Each call builds a new ImageLoader on the application context, so nothing is shared between
 * calls.
 */
package com.fenlebex.reallocker;

import android.content.Context;

import com.fenlebex.reallocker.util.ImageLoader;

/**
 * Hands out the image loader for a given picture size.
 */
class ThumbnailLoaderHolder {

	static ImageLoader getThumbLoader(Context context, int size) {
		return new ImageLoader(context.getApplicationContext(), size);
	}
}

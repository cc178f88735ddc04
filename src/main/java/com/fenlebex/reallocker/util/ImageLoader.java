/*
 * Each load call starts its own thread. The thread fetches the whole resource into memory, decodes
 * it at a reduced sample size, and posts the bitmap to the view's message queue so it is set on
 * the UI thread. fetch and decode return null on any failure, and a null bitmap skips the post, so
 * the view keeps whatever it showed before.
 */
package com.fenlebex.reallocker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the catalogue's preview images (its samplePhotoURL addresses) into image views, scaled
 * down to the requested size, off the UI thread. A view whose address cannot be fetched is left
 * blank.
 */
public class ImageLoader {
	final Context context;
	/**
	 * Edge length in pixels; loadThumbnail uses it as both width and height.
	 */
	final int size;

	public ImageLoader(Context context, int size) {
		this.context = context;
		this.size = size;
	}

	public void loadThumbnail(String url, ImageView view) {
		load(url, view, size, size);
	}

	public void load(final String url, final ImageView view, final int width, final int height) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Network and decoding run on this worker thread; only setImageBitmap goes back to
				// the view's thread.
				final Bitmap bitmap = decode(fetch(url), width, height);
				if (bitmap != null) {
					view.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}

	static byte[] fetch(String url) {
		if (url == null)
			return null;
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read signals the end of the stream; any exception is
			// printed and yields null.
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static Bitmap decode(byte[] data, int width, int height) {
		if (data == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the image's dimensions into outWidth and outHeight, without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// Doubles the sample size while halving again would still meet both bounds. A 1000x800
		// image asked for at 200x200 goes 1, 2, 4 and stops because 1000/8 is below 200, so it
		// decodes at 250x200. Bounds of zero or less skip scaling.
		while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		// Second pass decodes the pixels; data that cannot be decoded gives null here.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}

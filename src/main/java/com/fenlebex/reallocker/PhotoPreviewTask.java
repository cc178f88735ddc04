/*
 * Works out a square target size for the lock-screen photo preview, picks a thumbnail loader for
 * it, and posts the actual image load to the preview view's queue.
 */
package com.fenlebex.reallocker;

import android.util.Log;

class PhotoPreviewTask implements Runnable
{
	final StartLockScreen	screen;

	PhotoPreviewTask(final StartLockScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void run()
	{
		// Each side takes the larger of the stored preview size and the root layout's current
		// size, and the square uses the longer side. A 720x1280 layout with a 600x600 preview
		// gives 1280.
		final int width = screen.photoPreviewWidth > screen.rootLayout.getWidth() ? screen.photoPreviewWidth : screen.rootLayout.getWidth();
		final int height = screen.photoPreviewHeight > screen.rootLayout.getHeight() ? screen.photoPreviewHeight : screen.rootLayout.getHeight();
		final int largeSize = Math.max(width, height);
		if (StartLockScreen.logEnabled)
		{
			Log.d("StartLockScreen", "photoPreviewWidth=" + screen.photoPreviewWidth);
		}
		if (StartLockScreen.logEnabled)
		{
			Log.d("StartLockScreen", "photoPreviewHeight=" + screen.photoPreviewHeight);
		}
		final com.fenlebex.reallocker.util.ImageLoader thumbLoader = ThumbnailLoaderHolder.getThumbLoader(screen, largeSize);
		screen.previewImage.post(new PhotoPreviewResultTask(this, thumbLoader, largeSize));
	}
}

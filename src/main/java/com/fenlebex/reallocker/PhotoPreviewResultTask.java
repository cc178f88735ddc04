/*
 * Posted to the preview image view by PhotoPreviewTask, it loads the screen's sample photo URL
 * into that view as a square of the given size, using the loader that was picked for that size.
 */
package com.fenlebex.reallocker;

class PhotoPreviewResultTask implements Runnable
{
	final PhotoPreviewTask									previewTask;
	private final com.fenlebex.reallocker.util.ImageLoader	loader;
	private final int										size;

	PhotoPreviewResultTask(final PhotoPreviewTask previewTask, final com.fenlebex.reallocker.util.ImageLoader loader, final int size)
	{
		this.previewTask = previewTask;
		this.loader = loader;
		this.size = size;
	}

	@Override
	public void run()
	{
		loader.load(previewTask.screen.samplePhotoUrl, previewTask.screen.previewImage, this.size, this.size);
	}
}

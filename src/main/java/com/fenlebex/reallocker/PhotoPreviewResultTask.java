package com.fenlebex.reallocker;

class PhotoPreviewResultTask implements Runnable
{
	final PhotoPreviewTask									outer;
	private final com.fenlebex.reallocker.util.ImageLoader	loader;
	private final int										size;

	PhotoPreviewResultTask(final PhotoPreviewTask outer, final com.fenlebex.reallocker.util.ImageLoader loader, final int size)
	{
		this.outer = outer;
		this.loader = loader;
		this.size = size;
	}

	@Override
	public void run()
	{
		loader.load(outer.screen.samplePhotoUrl, outer.screen.previewImage, this.size, this.size);
	}
}

/*
 * On the UI thread, tags the info list with 1 and starts the show animator. Tag 1 stops
 * AutoScrollRunnable from scrolling and switches MarqueeScrollListener to the expanded row tags.
 */
package com.fenlebex.reallocker;

class ItemAnimationStartRunnable implements Runnable
{
	final ItemAnimationBuildRunnable buildTask;

	ItemAnimationStartRunnable(ItemAnimationBuildRunnable runnable)
	{
		this.buildTask = runnable;
	}

	@Override
	public void run()
	{
		try
		{
			buildTask.itemClickListener.fragment.infoList.setTag(Integer.valueOf(1));
			buildTask.itemClickListener.fragment.showAnimator.start();
			buildTask.itemClickListener.fragment.running = Boolean.TRUE;
		}catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}		
	}
	
}

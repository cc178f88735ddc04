package com.fenlebex.reallocker;

import android.util.Log;

class ItemAnimationBuildRunnable implements Runnable
{
	final ItemClickListener itemClickListener;

	ItemAnimationBuildRunnable(ItemClickListener listener)
	{
		this.itemClickListener = listener;
	}

	@Override
	public void run()
	{
		// Background priority for the build. The animations are built only while showAnimator is
		// still null.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try
		{
			if(MainSectionFragment.debug)Log.d("MainSectionFragment","makeInfoListAnimations");
			// build the animations needed to show the expanded list from the icon list
			if(itemClickListener.fragment.showAnimator==null) itemClickListener.fragment.makeInfoListAnimations();
			// paused stops an idle scroll from restarting the auto scroll timer while the expanded
			// list shows.
			itemClickListener.fragment.paused=true;
			// post the animation start to the info list
			itemClickListener.fragment.infoList.post(new ItemAnimationStartRunnable(this));
		}catch(Exception e)
		{e.printStackTrace();}
	}
}

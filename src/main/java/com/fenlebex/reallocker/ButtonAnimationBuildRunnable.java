/*
 * Builds animators off the UI thread at background priority and caches them on the fragment, so
 * each is built at most once. It then posts ButtonAnimationStartRunnable to the close button so
 * that the animation starts on the UI thread.
 */
package com.fenlebex.reallocker;

import android.util.Log;

class ButtonAnimationBuildRunnable implements Runnable
{
	final AnimationStartClickListener clickListener;

	ButtonAnimationBuildRunnable(AnimationStartClickListener listener)
	{
		this.clickListener = listener;
	}

	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try
		{
			if(MainSectionFragment.debug)Log.d("MainSectionFragment","makeInfoListAnimations");
			// build all the slide animations needed
			if(!clickListener.fragment.leftShown && !clickListener.fragment.rightShown && clickListener.fragment.hideInfoAnimator==null)
			{
				// The hide animators are built only when neither side panel is shown and none
				// exist yet.
				clickListener.fragment.makeInfoListAnimations();
			}else if((clickListener.fragment.leftShown || clickListener.fragment.rightShown) && clickListener.fragment.openAnimator==null)
			{
				// With a side shown, the open animator is built once, passing 1 when the left side
				// is shown and 0 for the right.
				clickListener.fragment.openAnimator = clickListener.fragment.buildBoxesAnimator(
						clickListener.fragment.rootLayout,
						clickListener.fragment.sectionInfo, clickListener.fragment.leftShown ? 1 : 0);
			}
			// Clearing paused lets the idle scroll listener restart the scroll timer again.
			clickListener.fragment.paused=false;
			// post the animation start to the fragment's close button
			clickListener.fragment.closeButton.post(new ButtonAnimationStartRunnable(this));
		}
		catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
	}

}

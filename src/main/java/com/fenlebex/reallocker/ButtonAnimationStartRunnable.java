/*
 * Runs on the UI thread after ButtonAnimationBuildRunnable. It plays the open animation when a
 * side is shown and otherwise starts the hide animation.
 */
package com.fenlebex.reallocker;

class ButtonAnimationStartRunnable implements Runnable
{
	final ButtonAnimationBuildRunnable buildTask;

	ButtonAnimationStartRunnable(ButtonAnimationBuildRunnable runnable)
	{
		this.buildTask = runnable;
	}
	
	@Override
	public void run()
	{
		try
		{
			if(buildTask.clickListener.fragment.leftShown || buildTask.clickListener.fragment.rightShown) buildTask.clickListener.fragment.runOpenAnimation();
			else
			{
				buildTask.clickListener.fragment.closeButton.setEnabled(false);
				// Tag 2 marks the compact list, and ItemClickListener accepts item clicks only
				// under that tag; the close button stays disabled meanwhile.
				buildTask.clickListener.fragment.infoList.setTag(Integer.valueOf(2));
				buildTask.clickListener.fragment.hideInfoAnimator.start();
				buildTask.clickListener.fragment.running =Boolean.TRUE;
			}
		}
		catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
	}

}

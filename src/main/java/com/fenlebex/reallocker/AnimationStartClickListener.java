package com.fenlebex.reallocker;

import android.view.View;

// builds and runs the open/close animations on a background thread when clicked.
class AnimationStartClickListener implements View.OnClickListener
{
	final MainSectionFragment fragment;
	
	AnimationStartClickListener(MainSectionFragment mainSectionFragment) {
		this.fragment = mainSectionFragment;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			synchronized (this)
			{
				// Animations are built off the UI thread. The lock covers only starting the
				// thread, not the build itself.
				Thread t =new Thread(new ButtonAnimationBuildRunnable(this));
				t.start();
			}
		}
		catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
	}
}

/*
 * While the sound drawer is being dismissed, its on and off buttons are disabled at start. End and
 * cancel re-enable only the sound handle, and only when sound controls are enabled. In the code
 * shown, the on and off buttons come back through DrawerShowAnimListener when the drawer is next
 * shown.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.util.Log;

/**
 * Listener for drawerDismissAnimator.
 */
class DrawerDismissAnimListener implements Animator.AnimatorListener {
 
	final QuickLauncherFragment fragment;

	DrawerDismissAnimListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onAnimationCancel(Animator arg0) {	
		try {
        	if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","drawerDismissAnim  onAnimationCancel");
        	// When SoundHandlerClickListener started this dismiss, it disabled the handle first.
        	// Re-enabling it on cancel as well as on end keeps the handle from staying off.
        	if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		} 
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		try {
        	if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","drawerDismissAnim  onAnimationEnd");
        	if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);
			
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		} 
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
		
	}

	@Override
	public void onAnimationStart(Animator arg0) {
		try {
        	if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","drawerDismissAnim  onAnimationStart");	        		
        	fragment.soundOffButton.setEnabled(false);
       	    fragment.soundOnButton.setEnabled(false);
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		} 
	}

}

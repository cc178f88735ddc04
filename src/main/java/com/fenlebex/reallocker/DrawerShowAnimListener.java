/*
 * Finishes the sound drawer's show animation by re-enabling its controls. End and cancel do the
 * same work, and start only logs. SoundHandlerClickListener disables the handle before starting
 * this animator, and DrawerDismissAnimListener disables the on and off buttons, so this listener
 * is where all three are re-enabled.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.util.Log;

/**
 * Listener for drawerShowAnimator. It turns the handle and the sound on and off buttons back on,
 * but only when sound controls are enabled.
 */
class DrawerShowAnimListener implements Animator.AnimatorListener {
    
	final QuickLauncherFragment fragment;

	DrawerShowAnimListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onAnimationCancel(Animator arg0) {
	
		try {
        	if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","drawerShowAnim  onAnimationCancel");
        	// With sound controls off nothing changes here, so a show started from
        	// SoundHandlerClickListener leaves the handle disabled.
        	if (fragment.activity.soundControlsEnabled) {
        		fragment.soundHandleButton.setEnabled(true);
        		fragment.soundOffButton.setEnabled(true);
           	    fragment.soundOnButton.setEnabled(true);
        	}		
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		} 		
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		try {
        	if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","drawerShowAnim  onAnimationEnd");
        	if (fragment.activity.soundControlsEnabled) {
        		fragment.soundHandleButton.setEnabled(true);
        		fragment.soundOffButton.setEnabled(true);
           	    fragment.soundOnButton.setEnabled(true);
        	}
			
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		} 
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
		
	}

	@Override
	public void onAnimationStart(Animator arg0) {
		if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","drawerShowAnim  onAnimationStart");
	}

}

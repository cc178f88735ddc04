/*
 * Listener for an enter animation that only adds views. At start it shows the sound drawer when
 * sound controls are enabled, the fullscreen text, and the fullscreen button when isWide is set.
 * End and cancel do the same cleanup: they re-enable touch and, with sound controls on, the sound
 * handle, and they clear animating. No view is hidden here, and no drawer is dismissed at start.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

class EnterCinemeMinimalListener implements Animator.AnimatorListener {
	
	final QuickLauncherFragment fragment;

	EnterCinemeMinimalListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		try {
			if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","enterCinemeAnimatorSet onAnimationCancel");	        					            	    	
			fragment.gestureView.touchEnabled = true;
        	// animating is also cleared on cancel, so an interrupted animation does not keep
        	// FullscreenToggleClickListener blocked.
        	fragment.animating = false;
        	if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);	    	                    		
		} catch (Exception e) {
			if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","enterCinemeAnimatorSet onAnimationEnd");
		try {
			fragment.gestureView.touchEnabled = true;
        	fragment.animating = false;
        	if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);	    	                    		           										                 		                                  
		} catch (Exception e) {
			if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
		
	}

	/**
	 * The sound drawer is shown only when sound controls are enabled. The fullscreen button is
	 * shown only when isWide is set.
	 */
	@Override
	public void onAnimationStart(Animator arg0) {
		try {
			if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","enterCinemeAnimatorSet onAnimationStart");	        					            	    		     
			if (fragment.activity.soundControlsEnabled) fragment.soundDrawer.setVisibility(View.VISIBLE);		        							
           	fragment.fullscreenText.setVisibility(View.VISIBLE);
           	if (fragment.activity.isWide) {
           		fragment.fullscreenButton.setVisibility(View.VISIBLE);
           		// The button is enabled as well as shown, so it takes clicks right away; when
           		// isWide is false it keeps its current visibility and enabled state.
           		fragment.fullscreenButton.setEnabled(true);
           	}
		} catch (Exception e) {
			if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

}

/*
 * Works like DismissCinemeListener, except that a cancel also hides the fullscreen text and
 * button, so cancel and end leave the same state. Start dismisses an open drawer and shows the
 * header background, the tap text and, with sound controls on, the sound drawer. End and cancel
 * both re-enable touch and the sound handle and clear animating.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

class DismissCinemeOrderedListener implements Animator.AnimatorListener {
    
	final QuickLauncherFragment fragment;

	DismissCinemeOrderedListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onAnimationCancel(Animator arg0) {
		if(QuickLauncherFragment.isDebug) {
			Log.d("QuickLuncherFragment","dismissCinemeAnimatorSet onAnimationCancel");
		}
		
		// This line sits outside the try, so only the steps below it have their exceptions
		// swallowed.
		fragment.gestureView.touchEnabled = true;		
		try {
        	if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);	    	

        	fragment.fullscreenText.setVisibility(View.GONE);
        	fragment.fullscreenButton.setVisibility(View.GONE);
        	fragment.animating = false;
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","dismissCinemeAnimatorSet onAnimationEnd");
		try {
			fragment.gestureView.touchEnabled = true;	                    		                    	
        	// The sound handle is re-enabled only when sound controls are enabled; otherwise it
        	// keeps its current state.
        	if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);
        	fragment.fullscreenText.setVisibility(View.GONE);
        	fragment.fullscreenButton.setVisibility(View.GONE);
        	fragment.animating = false;
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
		
	}

	@Override
	public void onAnimationStart(Animator arg0) {
		if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","dismissCinemeAnimatorSet onAnimationStart");
		try {
			// Dismisses the drawer when drawerShowAnimator was started last. The flag is cleared so
			// this happens once.
			if(fragment.drawerShown == true) {
				if(fragment.drawerDismissAnimator != null && !fragment.drawerDismissAnimator.isStarted()) {
					if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","enterCinemeAnimatorSet drawerDismissAnim start");
					fragment.drawerShown = false;
					fragment.drawerDismissAnimator.start();
				}
            }
			// These views are made visible at the start so that the fade-ins play on visible
			// views.
			fragment.headerBg.setVisibility(View.VISIBLE);	        
        	fragment.tapText.setVisibility(View.VISIBLE);
        	
			if (fragment.activity.soundControlsEnabled) fragment.soundDrawer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

}

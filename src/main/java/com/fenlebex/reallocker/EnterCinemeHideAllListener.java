/*
 * Listener for an enter animation that ends with all five views gone: the header background, tap
 * text, sound drawer, fullscreen text and fullscreen button. End and cancel both do this, restore
 * touch, clear animating and disable the sound handle, so a cancelled animation leaves the same
 * state as a finished one. Start only dismisses an open drawer.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

class EnterCinemeHideAllListener implements Animator.AnimatorListener {
	
	final QuickLauncherFragment fragment;

	EnterCinemeHideAllListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onAnimationCancel(Animator arg0) {
		try {
			if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","enterCinemeAnimatorSet onAnimationCancel");
			fragment.gestureView.touchEnabled = true;
        	fragment.animating = false; 
        	
        	fragment.headerBg.setVisibility(View.GONE);
        	fragment.tapText.setVisibility(View.GONE);  
        	fragment.soundDrawer.setVisibility(View.GONE);
        	fragment.fullscreenText.setVisibility(View.GONE);
        	fragment.fullscreenButton.setVisibility(View.GONE);	                	
        	// The handle is disabled here regardless of soundControlsEnabled. EnterCinemeListener
        	// and EnterCinemeMinimalListener instead re-enable it when sound controls are on.
        	fragment.soundHandleButton.setEnabled(false);	    		        		          		    		        	
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","enterCinemeAnimatorSet onAnimationEnd");
		try {               										                 		
			fragment.gestureView.touchEnabled = true;
            // GONE rather than INVISIBLE, so these views also give up their layout space until
            // some listener sets them VISIBLE again.
            fragment.headerBg.setVisibility(View.GONE);
            fragment.tapText.setVisibility(View.GONE);	                	
        	fragment.soundDrawer.setVisibility(View.GONE);
        	fragment.fullscreenText.setVisibility(View.GONE);
        	fragment.fullscreenButton.setVisibility(View.GONE);	                	
            fragment.animating = false; 
            fragment.soundHandleButton.setEnabled(false);	    	                                   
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
			if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","enterCinemeAnimatorSet onAnimationStart");
			// The start callback changes no visibility. It only dismisses the drawer when
			// drawerShowAnimator was started last, and clears the flag.
			if(fragment.drawerShown == true) {
                 if(fragment.drawerDismissAnimator != null && !fragment.drawerDismissAnimator.isStarted()) {
                	 if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","enterCinemeAnimatorSet drawerDismissAnim start");
                	 fragment.drawerShown = false;
                	 fragment.drawerDismissAnimator.start();                	 
                 }
            }
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

}

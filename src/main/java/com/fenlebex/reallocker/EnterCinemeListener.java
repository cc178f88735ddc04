/*
 * Manages the views around the enter animation. At start it dismisses an open drawer and shows the
 * fullscreen text, plus the fullscreen button when the activity's isWide is set. At end it hides
 * the header background and tap text, re-enables touch and, with sound controls on, the sound
 * handle, and clears animating. A cancel restores touch, the handle and animating, but changes no
 * view's visibility.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

class EnterCinemeListener implements Animator.AnimatorListener {
	
	final QuickLauncherFragment fragment;

	EnterCinemeListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onAnimationCancel(Animator arg0) {
		if(QuickLauncherFragment.isDebug) {
			Log.d("QuickLuncherFragment","enterCinemeAnimatorSet onAnimationCancel");
		}
		
		try {	        		
			fragment.gestureView.touchEnabled = true;	        		
        	// FullscreenToggleClickListener ignores clicks while animating is true, so clearing it
        	// here on cancel lets toggling resume.
        	fragment.animating = false;	    		        	
        	if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);	    	        	
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		if(QuickLauncherFragment.isDebug) {
			Log.d("QuickLuncherFragment","enterCinemeAnimatorSet onAnimationEnd");
		}
		
		try {	        		
			fragment.gestureView.touchEnabled = true;	        		
        	// The header background and tap text become GONE only after a normal end. A cancel
        	// partway leaves them in whatever state the fade-out reached.
        	fragment.headerBg.setVisibility(View.GONE);	        	
        	fragment.tapText.setVisibility(View.GONE);	        	
        	fragment.animating = false;
        	
        	if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);	    	
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		if(QuickLauncherFragment.isDebug) {
			Log.d("QuickLuncherFragment","enterCinemeAnimatorSet onAnimationStart");
		}
		
		try {
			// When drawerShowAnimator was started last, the drawer is dismissed once and the flag
			// is cleared.
			if(fragment.drawerShown == true) {
                 if(fragment.drawerDismissAnimator != null && !fragment.drawerDismissAnimator.isStarted()) {
                	 if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","enterCinemeAnimatorSet drawerDismissAnim start");
                	 fragment.drawerShown = false;
                	 fragment.drawerDismissAnimator.start();
                 }
            }
			// The fullscreen text is shown at the start so it fades along with the rest. The
			// button appears only when isWide is set.
			fragment.fullscreenText.setVisibility(View.VISIBLE);
			if (fragment.activity.isWide) {
				fragment.fullscreenButton.setVisibility(View.VISIBLE);
				fragment.fullscreenButton.setEnabled(true);
			}
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

}

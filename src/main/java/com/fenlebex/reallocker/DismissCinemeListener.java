/*
 * Brings the header views back around a dismiss animation. At start it dismisses an open sound
 * drawer and makes the header background, tap text and, with sound controls on, the sound drawer
 * visible. At end it re-enables touch and the sound handle, hides the fullscreen text and button,
 * and clears animating. Each callback swallows its exceptions and prints them only when isDebug is
 * set.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

class DismissCinemeListener implements Animator.AnimatorListener {
    
	final QuickLauncherFragment fragment;

	DismissCinemeListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onAnimationCancel(Animator arg0) {
		if(QuickLauncherFragment.isDebug) {
			Log.d("QuickLuncherFragment","dismissCinemeAnimatorSet onAnimationCancel");
		}
		
		try {
			// On cancel the fullscreen text and button are left as they were, unlike
			// onAnimationEnd. Only touch, the sound handle and the animating flag are restored.
			fragment.gestureView.touchEnabled = true;	                    		                    	
        	if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);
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
		if (QuickLauncherFragment.isDebug) {
			Log.d("QuickLuncherFragment","dismissCinemeAnimatorSet onAnimationStart");
		}
		
		try {
			// When drawerShown is set, drawerShowAnimator was the last drawer animation started,
			// so the drawer is dismissed here. The flag is cleared first so the dismiss happens only
			// once.
			if(fragment.drawerShown == true) {
                 if(fragment.drawerDismissAnimator != null && !fragment.drawerDismissAnimator.isStarted()) {
                	 if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","enterCinemeAnimatorSet drawerDismissAnim start");
                	 fragment.drawerShown = false;
                	 fragment.drawerDismissAnimator.start();
                 }
            }
			// These views become visible as the animation starts so that their fade-ins are seen.
			// The sound drawer stays hidden while sound controls are off.
			fragment.headerBg.setVisibility(View.VISIBLE);	        
        	fragment.tapText.setVisibility(View.VISIBLE);	        	        	
			if (fragment.activity.soundControlsEnabled) fragment.soundDrawer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

}

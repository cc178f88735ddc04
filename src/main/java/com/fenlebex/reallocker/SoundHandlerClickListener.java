/*
 * Disables the handle on every click, then starts the drawer animator that matches drawerShown and
 * flips the flag before starting it. The drawer listeners re-enable the handle when that animation
 * ends or is cancelled.
 */
package com.fenlebex.reallocker;

import android.util.Log;
import android.view.View;

/**
 * Toggles the sound drawer. drawerShown true means drawerShowAnimator was started last.
 */
class SoundHandlerClickListener implements View.OnClickListener {
   
	final QuickLauncherFragment fragment;

	SoundHandlerClickListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onClick(View v) {

		try {	                   
         synchronized(this) {
        	 fragment.soundHandleButton.setEnabled(false);
        	 if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","soundHandlerClickListener onClick");
             // Example: if drawerShown is true and the dismiss animator is idle, the flag becomes
             // false and the dismiss starts. If that animator is null or already running, neither
             // branch matches and the last branch re-enables the handle when sound controls are
             // on.
             if(fragment.drawerShown == true && fragment.drawerDismissAnimator != null && !fragment.drawerDismissAnimator.isStarted()) {
                 if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","soundHandlerClickListener drawerDismissAnim start");
                 fragment.drawerShown = false;
                 fragment.drawerDismissAnimator.start();
             } else if(fragment.drawerShown == false && fragment.drawerShowAnimator != null && !fragment.drawerShowAnimator.isStarted()) {
                 if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","soundHandlerClickListener drawerShowAnim start");
                 fragment.drawerShown = true;
                 fragment.drawerShowAnimator.start();
             } else {
            	 if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);
             }
         }
        } catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		 }
	}

}

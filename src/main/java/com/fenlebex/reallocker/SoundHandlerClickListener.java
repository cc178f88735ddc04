package com.fenlebex.reallocker;

import android.util.Log;
import android.view.View;

/**
 * Toggles the sound drawer. pendingFlag true means drawerCloseAnimator was started last.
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
        	 // The handle is disabled first, so repeat taps are blocked until a drawer animator
        	 // listener enables it again.
        	 fragment.soundHandleButton.setEnabled(false);
        	 if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","soundHandlerClickListener onClick");
             if(fragment.pendingFlag == true && fragment.drawerOpenAnimator != null && !fragment.drawerOpenAnimator.isStarted()) {
                 if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","soundHandlerClickListener drawerDismissAnim start");
                 fragment.pendingFlag = false;
                 fragment.drawerOpenAnimator.start();
             } else if(fragment.pendingFlag == false && fragment.drawerCloseAnimator != null && !fragment.drawerCloseAnimator.isStarted()) {
                 if(QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","soundHandlerClickListener drawerShowAnim start");
                 fragment.pendingFlag = true;
                 fragment.drawerCloseAnimator.start();
             } else {
            	 if (fragment.activity.soundControlsEnabled) fragment.soundHandleButton.setEnabled(true);
             }
         }
        } catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		 }
	}

}

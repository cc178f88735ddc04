/*
 * On a tap of the sound off control, marks the off button selected and the on button not. It
 * disables the volume seekbar and sets the activity volume to 0. It then puts the ringer back to
 * savedRingerMode, the value AudioStateHandler recorded when it fetched audioManager.
 */
package com.fenlebex.reallocker;

import android.view.View;

class MuteClickListener implements View.OnClickListener {
    
	final QuickLauncherFragment fragment;

	MuteClickListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onClick(View v) {
		try {
                  synchronized(this) {	                        		                      	                    		
                        fragment.soundOnButton.setSelected(false);
                        fragment.soundOffButton.setSelected(true);
                        fragment.volumeSeekbar.setEnabled(false);
                        fragment.activity.setVolume(0.0f);
                        fragment.audioManager.setRingerMode(fragment.savedRingerMode);	                        		                                   	                        	                    	                    	                    		
                  }
              } catch (Exception e) {
          		if (QuickLauncherFragment.isDebug) e.printStackTrace();
			  }
	  }

}

/*
 * On a tap of the sound on control, selects the on button, enables the volume seekbar and sets the
 * activity volume from the seekbar. It then sets the ringer to normal, unmutes the music stream
 * and raises that stream to its maximum volume.
 */
package com.fenlebex.reallocker;

import android.media.AudioManager;
import android.view.View;

class UnmuteClickListener implements View.OnClickListener {
    
	final QuickLauncherFragment fragment;

	UnmuteClickListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onClick(View v) {
	  try {
             synchronized(this) {	                        		                      	                    		
                   fragment.soundOffButton.setSelected(false);
                   fragment.soundOnButton.setSelected(true);                            
                   fragment.volumeSeekbar.setEnabled(true);
                   // This scales the same way as VolumeSeekBarListener: a progress of 40 gives a
                   // volume of 0.4f.
                   fragment.activity.setVolume(fragment.volumeSeekbar.getProgress()/100.0f);
                   fragment.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                   
                   fragment.audioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);                                       			        		                        
                   int curr = fragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                   // With a flags value of 0 the volume changes without the system volume UI being
                   // shown.
                   fragment.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, fragment.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);	                        		                                   	                        	                    	                    	                    	                    	                    		
             }
         } catch (Exception e) {
     		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		 }
	}

}

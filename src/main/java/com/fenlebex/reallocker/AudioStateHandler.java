/*
 * For message code 1, the handler looks up the system AudioManager through the fragment's
 * activity. It then stores the current ringer mode and music stream volume in fragment fields.
 * MuteClickListener and UnmuteClickListener later use that audioManager, and MuteClickListener
 * restores savedRingerMode.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

class AudioStateHandler extends Handler {
	
	final QuickLauncherFragment fragment;

	
	AudioStateHandler(QuickLauncherFragment parent) {
		super();
		fragment = parent;
	}

   	@Override
   	public void handleMessage(Message msg) {
        try {	
	    	switch(msg.what) {
	    		case 1	:	fragment.audioManager = (AudioManager) fragment.activity.getSystemService(Context.AUDIO_SERVICE);		        	
				       		fragment.savedRingerMode = fragment.audioManager.getRingerMode();
				       		fragment.savedStreamVolume = fragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);		        		
		        		
		        		break;
		        		
		    	// Any other code goes to the base Handler, whose handleMessage does nothing.
		    	default :  	super.handleMessage(msg);
		    				break;
	    	}		        		
        } catch (Exception ex) {
        	// A failure here, for example a null activity, is swallowed, and the saved fields keep
        	// their earlier values.
        	if (QuickLauncherFragment.isDebug) ex.printStackTrace();
	    }        
   	}

}

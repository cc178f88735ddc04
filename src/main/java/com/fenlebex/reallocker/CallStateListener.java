/*
 * Reacts to call-state changes for the lock screen activity by setting its canStopActivity and
 * callInterrupted flags. Ringing and off-hook both mark the call as interrupting and switch the
 * activity's media mode. Ringing also starts MyService with the start_phone_listener extra and
 * finishes the lock screen, while idle clears canStopActivity. Any exception is swallowed and
 * printed only when logging is on.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

class CallStateListener extends PhoneStateListener {
	
    final LockScreenAppActivity activity;
	
	CallStateListener(LockScreenAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		try {
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "PhoneStateListener : " + incomingNumber);
			switch(state){
	        	case TelephonyManager.CALL_STATE_IDLE:
	        		if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "PhoneStateListener CALL_STATE_IDLE : " + incomingNumber);
					// canStopActivity is true only while a call rings or is active. On idle,
					// callInterrupted is cleared only when lockAfterCall is set.
					this.activity.canStopActivity = false;
					if (this.activity.callInterrupted) {
						if (this.activity.lockAfterCall) {
							this.activity.callInterrupted = false;
							if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "PhoneStateListener CALL_STATE_IDLE restart Lock");
						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "PhoneStateListener CALL_STATE_RINGING : " + incomingNumber);
					this.activity.canStopActivity = true;
		    		this.activity.callInterrupted = true;	    		
		    		this.activity.applyMediaMode();
		        	// The service is started before finishLockScreen, so the start_phone_listener
		        	// request is made while the activity is still alive.
		        	Intent callRinging = new Intent(activity, MyService.class);
		        	callRinging.putExtra("start_phone_listener", true);
		        	activity.startService(callRinging);
		        	activity.finishLockScreen();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "PhoneStateListener CALL_STATE_OFFHOOK : " + incomingNumber);
		    		// Off-hook sets the same flags as ringing but leaves the lock screen open and
		    		// starts no service.
		    		this.activity.canStopActivity = true;
		    		this.activity.callInterrupted = true;	
		    		this.activity.applyMediaMode();
					break;
					
				default:
					break;
			}
		} catch(Exception e) {			
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
	}

}

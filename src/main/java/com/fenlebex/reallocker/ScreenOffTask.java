/*
 * Starts the lock screen after a screen-off, but only when the phone has no call, the lock
 * activity's lifecycleState is 3 and the receiver's screenOn flag is still FALSE.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

class ScreenOffTask implements Runnable  {
	final LockScreenReciever receiver;
	
	ScreenOffTask(LockScreenReciever receiver) { this.receiver = receiver; }
	
	@Override
	public void run() {
		if (LockScreenReciever.debug) Log.i(LockScreenReciever.tag, "HandleRecieveTask ACTION_SCREEN_OFF");					
		// The call state is read when the task runs, not when the screen went off, so locking is
		// skipped if a call began in between.
		TelephonyManager telephonyManager = (TelephonyManager)receiver.context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneState = telephonyManager.getCallState();
		if (phoneState == TelephonyManager.CALL_STATE_IDLE){
			if (LockScreenReciever.debug) Log.i(LockScreenReciever.tag, "HandleRecieveTask ACTION_SCREEN_OFF phoneState IDLE");										
			// If enabled lock screen on, do regardless of with lock screen enabled 
			if (LockScreenReciever.debug) Log.i(LockScreenReciever.tag, "HandleRecieveTask LockScreenAppActivity.activityState = " + LockScreenAppActivity.lifecycleState);																		
			if (LockScreenAppActivity.lifecycleState == 3) {
				if (LockScreenReciever.debug) Log.i(LockScreenReciever.tag, "HandleRecieveTask LockScreenAppActivity.activityState = ACTIVITY_STATE_DESTOROY");
				synchronized(receiver.screenOn) {
					// Checking screenOn again here means a screen-on that arrived after the
					// screen-off keeps the lock screen from starting.
					if (receiver.screenOn == Boolean.FALSE) {										
						VLockUtils.startLockScreen(receiver.context);
					} 
				}
			}
		}
	}
}

/*
 * Broadcast receiver that closes the settings activity when the lock-screen start action arrives.
 * It finishes the activity, releases its root view tree through VLockUtils, clears the reference
 * so a repeated broadcast does not release it again, and requests garbage collection. Other
 * actions are ignored. A null action throws inside the try block and is swallowed.
 */
package com.fenlebex.reallocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LockScreenStartReceiver extends BroadcastReceiver {

	final UserVideoSettingActivity activity;
	String tag = "LocalNotificationReeiver"; 
	Context context;
	
	
	public LockScreenStartReceiver(UserVideoSettingActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String actionName = intent.getAction(); 
			if (actionName.equals("com.fenlebex.reallocker.lockscreen.start")) {
				this.activity.finish();

				if (this.activity.rootLayout != null) {
					VLockUtils.releaseViewTree(this.activity.rootLayout);
					this.activity.rootLayout = null;
				}

				System.gc();
			}
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
		}
	}
}

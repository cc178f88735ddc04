/*
 * Receives the screen and restart broadcasts that MyService registers it for. Each delivered
 * intent is copied and handled later by a ReceiveIntentTask posted to a Handler, which runs on the
 * looper of the thread that created this receiver.
 */
package com.fenlebex.reallocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class LockScreenReciever extends BroadcastReceiver {
	public static int logLevel = AppConfig.logLevel;
	public static boolean verbose = logLevel > 1;
	public static boolean debug = logLevel > 0;
	static String tag = "LockScreenReciever";
	public Boolean screenOn = false;
	// Whether the lock screen is showing; it is then told when notifications change.
	public boolean enabled = false;
	/**
	 * Bound to the looper of the thread that constructed the receiver; the posted tasks run there.
	 */
	final Handler handler = new Handler();
	final Runnable screenRunnable = new ScreenOffTask(this);
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (debug) {
			Log.i(tag, "onReceive");
		}
		try {
			this.context = context;
			// The posted task gets its own copy, separate from the Intent object passed to
			// onReceive.
			intent = new Intent(intent);
			handler.post(new ReceiveIntentTask(this, context, intent));
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

}

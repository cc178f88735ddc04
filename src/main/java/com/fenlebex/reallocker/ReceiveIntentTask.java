/*
 * Handles one broadcast off the main thread at background priority and branches on the intent
 * action. Screen off and screen on update the receiver's screenOn flag and schedule or cancel its
 * delayed screenRunnable. Boot starts MyService when the stored setting allows it. Download
 * completion goes to DownloadMangeService and notification clicks open ThemeGridActivity. Only the
 * restart action builds retIntent, which then enables the lock screen, sends a local start
 * broadcast and launches SplashActivity.
 */
package com.fenlebex.reallocker;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

class ReceiveIntentTask implements Runnable {
	final LockScreenReciever receiver;
	private final Context context;
	private final Intent intent;

	ReceiveIntentTask(LockScreenReciever receiver, Context context, Intent intent) {
		this.receiver = receiver;
		this.context = context;
		this.intent = intent;
	}



	@Override
	public void run() {

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		if (LockScreenReciever.debug) Log.i(LockScreenReciever.tag, "HandleRecieveTask doInBackground");
		Intent retIntent = null;
		try {

			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// The call state is read once up front; only the screen-on branch uses it.
			int phoneState = telephonyManager.getCallState();
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (LockScreenReciever.debug) Log.i(LockScreenReciever.tag, "HandleRecieveTask ACTION_SCREEN_OFF");
				synchronized(receiver.screenOn) {
					receiver.screenOn = Boolean.FALSE;
					// The receiver's screenRunnable runs one second after screen off unless a
					// screen-on with no call removes it first. For example, turning the screen off
					// and back on within 800 ms cancels it.
					receiver.handler.postDelayed(receiver.screenRunnable, 1000);
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				if (LockScreenReciever.debug) Log.i(LockScreenReciever.tag, "HandleRecieveTask ACTION_SCREEN_ON");
				synchronized(receiver.screenOn) {
					receiver.screenOn = Boolean.TRUE;
					// With an idle phone the pending screen-off work is cancelled. During a
					// ringing or active call it stays posted, and the phone listener service is
					// started instead.
					if (phoneState == TelephonyManager.CALL_STATE_IDLE) {
						receiver.handler.removeCallbacks(receiver.screenRunnable);

					} else {
						if (LockScreenReciever.debug) Log.i(LockScreenReciever.tag, "HandleRecieveTask ACTION_SCREEN_ON phoneState NOT IDLE");
						// In case call received while screen is off, once the screen is on, activate listener
						Intent serviceIntent = new Intent(context, MyService.class);
						serviceIntent.putExtra("start_phone_listener", true);
						context.startService(serviceIntent);
					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				if (LockScreenReciever.debug) Log.i(LockScreenReciever.tag, "HandleRecieveTask ACTION_BOOT_COMPLETED");
				LockSettingsStore settings = LockSettingsStore.getInstance(context);
				boolean isServiceON = false;
				try {
					// If reading the setting throws, isServiceON stays false and the service is
					// not started.
					isServiceON = settings.getBoolean("column_enable_service", false);
				} catch(Exception re) {
					if (LockScreenReciever.debug) re.printStackTrace();
				}
				if (LockScreenReciever.debug) Log.d(LockScreenReciever.tag , "HandleRecieveTask ACTION_BOOT_COMPLETED isServiceON=" + isServiceON);
				if (isServiceON) {
					context.startService(new Intent(context, MyService.class));
				}
			} else if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				if (LockScreenReciever.debug) Log.d(LockScreenReciever.tag , "LockScreenReciever ACTION_DOWNLOAD_COMPLETE");

				Intent dm = new Intent(context, DownloadMangeService.class);
				// The original download broadcast is passed whole as the dlCmpIntent extra, so the
				// service can read the download details from it.
				dm.putExtra("dlCmpIntent", intent);
				context.startService(dm);
			} else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				if (LockScreenReciever.debug) Log.d(LockScreenReciever.tag , "LockScreenReciever ACTION_NOTIFICATION_CLICKED");
				Intent dm = new Intent(context, ThemeGridActivity.class);
				// NEW_TASK lets startActivity succeed even when context is not an Activity.
				dm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dm);
			} else if (intent.getAction().equals("com.fenlebex.reallocker.theme.restart.lockscreen")) {
				if (LockScreenReciever.debug) Log.d(LockScreenReciever.tag , "LockScreenReciever BROADCAST_ACTION_RESTART_LOCKSCREEN");
				retIntent = new Intent(context, SplashActivity.class);
				retIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				retIntent.putExtra("intent_start_lock", true);
				retIntent.putExtra("intent_screen_on", 0);
			}
			// The lock screen is enabled and the local start broadcast is sent before
			// SplashActivity is launched with intent_start_lock true and intent_screen_on 0.
			if (retIntent != null) {
				VLockUtils.setLockScreenEnabled(context, true);
				Intent broadcastIntent = new Intent("com.fenlebex.reallocker.lockscreen.start");
				android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
				context.startActivity(retIntent);
			}
		} catch (Exception e) {
			if (LockScreenReciever.debug) e.printStackTrace();
		}
	}
}

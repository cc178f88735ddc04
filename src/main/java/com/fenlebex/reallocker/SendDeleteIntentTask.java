/*
 * Sends a notification's deleteIntent from a background-priority thread, the intent the system
 * fires when a notification is dismissed. A null item, notification or intent makes it a no-op,
 * and a cancelled PendingIntent is only logged in debug mode. The listener argument is not kept.
 */
package com.fenlebex.reallocker;

import android.app.PendingIntent;
import android.os.Process;
import android.util.Log;

class SendDeleteIntentTask implements Runnable {

	private final NotificationInfo item;
	
	SendDeleteIntentTask(final ButtonAnimationEndListener listener, final NotificationInfo item) {
		this.item = item;
	}
	
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			if(item != null && item.notification != null && item.notification.deleteIntent != null) {
				try {
					if(MainSectionFragment.debug) Log.d("MainSectionFragment", "send deleteIntent");
					item.notification.deleteIntent.send();
				} catch (PendingIntent.CanceledException e) {
					if(MainSectionFragment.debug) e.printStackTrace();
					if(MainSectionFragment.debug) Log.d("MainSectionFragment", e.getLocalizedMessage());
				}
			}
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}
}

/*
 * Files a missed-call notification, passed as an intent, as a NotificationInfo with status 3 in
 * the service's shared notifItems map, working off the main thread through doInBackground.
 * Full-screen notifications are skipped. A filed item triggers a local broadcast with no extras
 * when the screen receiver is enabled. Exceptions are caught, and the result is null on every
 * path.
 */
package com.fenlebex.reallocker;

import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

public class MissedCallInfoTask extends AsyncTask<Intent, Void, Void> {
	final MyService service;

	public MissedCallInfoTask(final MyService service) {
		this.service = service;
	}

	protected Void handleMissedCall(Intent... data) {
		try {
			Intent rawData = data[0];
			if (MyService.debug)
				Log.d("MyService",
						"VLockConstants.BROADCAST_NOTIFICATION_MISSED_CALL ");
			NotificationInfo item = new NotificationInfo();
			Serializable extra = rawData
					.getSerializableExtra("NOTIFICATION_DETAIL");
			item.notification = (Notification) rawData
					.getParcelableExtra("NOTIFICATION_OBJECT");
			if (MyService.debug)
				Log.d("MyService",
						"NotificationInfo= " + item.notification.tickerText);
			// A notification carrying a fullScreenIntent is skipped before anything is stored or
			// broadcast.
			if ((item.notification.fullScreenIntent) != null) {
				return null;
			}
			if (extra != null && extra instanceof HashMap) {
				item.extras = (HashMap<String, Object>) extra;
			}
			Collection<Object> values = item.extras.values();
			if (values != null && values.size() > 0) {
				item.extraValues = new ArrayList<Object>(values);
			}
			String packageName = rawData
					.getStringExtra("NOTIFICATION_PACKAGE_NAME");
			if (packageName != null && packageName.length() > 0) {
				item.appLabel = VLockUtils.getAppLabel(
						service.getApplicationContext(), packageName);
				item.packageName = packageName;
			}
			item.status = 3;
			if (service.notifItems == null) {
				service.notifItems = new TreeMap<Integer, NotificationInfo>();
			}
			// The key is the Notification object's hashCode, so when an intent's notification
			// hashes to a key already present, the earlier item stays and this one is dropped.
			Integer key = Integer.valueOf(item.notification.hashCode());
			if (MyService.debug)
				Log.d("MyService", "NotificationInfo key=" + key);
			if (!service.notifItems.containsKey(key)) {
				service.notifItems.put(key, item);
				if (MyService.debug)
					Log.d("MyService",
							"NotificationInfo set to notificationMap");
			} else {
				if (MyService.debug)
					Log.d("MyService",
							"NotificationInfo  notificationMap already exist");
			}
			// The broadcast carries no extras; the item itself is reachable only through
			// service.notifItems.
			if (service.screenReceiver.enabled) {
				Intent intent = new Intent(
						"com.fenlebex.reallocker.call.missed.data");
				LocalBroadcastManager.getInstance(service.getApplicationContext())
						.sendBroadcast(intent);
				if (MyService.debug)
					Log.d("MyService",
							"NotificationInfo send broadcast BROADCAST_ACTION_GET_MISSED_PHONE_DATA");
			}
		} catch (Exception ex) {
			// Any exception ends the run here, for example from a null notification when
			// NOTIFICATION_OBJECT is absent, and it is printed only when MyService.debug is set.
			if (MyService.debug)
				ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected Void doInBackground(Intent... params) {
		return handleMissedCall(params);
	}
}

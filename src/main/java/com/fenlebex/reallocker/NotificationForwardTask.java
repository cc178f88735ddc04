/*
 * Runs off the main thread for each accessibility event the service hands over, with params
 * ordered as event type, data and package name. Events that are not notification changes, that
 * carry no Notification, or that come from packages outside notifApps are dropped. The rest go out
 * as a local broadcast carrying the notification, its extracted texts and its package. The action
 * string selects the path: the messaging and dialer packages get their own actions, and all others
 * get the generic one.
 */
package com.fenlebex.reallocker;

import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

/**
 * Takes (event type, parcelable data, package name) from WatchNotificationService and, for a
 * notification from a package on the whitelist, sends it to MyService as a local broadcast.
 */
class NotificationForwardTask extends AsyncTask<Object, Void, Void> {
    final WatchNotificationService service;

    NotificationForwardTask(final WatchNotificationService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Object... params) {
        try {
            int eventType = (Integer) params[0];
            // String.valueOf turns a null package into the text "null", so the contains check
            // below always receives a string.
            String packageName = String.valueOf(params[2]);
            if (eventType != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED || !(params[1] instanceof Notification)
                    || service.notifApps == null || !service.notifApps.contains(packageName)) {
                return null;
            }
            Notification notification = (Notification) params[1];
            String action = "com.fenlebex.reallocker.watchnotif.BROADCAST";
            if (packageName.equals("com.android.mms")) {
                action = "com.fenlebex.reallocker.watchnotif.getsms";
            } else if (packageName.equals("com.android.dialer")) {
                action = "com.fenlebex.reallocker.watchnotif.missedcall";
            }
            Intent intent = new Intent(action);
            intent.putExtra("NOTIFICATION_OBJECT", notification);
            intent.putExtra("NOTIFICATION_DETAIL", service.extractTexts(notification));
            intent.putExtra("NOTIFICATION_PACKAGE_NAME", packageName);
            if (WatchNotificationService.logEnabled) Log.d("VLock:WatchNotificationService", "forward " + action);
            LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);
        } catch (Exception ex) {
            if (WatchNotificationService.logEnabled) ex.printStackTrace();
        }
        return null;
    }
}

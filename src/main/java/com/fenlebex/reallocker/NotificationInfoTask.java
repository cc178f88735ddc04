/*
 * Files an incoming notification intent as a NotificationInfo in the service's shared notifItems
 * map off the main thread, then reports the outcome as a code that onPostExecute passes to
 * onResult. A full-screen notification is not filed; it triggers a local broadcast that finishes
 * the lock screen instead. Other notifications get status 2 and are keyed by their hashCode. They
 * prompt a local broadcast when the screen receiver is enabled.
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

public class NotificationInfoTask extends AsyncTask<Intent, Void, Integer> {
    /**
     * Result codes 0, 1 and 2, fixed per instance by the constructor.
     */
    final int STATUS_SUCCESS;
    final int STATUS_FULL_SCREEN;
    final int STATUS_FAILED;
    final MyService service;
    public NotificationInfoTask(final MyService service) {
        this.service = service;
        this.STATUS_SUCCESS = 0;
        this.STATUS_FULL_SCREEN = 1;
        this.STATUS_FAILED = 2;
    }

    protected Integer handleNotification(Intent... data) {
        // Starts as failure and changes only on the full-screen return or once the item is filed.
        Integer result = STATUS_FAILED;
        try {
            Intent rawData = data[0];
            if (MyService.debug)
                Log.d("MyService", "VLockConstants.BROADCAST_ACTION ");
            NotificationInfo item = new NotificationInfo();
            Serializable extra = rawData
                    .getSerializableExtra("NOTIFICATION_DETAIL");
            item.notification = (Notification) rawData
                    .getParcelableExtra("NOTIFICATION_OBJECT");
            if (MyService.debug)
                Log.d("MyService",
                        "NotificationInfo= " + item.notification.tickerText);
            // A full-screen notification asks the lock screen to finish and returns
            // STATUS_FULL_SCREEN at once, before extras are read or anything is filed.
            if ((item.notification.fullScreenIntent) != null) {
                Intent intent = new Intent(
                        "com.fenlebex.reallocker.lockscreen.finish");
                LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);
                if (MyService.debug)
                    Log.d("MyService",
                            "NotificationInfo send broadcast BROADCAST_ACTION_FINSIH_LOCKSCREEN");
                result = STATUS_FULL_SCREEN;
                return result;
            }
            // Only a HashMap detail replaces extras; without one, extras stays empty and
            // extraValues null.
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
            // Status 2 marks an ordinary notification; the missed-call task files its items with
            // 3.
            item.status = 2;
            if (service.notifItems == null) {
                service.notifItems = new TreeMap<Integer, NotificationInfo>();
            }
            // Keys go into a TreeMap, so items iterate in ascending hashCode order, and a repeated
            // key leaves the first item in place.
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
            // Success is set before the broadcast, so a disabled screen receiver still yields
            // STATUS_SUCCESS; an exception in the broadcast resets it to STATUS_FAILED though the
            // item stays filed.
            result = STATUS_SUCCESS;
            if (service.screenReceiver.enabled) {
                Intent intent = new Intent(
                        "com.fenlebex.reallocker.notif.data");
                LocalBroadcastManager.getInstance(service.getApplicationContext())
                        .sendBroadcast(intent);
                if (MyService.debug)
                    Log.d("MyService", "NotificationInfo send broadcast");
            }
        } catch (Exception ex) {
            if (MyService.debug)
                ex.printStackTrace();
            result = STATUS_FAILED;
        }
        return result;
    }

    /**
     * Runs on the main thread with the code from handleNotification; it is empty here, so the code
     * is dropped unless a subclass overrides it.
     */
    protected void onResult(Integer result) {
    }

    @Override
    protected Integer doInBackground(Intent... params) {
        return handleNotification(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onResult(result);
    }

}

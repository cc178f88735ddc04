/*
 * Runs on an AsyncTask background thread to turn one notification intent into a NotificationInfo
 * and store it in the service's notifItems map, keyed by the Notification's hash code. Values from
 * a HashMap detail extra become the record's extraValues list, and the package name is resolved to
 * an app label. When the service's screen receiver is enabled, a local broadcast then tells
 * listeners that new data is available. onPostExecute passes the Boolean result to handleResult,
 * which does nothing with it.
 */
package com.fenlebex.reallocker;

import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

public class HandleNotifTask extends AsyncTask
{
    final MyService service;

    public HandleNotifTask(final MyService service)
    {
        this.service = service;
    }

    protected Boolean handleNotification(Intent... intents)
    {

        try
        {
            // Only the first intent is read; an empty array throws here and ends in the catch,
            // returning false.
            Intent intent = intents[0];
            if (MyService.debug) Log.d("MyService", "VLockConstants.BROADCAST_NOTIFICATION_GET_SMS ");
            NotificationInfo aNotification = new NotificationInfo();
            Serializable detail = intent.getSerializableExtra("NOTIFICATION_DETAIL");
            aNotification.notification = (Notification) intent.getParcelableExtra("NOTIFICATION_OBJECT");
            if (MyService.debug) Log.d("MyService", "NotificationInfo= " + aNotification.notification.tickerText);
            // A detail that is not a HashMap is ignored, leaving extras as the empty map
            // NotificationInfo starts with, so values() below has a map to read.
            if (detail != null && detail instanceof HashMap)
                aNotification.extras = (HashMap) detail;
            Collection<Object> values = aNotification.extras.values();
            if (values != null)
            {
                // With no extras, extraValues stays null rather than an empty list.
                if (values.size() > 0)
                    aNotification.extraValues = new ArrayList<Object>(values);
            }
            String packageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
            if (packageName != null && packageName.length() > 0)
            {
                // The label is filled only when a non-empty package name was sent; otherwise
                // appLabel and packageName stay null.
                aNotification.appLabel = VLockUtils.getAppLabel(service.getApplicationContext(), packageName);
                aNotification.packageName = packageName;
            }
            // Moves status off its default of -1 once the record is filled.
            aNotification.status = 1;
            //set to notification map
            if (service.notifItems == null)
                service.notifItems = new TreeMap<Integer, NotificationInfo>();
            // A missing Notification extra makes hashCode throw, so nothing is stored and the task
            // returns false.
            Integer key = aNotification.notification.hashCode();
            if (MyService.debug) Log.d("MyService", "NotificationInfo key=" + key);
            // A second notification with the same hash code keeps the first record and drops the
            // new one, though the broadcast below is still sent.
            if (!service.notifItems.containsKey(key)) {
                service.notifItems.put(key, aNotification);
                if (MyService.debug) Log.d("MyService", "NotificationInfo set to notificationMap");
            } else {
                if (MyService.debug) Log.d("MyService", "NotificationInfo  notificationMap already exist");
            }


            // Listeners are told only while the screen receiver is enabled; the record is stored
            // either way.
            if (service.screenReceiver.enabled) {
                Intent intent2SmsFragment = new Intent("com.fenlebex.reallocker.sms.data");
                android.support.v4.content.LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent2SmsFragment);
                if (MyService.debug) Log.d("MyService", "HandleNotifBroadcastTask onPostExecute send BROADCAST_ACTION_GET_SMS_DATA");
            }
            return true;
        }catch (Exception e)
        {
            if(MyService.debug) e.printStackTrace();
        }
        return false;
    }

    protected void handleResult(Boolean result) {

    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // The cast needs the caller to pass an Intent array itself, as LocalNotificationReceiver
        // does; loose Intent arguments would arrive as Object[] and fail here.
        return handleNotification((Intent[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Runs on the main thread after the background work finishes.
        handleResult((Boolean)result);
    }


}

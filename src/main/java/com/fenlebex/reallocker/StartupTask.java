/*
 * Startup sequence for the lock screen: binds the notification service, registers receivers,
 * starts listening for call state, and connects a location client. Each step has its own catch, so
 * a failing step is logged and the later ones still run.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.LocationRequest;

class StartupTask implements Runnable {
    final LockScreenAppActivity activity;

    StartupTask(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            //サービスをバイントする
            if (!activity.serviceBound) {
                Intent bindIntent = new Intent(
                        activity.getApplicationContext(),
                        MyService.class);
                // Flag 0 omits BIND_AUTO_CREATE, so this binding does not create the service;
                // LockServiceConnection is called only once the service is running.
                activity.bindService(bindIntent, activity.serviceConnection, 0);
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }

        try {
            activity.registerReceivers();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }

        try {
            // The null check keeps a single CallStateListener per activity across repeated runs.
            if (activity.phoneStateListener == null) {
                activity.phoneStateListener = new CallStateListener(
                        activity);
                TelephonyManager tMgr = (TelephonyManager) activity
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // The LISTEN_NONE call clears any events registered for this listener before call
                // state is requested.
                tMgr.listen(activity.phoneStateListener,
                        PhoneStateListener.LISTEN_NONE);
                tMgr.listen(activity.phoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }

        try {
            // Location is set up only when Google Play services are present and only once per
            // activity; the activity serves as both connection callbacks for the client.
            if (activity.isGooglePlayAvailable() && activity.locationClient == null) {
                activity.locationClient = new com.google.android.gms.location.LocationClient(activity,
                        activity, activity);
                activity.locationRequest = LocationRequest.create();

                // Use high accuracy
                activity.locationRequest.setPriority(100);
                // two-minute intervals
                activity.locationRequest.setInterval(120000L);
                // Making the fastest interval equal to the normal one keeps updates from arriving
                // more often, even when other apps request location more often.
                activity.locationRequest.setFastestInterval(120000L);
                // connect() returns at once; the outcome arrives through the activity's callbacks.
                activity.locationClient.connect();
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }
}

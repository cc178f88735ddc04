/*
 * Binds the activity to its notification service. On connect it stores the service, marks it
 * bound, asks it to update, signals message 3 on msgHandler and enables its screen receiver; on
 * disconnect it only clears the bound flag.
 */
package com.fenlebex.reallocker;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class LockServiceConnection implements ServiceConnection {
    final LockScreenAppActivity activity;

    LockServiceConnection(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            if (LockScreenAppActivity.logEnabled)
                Log.e("VLock Activity", "mConnection onServiceConnected");

            // The binder must be a ServiceBinder; otherwise the cast throws, nothing below runs
            // and serviceBound stays false.
            activity.notificationService = ((ServiceBinder) service).getService();
            activity.serviceBound = true;
            activity.notificationService.updateNotifService(true);
            activity.msgHandler.sendEmptyMessage(3);
            activity.notificationService.screenReceiver.enabled = true;
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (LockScreenAppActivity.logEnabled)
            Log.e("VLock Activity", "mConnection onServiceDisconnected");

        // notificationService keeps its old reference; only serviceBound records the loss.
        activity.serviceBound = false;
    }
}

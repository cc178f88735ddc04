/*
 * A receiver tied to one LockScreenAppActivity instance. Each recognised action either changes
 * battery state on the activity, switches its display mode, or posts a message to its msgHandler
 * for later handling. Power connection marks the battery as fine before switching to picture mode,
 * and disconnection switches to menu mode. Low and okay battery set batteryOk and call
 * updateBatteryState. Battery changes and the notification actions become handler messages, and
 * the finish action closes the lock screen. Unknown actions are ignored. It has no no-argument
 * constructor, so it can only be registered in code, and the lint warning about that is
 * suppressed.
 */
package com.fenlebex.reallocker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the power and battery broadcasts and the app's own notification and finish actions, and
 * routes each to the activity it was built for.
 */
@SuppressLint("Instantiatable")
public class DisplayReciever extends BroadcastReceiver {
    final  LockScreenAppActivity activity;
    public DisplayReciever(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action throws at the first comparison and is ignored by the
        // catch.
        String action = intent.getAction();

        if(LockScreenAppActivity.logEnabled) Log.d(LockScreenAppActivity.TAG, "DisplayReciever  action="+action);
        try {                

            // Actions are compared as exact strings down a fixed chain, so at most one branch
            // runs.
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                if (LockScreenAppActivity.logEnabled) Log.d(LockScreenAppActivity.TAG, "POWER CONNECTED");
                activity.batteryOk = true;
                activity.updateBatteryState(false);

                // Picture mode is entered only after batteryOk is set and the battery state is
                // updated.
                activity.switchToPictureMode();

            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                if (LockScreenAppActivity.logEnabled) Log.d(LockScreenAppActivity.TAG, "POWER DISCONNECTED");
                // Disconnection leaves batteryOk as it was; only connection and the low and okay
                // actions change it.
                activity.switchToMenuMode();

            } else if(action.equals(Intent.ACTION_BATTERY_CHANGED)){
                if (LockScreenAppActivity.logEnabled) Log.d(LockScreenAppActivity.TAG, "POWER ACTION_BATTERY_CHANGED");
                // A copy of the intent goes into the message, so the handler gets its own
                // instance.
                Intent newIntent = new Intent(intent); 
                // message 10 carries the battery intent to the activity handler
                activity.msgHandler.obtainMessage(10, newIntent).sendToTarget();

            }  else if(action.equals(Intent.ACTION_BATTERY_LOW)){
                if (LockScreenAppActivity.logEnabled) Log.d(LockScreenAppActivity.TAG, "POWER ACTION_BATTERY_LOW");
                activity.batteryOk = false;
                activity.updateBatteryState(true);

            }  else if(action.equals(Intent.ACTION_BATTERY_OKAY)){
                if (LockScreenAppActivity.logEnabled) Log.d(LockScreenAppActivity.TAG, "POWER ACTION_BATTERY_OKAY");
                activity.batteryOk = true;
                activity.updateBatteryState(true);

            }  else if(action.equals("com.fenlebex.reallocker.notif.data") || action.equals("com.fenlebex.reallocker.sms.data") 
                    || action.equals("com.fenlebex.reallocker.call.missed.data")){
                if (LockScreenAppActivity.logEnabled) Log.d(LockScreenAppActivity.TAG, "action notification");
                // Every notification, SMS or missed-call broadcast is turned into handler message
                // 3.
                activity.msgHandler.sendEmptyMessage(3);

            } else if(action.equals("com.fenlebex.reallocker.lockscreen.finish")){
                // Runs on the thread the receiver was registered with, which is the main thread
                // unless a handler was given.
                activity.finishLockScreen();
            }

        }  catch (Exception e){
            if (LockScreenAppActivity.logEnabled) e.printStackTrace();
        }

    }
}

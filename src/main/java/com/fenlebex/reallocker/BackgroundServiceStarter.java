/*
 * Turns the lock screen setting on, records whether a phone call is in progress, and then starts
 * VLockBGService with the ACTION_LOCKSCREEN_SHOW extra. Any failure along the way is only caught
 * and logged, so a failure before startService leaves the service unstarted.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;

class BackgroundServiceStarter implements Runnable {
    final LockScreenAppActivity activity;

    BackgroundServiceStarter(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            VLockUtils.setLockScreenEnabled(activity.getApplicationContext(), true);
            // Reset first, so a call seen on an earlier run does not carry over. Only a ringing or
            // active call sets it back to true, together with callInterrupted.
            activity.canStopActivity = false;
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING
                    || tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                activity.canStopActivity = true;
                activity.callInterrupted = true;
            }
            Intent bgIntent = new Intent(activity, VLockBGService.class);
            bgIntent.putExtra("ACTION_LOCKSCREEN_SHOW", true);
            activity.startService(bgIntent);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

}

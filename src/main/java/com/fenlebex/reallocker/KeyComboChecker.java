/*
 * One-shot check for the three-key unlock, which needs volume up, volume down and back all held.
 * When each key was pressed long enough ago, it posts KeyComboUnlockTask to the UI thread, and
 * that task finishes the lock screen.
 */
package com.fenlebex.reallocker;

import android.os.Process;
import android.util.Log;

import java.util.Date;

class KeyComboChecker implements Runnable {
    final LockScreenAppActivity activity;

    KeyComboChecker(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            if (activity.volumeUpHeld && activity.volumeDownHeld
                    && activity.backHeld) {
                // One timestamp is used for all three comparisons, so the latest press decides.
                // With back at t, volume up at t+200 and volume down at t+400, the check first
                // passes at t+1900 or later.
                long now = new Date().getTime();

                if (LockScreenAppActivity.logEnabled) {
                    Log.d("VLock Activity", "keyDownTimeBack=" + activity.backTime);
                }
                if (LockScreenAppActivity.logEnabled) {
                    Log.d("VLock Activity", "keyDownTimeVolumeDown=" + activity.volumeDownTime);
                }

                // all three keys held for at least 1.5 seconds
                if (((now - activity.volumeUpTime) >= 1500L)
                        && ((now - activity.backTime) >= 1500L)
                        && ((now - activity.volumeDownTime) >= 1500L)) {
                    activity.runOnUiThread(new KeyComboUnlockTask(this));
                }
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

}

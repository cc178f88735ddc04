/*
 * Reads the battery level from the Intent carried by handler message 10 and sets the activity's
 * batteryOk flag from it. An exception leaves the flag unchanged.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.os.Process;

class IntentCheckTask implements Runnable {
    private final Intent intent;
    final ActivityMessageHandler handler;

    IntentCheckTask(ActivityMessageHandler activityMessageHandler, Intent intent) {
        this.handler = activityMessageHandler;
        this.intent = intent;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            float batteryPercentage = this.handler.activity.getBatteryLevel(this.intent);
            // Battery counts as ok above 15%
            if (batteryPercentage > 0.15f) {
                this.handler.activity.batteryOk = true;
            } else {
                this.handler.activity.batteryOk = false;
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

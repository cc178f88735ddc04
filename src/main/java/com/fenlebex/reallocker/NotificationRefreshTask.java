/*
 * Rebuilds the activity's notification map on the calling thread, then queues
 * NotificationInfoUpdater through runOnUiThread, so the map is refreshed before the fragment reads
 * it. Nothing happens while notificationService is null.
 */
package com.fenlebex.reallocker;

import android.os.Process;

class NotificationRefreshTask implements Runnable {
    final ActivityMessageHandler handler;

    NotificationRefreshTask(ActivityMessageHandler handler) {
        this.handler = handler;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            if (this.handler.activity.notificationService != null) {
                this.handler.activity.refreshNotificationMap();
                this.handler.activity.runOnUiThread(new NotificationInfoUpdater(this));
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

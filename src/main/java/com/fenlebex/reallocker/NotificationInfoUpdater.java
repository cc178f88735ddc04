/*
 * Runs on the UI thread after NotificationRefreshTask has rebuilt the notification map, and asks
 * the pager's list fragment to redisplay notifications. When the pager adapter or its list
 * fragment is still null, the refresh is dropped.
 */
package com.fenlebex.reallocker;

import android.util.Log;

class NotificationInfoUpdater implements Runnable {
    final NotificationRefreshTask task;

    NotificationInfoUpdater(NotificationRefreshTask notificationRefreshTask) {
        this.task = notificationRefreshTask;
    }

    public void run() {
        try {
            if (this.task.handler.activity.pagerAdapter != null && this.task.handler.activity.pagerAdapter.listFragment != null) {
                if (LockScreenAppActivity.logEnabled) {
                    Log.d("VLock Activity", "LockScreenAppActivity.MSG_HANDLE_NOTIFICATION mainFrg setNotificationInfos");
                }
                this.task.handler.activity.pagerAdapter.listFragment.setNotificationInfos();
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

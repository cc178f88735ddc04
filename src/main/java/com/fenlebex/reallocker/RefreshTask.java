/*
 * Hides the activity's video view, logging any exception so that none reaches the thread running
 * it.
 */
package com.fenlebex.reallocker;

class RefreshTask implements Runnable {
    final LockScreenAppActivity activity;

    RefreshTask(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.hideVideoView();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }
}

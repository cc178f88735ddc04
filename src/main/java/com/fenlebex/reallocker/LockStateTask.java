/*
 * Releases the activity's resources through releaseResources, with no exception handling of its
 * own.
 */
package com.fenlebex.reallocker;

class LockStateTask implements Runnable {
    final LockScreenAppActivity activity;

    LockStateTask(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.releaseResources();
    }

}

/*
 * Watchdog that waits two seconds and finishes the lock screen if the video surface has still not
 * become ready. An interrupt before or during the wait cancels it without finishing.
 */
package com.fenlebex.reallocker;

import android.os.Process;

class DelayedStartTask implements Runnable {
    final LockScreenAppActivity activity;

    DelayedStartTask(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            Thread.sleep(2000);
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            if (!activity.surfaceReady) {
                activity.finishLockScreen();
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        } finally {
            // Cleared on every exit path, cancelled or not, so the activity sees no watchdog
            // running afterwards.
            activity.surfaceWatchdogThread = null;
        }
    }
}

/*
 * Counts idle time once a second in the static LockScreenAppActivity.idleSeconds, which
 * LockTouchListener resets to zero on each touch.
 */
package com.fenlebex.reallocker;

import android.os.Process;

class IdleCounterTask implements Runnable {
    final LockScreenAppActivity activity;

    IdleCounterTask(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            while (!Thread.interrupted()) {
                LockScreenAppActivity.idleSeconds++;
                // The equality test fires message 12 once per idle stretch, on the seventh tick,
                // and only when not already idle. Ticks past 7 send nothing more.
                if (LockScreenAppActivity.idleSeconds == 7
                        && !activity.idleMode) {
                    activity.mainHandler.sendEmptyMessage(12);
                }
                Thread.sleep(1000);
            }
            throw new InterruptedException();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

}

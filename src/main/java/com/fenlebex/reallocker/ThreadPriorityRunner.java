/*
 * Lowers whichever thread runs it to Android's background priority and does nothing else.
 */
package com.fenlebex.reallocker;

import android.os.Process;

class ThreadPriorityRunner implements Runnable {
    
    final UserSlotActivity activity;
    ThreadPriorityRunner(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }
}

/*
 * Lets background work finish by idling the Robolectric main looper, so callbacks posted from
 * other threads run, then checking the condition: true as soon as it holds, false after 10
 * seconds.
 */
package com.fenlebex.reallocker.host;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part: lets the main looper run while background work (cloud calls, AsyncTasks, threads)
 * finishes, until a condition holds or 10 seconds pass.
 */
public class HostLoop {

    public static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A null answer counts as not yet.
            if (Boolean.TRUE.equals(condition.call()))
                return true;
            Thread.sleep(10);
        }
        return false;
    }
}

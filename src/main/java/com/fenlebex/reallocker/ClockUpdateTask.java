/*
 * Background loop that wakes about once a minute, reads the clock, switches the activity between
 * day and night mode, and posts the formatted time and date to the activity's main handler. It
 * writes the shared activity.calendar and activity.dayMode fields and stops when the thread is
 * interrupted.
 */
package com.fenlebex.reallocker;

import android.os.Message;
import android.os.Process;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

class ClockUpdateTask implements Runnable {
    final LockScreenAppActivity activity;

    ClockUpdateTask(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            while (!Thread.interrupted()) {
                activity.calendar = new GregorianCalendar();
                int second = activity.calendar.get(Calendar.SECOND);
                int hour = activity.calendar.get(Calendar.HOUR_OF_DAY);
                // 1: day, 2: night
                int currentDayMode;
                // Hours 7 through 18 count as day; 19 o'clock, for example, gives night.
                if (hour >= 7 && hour < 19)
                    currentDayMode = 1;
                else
                    currentDayMode = 2;
                // A dayMode of zero or less means no mode has been recorded yet, so the first pass
                // only records it. DayNightMediaTask runs only when a later pass sees the mode
                // change.
                if (activity.dayMode <= 0 || activity.dayMode == currentDayMode) {
                    activity.dayMode = currentDayMode;
                } else {
                    activity.dayMode = currentDayMode;
                    new DayNightMediaTask(activity).execute();
                }
                SimpleDateFormat format;
                format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date now = activity.calendar.getTime();
                String timeText = format.format(now);
                format.applyPattern("EEEE, dd-MMM-yyyy");
                String dateText = format.format(now);
                // Message 1 carries a two-element array of time then date, which is the shape
                // LockScreenHandler's case 1 casts msg.obj to.
                Message msg = activity.mainHandler.obtainMessage(1, new String[]{timeText, dateText});
                activity.mainHandler.sendMessage(msg);
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                // Sleeps until the next minute boundary: at 10:15:45 the wait is 60000 - 45000 =
                // 15000 ms. An interrupt during the sleep throws and ends the loop.
                Thread.sleep(60000 - second * 1000);
            }
            throw new InterruptedException();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

}

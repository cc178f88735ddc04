/*
 * Handles the add-slot button on the user slot screen by starting one AppSetupTask at a time and
 * recording a tap event on the shared app tracker. The activity's pendingTask field is the guard
 * that keeps a second task from starting.
 */
package com.fenlebex.reallocker;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AddSlotClickListener implements View.OnClickListener {
    final UserSlotActivity activity;
    AddSlotClickListener(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        synchronized (this) {
            // Taps are ignored while pendingTask is set, so neither a second task nor a second
            // analytics event is produced.
            if (this.activity.pendingTask == null) {
                this.activity.pendingTask = new AppSetupTask(this.activity);
                this.activity.pendingTask.execute();
                
                Tracker custTracker = ((AnalyticsApp) this.activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
                custTracker.setScreenName("User Theme Slot Screen");
                custTracker.send(new HitBuilders.EventBuilder().setCategory("Custome theme slot")
                              .setAction("Tap")
                              .setLabel("Add slot button")
                              .build());
                // The screen name is reset because the tracker is shared, so later hits are not
                // tagged with this screen.
                custTracker.setScreenName(null);
            }
        }
    }

}

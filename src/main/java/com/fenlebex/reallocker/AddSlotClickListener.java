package com.fenlebex.reallocker;

import android.view.View;

import com.google.android.gms.b.g;
import com.google.android.gms.b.l;

class AddSlotClickListener implements View.OnClickListener {
    final UserSlotActivity activity;
    AddSlotClickListener(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        synchronized (this) {
            if (this.activity.pendingTask == null) {
                this.activity.pendingTask = new AppSetupTask(this.activity);
                this.activity.pendingTask.execute();
                
                l custTracker = ((AnalyticsApp) this.activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
                custTracker.a("User Theme Slot Screen");
                custTracker.a(new g().a("Custome theme slot")
                              .b("Tap")
                              .c("Add slot button")
                              .a());
                custTracker.a((String) null);
            }
        }
    }

}

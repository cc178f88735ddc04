package com.fenlebex.reallocker;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.b.g;
import com.google.android.gms.b.l;

class SellButtonListener implements View.OnClickListener {
    final UserSlotActivity activity;
    SellButtonListener(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        synchronized (this) {
            Uri uri = Uri.parse("http://themes.example/how_to_sell_your_theme.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                this.activity.startActivity(intent);
            }
            l custTracker = ((AnalyticsApp) this.activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
            custTracker.a("User Theme Slot Screen");
            custTracker.a(new g().a("Custome theme slot")
                          .b("Tap")
                          .c("Sell button")
                          .a());
            custTracker.a((String) null);
        }
    }

}

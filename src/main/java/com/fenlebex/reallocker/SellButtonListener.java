/*
 * Handles the sell button on the user slot screen: opens a fixed web page in whatever app can view
 * it, then sends a tap event on the shared app tracker. The event is sent whether or not a viewer
 * was found.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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
            // Starting the intent only when some activity resolves it avoids
            // ActivityNotFoundException on devices without a browser.
            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                this.activity.startActivity(intent);
            }
            Tracker custTracker = ((AnalyticsApp) this.activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
            custTracker.setScreenName("User Theme Slot Screen");
            custTracker.send(new HitBuilders.EventBuilder().setCategory("Custome theme slot")
                          .setAction("Tap")
                          .setLabel("Sell button")
                          .build());
            // Reset so later hits on the shared tracker are not tagged with this screen.
            custTracker.setScreenName(null);
        }
    }

}

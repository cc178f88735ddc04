/*
 * Replaces the video with a battery-low notice. It hides the video view, raises the status text
 * above its siblings in viewHost so it is drawn on top, and shows it.
 */
package com.fenlebex.reallocker;

import android.view.View;

class ShowBatteryLowTask implements Runnable {
    final LockScreenAppActivity activity;

    ShowBatteryLowTask(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.hideVideoView();
            activity.viewHost.bringChildToFront(activity.statusText);
            activity.statusText.setText(R.string.status_battery_low);
            activity.statusText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }
}

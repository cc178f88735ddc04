/*
 * Hides the status text by setting it GONE, which removes it from layout; it touches a view, so it
 * must run on the UI thread.
 */
package com.fenlebex.reallocker;

import android.view.View;

class HideStatusTask implements Runnable {
    final LockScreenAppActivity activity;

    HideStatusTask(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.statusText.setVisibility(View.GONE);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }
}

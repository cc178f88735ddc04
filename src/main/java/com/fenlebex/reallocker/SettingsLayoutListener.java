package com.fenlebex.reallocker;

import android.view.View;

class SettingsLayoutListener implements View.OnLayoutChangeListener {
    final LockScreenAppActivity activity;

    SettingsLayoutListener(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs once: it removes itself on the first layout, when settingScroll has a measured width.
     * It then builds the drawer image on a new thread kept in settingsIconThread.
     */
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            this.activity.settingScroll.removeOnLayoutChangeListener(this);
            this.activity.settingsIconThread = new Thread(new SettingsIconAdder(this));
            this.activity.settingsIconThread.start();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

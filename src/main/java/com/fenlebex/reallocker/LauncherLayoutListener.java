package com.fenlebex.reallocker;

import android.view.View;

class LauncherLayoutListener implements View.OnLayoutChangeListener {
    final LockScreenAppActivity activity;

    LauncherLayoutListener(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs once: it removes itself on the first layout, when launcherScroll has a measured width.
     * It then builds the shortcut image on a new thread kept in launcherIconThread.
     */
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            this.activity.launcherScroll.removeOnLayoutChangeListener(this);
            this.activity.launcherIconThread = new Thread(new ShortcutIconAdder(this));
            this.activity.launcherIconThread.start();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

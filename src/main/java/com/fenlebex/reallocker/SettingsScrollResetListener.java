/*
 * On the drawer image's first layout, removes itself and scrolls settingScroll back to x 0. This
 * undoes any scroll shift caused by inserting the image.
 */
package com.fenlebex.reallocker;

import android.view.View;
import android.widget.ImageView;

class SettingsScrollResetListener implements View.OnLayoutChangeListener {
    private final ImageView imageView;
    final SettingsIconAdder task;

    SettingsScrollResetListener(SettingsIconAdder settingsIconAdder, ImageView imageView) {
        this.task = settingsIconAdder;
        this.imageView = imageView;
    }

    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            this.imageView.removeOnLayoutChangeListener(this);
            this.task.listener.activity.settingScroll.scrollTo(0, 0);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

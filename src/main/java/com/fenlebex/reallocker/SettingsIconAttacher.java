/*
 * On the UI thread, stores the prepared drawer image in the activity's settingsDrawerImage and
 * adds it to settingImageContainer with the margins SettingsIconAdder computed.
 */
package com.fenlebex.reallocker;

import android.widget.ImageView;
import android.widget.LinearLayout;

class SettingsIconAttacher implements Runnable {
    private final LinearLayout.LayoutParams params;
    private final ImageView imageView;
    final SettingsIconAdder task;

    SettingsIconAttacher(SettingsIconAdder settingsIconAdder, ImageView imageView, LinearLayout.LayoutParams params) {
        this.task = settingsIconAdder;
        this.imageView = imageView;
        this.params = params;
    }

    public void run() {
        try {
            this.task.listener.activity.settingsDrawerImage = this.imageView;
            // settingsDrawerImage is assigned before addView. If addView throws, the catch leaves
            // the field pointing at an image that was never added.
            this.task.listener.activity.settingImageContainer.addView(this.task.listener.activity.settingsDrawerImage, this.params);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

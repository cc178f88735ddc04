/*
 * On the UI thread, stores the prepared shortcut image in launcherDrawerImage and adds it to
 * launcherImageContainer with the margins ShortcutIconAdder computed. Its layout after being added
 * is what ShortcutScrollListener waits for.
 */
package com.fenlebex.reallocker;

import android.widget.ImageView;
import android.widget.LinearLayout;

class ShortcutIconAttacher implements Runnable {
    private final LinearLayout.LayoutParams params;
    private final ImageView imageView;
    final ShortcutIconAdder task;

    ShortcutIconAttacher(ShortcutIconAdder shortcutIconAdder, ImageView imageView, LinearLayout.LayoutParams params) {
        this.task = shortcutIconAdder;
        this.imageView = imageView;
        this.params = params;
    }

    public void run() {
        try {
            this.task.listener.activity.launcherDrawerImage = this.imageView;
            this.task.listener.activity.launcherImageContainer.addView(this.task.listener.activity.launcherDrawerImage, this.params);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * On the shortcut image's first layout, removes itself and scrolls launcherScroll to viewWidth +
 * offset. ShortcutIconAdder passes these as the scroll view's width and minus the icon width. With
 * a 400 px scroll view and a 60 px icon, this scrolls to 340, the same value that
 * ShortcutIconAdder passed to configureSnap.
 */
package com.fenlebex.reallocker;

import android.view.View;
import android.widget.ImageView;

class ShortcutScrollListener implements View.OnLayoutChangeListener {
    private final int offset;
    private final ImageView imageView;
    final ShortcutIconAdder task;
    private final int viewWidth;

    ShortcutScrollListener(ShortcutIconAdder shortcutIconAdder, ImageView imageView, int viewWidth, int offset) {
        this.task = shortcutIconAdder;
        this.imageView = imageView;
        this.viewWidth = viewWidth;
        this.offset = offset;
    }

    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            this.imageView.removeOnLayoutChangeListener(this);
            this.task.listener.activity.launcherScroll.scrollTo(this.viewWidth + this.offset, 0);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Sets the chosen drawable as drawView's background, then queues message 9 on the activity's
 * msgHandler 10000 ms later.
 */
package com.fenlebex.reallocker;

import android.graphics.drawable.Drawable;

class SetBackgroundTask implements Runnable {
    private final Drawable drawable;
    final ApplyMediaPictureTask task;

    SetBackgroundTask(ApplyMediaPictureTask applyMediaPictureTask, Drawable drawable) {
        this.task = applyMediaPictureTask;
        this.drawable = drawable;
    }

    public void run() {
        try {
            this.task.activity.drawView.setCustomBackground(this.drawable);
            // If setCustomBackground throws, the delayed message is never sent.
            this.task.activity.msgHandler.sendEmptyMessageDelayed(9, 10000);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Builds the settings drawer image off the UI thread once settingScroll has been laid out. It
 * sizes and offsets the image from dimension resources and the scroll view's width, and sets the
 * scroll view's snap point. It then hands the image to SettingsIconAttacher on the UI thread. A
 * SettingsScrollResetListener is attached first so the scroll view returns to its start after the
 * image is laid out.
 */
package com.fenlebex.reallocker;

import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

class SettingsIconAdder implements Runnable {
    final SettingsLayoutListener listener;

    SettingsIconAdder(SettingsLayoutListener settingsLayoutListener) {
        this.listener = settingsLayoutListener;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // These checks let settingsIconThread be interrupted between steps.
            // Thread.interrupted() clears the flag, and the thrown exception is caught below, so
            // the image is never attached.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            int iconWidth = this.listener.activity.getResources().getDimensionPixelSize(R.dimen.menu_drawer_icon_size);
            int scrollViewWidth = this.listener.activity.settingScroll.getWidth();
            int imageHeight = this.listener.activity.getResources().getDimensionPixelSize(R.dimen.menu_drawer_image_height);
            int imageWidth = this.listener.activity.getResources().getDimensionPixelSize(R.dimen.menu_drawer_image_width);
            if (LockScreenAppActivity.logEnabled) {
                Log.d("VLock Activity", "settingsScrollView.addOnLayoutChangeListener imageHeight=" + imageHeight);
            }
            if (LockScreenAppActivity.logEnabled) {
                Log.d("VLock Activity", "settingsScrollView.addOnLayoutChangeListener iconWidth=" + iconWidth);
            }
            if (LockScreenAppActivity.logEnabled) {
                Log.d("VLock Activity", "settingsScrollView.addOnLayoutChangeListener imageWidth=" + imageWidth);
            }
            if (LockScreenAppActivity.logEnabled) {
                Log.d("VLock Activity", "settingsScrollView.addOnLayoutChangeListener scrollViewWidth=" + scrollViewWidth);
            }
            ImageView arrowImage = (ImageView) LayoutInflater.from(this.listener.activity.getApplicationContext()).inflate(R.layout.drawer_item, null);
            arrowImage.setImageResource(R.drawable.setting_with_drawer);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            // Example: with scroll width 400, icon 60 and image 600, the margins are left 340 and
            // right -(600-400) = -200. The image starts an icon's width short of the right edge,
            // and the negative right margin offsets its extra width.
            layoutParams.setMargins(scrollViewWidth - iconWidth, 0, (-1) * (imageWidth - scrollViewWidth), 0);
            arrowImage.setLayoutParams(layoutParams);
            // configureSnap receives scrollViewWidth - iconWidth - 20, which is 320 in the example
            // above.
            this.listener.activity.settingScroll.configureSnap((scrollViewWidth - iconWidth) - 20, true, 0);
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // The listener is added before the image reaches the UI thread, so the image's first
            // layout after addView cannot run before the listener exists.
            arrowImage.addOnLayoutChangeListener(new SettingsScrollResetListener(this, arrowImage));
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            this.listener.activity.runOnUiThread(new SettingsIconAttacher(this, arrowImage, layoutParams));
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

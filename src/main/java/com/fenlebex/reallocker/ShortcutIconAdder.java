/*
 * Builds the shortcut drawer image for launcherScroll on a background thread. It inflates the
 * image, sizes it from dimension resources, and sets its margins and the snap point from the
 * scroll view's width. It then attaches a ShortcutScrollListener and hands the image to
 * ShortcutIconAttacher on the UI thread. An interrupt between steps throws InterruptedException,
 * which ends the thread before the image is attached.
 */
package com.fenlebex.reallocker;

import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

class ShortcutIconAdder implements Runnable {
    final LauncherLayoutListener listener;

    ShortcutIconAdder(LauncherLayoutListener launcherLayoutListener) {
        this.listener = launcherLayoutListener;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            int iconWidth = this.listener.activity.getResources().getDimensionPixelSize(R.dimen.menu_drawer_icon_size);
            int imageHeight = this.listener.activity.getResources().getDimensionPixelSize(R.dimen.menu_drawer_image_height);
            int imageWidth = this.listener.activity.getResources().getDimensionPixelSize(R.dimen.menu_drawer_image_width);
            int scrollViewWidth = this.listener.activity.launcherScroll.getWidth();
            if (LockScreenAppActivity.logEnabled) {
                Log.d("VLock Activity", "luncherScrollView.addOnLayoutChangeListener iconWidth=" + iconWidth);
            }
            if (LockScreenAppActivity.logEnabled) {
                Log.d("VLock Activity", "luncherScrollView.addOnLayoutChangeListener scrollViewWidth=" + scrollViewWidth);
            }
            ImageView imageView = (ImageView) LayoutInflater.from(this.listener.activity.getApplicationContext()).inflate(R.layout.drawer_item, null);
            imageView.setImageResource(R.drawable.shortcut_with_drawer);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            int iconOffset = (-1) * iconWidth;
            // Example: with scroll width 400 and icon 60, the margins are left -60 and right 340.
            // The negative left margin pulls the image one icon width to the left.
            layoutParams.setMargins(iconOffset, 0, scrollViewWidth - iconWidth, 0);
            imageView.setLayoutParams(layoutParams);
            // configureSnap gets 20, false, and scrollViewWidth - iconWidth, which is 340 in the
            // example. ShortcutScrollListener later scrolls to that same 340.
            this.listener.activity.launcherScroll.configureSnap(20, false, scrollViewWidth + iconOffset);
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            imageView.addOnLayoutChangeListener(new ShortcutScrollListener(this, imageView, scrollViewWidth, iconOffset));
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            this.listener.activity.runOnUiThread(new ShortcutIconAttacher(this, imageView, layoutParams));
        } catch (InterruptedException e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

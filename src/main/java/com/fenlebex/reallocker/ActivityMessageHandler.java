/*
 * Dispatches messages 3, 9 and 10 for the lock screen activity by posting a task back onto this
 * same handler. Message 3 posts a notification refresh, 9 posts media playback, and 10 posts a
 * battery check built from the Intent carried in msg.obj. Each case is skipped while
 * LockScreenAppActivity.lifecycleState is 2, and playback is also skipped while the menu is
 * visible. Other codes are ignored, and exceptions are swallowed, printed only when logging is on.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ActivityMessageHandler extends Handler {
    final LockScreenAppActivity activity;

    ActivityMessageHandler(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 3:
                    if (LockScreenAppActivity.lifecycleState != 2) {
                        post(new NotificationRefreshTask(this));
                        return;
                    }
                    return;
                case 9:
                    if (LockScreenAppActivity.logEnabled) {
                        Log.d("VLock Activity", "handler MSG_PLAY_MEDIA");
                    }
                    if (LockScreenAppActivity.lifecycleState != 2 && !activity.isMenuVisible) {
                        post(new PlayMediaTask(this));
                        return;
                    }
                    return;
                case 10:
                    if (LockScreenAppActivity.lifecycleState == 2 || msg.obj == null) {
                        return;
                    }
                    // A non-null obj that is not an Intent is dropped without a battery check.
                    if (msg.obj instanceof Intent) {
                        post(new IntentCheckTask(this, (Intent) msg.obj));
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

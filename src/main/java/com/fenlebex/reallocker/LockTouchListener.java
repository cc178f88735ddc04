/*
 * Touch gate for the lock screen: every touch resets the idle counter, and the first touch in idle
 * mode is consumed to leave idle mode. Touches during a cover animation are consumed too.
 */
package com.fenlebex.reallocker;

import android.view.MotionEvent;
import android.view.View;

class LockTouchListener implements View.OnTouchListener {
    final LockScreenAppActivity activity;

    LockTouchListener(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        synchronized (this) {
            try {
                LockScreenAppActivity.idleSeconds = 0;
                if (activity.idleMode && activity.coverBlockView.pressed) {
                    activity.idleMode = false;
                    activity.mainHandler.sendEmptyMessage(13);
                    return true;
                }

                if (activity.coverBlockView.animating) {
                    return true;
                }
            } catch (Exception e) {
                if (LockScreenAppActivity.logEnabled)
                    e.printStackTrace();
            }
        }
        // Returning false otherwise lets the view handle the touch normally.
        return false;
    }
}

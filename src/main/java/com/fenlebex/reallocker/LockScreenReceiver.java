/*
 * Closes the slot screen and frees its views when the lock-screen start broadcast arrives. After
 * releasing the root view tree it nulls the reference. Exceptions are printed only when debug
 * logging is on.
 */
package com.fenlebex.reallocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the slot screen when the lock screen starts, and releases its view tree (the slot
 * screen's counterpart of LockScreenStartReceiver).
 */
class LockScreenReceiver extends BroadcastReceiver {
    final UserSlotActivity activity;
    Context context;

    LockScreenReceiver(UserSlotActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ("com.fenlebex.reallocker.lockscreen.start".equals(intent.getAction())) {
                this.activity.finish();

                // Because the reference is nulled after the release, a repeated broadcast finishes
                // the activity again but does not release the same tree twice.
                if (this.activity.rootLayout != null) {
                    VLockUtils.releaseViewTree(this.activity.rootLayout);
                    this.activity.rootLayout = null;
                }
            }
        } catch (Exception ex) {
            if (UserSlotActivity.debugLogging) {
                ex.printStackTrace();
            }
        }
    }
}

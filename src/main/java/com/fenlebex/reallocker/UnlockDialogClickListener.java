package com.fenlebex.reallocker;

import android.content.DialogInterface;

class UnlockDialogClickListener implements DialogInterface.OnClickListener {
    final LockScreenAppActivity activity;

    UnlockDialogClickListener(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.finishLockScreen();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

}

/*
 * Result passed from ThemeGridStartupTask to its onPostExecute. dialogType 1, 2 or 3 picks a
 * dialog, and -1 matches none.
 */
package com.fenlebex.reallocker;

import android.graphics.drawable.Drawable;

class StartupDialogInfo{
    int dialogType;
    Drawable icon;
    String message;
    String packageName;
    final ThemeGridActivity activity;
    StartupDialogInfo(ThemeGridActivity activity) {
        this.activity = activity;
        this.dialogType = -1;
    }
}

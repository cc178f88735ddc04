package com.fenlebex.reallocker;

import android.graphics.drawable.Drawable;

class ThemeEntry{
    int dialogType;
    Drawable icon;
    String message;
    String packageName;
    final ThemeGridActivity activity;
    ThemeEntry(ThemeGridActivity activity) {
        this.activity = activity;
        this.dialogType = -1;
    }
}

package com.fenlebex.reallocker;

import android.graphics.drawable.Drawable;

class ThemeEntry{
    int index;
    Drawable icon;
    String name;
    String subtitle;
    final ThemeGridActivity activity;
    ThemeEntry(ThemeGridActivity activity) {
        this.activity = activity;
        this.index = -1;
    }
}

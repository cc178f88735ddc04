/*
 * Per-box holder that QuickLauncherTask fills, pairing a box's layout with its ring image and
 * scale animation set.
 */
package com.fenlebex.reallocker;

import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

class QuickLauncherItem {
    public FrameLayout layout;
    public ImageView ring;
    public AnimationSet animationSet;

    final QuickLauncherTask owner;

    QuickLauncherItem(final QuickLauncherTask owner) {
        this.owner = owner;
    }
}

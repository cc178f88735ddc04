/*
 * Bitmap drawable that keeps the ThumbnailTask given at construction through a weak reference, so
 * the drawable does not keep that task reachable.
 */
package com.fenlebex.reallocker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class WeakOwnerDrawable extends BitmapDrawable {
    private final WeakReference owner;

    public WeakOwnerDrawable(Resources res, Bitmap bitmap, ThumbnailTask task) {
        super(res, bitmap);
        this.owner = new WeakReference(task);
    }

    /**
     * Returns null once the task has been garbage collected.
     */
    public ThumbnailTask getOwner() {
        return (ThumbnailTask) owner.get();
    }
}

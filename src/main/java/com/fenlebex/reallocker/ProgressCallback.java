/*
 * Single-method listener; implementers receive the width and height after each change.
 */
package com.fenlebex.reallocker;

/**
 * Told the new size of a view: ViewManagerHost reports each size change of the lock screen's root
 * to the activity through it.
 */
public interface ProgressCallback
{
    public void onHostSizeChanged(int width, int height);
}

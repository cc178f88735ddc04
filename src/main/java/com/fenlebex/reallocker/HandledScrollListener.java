/*
 * A HandledScrollView passes these the values of its overscroll and scroll-change callbacks.
 */
package com.fenlebex.reallocker;

/**
 * Told of the overscroll and scroll changes of a HandledScrollView.
 */
public interface HandledScrollListener
{
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    public void onScrollChanged(HandledScrollView view, int l, int t, int oldl, int oldt);
}

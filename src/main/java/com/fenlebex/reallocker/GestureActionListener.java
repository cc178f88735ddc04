/*
 * Implemented by whatever handles a HandleGestureView's gestures. The fling velocity arrives
 * sign-flipped, and the scroll deltas are passed on unchanged.
 */
package com.fenlebex.reallocker;

/**
 * Gestures that HandleGestureView reports: taps, and drags and flings that pan the video.
 */
public interface GestureActionListener
{
    void onSingleTap();

    void onDoubleTap();

    void onFlingVelocity(float velocityX);

    void onScrollDelta(float diffX, float diffY);
}

/*
 * Every handler except onDown returns false when no listener is attached, which reports the event
 * as not consumed. Taps reach the listener whatever rightSwipeFlag is.
 */
package com.fenlebex.reallocker;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds the gestures seen on a HandleGestureView to its GestureActionListener. Drags and flings
 * are taken only while rightSwipeFlag is set (cinema mode); otherwise they fall through to the
 * pager below.
 */
class HandleGestureDetectorListener extends GestureDetector.SimpleOnGestureListener
{
    final HandleGestureView view;

    HandleGestureDetectorListener(HandleGestureView view)
    {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Returns false for the down event while touch is disabled, so the detector reports it as
        // unhandled.
        return view.touchEnabled;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        if (view.listener == null) return false;
        view.listener.onSingleTap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        if (view.listener == null) return false;
        view.listener.onDoubleTap();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // distanceX and distanceY are the detector's offsets since the previous move event, passed
        // on unchanged.
        if (view.listener == null || !view.rightSwipeFlag) return false;
        view.listener.onScrollDelta(distanceX, distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (view.listener == null || !view.rightSwipeFlag) return false;
        // A finger moving left gives a negative velocity; the content scrolls right.
        view.listener.onFlingVelocity(-velocityX);
        return true;
    }
}

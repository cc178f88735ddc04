/*
 * Receives GestureDetector callbacks for an ExpandItemSwipeTouchListener and forwards them to the
 * owner's expandListener with the owner's view. Down, long press, scroll and confirmed single tap
 * are always forwarded. A fling counts as a swipe only when it is mostly horizontal, leftward, and
 * past distance and speed thresholds scaled by screen density. Double taps are declined.
 */
package com.fenlebex.reallocker;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final ExpandItemSwipeTouchListener owner;
    int swipeDistanceThreshold;
    int swipeVelocityThreshold;

    SwipeGestureListener(final ExpandItemSwipeTouchListener owner)
    {
        this.owner = owner;
        // Rounds dp to pixels: at density 2.0, 50 * 2 + 0.5 = 100.5 becomes 100 px, and 30 * 2 +
        // 0.5 = 60.5 gives a 60 px per second speed threshold.
        swipeDistanceThreshold = (int) (50 * ExpandItemSwipeTouchListener.density + 0.5f);
        swipeVelocityThreshold = (int) (30 * ExpandItemSwipeTouchListener.density + 0.5f);
    }

    

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        owner.expandListener.onItemDown(owner.view);
        // Returning true claims the gesture, so the detector keeps reporting its later events.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean result = false;
        try
        {
            if (ExpandItemSwipeTouchListener.isDebug)
            {
                Log.d("OnExpandItemSwipeTouchListener", "GestureListener onFling");
            }
            if (owner.swipeEnabled)
            {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Flings with more vertical than horizontal travel are never reported as swipes.
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    // At density 1, a fling of -80 px at -500 px per second passes, since 80 > 50
                    // and 500 > 30, and is reported; a rightward fling of the same size is
                    // consumed but not reported.
                    if (Math.abs(diffX) > swipeDistanceThreshold
                            && Math.abs(velocityX) > swipeVelocityThreshold)
                    {
                        // horizontal swipe to the left
                        if (diffX < 0)
                        {
                            if (ExpandItemSwipeTouchListener.isDebug)
                            {
                                Log.d("OnExpandItemSwipeTouchListener",
                                      "GestureListener onSwipe");
                            }
                            owner.expandListener.onItemSwipe(owner.view);
                        }
                    }
                }
                // Any fling is consumed while swipes are enabled, reported or not; with swipes
                // disabled, false is returned.
                result = true;
            }



        }
        catch (Exception exception)
        {
            // Printed regardless of the debug level, unlike the rest of this class's logging.
            exception.printStackTrace();
        }
        return result;
    }



    @Override
    public void onLongPress(MotionEvent e)
    {
        owner.expandListener.onItemLongPress(owner.view);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        super.onScroll(e1, e2, distanceX, distanceY);
        owner.expandListener.onItemScroll(owner.view, distanceX, distanceY);
        
        // The scroll is forwarded either way but consumed only while swipes are enabled.
        return owner.swipeEnabled;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        owner.expandListener.onItemClick(owner.view);
        // Reported only once the detector has ruled out a double tap.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

}

/*
 * Turns raw touches on one item view into ExpandItemListener callbacks. onTouch reports release or
 * cancel itself, then hands every event to a GestureDetector whose SwipeGestureListener reports
 * the rest. attachFragment must be called before touches arrive, since all callbacks go to
 * expandListener.
 */
package com.fenlebex.reallocker;

import android.app.Fragment;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ExpandItemSwipeTouchListener implements View.OnTouchListener
{
    /**
     * Static, so every instance shares it and each constructor overwrites it; SwipeGestureListener
     * reads it once when built to scale its thresholds.
     */
    static float density = 0f;
    boolean swipeEnabled = true;
	ExpandItemListener expandListener;
	View view;
	MainSectionFragment fragment;
	private final GestureDetector gestureDetector;
	
	public ExpandItemSwipeTouchListener(Context context, float screenDensity, View view, MainSectionFragment fragment)
	{
		// Must be set before the gesture listener is created on the next line, because that
		// constructor reads density.
		density = screenDensity;
		gestureDetector = new GestureDetector(context, new SwipeGestureListener(ExpandItemSwipeTouchListener.this));
		this.view = view;
		this.fragment = fragment;
	}
	
	public void attachFragment(Fragment f){
		try{
			// A fragment not implementing the interface is rethrown as ClassCastException with a
			// clearer message.
			expandListener = (ExpandItemListener) f;
		}catch(ClassCastException e){
			throw new ClassCastException(f.toString() + " must implement OnExpandItemListener");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		// Release is reported before the detector sees the event, and only while swipes are
		// enabled.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
		{
			if(swipeEnabled)
				expandListener.onItemRelease(view);

		} 
		// The detector's result decides whether this touch is consumed.
		return this.gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Debug logging needs a level above 0, verbose above 1.
	 */
	public static int logLevel = AppConfig.logLevel;
    public static boolean isVerbose = logLevel > 1;
    public static boolean isDebug = logLevel > 0;

}

/*
 * A view that passes every touch event to a GestureDetectorCompat driven by
 * HandleGestureDetectorListener, which is given this view. setListener stores the
 * GestureActionListener, and the public swipe, touch and fullscreen flags are plain fields that
 * this class never reads.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class HandleGestureView extends View {
	public static int logLevel = AppConfig.logLevel;
	public static boolean verboseLogging = (logLevel > 1);
	public static boolean debugLogging = (logLevel > 0);

	/**
	 * Built in the field initializer, so it already exists when each constructor creates the
	 * detector.
	 */
	private final GestureDetector.SimpleOnGestureListener gestureListener = new HandleGestureDetectorListener(this);
	private GestureDetectorCompat gestureDetector;
	GestureActionListener listener;

	public boolean leftSwipeFlag = false;
	public boolean rightSwipeFlag = false;
	public boolean upSwipeFlag = false;
	public boolean touchEnabled = true;
	public boolean fullscreen = false;

	public HandleGestureView(Context context) {
		super(context);
		gestureDetector = new GestureDetectorCompat(context, gestureListener);
	}

	public HandleGestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetectorCompat(context, gestureListener);
	}

	public HandleGestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetectorCompat(context, gestureListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is returned as is; returning false for the down event means this
		// view gets no later events of that gesture.
		return gestureDetector.onTouchEvent(event);
	}

	public void setListener(GestureActionListener listener) {
		try {
			this.listener = listener;
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
		}
	}
}

/*
 * HorizontalScrollView that snaps back to a set position and reports when the scroll crosses a
 * threshold. configureSnap sets the threshold, the direction and the target. onScrollChanged calls
 * the StatusListener given through setListener, and each lift or cancel of a touch slides the
 * content to snapTarget. setScrollAble(false) locks the view: it intercepts every event and
 * answers each touch only with a scroll to snapTarget.
 */
package com.fenlebex.reallocker;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class DraewrHorizontalScrollView extends HorizontalScrollView {

	/* Static Variables */

    public static int logLevel = AppConfig.logLevel;
	public static boolean verbose = logLevel>1 ? true : false;
	public static boolean debug = logLevel>0 ? true : false;
	
	/* Local Variables */
	
	private StatusListener listener;
	int measuredWidth = 0;
	float scaleFactor = 1.0f;
	
	/**
	 * When true, the snap fires for scroll positions at or above snapThreshold; when false, for
	 * positions at or below it.
	 */
	boolean forward = true;
	int scrollOffset = 0;
	/**
	 * Until configureSnap runs, a threshold of 0 with forward true matches every scroll position,
	 * since each l >= 0.
	 */
	int snapThreshold = 0;
	int snapTarget = 0;

	boolean scrollAble = true;
	

	/* Public Methods */
	
	public DraewrHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraewrHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DraewrHorizontalScrollView(Context context) {
		super(context);
	}
	
	/**
	 * Example: configureSnap(300, true, 0) calls onFireLeft once the scroll reaches x=300 and then
	 * slides back to x=0.
	 */
	public void configureSnap(int snapThreshold, boolean forward, int snapTarget) {
		this.snapThreshold = snapThreshold;
		this.forward = forward;
		this.snapTarget = snapTarget;
	}
	
	@Override
	protected int computeHorizontalScrollRange() {
		return super.computeHorizontalScrollRange();
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = true;
		// Intercepting every event while locked keeps touches away from child views and sends them
		// to onTouchEvent, which only snaps back.
		if (!scrollAble) {
			result = true;
		} else
			result = super.onInterceptTouchEvent(ev);
		return result;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stores the width offered by the parent's spec, not the width the superclass measured.
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Crossing snapThreshold in the configured direction notifies the listener and scrolls to
		// snapTarget, so setListener must supply a StatusListener first. This runs on every scroll
		// change at or past the threshold, so it can fire repeatedly.
		if (l>=snapThreshold && forward) {
			listener.onFireLeft();
			smoothScrollTo(snapTarget, 0);
		} else if (l<=snapThreshold && !forward) {
			listener.onFireRight();
			smoothScrollTo(snapTarget, 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (!scrollAble) {
			// A touch on a locked view only returns it to snapTarget; the event is consumed and
			// nothing is dragged.
			smoothScrollTo(snapTarget, 0);				
			result = true;
		} else {
			switch (ev.getAction()) {
			
				// Up and cancel never reach the superclass, so there is no fling. The view always
				// slides to snapTarget and never rests where the finger left it.
				case MotionEvent.ACTION_CANCEL: 
					smoothScrollTo(snapTarget, 0);	
					break;
	
				case MotionEvent.ACTION_UP: 
					smoothScrollTo(snapTarget, 0);				
					break;
	
				// Down and move events go to the superclass, which drags the content.
				default:
					result = super.onTouchEvent(ev);
					break;
	
			}
		}
		return result;
	}

	@Override
	public void scrollBy(int dx, int dy) {
		super.scrollBy(dx, dy);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

    public void setListener(Fragment fragment) {
    	try {
        	// A fragment that is not a StatusListener fails the cast and is swallowed, which
        	// leaves the previous listener in place.
        	listener = (StatusListener) fragment;
    	} catch (Exception e) {
			if (debug)
				e.printStackTrace();
    	}
    }

	/**
	 * When false, the view ignores dragging and each touch returns it to snapTarget.
	 */
	public void setScrollAble(boolean scrollAble) {
		this.scrollAble = scrollAble;
	}

	
}

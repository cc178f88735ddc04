/*
 * ViewPager that turns a horizontal swipe into a handler message instead of normal paging while
 * page 0 is showing. onPageScrolled clears pagingEnabled at position 0 and sets it for any other
 * position. While paging is off, onTouchEvent records the X of the down event. On up or cancel it
 * compares the drag distance with swipeThreshold and sends message 1 or 2 to the handler created
 * in onAttachedToWindow. setStopScroll(true) shuts off both touch paths.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ChallangeViewPager extends ViewPager {
	
	
	/* Static Variables */

    public static int logLevel = AppConfig.logLevel;
	public static boolean verbose = logLevel>1 ? true : false;
	public static boolean debug = logLevel>0 ? true : false;

	
	/* Local Variables */
	
	boolean pagingEnabled;	
    boolean stopScroll = false;	
	
	/**
	 * Set on ACTION_DOWN while paging is off, and reset to -1 after each up or cancel.
	 */
	private float touchStartX = -1;
	private float touchStartY = 0;
	private float viewWidth = 0;
	/**
	 * In pixels, read from the challange_threshord dimension. If that lookup throws, it stays 0,
	 * so any rightward drag counts as a swipe.
	 */
	float swipeThreshold = 0;
	
	LockScreenAppActivity lockScreen;
	Handler handler;
	

	/* Public Methods */

	public ChallangeViewPager(Context context) {
		super(context);
		try {
			this.pagingEnabled = true;
			this.stopScroll = false;
			this.swipeThreshold = context.getResources().getDimensionPixelSize(R.dimen.challange_threshord);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public ChallangeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			this.pagingEnabled = true;
			this.stopScroll = false;
			this.swipeThreshold = context.getResources().getDimensionPixelSize(R.dimen.challange_threshord);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}
	
	private void initHandler() {
		// The handler exists only once the view is attached, and the up branch of onTouchEvent
		// sends its messages through it.
		handler = new ChallangeViewPagerHandler(this);		    		
	}

	
	/* Super Functions */

	@Override
	protected void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		// Paging stays off for as long as position 0 is reported and comes back for any other
		// position, so a drag on page 0 goes to the swipe logic in onTouchEvent.
		if (position==0 && pagingEnabled) {
			pagingEnabled = false;
		} else if (position!=0 && !pagingEnabled) {
			pagingEnabled = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {			
		super.onAttachedToWindow();
		initHandler();			
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
    	boolean result = false;
    	try {
	        // Intercepts only when paging is on and scrolling is not stopped. Otherwise it returns
	        // false, so child views keep getting the touches.
	        if (!stopScroll && pagingEnabled) {
	        	result = super.onInterceptTouchEvent(motionEvent);
	        }
    	} catch (Exception e) {
			if (debug)
				e.printStackTrace();	    		
    	}
        return result; 
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	try {
			super.onSizeChanged(w, h, oldw, oldh);	    	
	        viewWidth = w;
    	} catch (Exception e) {
			if (debug)
				e.printStackTrace();	    		
    	}
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
    	boolean result = false;
    	try {
	    	if (!stopScroll) {
	            if (pagingEnabled)
	                result = super.onTouchEvent(motionEvent);
	            else {
	        		// With paging off, the down event is not passed to the ViewPager; only its X
	        		// is recorded.
	        		if (motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
	        			touchStartX = motionEvent.getX();
	    	    	} else if (motionEvent.getAction()==MotionEvent.ACTION_CANCEL || motionEvent.getAction()==MotionEvent.ACTION_UP) {
	        			if (debug)
	    	    			Log.d("ChallangeViewPager", "x="+motionEvent.getX());
	        			if (debug)
	    	    			Log.d("ChallangeViewPager", "y="+motionEvent.getY());
	        			if (debug)
	    	    			Log.d("ChallangeViewPager", "getXPrecision="+motionEvent.getXPrecision());
	        			if (debug)
	    	    			Log.d("ChallangeViewPager", "getYPrecision="+motionEvent.getYPrecision());
	        			if (debug)
	    	    			Log.d("ChallangeViewPager", "getMetaState="+motionEvent.getMetaState());	        			
	        			if (debug)
	    	    			Log.d("ChallangeViewPager", "xVal="+touchStartX);
		        		pagingEnabled = true;
		        		// Example: with swipeThreshold 100, a down at x=50 and an up at x=200 give
		        		// 150 > 100 and send message 1. An up at x=120 gives 70 and sends message
		        		// 2.
		        		if (motionEvent.getX()-touchStartX > swipeThreshold) {	        			
		        			handler.sendEmptyMessage(1);
		        		} else {
		        			handler.sendEmptyMessage(2);
		        		}
		        		touchStartX = -1;
		                result = super.onTouchEvent(motionEvent);
	        		} else if (!pagingEnabled && motionEvent.getAction()==MotionEvent.ACTION_MOVE) {
		                result = super.onTouchEvent(motionEvent);
		            }
	    		}
	    	}
    	} catch (Exception e) {
			if (debug)
				e.printStackTrace();	    		
    	}
        // Any exception is swallowed and the event is reported as unhandled.
        return result;	
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * While true, both touch handlers return false without passing events to the ViewPager.
	 */
	protected void setStopScroll(boolean stopScroll){
		this.stopScroll = stopScroll;
	}

}

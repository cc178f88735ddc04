/*
 * RelativeLayout that can bring itself to the front of its parent's children each time its window
 * loses focus, but only while keepInFront is set.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CallingView extends RelativeLayout {

	public boolean keepInFront;

	
	public CallingView(Context context) {
		super(context);
	}

	public CallingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CallingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    @Override
    public void onWindowFocusChanged(boolean gotFocus) {
    	super.onWindowFocusChanged(gotFocus);
    	// keepInFront starts false, so losing focus does nothing until a caller sets it.
    	if (!gotFocus && keepInFront) {
			bringToFront();	
    	}
    }
	
}

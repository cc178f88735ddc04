/*
 * A ScrollView that can be told not to intercept touches, keeps the latest vertical offset in
 * scrollY, and passes over-scroll and scroll changes to one optional HandledScrollListener.
 * scrollEnabled is not read in this class.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HandledScrollView extends ScrollView {
	private HandledScrollListener scrollListener = null;
	int scrollY = 0;
	public boolean interceptEnabled = true;
	public boolean scrollEnabled = true;

	public HandledScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HandledScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandledScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When interception is off, child views keep the whole touch stream, even for drags the
		// scroll view would otherwise take.
		if (!interceptEnabled) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// No listener is set by default, so the call is skipped until setScrollViewListener is
		// called.
		if (scrollListener != null) {
			scrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Stored before the listener is called, so the listener already sees the new offset in
		// scrollY.
		scrollY = t;
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public void setScrollViewListener(HandledScrollListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}

}

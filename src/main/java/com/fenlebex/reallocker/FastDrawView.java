/*
 * View that installs a ViewBackgroundDrawable built around itself as its platform background and
 * keeps a separate custom Drawable fitted to its size. setCustomBackground swaps in that drawable.
 * fitBackground sets its bounds from the drawable's intrinsic aspect ratio and the view size, and
 * runs again on every size change. Exceptions are only logged when debug is on.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class FastDrawView extends View {


	/* Static Variables */

    public static int logLevel = AppConfig.logLevel ;
	public static boolean verbose = logLevel>1 ? true : false;
	public static boolean debug = logLevel>0 ? true : false;

	
	/* Local Variables */
	
	Drawable background;
	private final Drawable fastBackground = new ViewBackgroundDrawable(this);
	

	/* Public Methods */
	
	public FastDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			setBackgroundDrawable(fastBackground);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}
	
	public FastDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			setBackgroundDrawable(fastBackground);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}
	
	public FastDrawView(Context context) {
		super(context);
		try {
			setBackgroundDrawable(fastBackground);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}
	
	private void fitBackground() {
		if (background!=null) {
			int width = background.getIntrinsicWidth();
			int height = background.getIntrinsicHeight();
			int canvasSizeX = getWidth();
			int canvasSizeY = getHeight();
			// Example: a 400x200 drawable (ratio 2.0) in a 300x600 view (ratio 0.5) takes the else
			// branch and gets bounds of 300x150, anchored at the top-left.
			float rectRatio = ((float) width) / height;
			float canvasRatio = ((float) canvasSizeX) / canvasSizeY;
			// Keeps the drawable's aspect ratio: it fills the view's height when it is relatively
			// narrower than the view, and the width otherwise.
			if (rectRatio < canvasRatio) { // limit by vertical dimension
				width = (int) (rectRatio * canvasSizeY);
				height = canvasSizeY;
			} else {
				width = canvasSizeX;
				height = (int) (canvasSizeX / rectRatio);
			}
			background.setBounds(0, 0, width, height);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		try {
			fitBackground();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}
	
	public void setCustomBackground(Drawable background) {
		try {
			if (this.background != null) {
				// Clearing the callback stops the old drawable from invalidating this view.
				this.background.setCallback(null);
				this.background = null;
			}
			this.background = background;
			// Bounds are set before invalidate, so the next draw already uses the fitted size.
			fitBackground();
			invalidate();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}
	

}

/*
 * FrameLayout that records its current size, scales an optional custom background drawable to
 * cover that size, and reports size changes to a listener activity. onSizeChanged stores the width
 * and height, and then updateBackgroundBounds recomputes the drawable's bounds from them.
 * setCustomBackground recomputes the bounds in the same way when the drawable changes, then
 * invalidates the view. Each constructor installs a HostDrawable built around the view as its
 * background, and onDetachedFromWindow releases the custom drawable through VLockUtils. Size
 * reports reach a listener only after setListener has run with an activity that implements
 * ProgressCallback.
 */
package com.fenlebex.reallocker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class ViewManagerHost extends FrameLayout {

    /*************************************************************
     * Static constants
     *************************************************************/
    public  static int logLevel = AppConfig.logLevel;
    /**
     * A level above 1 enables verbose logging and a level above 0 enables ordinary logging.
     */
    public  static boolean verboseLogEnabled = logLevel> 1;
    public  static boolean logEnabled = logLevel>0;

    /*************************************************************
     * Public fields
     *************************************************************/
    public int viewWidth = 0;
    public int viewHeight = 0;

    /*************************************************************
     * Private fields
     *************************************************************/
    private final Drawable backgroundDrawable;
    private ProgressCallback sizeListener;
    /**
     * Optional drawable that this class only sizes, invalidates for and releases; it is not passed
     * to setBackgroundDrawable here.
     */
    Drawable customBackground;
    /*************************************************************
     * Constructors
     *************************************************************/
    public ViewManagerHost(Context context) {
        super(context);
        backgroundDrawable = new HostDrawable(this);
        try {
            setBackgroundDrawable(backgroundDrawable);
        }
        catch (Exception ex)
        {
            if (logEnabled)ex.printStackTrace();;
        }
    }

    public ViewManagerHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundDrawable = new HostDrawable(this);
        try {
            setBackgroundDrawable(backgroundDrawable);
        }
        catch (Exception ex)
        {
            if (logEnabled)ex.printStackTrace();
        }
    }

    public ViewManagerHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundDrawable = new HostDrawable(this);
        try {
            setBackgroundDrawable(backgroundDrawable);
        }
        catch (Exception ex)
        {
            if (logEnabled)ex.printStackTrace();
        }
    }

    /*************************************************************
     * Private helper methods
     *************************************************************/
    private void updateBackgroundBounds () {
        try {
            if (customBackground != null)
            {
            /*
             * Scale the drawable so that it covers the whole view while
             * keeping its own aspect ratio.
             */
                int w = customBackground.getIntrinsicWidth();
                int h = customBackground.getIntrinsicHeight();

                // Example: a 1000x500 drawable (ratio 2.0) in a 600x800 view (ratio 0.75) is
                // relatively wider, so its height becomes 800 and its width 1600. A 500x1000
                // drawable (ratio 0.5) in the same view takes width 600 and height 1200. In both
                // cases the bounds start at the top-left corner and cover the view, overflowing on
                // one side.
                float wAspectRatio = (float) w / h;
                float vAspectRatio = (float) viewWidth / viewHeight;
                if (wAspectRatio > vAspectRatio) {
                    h = viewHeight;
                    w = (int) (h * wAspectRatio);
                } else {
                    w = viewWidth;
                    h = (int) (w / wAspectRatio);
                }

                // The bounds are anchored at 0,0, so any overflow extends past the right or bottom
                // edge.
                customBackground.setBounds(0, 0, w, h);

            }

        }
        catch(Exception ex)
        {
            if (logEnabled)ex.printStackTrace();
        }
    }

    /*************************************************************
     * Overriding super class methods
     *************************************************************/

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (logEnabled) Log.d("ViewManagerHost", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try
        {
            if (customBackground!=null)
            {
                // When the view leaves its window, the drawable is passed to
                // VLockUtils.releaseDrawable; the customBackground field itself is not cleared.
                VLockUtils.releaseDrawable(customBackground);
            }
        }
    catch(Exception ex)
    {
        if (logEnabled)ex.printStackTrace();
    }

    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
       try {
           if (logEnabled) Log.d("ViewManagerHost", "onSizeChanged w = " + w);
           if (logEnabled) Log.d("ViewManagerHost", "onSizeChanged h = " + h);
           if (logEnabled) Log.d("ViewManagerHost", "onSizeChanged oldw = " + oldw);
           if (logEnabled) Log.d("ViewManagerHost", "onSizeChanged oldh = " + oldh);

           // The size is stored before the bounds update because updateBackgroundBounds reads
           // these fields, not the method arguments.
           viewWidth = w;
           viewHeight = h;

           updateBackgroundBounds();

           // Null until setListener runs. The listener receives the new width and height as the
           // two onHostSizeChanged arguments.
           if (sizeListener != null) {
               sizeListener.onHostSizeChanged(w, h);
           }
       }
       catch (Exception ex)
       {
           if (logEnabled)ex.printStackTrace();
       }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (logEnabled) Log.d("ViewManagerHost", "onWindowFocusChanged  = " + hasFocus);

        super.onWindowFocusChanged(hasFocus);

    }

	/*
	 * ******************************************************
	 * Methods for external control
	 * ******************************************************
	 */

    public void setCustomBackground (Drawable drawable) {
        try
        {
            // The bounds are recomputed at once from the last stored size, then the view is
            // invalidated so it redraws. A null drawable skips the bounds step.
            customBackground = drawable;
            updateBackgroundBounds();
            invalidate();
        }
        catch (Exception ex)
        {
            if (logEnabled)ex.printStackTrace();
        }
    }

    public void setListener(Activity activity)
    {
        try
        {
            // A null activity casts without error and clears the listener. A non-null activity
            // that doesn't implement ProgressCallback fails the cast, and sizeListener keeps its
            // previous value.
            sizeListener = (ProgressCallback)activity;
        }
        catch (ClassCastException e)
        {
            // The activity doesn't implement the interface, throw exception specific to our implementation requirement
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

}

/*
 * Draws a FastDrawView's background drawable centred over the view, or fills the canvas with white
 * when the view has none; alpha and color filter calls are ignored.
 */
package com.fenlebex.reallocker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class ViewBackgroundDrawable extends Drawable
{

	final FastDrawView view;
    ViewBackgroundDrawable(FastDrawView view)
	{
		this.view=view;
	}


    @Override
    public void setAlpha(int alpha)
	{
	}

    @Override
    public void setColorFilter(ColorFilter cf)
	{
	}

    @Override
    public int getOpacity()
	{
		// Reported as translucent whatever the background holds.
		return PixelFormat.TRANSLUCENT;
	}

    @Override
    public void draw(Canvas canvas)
	{
        try
		{
            if(view.background!=null)
			{
                Rect rect=view.background.getBounds();
                int viewWidth=view.getWidth();
                int viewHeight=view.getHeight();
                int saveCount;
                // Saved and restored so the translation does not affect later drawing on this
                // canvas.
                saveCount = canvas.save();
                // Shifts by half the size difference to centre the background: 1200 by 800 bounds
                // on a 1080 by 720 view give translate(-60, -40), and a smaller background gets a
                // positive shift.
                canvas.translate(-(rect.width()-viewWidth)/2, -(rect.height()-viewHeight)/2);
                view.background.draw(canvas);
                canvas.restoreToCount(saveCount);
			}
			else
			{
				// SRC mode replaces the pixels, alpha included, instead of blending.
				canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
			}
		}
        catch(Exception e)
		{
            // Drawing errors are printed only when FastDrawView.debug is set and are swallowed
            // otherwise.
            if(FastDrawView.debug)
			{
                e.printStackTrace();
			}
		}

	}
}

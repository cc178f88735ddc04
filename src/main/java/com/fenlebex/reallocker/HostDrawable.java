/*
 * Only draw does anything. It reads host.customBackground on every draw, so replacing that field
 * changes what appears the next time the host redraws. Exceptions while drawing are swallowed.
 */
package com.fenlebex.reallocker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * ViewManagerHost's background: draws the host's custom background with the bounds the host gave
 * it, or nothing when there is none. Alpha and colour filters are ignored.
 */
class HostDrawable extends Drawable
{

	final ViewManagerHost host;
    HostDrawable(ViewManagerHost host)
	{
		this.host=host;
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
		// TRANSLUCENT keeps the view system from treating this layer as opaque, which fits drawing
		// nothing when no background is set.
		return PixelFormat.TRANSLUCENT;
	}

    @Override
    public void draw(Canvas canvas)
	{
        try
		{
            // The host's drawable draws with its own bounds; this drawable's bounds are not
            // applied to it.
            if(host.customBackground!=null)
			{
                host.customBackground.draw(canvas);
			}
		}
        catch(Exception e)
		{
            if(ViewManagerHost.logEnabled)
			{
                e.printStackTrace();
			}
		}
	}
}

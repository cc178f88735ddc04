/*
 * Draws a start button for a LockImageView: a white five-pixel ring around a point on the left
 * edge, plus one of two bitmaps scaled into a box near that edge. The constructor sets up both
 * paints and a source rect that covers the whole normal bitmap. setPressed picks which bitmap the
 * next draw uses. Sizes come from the canvas on every draw, not from getBounds. Errors in the
 * constructor and in draw are caught and printed only when view.debug is set.
 */
package com.fenlebex.reallocker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

class DropStartDrawable extends Drawable {
    final LockImageView view;
    
    private RectF bounds;

    private Rect srcRect;
    private boolean pressed = false;

    private final Paint bitmapPaint = new Paint();
    private final Paint ringPaint = new Paint();

    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    
    private float scale;

    public DropStartDrawable(LockImageView lockImageView, Bitmap normalBitmap, Bitmap pressedBitmap) {
        this.view = lockImageView;
        try {
            this.normalBitmap = normalBitmap;
            this.pressedBitmap = pressedBitmap;
    
            // srcRect is built from normalBitmap's size and is also used for pressedBitmap; if
            // normalBitmap is null this call throws, the catch swallows it and srcRect stays null.
            int bitmapWidth = this.normalBitmap.getWidth();
            int bitmapHeight = this.normalBitmap.getHeight();
                bitmapPaint.setAntiAlias(true);
                bitmapPaint.setXfermode(null);
                ringPaint.setAntiAlias(true);
                ringPaint.setXfermode(null);
                ringPaint.setColor(Color.WHITE);
                ringPaint.setStyle(Paint.Style.STROKE);
                ringPaint.setStrokeWidth(5);
                scale = 1.0f;
                srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        } catch (Exception e) {
            if(view.debug) e.printStackTrace();
        }
    }
    
    public void setPressed(boolean isPressed) {
        this.pressed = isPressed;
    }
    
    @Override
    public void draw(Canvas canvas) {
        try {

            if(view.debug)Log.d("DropStartDrawable","canvas width = "+canvas.getWidth());
            if(view.debug)Log.d("DropStartDrawable","canvas height = "+canvas.getHeight());
            bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            
            // The box spans one third to two thirds of the height and two sixths of the width; for
            // a 600x300 canvas it is (0, 100, 200, 200).
            RectF dst = new RectF(0, canvas.getHeight()/6.0f*2.0f, canvas.getWidth()/6.0f*2.0f, canvas.getHeight()/6.0f*4.0f);

            // The ring is centred on the left edge at mid-height with a radius of half the height
            // less 5; for height 300 the radius is 145, so half of the 5-pixel stroke still lies
            // inside the canvas.
            canvas.drawCircle(0, bounds.centerY(), bounds.height()/2-5, ringPaint);

            if (pressed) {
                canvas.drawBitmap(pressedBitmap, srcRect, dst, bitmapPaint);
            } else {
                canvas.drawBitmap(normalBitmap, srcRect, dst, bitmapPaint);
            }
        } catch (Exception e) {
            if(view.debug) e.printStackTrace();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    

    @Override
    public void setAlpha(int alpha) {
        
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

}

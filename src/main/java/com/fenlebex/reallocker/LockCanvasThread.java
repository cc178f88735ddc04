/*
 * Render loop that draws animated lock-screen layers onto a SurfaceHolder until running turns
 * false. Each pass of run locks the surface canvas, takes the holder lock and then mSurfaceLock,
 * calls drawFrame and posts the canvas. drawFrame clears to transparent and then paints, in order,
 * a colour-cycling pulse bitmap, a growing and fading ring, the logo, a flash bitmap and growing
 * lightning strips, each only while its fields are set. The setters swap layer fields under the
 * holder lock, the same lock a frame holds, and no method here takes the two locks in the opposite
 * order.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;

class LockCanvasThread extends Thread {
    /**
     * Set from the height passed to setCanvasSize; it drives the lightning alpha falloff.
     */
    private int lightningHeight = 1;
    private int cycleSize = -1;
    private int canvasWidth = 1;

    /**
     * Tint channels for the pulse bitmap; setPulseBitmap starts them at (255, 0x3f, 0x3f) and
     * drawFrame walks them between 0x3f and 255.
     */
    private int levelRed = 0;
    private int levelBlue = 0;
    private int levelGreen = 0;
    private RectF dropCircle;
    protected Bitmap pulseBitmap;
    protected Bitmap logoBitmap;
    protected Bitmap lightningBitmap;
    protected Rect lightningSrcRect = null;
    private ArrayList lightningRects;
    ArrayList<Integer> expiredIndices;
    protected float offsetX = 0.0f;
    protected float offsetY = 0.0f;
    /**
     * Clock for the ring animation: it rises 0.5 per frame and wraps at 30, so one ring cycle is
     * 60 frames.
     */
    private float progress = 0.0f;
    /**
     * A lightning rect is removed once its height exceeds this value.
     */
    private float lightningMaxHeight = 0.0f;
    float lightningStep = 7.0f;
    private Bitmap flashBitmap;
    private Paint lightningPaint;
    /**
     * Vertical offset of the flash bitmap; it drops by one pixel per frame, and the bitmap is
     * cleared when it reaches zero.
     */
    private int flashTimes = 0;
    private boolean running = false;
    /**
     * Guards running; run holds it around drawFrame, so setRunning waits for a frame that is
     * already in progress.
     */
    private final Object mSurfaceLock = new Object();
    protected float pulseX;
    protected float pulseY;
    final LockCanvasView view;

    private SurfaceHolder holder;
    private Handler handler;

    public LockCanvasThread(LockCanvasView canvasView, SurfaceHolder holder, 
        Context context, Handler handler) {
        this.view = canvasView;
        this.holder = holder;
        this.handler = handler;
        view.context = context;
    }
    
    private void drawFrame(Canvas canvas) {
        try {
        
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            
            if(pulseBitmap != null) {
                // cycle the tint colour between 0x3f and 255
                Paint paint = new Paint();//create paint
                
                // A six-leg walk around the colour wheel that changes one channel by 5 per frame:
                // blue up, red down, green up, blue down, red up, green down, then back at (255,
                // 0x3f, 0x3f). Each leg spans 192 and takes 39 frames with the last step clamped
                // (63+5*38=253, then 255), so a full cycle is 234 frames. If no branch matches,
                // the levels stay where they are.
                if(levelRed == 255 && levelGreen == 0x3f && levelBlue < 255 && levelBlue >= 0x3f) {
                    levelBlue += 5;
                    if(levelBlue > 255) {
                        levelBlue = 255;
                    }
                } else if(levelRed > 0x3f && levelRed <= 255 && levelGreen == 0x3f && levelBlue == 255) {
                    levelRed -= 5;
                    if(levelRed < 0x3f) {
                        levelRed = 0x3f;
                    }
                } else if(levelRed == 0x3f && levelGreen < 255 && levelBlue == 255) {
                    levelGreen += 5;
                    if(levelGreen > 255) {
                        levelGreen = 255;
                    }
                } else if(levelRed == 0x3f && levelGreen == 255 && levelBlue > 0x3f) {
                    levelBlue -= 5;
                    if(levelBlue < 0x3f) {
                        levelBlue = 0x3f;
                    }
                } else if(levelRed < 255 && levelGreen == 255 && levelBlue == 0x3f) {
                    levelRed += 5;
                    if(levelRed > 255) {
                        levelRed = 255;
                    }
                } else if(levelRed == 255 && levelGreen > 0x3f && levelBlue == 0x3f) {
                    levelGreen -= 5;
                    if(levelGreen < 0x3f) {
                        levelGreen = 0x3f;
                    }
                }
                paint.setAntiAlias(true);
                // The RGB columns are zero and the levels sit in the offset column, so every pixel
                // becomes the solid colour (levelRed, levelGreen, levelBlue) while keeping its own
                // alpha.
                float colorMatrix[] = { 0,0,0,0, levelRed, // 红色  
                                    0,0,0,0,levelGreen,  // 绿色  
                                    0,0,0,0,levelBlue,  // 蓝色  
                                    0,0,0,1,0 }; // 透明度
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                canvas.drawBitmap(
                                pulseBitmap,
                                pulseX,
                                pulseY,
                                paint);
            
            }

            if(dropCircle != null) {
                // After 60 frames the ring has grown by 0.5 per side per frame, 30 in all, so
                // inset(30, 30) returns it to its starting size.
                if(progress >= 30.0f) {
                    if(view.debug){Log.d("LockCanvasView", "reset DROP SCALE INSET");}
                    progress = 0.0f;
                    dropCircle.inset(30.0f, 30.0f);
                }
                if(progress >= 25.0f) {
                    // Fades over the last 5 progress units: at 27.5 the alpha is 255-255*2.5/5 =
                    // 127, and at 29.5 it is 25.
                    int alpha = (int) (255.0f-255.0f*(progress-25.0f)/5.0f);
                    dropCirclePathPaint.setAlpha(alpha);
                } else {
                    dropCirclePathPaint.setAlpha(255);
                }
                Path dPath = new Path();
                // Grows the rect in place by 0.5 on each side before it is drawn.
                dropCircle.inset(-0.5f, -0.5f);
                dPath.addArc(dropCircle, 0, 360);
                canvas.drawPath(dPath, dropCirclePathPaint);
                progress += 0.5f;
            }
            
            if(logoBitmap != null) {
                canvas.drawBitmap(logoBitmap, offsetX, offsetY, null);
            }
            if(flashBitmap != null) {
                // Drawn at y = flashTimes; starting at 3, it is drawn at 3, 2 and 1 and then
                // cleared.
                canvas.drawBitmap(flashBitmap, 0.0f, flashTimes, null);
                flashTimes--;
                if(flashTimes <= 0) {
                    flashBitmap = null;
                }
            }

            if(lightningBitmap != null && lightningSrcRect != null && lightningRects != null && lightningRects.size()>0) {
                if(view.debug){Log.d("LockCanvasView", "mLightningBitmap draw");}
                if(expiredIndices == null) {
                    expiredIndices = new ArrayList<Integer>();
                }
                
                for(int i=0;i<lightningRects.size(); i++) {
                    Rect lightDstRect = (Rect) lightningRects.get(i);
                    
                    if(lightDstRect != null) {
                        canvas.drawBitmap(lightningBitmap, lightningSrcRect, lightDstRect, lightningPaint);
                        // A rect whose height passes lightningMaxHeight is drawn one last time and
                        // queued for removal; otherwise it grows by lightningStep above and below.
                        if((lightDstRect.bottom-lightDstRect.top)>lightningMaxHeight) {
                            if(view.debug) {Log.d("LockCanvasView", "FINISH LIGHTNING");}
                            expiredIndices.add(i);
                        } else {
                            lightDstRect.top-= lightningStep;
                            lightDstRect.bottom+= lightningStep;
                            if(view.debug){Log.d("LockCanvasView", "mLightningBitmap lightDstRect.top="+lightDstRect.top);}
                            if(view.debug){Log.d("LockCanvasView", "mLightningBitmap lightDstRect.bottom="+lightDstRect.bottom);}
                            // Alpha falls as the bottom edge moves down: (lightningHeight -
                            // 0.7*bottom) / (lightningHeight/2) * 255, rounded and clamped to
                            // 0..255. With lightningHeight 1000, a bottom of 1000 gives 153 and a
                            // bottom of 1300 gives 46. All rects use the same paint, so this value
                            // applies to the next drawBitmap call, for the next rect or the next
                            // frame.
                            int alpha = (int)((((float)(lightningHeight - (lightDstRect.bottom*0.7f)))/(lightningHeight/2.0f)*255f)+0.5f);
                            if(alpha<0) {alpha=0;};
                            if(alpha>255) {alpha=255;};
                            if(view.debug){Log.d("LockCanvasView", "mLightningBitmap alpha = "+alpha);}
                            lightningPaint.setAlpha(alpha);
                            
                        }
                    }
                }
                // remove from the end so the remaining indices stay valid
                for(int k = expiredIndices.size() - 1; k >= 0; k--) {
                    // intValue() selects remove(int), which removes by index; passing the Integer
                    // would call remove(Object) and look for an equal element instead.
                    lightningRects.remove(expiredIndices.get(k).intValue());
                }
                // Empties the scratch list so indices do not carry over to the next frame.
                expiredIndices.clear();
            }
        } catch (Exception e) {
            if(view.debug) e.printStackTrace();
        }
    }
    
    private Paint dropCirclePathPaint;
    
    /**
     * Width goes to canvasWidth and height goes to lightningHeight, which sets the lightning alpha
     * falloff. Both are written under the holder lock so a frame sees a consistent pair.
     */
    public void setCanvasSize(int width, int height) {
        try {
            synchronized (holder) {
                canvasWidth = width;
                lightningHeight = height;
            }
        } catch (Exception e) {
            if(view.debug) e.printStackTrace();
        }
    }
    
    public void setRunning(boolean run) {
        if(view.debug){Log.d("LockCanvasView", "LockCanvasView setRunning = "+run);}
        synchronized (mSurfaceLock) {
            running = run;
        }
    }

    /**
     * Starts a ring only when none is active, so a second create call is ignored until the ring is
     * removed. The square (x, y, x+length, y+length) and its stroke paint are swapped in together
     * under the holder lock, so drawFrame never sees a ring without its paint.
     */
    public void setDropCircle(boolean create, int x, int y, int length, float paintWidth, int paintColor, float paintRadius, int paintShadow) {
        try {
            if(create) { 
                if(dropCircle == null) {
                    RectF tempCircle = new RectF(x,y,x+length,y+length);
                    
                    Paint tempPaint = new Paint();
                    
                    tempPaint.setStrokeWidth(paintWidth);
                    tempPaint.setStyle(Paint.Style.STROKE);
                    tempPaint.setColor(paintColor);
                    tempPaint.setAntiAlias(true);
                    tempPaint.setShadowLayer(paintRadius, 0, 0, paintShadow);

                    progress = 0.0f;
                    synchronized(holder) {
                        dropCirclePathPaint = tempPaint;
                        dropCircle = tempCircle;
                    }
                }
            } else {
                if(dropCircle != null) {

                    synchronized(holder) {
                        dropCircle  = null;
                        dropCirclePathPaint = null;
                    }
                }
            }
        } catch (Exception e) {
            if(view.debug) e.printStackTrace();
        }
    }
    
    /**
     * Shows a pulse only when none is shown, so a second show call neither moves nor replaces it.
     * The tint restarts at (255, 0x3f, 0x3f), the first state of the colour walk; the bitmap and
     * position are set under the holder lock.
     */
    public void setPulseBitmap(boolean show, int x, int y, Bitmap b) {
        try {
            if(show) { 
                if(pulseBitmap == null) {
                    levelRed = 255;
                    levelGreen = 0x3f;
                    
                    levelBlue = 0x3f;
                    synchronized(holder) {
                        pulseBitmap = b;
                        pulseX = x;
                        pulseY = y;
                    }
                }
            } else {
                if(pulseBitmap != null) {
                    synchronized(holder) {
                        pulseBitmap = null;
                    }
                }
            }
         } catch(Exception e){
             if(view.debug) e.printStackTrace();
         }
    }

    @Override
    public void run() {
        while (running) {
            Canvas c = null;
            try {
                
                // Locks the whole surface; the unlock in finally posts the frame.
                c = holder.lockCanvas(null);
                
                synchronized (holder) {
                    synchronized(mSurfaceLock) {
                        // running is checked again under mSurfaceLock because setRunning(false)
                        // may have landed after the loop test.
                        if(running) drawFrame(c);
                    }
                }
            } catch (Exception e) {
                if(view.debug)Log.e("LockCanvasView", e.getStackTrace().toString());
                // Any exception here ends the loop; running is written here without mSurfaceLock.
                running = false;
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                try {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                } catch (Exception e) {
                    if(view.debug) e.printStackTrace();
                }
            }
        }
    }

}

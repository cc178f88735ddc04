/*
 * Provides a transparent surface drawn above other views, with the drawing done by a
 * LockCanvasThread. The surface callbacks control that thread: they start it when the surface
 * appears, pass on size changes, and stop and join it when the surface is destroyed. A Java Thread
 * cannot be started twice, so the destroyed flag makes the next surfaceCreated build a new thread.
 */
package com.fenlebex.reallocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

@SuppressLint("Instantiatable")
class LockCanvasView extends SurfaceView implements SurfaceHolder.Callback {
	public static int logLevel = AppConfig.logLevel;
	public static boolean verbose = logLevel > 1;
	public static boolean debug = logLevel > 0;
	private LockCanvasThread lockThread;
	private boolean destroyed = false;
	Context context;


	public LockCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// Drawing on top with a transparent pixel format lets the views beneath show through
			// wherever nothing is drawn.
			setZOrderOnTop(true);
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			holder.setFormat(PixelFormat.TRANSPARENT);
			this.context = context;
			// The thread is created here but not started; surfaceCreated starts it.
			createThread();
			setFocusable(false);
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	private void createThread() {
		lockThread = new LockCanvasThread(this, getHolder(), context, new CanvasHandler(this));
	}

	public LockCanvasThread getThread() {
		return lockThread;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (debug) {
			Log.d("LockCanvasView", "onWindowFocusChanged =" + hasWindowFocus);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			lockThread.setCanvasSize(width, height);
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (debug) {
			Log.d("LockCanvasView", "surfaceCreated");
		}
		try {
			// The previous thread was stopped and joined, and it cannot be restarted, so a fresh
			// one replaces it.
			if (destroyed) {
				destroyed = false;
				lockThread = null;
				createThread();
				lockThread.setRunning(true);
				lockThread.start();
			} else if(lockThread != null) {
				lockThread.setRunning(true);
				lockThread.start();
			}else {
			// Reached only when no thread exists; this path creates one without starting it.
			createThread();
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (debug) {
			Log.d("LockCanvasView", "surfaceDestroyed");
		}
		try {
			// Setting the flag first makes the next surfaceCreated build a replacement thread.
			destroyed = true;
			boolean retry = true;
			lockThread.setRunning(false);
			while (retry) {
				// Blocks until the drawing thread ends, so it doesn't draw after the surface is
				// released.
				lockThread.join();
				retry = false;
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}

		}
	}
}

/*
 * Shows a DropStartDrawable built from lock and unlock bitmaps that every constructor decodes.
 * setUnlock passes the unlocked state to that drawable as its pressed state and redraws.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LockImageView extends ImageView {
	public static int logLevel = AppConfig.logLevel;
	public static boolean verbose = logLevel > 1;
	public static boolean debug = logLevel > 0;
	Bitmap lockBitmap, unlockBitmap;
	DropStartDrawable lockDrawable;
	boolean unlocked = false;

	public LockImageView(Context context) {
		super(context);
		try {
			loadBitmaps();
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	public LockImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			loadBitmaps();
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	public LockImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			loadBitmaps();
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	public void loadBitmaps() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Scales the decoded bitmaps to the screen's density.
		options.inScaled = true;
		lockBitmap =  BitmapFactory.decodeResource(getResources(),R.drawable.lock_big, options);
		unlockBitmap =  BitmapFactory.decodeResource(getResources(),R.drawable.unlock_big, options);
		lockDrawable = new DropStartDrawable(this,lockBitmap,unlockBitmap);
		setImageDrawable(lockDrawable);
	}

	/**
	 * Needs loadBitmaps to have succeeded; if decoding failed, lockDrawable is null.
	 */
	public void setUnlock(boolean unlock) {
		unlocked = unlock;
		lockDrawable.setPressed(unlocked);
		invalidate();
	}

}

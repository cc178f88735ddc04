/*
 * Computes the lock activity's challengeThreshold in the background, then on the UI thread moves
 * the lock image off to the left and hides the status text. Both steps are skipped once the task
 * is cancelled; the window sizes and host measurements are only logged.
 */
package com.fenlebex.reallocker;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

public class WindowSizeTask  extends AsyncTask<Context, Void, Void> {
	
	final LockScreenAppActivity activity;
	
	public WindowSizeTask(LockScreenAppActivity activity) {
		this.activity = activity;
	}
	
	protected void handleCancel(Void result) {
		super.onCancelled(result);
	}

	protected Void computeWindowSizes(Context... params) {
		try {			
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "initSizes");			
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "mWindowWidth=" + this.activity.windowWidth);
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "mWindowHeight=" + this.activity.windowHeight);

			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "mWindowWidth=" + this.activity.windowWidth);
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "mWindowHeight=" + this.activity.windowHeight);
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "mViewHost.getMeasuredWidth() =" + this.activity.viewHost.getMeasuredWidth());
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "mViewHost.getMeasuredHeight() =" + this.activity.viewHost.getMeasuredHeight());
			if (!isCancelled()) {
				Resources rs = this.activity.getResources();
				// The threshold is the window width minus the challange_threshord dimension in
				// pixels; with windowWidth 1080 and a 120 px dimension it is 960.
				this.activity.challengeThreshold = this.activity.windowWidth - rs.getDimensionPixelSize(R.dimen.challange_threshord);
			}
		} catch(Exception e) {			
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		} 
		return null;
	}
	
	@Override
	protected Void doInBackground(Context... params) {
		return computeWindowSizes(params);
	}
	
	@Override
    protected void onCancelled(Void result) {
		// Cancellation only forwards to the base onCancelled and leaves the activity's fields
		// unchanged.
		handleCancel(result);
    }
	
	@Override
	protected void onPostExecute(Void result) {
		slideOutAndHide(result);
	}

	protected void slideOutAndHide(Void result) {
		try {
			if (!isCancelled()) {
				if (this.activity.lockImage != null) {
					// Animating x from 0 to minus the image's width with zero duration moves it at
					// once to just left of its parent's left edge; a 200 px image ends at x -200.
					ObjectAnimator lockAnimation = ObjectAnimator.ofFloat(this.activity.lockImage, "x", 0f, -this.activity.lockImage.getWidth());
					lockAnimation.setDuration(0);
					lockAnimation.start();
				}			
				this.activity.statusText.setVisibility(View.GONE);
			}
		} catch(Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
	}
}

/*
 * Detaches a child view from its RelativeLayout once an animator finishes.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Removes child from boxLayout once the animator ends. The fragment argument is not kept.
 */
class RemoveViewOnEndListener implements Animator.AnimatorListener {
	
	private final RelativeLayout boxLayout;
	private final View child;
	
	RemoveViewOnEndListener(MainSectionFragment fragment, RelativeLayout boxLayout, View child) {
		this.boxLayout = boxLayout;
		this.child = child;
	}

	/**
	 * Cancel does nothing itself; the framework follows a cancel with an end callback, so the
	 * child is still removed.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		try {
			boxLayout.removeView(child);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}
	
}

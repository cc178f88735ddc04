/*
 * Restores the fragment's close button and function label to enabled, visible and fully opaque
 * once an animation ends or is cancelled, reversing what FragmentAnimatorListener.onAnimationStart
 * does to them; start and repeat are ignored.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.view.View;

class ButtonAnimatorListener implements Animator.AnimatorListener {
	
	final MainSectionFragment fragment;
	
	ButtonAnimatorListener(MainSectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		// Same reset as onAnimationEnd, so a cancelled animation never leaves the button hidden or
		// disabled; any failure is only printed when debug is on.
		try {
			fragment.closeButton.setEnabled(true);
			fragment.closeButton.setVisibility(View.VISIBLE);
			fragment.closeButton.setAlpha(1f);
			fragment.functionLabel.setVisibility(View.VISIBLE);
			fragment.functionLabel.setAlpha(1f);
			fragment.closeButton.invalidate();
			fragment.functionLabel.invalidate();
		} catch(Exception e) {
			if (MainSectionFragment.debug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		try {
			fragment.closeButton.setEnabled(true);
			fragment.closeButton.setVisibility(View.VISIBLE);
			fragment.closeButton.setAlpha(1f);
			fragment.functionLabel.setVisibility(View.VISIBLE);
			fragment.functionLabel.setAlpha(1f);
			fragment.closeButton.invalidate();
			fragment.functionLabel.invalidate();
		} catch(Exception e) {
			if (MainSectionFragment.debug) e.printStackTrace();
		}
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
	}

}

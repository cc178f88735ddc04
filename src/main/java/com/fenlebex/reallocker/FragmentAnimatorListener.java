/*
 * Tracks the fragment's side-panel slide animation. At start it sets fired, disables the
 * activity's cover block view and hides the close button and function label. At end it removes
 * from rootLayout the boxes of whichever side was shown, then clears rightShown, leftShown and
 * fired and sets lock to FALSE. Cancel clears the same flags without removing any view.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;

class FragmentAnimatorListener implements Animator.AnimatorListener {
	final MainSectionFragment fragment;
	
	FragmentAnimatorListener(MainSectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		synchronized (fragment.lock) {
			try {								
				fragment.rightShown = false;
				fragment.leftShown = false;						
				fragment.fired = false;
				fragment.lock = Boolean.FALSE;
			} catch(Exception e) {
				if (MainSectionFragment.debug) e.printStackTrace();
			}
		} 
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		synchronized (fragment.lock) {
			try {								
				// rightShown is checked first, so if both flags are set only luncherBoxes are
				// removed.
				if (fragment.rightShown) {
					for (FrameLayout item : fragment.luncherBoxes) {
						fragment.rootLayout.removeView(item);
					}
				} else if (fragment.leftShown) {
					for (FrameLayout item : fragment.functionBoxes) {
						fragment.rootLayout.removeView(item);
					}
				}
				fragment.rightShown = false;
				fragment.leftShown = false; 						
				fragment.fired = false;
				fragment.lock = Boolean.FALSE;
			} catch(Exception e) {
				if (MainSectionFragment.debug) e.printStackTrace();
			} finally {
				// The reset is repeated in finally so the flags are cleared even when a removeView
				// call throws, and the fragment is not left with fired set.
				fragment.rightShown = false;
				fragment.leftShown = false;
				fragment.fired = false;
				fragment.lock = Boolean.FALSE;
			}
		} 
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		try {
			fragment.fired = true;
			fragment.activity.coverBlockView.enabled = false;
			fragment.closeButton.setEnabled(false);
			fragment.closeButton.setVisibility(View.GONE);
			fragment.closeButton.setAlpha(1f);
			fragment.functionLabel.setVisibility(View.GONE);
		} catch(Exception e) {
			if (MainSectionFragment.debug) e.printStackTrace();
		}
	}
}

package com.fenlebex.reallocker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * While the animator runs, the close button shows but stays disabled and both pagers are locked.
 * Afterwards the list gets topParams and listAdapter, jumps to clickedPosition, and the chained set
 * starts.
 */
class RestoreListAnimatorListener implements Animator.AnimatorListener {
	final MainSectionFragment fragment;
	private final AnimatorSet animatorSet;
	
	RestoreListAnimatorListener(MainSectionFragment fragment, AnimatorSet animatorSet) {
		this.fragment = fragment;
		this.animatorSet = animatorSet;
	}
	private void restoreListAndStart() {
		try {
			fragment.infoList.setLayoutParams(fragment.topParams);
			fragment.infoList.setAdapter(fragment.listAdapter);
			fragment.infoList.requestLayout();
			fragment.infoList.setSelection(fragment.clickedPosition);
			
			// Reached from end only: with framework animators a cancel is followed by end.
			animatorSet.start();
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		restoreListAndStart();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {
		try {
			fragment.closeButton.setVisibility(View.VISIBLE);
			fragment.closeButton.invalidate();
			// The pagers are locked here and never unlocked by this listener.
			fragment.activity.settingScroll.setScrollAble(false);
			fragment.activity.launcherScroll.setScrollAble(false);
			fragment.closeButton.setEnabled(false);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}
}

/*
 * Resets the fragment after its fade-in animator ends or is cancelled: the marquee is stopped,
 * removing is cleared and the drawer is shown again. The fragment is reached through the
 * LoadFadeAnimatorsTask that built the animator.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;

class ResetStateOnFinishListener implements Animator.AnimatorListener {
	final LoadFadeAnimatorsTask task;
	
	ResetStateOnFinishListener(LoadFadeAnimatorsTask task) {
		this.task = task;
	}

	/**
	 * Repeats the end steps; since an end callback follows a cancel, all three steps run twice in
	 * that case.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
		try {
			task.fragment.stopMarquee(false);
			task.fragment.removing = false;			
			task.fragment.activity.setDrawerVisible(true);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		try {
			task.fragment.stopMarquee(false);
			task.fragment.removing = false;			
			task.fragment.activity.setDrawerVisible(true);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {}
	
}

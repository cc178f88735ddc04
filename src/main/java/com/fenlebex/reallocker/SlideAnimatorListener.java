/*
 * Animator listener that acts only when an animation starts, working on LoadFadeAnimatorsTask's
 * fragment and its activity. Cancel, end and repeat events are ignored.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;

/**
 * The counterpart of ResetStateOnFinishListener: as slideAnimator starts fading the header out,
 * it stops the marquee, sets removing and hides the drawers until hideAnimator shows them again.
 */
class SlideAnimatorListener implements Animator.AnimatorListener {
	final LoadFadeAnimatorsTask task;
	
	SlideAnimatorListener(LoadFadeAnimatorsTask task) {
		this.task = task;
	}

	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationEnd(Animator animation) {}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {
		try {
			task.fragment.stopMarquee(true);
			task.fragment.removing = true;
			// If stopMarquee throws, removing is not set and the drawers stay visible, because all
			// three steps share one try.
			task.fragment.activity.setDrawerVisible(false);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}
	
}

/*
 * Couples an Animator with a view Animation on a cell: the cell layout becomes visible as the
 * animator starts, and the image animation follows the animator's end.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the cell layout when the animator starts. On end, it starts the view animation on
 * imageView only while pageDotState is 1.
 */
class ShowCellOnStartListener implements Animator.AnimatorListener {
	final MainSectionFragment fragment;
	private final ImageView imageView;
	private final AnimationSet animationSet;
	private final FrameLayout layout;
	
	ShowCellOnStartListener(MainSectionFragment fragment, ImageView imageView, AnimationSet animationSet, FrameLayout layout) {
		this.fragment = fragment;
		this.imageView = imageView;
		this.animationSet = animationSet;
		this.layout = layout;
	}


	@Override
	public void onAnimationCancel(Animator animation) {}


	@Override
	public void onAnimationEnd(Animator animation) {
		try {
			if(fragment.activity.pageDotState == 1) imageView.startAnimation(animationSet);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}


	@Override
	public void onAnimationRepeat(Animator animation) {}


	@Override
	public void onAnimationStart(Animator animation) {
		try {
			// runOnUiThread runs the task at once when already on the UI thread and posts it
			// otherwise, so visibility always changes there.
			fragment.activity.runOnUiThread(new MakeCellVisibleTask(this, layout));
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}		
	}
	
}

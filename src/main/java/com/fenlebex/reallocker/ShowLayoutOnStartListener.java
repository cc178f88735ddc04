/*
 * Ties an Animator to a view Animation on a layout: the layout is revealed as the animator starts,
 * and the image animation runs after the animator finishes.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the layout when the animator starts. When it ends, the view animation starts on imageView
 * only while the activity's pageDotState is 1.
 */
class ShowLayoutOnStartListener implements Animator.AnimatorListener {
	final MainSectionFragment fragment;
	private final ImageView imageView;
	private final AnimationSet animationSet;
	private final FrameLayout layout;
	
	ShowLayoutOnStartListener(final MainSectionFragment fragment, final ImageView imageView, final AnimationSet animationSet, final FrameLayout layout) {
		this.fragment = fragment;
		this.imageView = imageView;
		this.animationSet = animationSet;
		this.layout = layout;
	}


	@Override
	public void onAnimationCancel(Animator animation) {
		
	}


	@Override
	public void onAnimationEnd(Animator animation) {
		try {
			if(fragment.activity.pageDotState == 1) imageView.startAnimation(animationSet);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}


	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}


	@Override
	public void onAnimationStart(Animator animation) {
		try {
			// runOnUiThread runs the task immediately on the UI thread and posts it from any
			// other, so the visibility change always happens on the UI thread.
			fragment.activity.runOnUiThread(new MakeLayoutVisibleTask(this, layout));
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}		
	}
	
}

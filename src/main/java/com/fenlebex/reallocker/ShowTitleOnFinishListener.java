/*
 * Listens to the animator that brings the header back. As it starts, the header background and the
 * time, location and date texts become VISIBLE; when it ends or is cancelled, running is cleared
 * and either the notification list is hidden or the marquee task is scheduled.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.view.View;

class ShowTitleOnFinishListener implements Animator.AnimatorListener {
	final MainSectionFragment fragment;
	
	ShowTitleOnFinishListener(MainSectionFragment fragment) {
		this.fragment = fragment;
	}
	
	private void onHideFinished() {
		try {
			// running is cleared first, so it drops even when the list is then hidden.
			fragment.running = false;
			// With null or empty notifications the list is hidden and made unfocusable. Otherwise
			// marqueeTask runs after 1000 ms.
			if(fragment.activity.notificationMap == null || fragment.activity.notificationMap.size() <= 0) {
				fragment.infoList.setFocusable(false);
				fragment.infoList.setVisibility(View.GONE);
			} else {
				fragment.mainHandler.postDelayed(fragment.marqueeTask, 1000);
			}
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}

	/**
	 * Cancel and end share one handler; because end follows a cancel, a cancelled run calls
	 * onHideFinished twice and can post marqueeTask twice.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
		onHideFinished();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		onHideFinished();
	}
	

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {
		// The views become visible as the animator starts, so the fade-in has something to show
		// from its first frame.
		try {
			fragment.headerBackground.setVisibility(View.VISIBLE);
			fragment.timeText.setVisibility(View.VISIBLE);
			fragment.locationText.setVisibility(View.VISIBLE);
			fragment.dateText.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}
}

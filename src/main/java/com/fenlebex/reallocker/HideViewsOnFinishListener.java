/*
 * Brings the screen into its opened state when an animator ends or is cancelled: the close button
 * is enabled and shown, while the drawer button container, header background and the time,
 * location and date texts are set to GONE.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.view.View;

class HideViewsOnFinishListener implements Animator.AnimatorListener {
	final MainSectionFragment fragment;
	
	HideViewsOnFinishListener(MainSectionFragment fragment) {
		this.fragment = fragment;
	}
	
	private void restoreViews() {
		try {
			fragment.closeButton.setEnabled(true);
			fragment.closeButton.setVisibility(View.VISIBLE);
			fragment.closeButton.invalidate();
			fragment.activity.drawerButtonContainer.setVisibility(View.GONE);
			fragment.headerBackground.setVisibility(View.GONE);
			fragment.timeText.setVisibility(View.GONE);
			fragment.locationText.setVisibility(View.GONE);
			fragment.dateText.setVisibility(View.GONE);
			// running is cleared only after every view call succeeds; if one of them throws, the
			// catch skips this line and running keeps its value.
			fragment.running = false;
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}			
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		restoreViews();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		restoreViews();
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {}
}

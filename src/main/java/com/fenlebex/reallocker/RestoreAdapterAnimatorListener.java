/*
 * Listens to an animator that returns the list to its normal state. On start the close button is
 * disabled, hidden and reset to full alpha; on end the drawer is shown, infoList gets listParams
 * and infoAdapter back, scrolls to firstVisibleIndex and the chained AnimatorSet starts.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

class RestoreAdapterAnimatorListener implements Animator.AnimatorListener {
	
	final MainSectionFragment fragment;
	private final AnimatorSet animatorSet;
	
	RestoreAdapterAnimatorListener(MainSectionFragment fragment, AnimatorSet animatorSet) {
		this.fragment = fragment;
		this.animatorSet = animatorSet;
	}
	private void restoreAdapterAndStart() {
		try {
			fragment.activity.setDrawerVisible(true);

			// Params and adapter are set before setSelection so the index applies to infoAdapter's
			// rows, not those of the previous adapter.
			fragment.infoList.setLayoutParams(fragment.listParams);
			fragment.infoList.setAdapter(fragment.infoAdapter);
			fragment.infoList.requestLayout();
			fragment.infoList.setSelection(fragment.firstVisibleIndex);
			
			// Reached from end only: a cancel is followed by end.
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
		restoreAdapterAndStart();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {
		try {
			fragment.closeButton.setEnabled(false);
			fragment.closeButton.setVisibility(View.GONE);
			// Alpha is restored while the button is GONE, so it appears fully opaque the next time
			// it is shown.
			fragment.closeButton.setAlpha(1.0f);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}

}

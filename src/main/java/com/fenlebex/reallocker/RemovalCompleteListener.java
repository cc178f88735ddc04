/*
 * Finishes a row-removal animation in the notification list: on end or cancel it clears the
 * fragment's scrollLock and calls notifyDataSetChanged on listAdapter so the rows rebind. It
 * reaches the fragment through the RemovalPreDrawListener that created it.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.util.Log;

class RemovalCompleteListener implements Animator.AnimatorListener {
	final RemovalPreDrawListener listener;

	RemovalCompleteListener(final RemovalPreDrawListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		if(MainSectionFragment.debug) Log.d("MainSectionFragment", "animateRemoval complete");

		listener.fragment.scrollLock = false;
		listener.fragment.listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if(MainSectionFragment.debug) Log.d("MainSectionFragment", "animateRemoval complete");

		listener.fragment.scrollLock = false;
		listener.fragment.listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation) {}
}

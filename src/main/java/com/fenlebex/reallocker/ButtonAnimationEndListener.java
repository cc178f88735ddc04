/*
 * Reacts to the end of a view Animation on a notification row: it fires the row's delete intent on
 * a new thread, then asks the fragment to animate that row out of infoList. Start and repeat
 * events do nothing.
 */
package com.fenlebex.reallocker;

import android.view.View;
import android.view.animation.Animation;

class ButtonAnimationEndListener implements Animation.AnimationListener {
	final MainSectionFragment fragment;
	private final View view;
	private final NotificationInfo item;
	
	ButtonAnimationEndListener(MainSectionFragment fragment, View view, NotificationInfo item) {
		this.fragment = fragment;
		this.view = view;
		this.item = item;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		try {
			// The send runs on its own thread, so the removal animation below starts without
			// waiting for it.
			new Thread(new SendDeleteIntentTask(this, item)).start();
			fragment.animateItemRemoval(fragment.infoList, view, item);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
}

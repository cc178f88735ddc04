/*
 * Starts a FlashlightToggleTask on each click on the flash button. It passes the view and the
 * fragment's activity as the task's two parameters and ignores clicks while fragment.fired is set.
 * The task sets the view clickable again once it finishes.
 */
package com.fenlebex.reallocker;

import android.view.View;

class FlashlightClickListener implements View.OnClickListener {
	
	final MainSectionFragment fragment;
	
	FlashlightClickListener(MainSectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			synchronized (this) {
				// Ignored while a panel animation is running.
				if (fragment.fired) return;
				v.setClickable(false);
				FlashlightToggleTask task = new FlashlightToggleTask(fragment);
				task.execute(v, fragment.activity);
			}
		} catch (Exception e) {
			if (MainSectionFragment.debug) e.printStackTrace();
		} finally {
			// The view is re-enabled once the task is launched, not when it finishes.
			v.setClickable(true);
		}
	}
}

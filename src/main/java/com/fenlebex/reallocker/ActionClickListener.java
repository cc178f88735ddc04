package com.fenlebex.reallocker;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	
	final MainSectionFragment fragment;
	
	ActionClickListener(MainSectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			synchronized (this) {
				// Ignored while a panel animation is running.
				if (fragment.fired) return;
				v.setClickable(false);
				FlashLightTask2 task = new FlashLightTask2(fragment);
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

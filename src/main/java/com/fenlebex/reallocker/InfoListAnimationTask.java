/*
 * Runs the fragment's makeInfoListAnimations on whichever thread executes it, first lowering that
 * thread to background priority; any exception is swallowed and printed only in debug mode.
 */
package com.fenlebex.reallocker;

import android.util.Log;

class InfoListAnimationTask implements Runnable {
	final MainSectionFragment fragment;
	
	InfoListAnimationTask(MainSectionFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {
			if (MainSectionFragment.debug) Log.d("MainSectionFragment", "makeInfoListAnimations");
			fragment.makeInfoListAnimations();
		} catch (Exception e) {
			if (MainSectionFragment.debug) e.printStackTrace();
		}

	}
	
}

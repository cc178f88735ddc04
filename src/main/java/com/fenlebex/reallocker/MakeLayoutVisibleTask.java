/*
 * Runnable that ShowLayoutOnStartListener posts to the UI thread to set the given layout VISIBLE;
 * the listener passed in is not stored.
 */
package com.fenlebex.reallocker;

import android.view.View;
import android.widget.FrameLayout;

class MakeLayoutVisibleTask implements Runnable {
	private final FrameLayout layout;
	
	MakeLayoutVisibleTask(final ShowLayoutOnStartListener listener, final FrameLayout layout) {
		this.layout = layout;
	}
	
	public void run() { 
		try {
			layout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}	
	}
}

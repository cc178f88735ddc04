/*
 * Runnable that ShowCellOnStartListener posts to the UI thread to make a cell layout VISIBLE; the
 * listener argument is not kept.
 */
package com.fenlebex.reallocker;

import android.view.View;
import android.widget.FrameLayout;

class MakeCellVisibleTask implements Runnable {
	private final FrameLayout layout;
	
	MakeCellVisibleTask(ShowCellOnStartListener listener, FrameLayout layout) {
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

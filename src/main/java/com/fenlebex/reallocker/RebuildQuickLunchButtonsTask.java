package com.fenlebex.reallocker;

import android.util.Log;
import android.widget.FrameLayout;

class RebuildQuickLunchButtonsTask implements Runnable {
	final MainSectionFragment fragment;
	
	RebuildQuickLunchButtonsTask(MainSectionFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Every launcher box is first detached from rootLayout. Boxes are rebuilt only when their
	 * count differs from quickLauncherItems; with equal counts they stay detached here.
	 */
	public void run() {
		try {
			if(fragment.activity != null) {
				if(fragment.activity.quickLauncherItems != null) {
					if(fragment.luncherBoxes != null && fragment.luncherBoxes.size() > 0) {
						if(MainSectionFragment.debug) Log.d("MainSectionFragment", "makeQuickLunchBtns remove views");
						for(FrameLayout box : fragment.luncherBoxes) {
							fragment.rootLayout.removeView(box);
						}
					}	
					
					if(fragment.luncherBoxes.size() != fragment.activity.quickLauncherItems.size()) {
						if(MainSectionFragment.debug) Log.d("MainSectionFragment", "makeQuickLunchBtns recreate views");

						// View trees are released before the list is cleared and the boxes
						// recreated.
						for(FrameLayout box : fragment.luncherBoxes) {
							VLockUtils.releaseViewTree(box);
						}
						fragment.luncherBoxes.clear();
						fragment.createLuncherBoxes();
					}
				}
			}
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}		
	}
	
}

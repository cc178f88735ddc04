/*
 * Marks the text views of the visible rows as selected, which TextView needs before a marquee
 * scrolls. Rows are found by string tags built from the row index, from firstVisibleIndex up to
 * but not including firstVisibleIndex plus visibleCount.
 */
package com.fenlebex.reallocker;

import android.view.View;

class SelectTaggedTextViewsTask implements Runnable {
	final MainSectionFragment fragment;
	
	SelectTaggedTextViewsTask(MainSectionFragment fragment) {
		this.fragment = fragment;
	}
	
	public void run() { 
		try {
			Object tag = fragment.infoList.getTag();
			boolean isNormalList = true;
			// a list tagged 1 uses separate app, title and content text views
			if(tag != null) {
				// A tag that is not an Integer throws ClassCastException here, which the catch
				// swallows, so no view gets selected.
				if(((Integer)tag).intValue() == 1) isNormalList = false;
			}
			for(int i=fragment.firstVisibleIndex; i < (fragment.firstVisibleIndex+fragment.visibleCount); i++) {
				View textView;
				if(isNormalList) {
					// Example: firstVisibleIndex 4 and visibleCount 3 look up text4, text5 and
					// text6; views not found are skipped.
					textView = fragment.infoList.findViewWithTag("text"+i);
					if(textView != null) textView.setSelected(true);
				}
				else {
					textView = fragment.infoList.findViewWithTag("appText"+i);
					if(textView != null) textView.setSelected(true);
					textView = fragment.infoList.findViewWithTag("titleText"+i);
					if(textView != null) textView.setSelected(true);
					textView = fragment.infoList.findViewWithTag("contentText"+i);
					if(textView != null) textView.setSelected(true);
				}
			}
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}		
	}
	
}

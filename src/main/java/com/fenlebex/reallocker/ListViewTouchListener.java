/*
 * While the fragment is removing items, sends the touched view a copy of each event turned into
 * ACTION_CANCEL, which ends any gesture in progress.
 */
package com.fenlebex.reallocker;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class ListViewTouchListener implements View.OnTouchListener {
	
	final MainSectionFragment fragment;
	
	ListViewTouchListener(MainSectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		if (MainSectionFragment.debug) Log.d("MainSectionFragment", "listViewtouchListener");
		try {
			if (fragment.removing) {
				MotionEvent ev = MotionEvent.obtain(event);
				ev.setAction(MotionEvent.ACTION_CANCEL);
				v.onTouchEvent(ev); 
				ev.recycle();
			}
		} catch(Exception e) {
			if (MainSectionFragment.debug) e.printStackTrace();
		}
		// Returning false leaves the original event unconsumed, so the view still handles it after
		// the cancel.
		return false;
	}

}

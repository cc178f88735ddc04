/*
 * Runs once, just before the next draw after rows are removed, to slide the remaining rows into
 * place. For each visible child it compares the top saved in fragment.itemTops before the change
 * with the new top, offsets the child by the difference and animates translationY back to 0 over
 * 300 ms. Only the last child's animation gets a RemovalCompleteListener, which releases
 * scrollLock and refreshes the adapter. itemTops is emptied after the pass.
 */
package com.fenlebex.reallocker;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

class RemovalPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final MainSectionFragment fragment;
	private final ViewTreeObserver observer;
	private final ListView list;

	RemovalPreDrawListener(final MainSectionFragment fragment, final ViewTreeObserver observer, final ListView list) {
		this.fragment = fragment;
		this.observer = observer;
		this.list = list;
	}

	@Override
	public boolean onPreDraw() {
		// Unregistered first, so the pass runs only once even if the body throws.
		observer.removeOnPreDrawListener(this);
		try {
			int firstPosition = list.getFirstVisiblePosition();
			if(MainSectionFragment.debug) Log.d("MainSectionFragment", "animateRemoval animate listview.getChildCount()="+list.getChildCount());

			for (int i = 0; i < list.getChildCount(); ++i) {
				View child = list.getChildAt(i);

				child.clearAnimation();

				int position = firstPosition + i;
				long itemId = fragment.listAdapter.getItemId(position);
				if(MainSectionFragment.debug) Log.d("MainSectionFragment", "animateRemoval animate position="+position);
				if(MainSectionFragment.debug) Log.d("MainSectionFragment", "animateRemoval animate itemId="+itemId);
				Integer startTop = fragment.itemTops.get(itemId);
				int top = child.getTop();

				if(MainSectionFragment.debug) Log.d("MainSectionFragment", "animateRemoval animate top="+top);
				// A recycled row may still carry a removing flag or a horizontal offset; both are
				// reset before it moves.
				child.setTag(R.id.removing, false);
				child.setX(0);

				if(startTop != null) {
					if(MainSectionFragment.debug) Log.d("MainSectionFragment", "animateRemoval animate startTop="+startTop);					
					
					if (startTop != top) {

						int delta = startTop - top;
						child.setTranslationY(delta);
					}
				} else {
					// A row with no saved top has just come into view; it starts one row height
					// plus divider away, below for i > 0 and above for the first child. Example:
					// height 80, divider 2, i = 3, top 240 gives startTop 322 and delta +82.
					int childHeight = child.getHeight() + list.getDividerHeight();
					startTop = top + (i > 0 ? childHeight : -childHeight);
					if(MainSectionFragment.debug) Log.d("MainSectionFragment", "animateRemoval animate null startTop="+startTop);					

					int delta = startTop - top;
					child.setTranslationY(delta);
				}

				if(i == list.getChildCount()-1) {
					if(MainSectionFragment.debug) Log.d("MainSectionFragment", "animateRemoval animate i==childCount");

					child
					.animate()
					.setDuration(300)
					.translationY(0)
					.setListener(new RemovalCompleteListener(this));
				} else {
					child.animate()
					.setDuration(300)
					.translationY(0);
				}
			}
			// With no row left no animation reports completion, so it is done here.
			if (list.getChildCount() == 0) {
				fragment.scrollLock = false;
				fragment.listAdapter.notifyDataSetChanged();
			}

			fragment.itemTops.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true lets the current draw go ahead with the offsets already applied.
		return true;
	}
}

/*
 * Callback contract through which a touch listener reports gestures on one item view to its host,
 * each call passing that view.
 */
package com.fenlebex.reallocker;

import android.view.View;

public interface ExpandItemListener
{
	void onItemSwipe(View view);
	
	void onItemLongPress(View view);
	
	void onItemDown(View view);
	
	void onItemRelease(View view);
	
	void onItemScroll(View view, float distanceX, float distanceY);
	
	void onItemClick(View view);
	

}

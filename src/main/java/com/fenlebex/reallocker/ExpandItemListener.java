package com.fenlebex.reallocker;

import android.view.View;

/**
 * Callbacks from ExpandItemSwipeTouchListener. Each one receives the item view that listener was
 * built for.
 */
public interface ExpandItemListener
{
	void onItemSwipe(View paramView);
	
	void onItemLongPress(View paramView);
	
	void onItemDown(View paramView);
	
	void onItemRelease(View paramView);
	
	void onItemScroll(View paramView, float paramFloat1, float paramFloat2);
	
	void onItemClick(View paramView);
	

}

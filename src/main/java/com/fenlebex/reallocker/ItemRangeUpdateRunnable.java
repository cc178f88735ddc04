package com.fenlebex.reallocker;

/**
 * Runnable that passes a start and an end position to the theme adapter.
 *
 */
class ItemRangeUpdateRunnable implements Runnable{
	final ThemeGridActivity activity;
	private final int startPosition;
	private final int endPosition;
	
	ItemRangeUpdateRunnable(ThemeGridActivity ta, int start, int end){
		activity = ta;
		startPosition = start;
		endPosition = end;
	}
	
	@Override
	public void run() {
		if(activity.themeAdapter != null){
		   activity.themeAdapter.setItemStatus(startPosition,endPosition);
		}
	}

}

/*
 * Captures the id and status when built and applies them to the activity's themeAdapter when run.
 * If the adapter is null at that time, the update is dropped.
 */
package com.fenlebex.reallocker;

/**
 * Runnable that passes a theme id and its new status to the theme adapter.
 *
 */
class ItemStatusUpdateRunnable implements Runnable{
	final ThemeGridActivity activity;
	private final int themeId;
	private final int status;
	
	ItemStatusUpdateRunnable(ThemeGridActivity ta, int themeId, int status){
		activity = ta;
		this.themeId = themeId;
		this.status = status;
	}
	
	@Override
	public void run() {
		if(activity.themeAdapter != null){
		   activity.themeAdapter.setItemStatus(themeId,status);
		}
	}

}

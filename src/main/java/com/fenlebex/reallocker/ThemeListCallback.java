/*
 * Continues the theme list load after the billing helper's setup finishes: a failed setup ends the
 * chain silently, and a successful one queries inventory for the SKU list the task built, with
 * results going to the activity's statusListener.
 */
package com.fenlebex.reallocker;

import com.fenlebex.reallocker.billing.IabResult;
import com.fenlebex.reallocker.billing.SetupFinishedListener;

import java.util.List;

class ThemeListCallback implements SetupFinishedListener {
	final ThemeListLoadTask task;
	private final List<String> skuListCopy;

	ThemeListCallback(ThemeListLoadTask task, List<String> skuListCopy)
	{
		this.task = task;
		this.skuListCopy = skuListCopy;
	}

	@Override
	public void onResult(IabResult result) {
		try {
			// Is it a failure?
			if (!result.isSuccess()) {
				return;
			}

			// Skipped if the helper was cleared or the task was cancelled while setup ran.
			if (task.activity.themeOptions != null && !task.isCancelled()) {
				task.activity.themeOptions.queryInventoryAsync(true, skuListCopy, task.activity.statusListener);
			}
		} catch (Exception e) {
			if (ThemeGridActivity.debugLog) e.printStackTrace();
		}
	}
}

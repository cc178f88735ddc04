/*
 * Called once per startSetup, on the main thread, after the synchronous support check.
 */
package com.fenlebex.reallocker.billing;

/**
 * Told when billing setup has finished.
 */
public interface SetupFinishedListener {

	void onResult(IabResult result);
}

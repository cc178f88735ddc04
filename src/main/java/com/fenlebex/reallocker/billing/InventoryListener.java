/*
 * Called on the main thread even after a failed query, with whatever the inventory holds by then.
 */
package com.fenlebex.reallocker.billing;

/**
 * Told when an inventory query has finished.
 */
public interface InventoryListener {

	void onInventoryLoaded(IabResult result, Inventory inventory);
}

package com.fenlebex.reallocker.billing;

/**
 * Told when billing setup has finished.
 */
public interface PurchaseListener {

	void onResult(IabResult result);
}

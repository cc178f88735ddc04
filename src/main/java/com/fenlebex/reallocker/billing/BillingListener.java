/*
 * Called by InAppPurchaseHelper.handleActivityResult, which clears the listener first, so each
 * launched flow reports once.
 */
package com.fenlebex.reallocker.billing;

/**
 * Told when a purchase flow has finished; purchase is null unless it was bought.
 */
public interface BillingListener {

	void onPurchaseFinished(IabResult result, Purchase purchase);
}

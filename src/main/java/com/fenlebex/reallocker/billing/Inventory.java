/*
 * Filled only by InAppPurchaseHelper in the same package; both getters return null for a SKU the
 * store did not report, so callers must check for null.
 */
package com.fenlebex.reallocker.billing;

import java.util.HashMap;

/**
 * What the store answered to an inventory query: SKU details and the user's purchases, by SKU.
 */
public class Inventory {

	HashMap<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	HashMap<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}
}

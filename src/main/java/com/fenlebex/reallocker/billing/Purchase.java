/*
 * Parses the store's purchase JSON once, in the constructor, and keeps the raw text and the
 * signature beside the parsed fields.
 */
package com.fenlebex.reallocker.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it (its purchase data JSON).
 */
public class Purchase {

	String itemType;
	String sku;
	int purchaseState;
	String developerPayload;
	String token;
	String originalJson;
	String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		// Throws JSONException for text that is not a JSON object; the callers in
		// InAppPurchaseHelper catch it.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString and optInt never throw on a missing key: a missing field reads as an empty
		// string or 0.
		this.sku = o.optString("productId");
		this.purchaseState = o.optInt("purchaseState");
		this.developerPayload = o.optString("developerPayload");
		// Prefers a "token" key and falls back to "purchaseToken"; with neither, the token is
		// empty.
		this.token = o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}
}

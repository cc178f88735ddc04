/*
 * Parses the SKU details JSON once, in the constructor; afterwards the object holds only the
 * parsed strings, not the raw text.
 */
package com.fenlebex.reallocker.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store reports them (its SKU details JSON).
 */
public class SkuDetails {

	String itemType;
	String sku;
	String price;
	String title;
	String description;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		this.itemType = itemType;
		// Throws JSONException on malformed text; queryInventoryAsync turns that into a -1002
		// result.
		JSONObject o = new JSONObject(jsonSkuDetails);
		this.sku = o.optString("productId");
		// Missing fields become empty strings; the price is kept as text and not parsed into a
		// number.
		this.price = o.optString("price");
		this.title = o.optString("title");
		this.description = o.optString("description");
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}

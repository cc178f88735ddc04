/*
 * Stands in for the device's store (the in-app billing service the app's billing helper talks to);
 * no registry serves it. It answers unpaid: billing is supported, SKU details come from the store's
 * product list (store/products.json on the classpath), the user owns nothing, and a buy ends not
 * bought (the user closes the store's screen: response 1; 7 for an item already owned). Only a
 * test's own call to recordPurchase records a purchase. Answers use the billing service's bundle
 * keys and JSON formats.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class StoreStandIn {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private static final ArrayList<JSONObject> purchases = new ArrayList<JSONObject>();

	/**
	 * Answers OK for any API version and type; the Play billing service answers an error code for
	 * ones it does not support.
	 */
	public static int isBillingSupported(int apiVersion, String packageName, String type) {
		return BILLING_RESPONSE_RESULT_OK;
	}

	public static Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
		ArrayList<String> details = new ArrayList<String>();
		JSONArray products = products();
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.optJSONObject(i);
			if (wanted != null && wanted.contains(product.optString("productId")))
				details.add(product.toString());
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/**
	 * The continuation token is ignored: all purchases come in one answer, with no
	 * INAPP_CONTINUATION_TOKEN for paging as the service's answer can carry.
	 */
	public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : purchases) {
			if (purchase.optString("packageName").equals(packageName)) {
				items.add(purchase.optString("productId"));
				data.add(purchase.toString());
				// Empty here; the Play billing service signs each purchase's data.
				signatures.add("");
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	/** The store's buy screen: its result data, as the activity result would carry it. Never bought. */
	public static synchronized Intent buy(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		int response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		for (JSONObject purchase : purchases)
			if (purchase.optString("packageName").equals(packageName) && purchase.optString("productId").equals(sku))
				response = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
		return new Intent().putExtra("RESPONSE_CODE", response);
	}

	/** Whether token is the purchase token of a purchase of sku (the check a server makes with the store). */
	public static synchronized boolean isPurchaseToken(String sku, String token) {
		for (JSONObject purchase : purchases)
			if (purchase.optString("productId").equals(sku) && purchase.optString("purchaseToken").equals(token))
				return true;
		return false;
	}

	/** Tests only: records that the user bought sku; returns the purchase token. */
	public static synchronized String recordPurchase(String packageName, String sku, String developerPayload) {
		try {
			String token = UUID.randomUUID().toString().replace("-", "");
			JSONObject purchase = new JSONObject();
			purchase.put("orderId", "GPA.0000-" + (purchases.size() + 1));
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", developerPayload);
			purchase.put("purchaseToken", token);
			purchases.add(purchase);
			return token;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Tests only: forgets recorded purchases. */
	public static synchronized void reset() {
		purchases.clear();
	}

	private static JSONArray products() {
		try {
			InputStream in = StoreStandIn.class.getClassLoader().getResourceAsStream("store/products.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return new JSONArray(out.toString("UTF-8"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}
}

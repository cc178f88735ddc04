/*
 * Three flows share one instance. startSetup and launchPurchaseFlow call the store on the caller's
 * thread and post their answer through the main-looper handler, while queryInventoryAsync runs its
 * store calls on a new thread and posts the result back the same way. The purchase flow keeps its
 * request code and listener in fields until handleActivityResult consumes them, so only one
 * purchase can be pending at a time. Failures never throw to callers; they become an IabResult
 * carrying either the store's code or one of the helper's negative codes.
 */
package com.fenlebex.reallocker.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.StoreStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-app billing helper: sets up billing with the store, queries the inventory (SKU
 * details and the user's purchases) and runs a purchase flow. Results reach the listeners on the
 * main thread.
 */
public class InAppPurchaseHelper {

	/**
	 * Non-negative codes come from the store; the negative IABHELPER codes are made only inside
	 * this helper, for local failures.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Kept as the application context, so the helper holds no reference to the calling activity.
	 */
	Context context;
	String signatureBase64;
	boolean debugLog = false;
	/**
	 * Rewritten by each startSetup call: true only when the last support check returned 0.
	 */
	boolean setupDone = false;
	/**
	 * Request code and listener of the pending purchase; launchPurchaseFlow sets both and
	 * handleActivityResult clears the listener.
	 */
	int requestCode;
	BillingListener purchaseListener;
	/**
	 * Bound to the main looper, so every posted callback runs on the main thread whichever thread
	 * posted it.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	public InAppPurchaseHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(final SetupFinishedListener listener) {
		// Checked synchronously on the caller's thread with billing API version 3; the listener
		// still hears the answer later, through the handler.
		final int response = StoreStandIn.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
		setupDone = response == BILLING_RESPONSE_RESULT_OK;
		if (debugLog) Log.d("InAppPurchaseHelper", "startSetup response=" + response);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A null listener is allowed; the check still runs and setupDone is still updated.
				if (listener != null)
					listener.onResult(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
							: "Error checking for billing v3 support."));
			}
		});
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final InventoryListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as an empty success, so a run with no purchases and no extra SKUs reports
				// success with empty maps.
				Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					// Any exception here, such as unparsable purchase JSON or a missing list,
					// lands in the catch and turns the result into -1002, while purchases already
					// added stay in the inventory.
					Bundle owned = StoreStandIn.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory (querying owned items).");
					} else {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Data and signature lists are matched by index, so the signature list
						// must be at least as long as the data list.
						for (int i = 0; i < data.size(); i++) {
							Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
							// Keyed by SKU, so a later entry for the same SKU replaces the earlier
							// one.
							inventory.purchaseMap.put(purchase.getSku(), purchase);
						}
						if (querySkuDetails) {
							// Details are asked for the owned SKUs plus moreSkus, with duplicates
							// dropped: owned [a] and moreSkus [a, b] query [a, b].
							ArrayList<String> skus = new ArrayList<String>(inventory.purchaseMap.keySet());
							if (moreSkus != null)
								for (String sku : moreSkus)
									if (!skus.contains(sku))
										skus.add(sku);
							Bundle query = new Bundle();
							query.putStringArrayList("ITEM_ID_LIST", skus);
							Bundle details = StoreStandIn.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
							response = details.getInt("RESPONSE_CODE");
							// A failed details query keeps the purchases already found and reports
							// the store's code.
							if (response != BILLING_RESPONSE_RESULT_OK) {
								result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
							} else {
								for (String json : details.getStringArrayList("DETAILS_LIST")) {
									SkuDetails sku = new SkuDetails(ITEM_TYPE_INAPP, json);
									inventory.skuMap.put(sku.sku, sku);
								}
							}
						}
					}
				} catch (Exception e) {
					if (debugLog) e.printStackTrace();
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory.");
				}
				// Copied to finals so the posted runnable can read them.
				final IabResult answer = result;
				final Inventory answerInventory = inventory;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onInventoryLoaded(answer, answerInventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, BillingListener listener, String extraData) {
		// Overwrites any pending flow's code and listener; the earlier listener is then never
		// called.
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		// The store's buy screen answers with the result data that onActivityResult hands to
		// handleActivityResult.
		final int code = requestCode;
		final Intent data = StoreStandIn.buy(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		// Only store code 1 maps to RESULT_CANCELED, which handleActivityResult reports as -1005;
		// a missing code reads as 0 and takes the RESULT_OK path.
		final int resultCode = data.getIntExtra("RESPONSE_CODE", 0) == BILLING_RESPONSE_RESULT_USER_CANCELED
				? Activity.RESULT_CANCELED : Activity.RESULT_OK;
		// Posted rather than called directly, so the listener hears the result on the main thread
		// after launchPurchaseFlow has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleActivityResult(code, resultCode, data);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for another request code or when no flow is pending, leaving that result
		// to the caller's own handling.
		if (requestCode != this.requestCode || purchaseListener == null)
			return false;
		BillingListener listener = purchaseListener;
		// Cleared before any callback, so a repeated call for the same flow returns false instead
		// of reporting twice.
		purchaseListener = null;
		if (data == null) {
			listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra reads as 0, which counts as success.
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Cases in order: RESULT_OK with code 0 parses the purchase; RESULT_OK with another code,
		// say 7, reports 7; RESULT_CANCELED reports -1005; any other result code reports -1006.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
			} catch (Exception e) {
				if (debugLog) e.printStackTrace();
				listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}
}

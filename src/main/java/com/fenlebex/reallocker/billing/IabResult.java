/*
 * Only code 0 counts as success; cancels and the helper's negative codes all report isFailure.
 */
package com.fenlebex.reallocker.billing;

/**
 * The outcome of a billing operation: the store's response code (0 success) and a message. 1 and
 * -1005 mean the user cancelled.
 */
public class IabResult {

	int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		// The code is added to the text, so new IabResult(0, "Success") gives "Success (response:
		// 0)", and toString adds the "IabResult: " prefix.
		this.message = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == InAppPurchaseHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}

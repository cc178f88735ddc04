/*
 * Stand-in for the Parse client's Parse class (com.parse:parse-android is not served by a registry).
 * Cloud calls go to the in-process theme server replacement (example.themes.ThemeServer), never to
 * an outside address.
 */
package com.parse;

import android.content.Context;

public class Parse {

	static Context applicationContext;
	static String applicationId;
	static String clientKey;

	/**
	 * Only stores the arguments; sets up no client.
	 */
	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.applicationContext = context.getApplicationContext();
		Parse.applicationId = applicationId;
		Parse.clientKey = clientKey;
	}
}

/*
 * Stand-in for the old Google Play services availability check (GooglePlayServicesUtil).
 * isGooglePlayServicesAvailable(Context) answers ConnectionResult.SUCCESS (0) when the platform's
 * location service is there, which the location stand-in hands on to.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Checks the location service, not installed Play services.
		return context.getSystemService(Context.LOCATION_SERVICE) != null ? ConnectionResult.SUCCESS
				: ConnectionResult.SERVICE_MISSING;
	}
}

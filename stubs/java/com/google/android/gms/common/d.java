/*
 * Stand-in for the old Google Play services client's connection-failed listener (the served
 * play-services-location has none of the old client classes). Kept under the name the app uses.
 */
package com.google.android.gms.common;

public interface d {

	void a(ConnectionResult result);
}

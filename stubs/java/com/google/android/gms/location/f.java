/*
 * Stand-in for the old Google Play services location listener (the served play-services-location
 * has none of the old client classes). Kept under the name the app uses; a(Location) is
 * "location changed".
 */
package com.google.android.gms.location;

import android.location.Location;

public interface f {

	void a(Location location);
}

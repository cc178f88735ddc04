/*
 * Stand-in for the old Google Play services location listener (the served play-services-location
 * has none of the old client classes); onLocationChanged(Location) is called with a new fix.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}

/*
 * Stand-in for the old Google Play services LocationRequest: create(), setPriority(int),
 * setInterval(long), setFastestInterval(long).
 */
package com.google.android.gms.location;

public class LocationRequest {

	int priority = 102;
	long interval = 3600000L;
	long fastestInterval = 600000L;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	/**
	 * No check here; the library throws IllegalArgumentException for a negative interval.
	 */
	public LocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public LocationRequest setFastestInterval(long fastestInterval) {
		this.fastestInterval = fastestInterval;
		return this;
	}
}

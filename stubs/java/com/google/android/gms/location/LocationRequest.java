/*
 * Stand-in for the old Google Play services LocationRequest, with the short member names the app
 * calls: a() create, a(int) priority, a(long) interval, b(long) fastest interval.
 */
package com.google.android.gms.location;

public class LocationRequest {

	int priority = 102;
	long interval = 3600000L;
	long fastestInterval = 600000L;

	public static LocationRequest a() {
		return new LocationRequest();
	}

	public LocationRequest a(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest a(long interval) {
		this.interval = interval;
		return this;
	}

	public LocationRequest b(long fastestInterval) {
		this.fastestInterval = fastestInterval;
		return this;
	}
}

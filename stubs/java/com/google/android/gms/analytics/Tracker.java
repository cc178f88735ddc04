/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics is not served by a registry).
 * Only the members the app calls; hits are dropped, nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	String screenName;
	boolean advertisingIdCollection;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	/**
	 * Drops the hit; the library queues it for dispatch.
	 */
	public void send(Map<String, String> params) {
	}
}

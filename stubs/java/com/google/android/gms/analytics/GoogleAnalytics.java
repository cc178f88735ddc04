/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics is not served by a registry).
 * Only the members the app calls; it builds trackers and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Logger logger = new Logger();
	boolean dryRun;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	/**
	 * configResId is ignored; the library reads tracker settings from that resource.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}

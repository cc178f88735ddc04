/*
 * Stand-in for Google Analytics' Logger (play-services-analytics is not served by a registry).
 * Only the member the app calls.
 */
package com.google.android.gms.analytics;

public class Logger {

	int logLevel;

	/**
	 * Only stored; nothing here logs.
	 */
	public void setLogLevel(int level) {
		logLevel = level;
	}
}

/*
 * Application subclass that lazily creates one Google Analytics Tracker per TrackerType key from
 * the global_tracker XML configuration, then caches it in a map for every later request.
 */
package com.fenlebex.reallocker;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsApp extends Application {
	
	/* Static Variables */
	
	public static int trackerCount = 0;
	
	/* Local Variables */
	
	HashMap trackers;
	
	/* Public Methods */
	
    public AnalyticsApp() {		
		super();
		this.trackers = new HashMap<TrackerType, Tracker>();
	}

	/**
	 * Synchronized so two threads asking for the same new key cannot each build a tracker. The
	 * first call per key creates and stores it, and later calls return the stored instance. A true
	 * AppConfig.enabled turns on dry run, which stops hits from being sent.
	 */
	synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            analytics.setDryRun(AppConfig.enabled);
            Tracker t = analytics.newTracker(R.xml.global_tracker);
            t.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, t);

        }
        return (Tracker) trackers.get(trackerId);
    }
    
}

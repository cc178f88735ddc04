package com.fenlebex.reallocker;

import android.app.Application;

import com.google.android.gms.b.c;
import com.google.android.gms.b.l;

import java.util.HashMap;

public class AnalyticsApp extends Application {
	
	/* Static Variables */
	
	public static int trackerCount = 0;
	
	/* Local Variables */
	
	HashMap trackers;
	
	/* Public Methods */
	
    public AnalyticsApp() {		
		super();
		this.trackers = new HashMap<TrackerType, l>();
	}

	/**
	 * Synchronized so that concurrent callers for the same key share one cached instance instead
	 * of each building and storing their own.
	 */
	synchronized l getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            c analytics = c.a(this);
            analytics.d().a(0);
            analytics.a(AppConfig.enabled);
            l t = analytics.a(R.xml.global_tracker);
            t.c(true);
            // Stored under the requested key, so later calls with that key return this same
            // instance.
            trackers.put(trackerId, t);

        }
        return (l) trackers.get(trackerId);
    }
    
}

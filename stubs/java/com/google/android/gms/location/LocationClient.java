/*
 * Stand-in for the old Google Play services location client (LocationClient). It hands on to the
 * platform: connect() reports "connected" to the registered callbacks on the main looper (or
 * "connection failed" when the device has no location service), getLastLocation() gives the
 * device's last known location from android.location.LocationManager, disconnect() disconnects;
 * unregisterConnectionCallbacks and unregisterConnectionFailedListener unregister a callback or
 * listener, removeLocationUpdates removes location updates (none are requested).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

import java.util.ArrayList;

public class LocationClient {

	private final Context context;
	private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private final ArrayList<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.callbacks.add(callbacks);
		this.failedListeners.add(failedListener);
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (manager() == null) {
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners))
						listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
					return;
				}
				connected = true;
				for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks))
					callback.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	/** last known location: the most recent fix of the device's providers, or null */
	public Location getLastLocation() {
		LocationManager manager = manager();
		// Returns null unless connected, where the library's client throws IllegalStateException;
		// when connected it takes the newest fix by time among enabled providers, not a fused
		// location.
		if (!connected || manager == null)
			return null;
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime()))
				best = location;
		}
		return best;
	}

	/** remove location updates: the app requests none, so there is nothing to remove */
	public void removeLocationUpdates(LocationListener listener) {
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
		callbacks.remove(callback);
	}

	public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
		failedListeners.remove(listener);
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}

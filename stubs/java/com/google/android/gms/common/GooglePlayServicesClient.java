/*
 * Stand-in for the old Google Play services client's callback interfaces (the served
 * play-services-location has none of the old client classes): ConnectionCallbacks (onConnected when
 * the client has connected, onDisconnected when the connection to the service was lost) and
 * OnConnectionFailedListener (onConnectionFailed).
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}
}

/*
 * Turns the device's last known location into a short address line off the main thread and shows
 * it on the lock screen. doInBackground refreshes activity.lastLocation from the location client,
 * asks Geocoder for one address, builds "feature,locality" text and stores it in
 * hostActivity.addressString. onPostExecute then hands the result to the list page's
 * setLocationText. Cancelling clears hostActivity, which ends any later use of the host.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

class GeocodeTask extends AsyncTask<Location, Void, String> {
	LockScreenAppActivity hostActivity;
	Context appContext;
    final LockScreenAppActivity activity;

    /**
     * The instance argument becomes the activity used for location data, and the activity argument
     * becomes the host that receives the address. If getApplicationContext fails, appContext stays
     * null.
     */
    public GeocodeTask(LockScreenAppActivity instance, LockScreenAppActivity activity) {
		super();
		this.activity = instance;
		try {
			hostActivity = activity;
			appContext = activity.getApplicationContext();
		} catch (Exception e) {
			if(LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
	}
	
	@Override
	protected String doInBackground(Location... params) {
		try {
			Geocoder geocoder = new Geocoder(appContext, Locale.getDefault());
			List<Address> addresses = null;
			
			// Update current location
            activity.lastLocation = activity.locationClient.getLastLocation();

			try {
				addresses = geocoder.getFromLocation(
						activity.lastLocation.getLatitude(),
						activity.lastLocation.getLongitude(),
						// Get the top one
						1);
			} catch (IOException ioException) {

				if(LockScreenAppActivity.logEnabled) Log.e("VLock Activity",
						"IO Exception in getFromLocation()");
				ioException.printStackTrace();
				return null;
			} catch (IllegalArgumentException illegalArgumentException) {
				// Catch invalid latitude or longitude values
				String errorString = "Illegal arguments "
						+ Double.toString(activity.lastLocation.getLatitude())
						+ " , "
						+ Double.toString(activity.lastLocation.getLongitude())
						+ " passed to address service";

				if(LockScreenAppActivity.logEnabled) Log.e("VLock Activity", errorString);
				illegalArgumentException.printStackTrace();
				return null;
			} catch (Exception e) {
			    // Any other failure leaves addresses null, so the method falls through to "No
			    // address found" instead of returning null.
			    if(LockScreenAppActivity.logEnabled) e.printStackTrace();
			}

			// If the reverse geocode returned an address
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				
				// Format the first line of address
				StringBuilder addressText = new StringBuilder();

				String featureName = address.getFeatureName();
				if (featureName != null) {
					addressText.append(featureName);

				} else if (address.getMaxAddressLineIndex() >= 0) {
					addressText.append(address.getAddressLine(0));
				}

				String locality = address.getLocality();
				String subAdmin = address.getSubAdminArea();

				// For example, feature name "12" and locality "Springfield" give "12,Springfield".
				// When neither of the first two parts exists, the text starts with a comma.
				if (locality != null) {
					addressText.append(",").append(locality);
				} else if (subAdmin != null) {
					addressText.append(",").append(subAdmin);
				}

				hostActivity.addressString = addressText.toString();
				return hostActivity.addressString;
				
			} else {
				return "No address found";
			}
		} catch (Exception e) {
			if(LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Display the address string
		// or an error message sent from the geocoder
		try {
			// A null result means a geocoder error and leaves the previous text in place, while
			// "No address found" is displayed the same way as an address.
			if (result != null) {
				if (hostActivity.pagerAdapter != null) {
					if (hostActivity.pagerAdapter.listFragment != null) {
						hostActivity.pagerAdapter.listFragment.setLocationText(result);
					}
				}
			}
		} catch (Exception e) {
			if(LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		hostActivity = null;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		hostActivity = null;
	}
}

/*
 * Background task that reloads MyService's notification flag from the settings store and then asks
 * the service to refresh its notification. It writes service.lockPatternUtils and
 * service.notifEnabled from the worker thread. It is run only for these side effects and always
 * returns null.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

class ServiceNotifStatusTask extends AsyncTask<Void, Void, Void> {
	final MyService service;
	ServiceNotifStatusTask(final MyService service) {
		this.service = service;
	}
	/**
	 * Reads the "column_notification" setting (default false) into notifEnabled, then calls
	 * updateNotifService(true) whatever was read.
	 */
	protected Void checkNotifStatus(Void... params) {
		try {
			if (MyService.debug)
				Log.d("MyService", "GetNotifStatusTask");
			// The settings store is created lazily and kept on the service for reuse.
			if (service.lockPatternUtils == null) {
				service.lockPatternUtils = LockSettingsStore.getInstance(service
						.getApplicationContext());
			}
			try {
				service.notifEnabled = service.lockPatternUtils.getBoolean(
						"column_notification",
						false);
				if (MyService.debug)
					Log.d("MyService", "GetNotifStatusTask isNotifOn="
							+ service.notifEnabled);
			} catch (Exception re) {
				if (MyService.debug)
					re.printStackTrace();
				if (MyService.debug)
					Log.d("MyService", re.getLocalizedMessage());
				// A failed read counts as notifications off.
				service.notifEnabled = false;
			}
			// Reached on a failed read as well, with notifEnabled then false, so the service
			// refresh happens either way.
			service.updateNotifService(true);
		} catch (Exception ex) {
			if (MyService.debug)
				ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// doInBackground only delegates, so checkNotifStatus holds all of the work.
		return checkNotifStatus(params);
	}
}

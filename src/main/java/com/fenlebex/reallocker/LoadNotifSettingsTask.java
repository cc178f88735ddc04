/*
 * Fills the service's fields directly from the background thread and creates the database helper
 * and settings store only if they are missing. An exception leaves the fields not yet reached
 * unchanged.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;

/**
 * Loads WatchNotificationService's data store, the whitelist of packages whose notifications are
 * forwarded, and the column_notification setting.
 */
class LoadNotifSettingsTask extends AsyncTask<Void, Void, Void> {
    final WatchNotificationService service;

    LoadNotifSettingsTask(final WatchNotificationService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if (service.dataStore == null) service.dataStore = VlockDbHelper.getInstance(service.getApplicationContext());
            if (service.preferences == null) service.preferences = LockSettingsStore.getInstance(service.getApplicationContext());
            // The whitelist is replaced with whatever loadNotifApps returns before the column flag
            // is read.
            service.notifApps = service.dataStore.loadNotifApps();
            // column_notification reads as false when it was never stored.
            service.columnNotificationEnabled = service.preferences.getBoolean("column_notification", false);
        } catch (Exception ex) {
            if (WatchNotificationService.logEnabled) ex.printStackTrace();
        }
        return null;
    }
}

/*
 * Shows loading before it starts, loads the slots and the slot purchases on the background thread,
 * and then builds the lists on the UI thread. Loading is cleared again whether the list setup
 * throws or the task is cancelled.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;

/**
 * Loads the user's themes and the slot purchases off the UI thread, then builds the list views.
 * The result tells whether slot purchases exist, which shows the add slot footer.
 */
class LoadThemesTask extends AsyncTask<Void, Void, Boolean> {
    final UserSlotActivity activity;
    LoadThemesTask(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.setLoading(true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        activity.loadSlots();
        activity.slotItems = activity.slotManager.loadSlotIaps();
        // A null or empty purchase array gives false.
        return activity.slotItems != null && activity.slotItems.length > 0;
    }

    @Override
    protected void onPostExecute(Boolean slotItemsExist) {
        try {
            // Any throw here skips the adapter refresh, but the finally still clears loading.
            activity.initListViews(activity.typeface, slotItemsExist);
            activity.adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            if (UserSlotActivity.debugLogging) {
                ex.printStackTrace();
            }
        } finally {
            activity.setLoading(false);
        }
    }

    @Override
    protected void onCancelled() {
        activity.setLoading(false);
    }
}

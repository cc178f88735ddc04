/*
 * Finishes an in-app purchase for the slot screen in two steps. doInBackground checks the billing
 * result and the purchase's SKU, then stores the slot's status in the settings store.
 * onPostExecute reports on the main thread: true shows a toast and starts a fresh LoadThemesTask.
 * False is split into a billing failure or a failed verification or store.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlebex.reallocker.billing.IabResult;
import com.fenlebex.reallocker.billing.Purchase;

/**
 * Records a bought slot (status 2) and reloads the list, or tells why the purchase failed. A user
 * cancel (responses 1 and -1005) is not reported.
 */
class PurchaseTask extends AsyncTask<Void, Void, Boolean> {
    final UserSlotActivity activity;
    final IabResult result;
    final Purchase purchase;

    PurchaseTask(UserSlotActivity activity, IabResult result, Purchase purchase) {
        super();
        this.activity = activity;
        this.result = result;
        this.purchase = purchase;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            if (result.isFailure() || !VLockUtils.verifySku(purchase)) {
                return false;
            }
            // prefs is created here on the background thread when the activity has none yet.
            if (activity.prefs == null) {
                activity.prefs = LockSettingsStore.getInstance(activity.getApplicationContext());
            }
            return activity.prefs.setSlotIapStatus(purchase.getSku(), 2);
        } catch (Exception ex) {
            if (UserSlotActivity.debugLogging) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean bought) {
        try {
            if (bought) {
                Toast.makeText(activity.getApplicationContext(), R.string.purchase_success, Toast.LENGTH_SHORT).show();
                activity.loadTask = new LoadThemesTask(activity);
                activity.loadTask.execute();
            } else if (result.isFailure()) {
                // Besides the cancel responses, the error dialog is also skipped while the
                // activity is paused.
                if (result.getResponse() != 1 && result.getResponse() != -1005 && !activity.paused) {
                    VLockUtils.showNeutralDialog("Error purchasing: " + result, activity);
                }
            } else {
                // Reached when verifySku rejects the purchase, and also when setSlotIapStatus
                // returns false or throws, since every one of those ends as false.
                VLockUtils.showNeutralDialog("Error purchasing. Authenticity verification failed.", activity);
            }
        } catch (Exception ex) {
            if (UserSlotActivity.debugLogging) {
                ex.printStackTrace();
            }
        }
    }
}

/*
 * Runs billing setup for UserSlotActivity and, once setup reports back, starts the purchase for
 * one slot. The helper is created once and kept in activity.billingHelper, so later runs reuse it.
 * Loading is shown before the background step and cleared on every path through onResult except a
 * launched purchase, which leaves it on. If setup cannot even be started, onPostExecute calls
 * onResult(null), so the error toast and the loading reset still happen.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlebex.reallocker.billing.IabResult;
import com.fenlebex.reallocker.billing.InAppPurchaseHelper;
import com.fenlebex.reallocker.billing.SetupFinishedListener;

/**
 * Buys a slot: sets up billing, then starts the purchase flow for the first slot not yet bought
 * (status 2). The purchase result reaches activity.iabListener.
 */
class AppSetupTask extends AsyncTask<Void, Void, Boolean> implements SetupFinishedListener {
    final UserSlotActivity activity;
    AppSetupTask(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.setLoading(true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            if (activity.billingHelper == null) {
                activity.billingHelper = new InAppPurchaseHelper(activity, AesCipherHelper.decryptText(""));
                activity.billingHelper.enableDebugLogging(false);
            }
            activity.billingHelper.startSetup(this);
            return true;
        } catch (Exception ex) {
            if (UserSlotActivity.debugLogging) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean started) {
        if (!started) {
            onResult(null);
        }
    }

    @Override
    public void onResult(IabResult result) {
        try {
            // With no slots, or every slot at status 2, sku stays null and no purchase is started.
            String sku = null;
            if (activity.slotItems != null) {
                for (ThemeInfo slot : activity.slotItems) {
                    if (slot.status != 2) {
                        sku = slot.group;
                        break;
                    }
                }
            }
            // A task cancelled after setup also skips the purchase and falls through to the error
            // toast.
            if (result != null && result.isSuccess() && sku != null && !isCancelled()) {
                // 10001 is the request code of the purchase flow
                activity.billingHelper.launchPurchaseFlow(activity, sku, 10001, activity.iabListener,
                        AesCipherHelper.encryptText(sku));
                return;
            }
            // The toast is skipped while the activity is paused, but loading is still cleared
            // below.
            if (!activity.paused) {
                Toast.makeText(activity.getApplicationContext(), R.string.error_in_app_setiup, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            if (UserSlotActivity.debugLogging) {
                ex.printStackTrace();
            }
        }
        activity.setLoading(false);
    }
}

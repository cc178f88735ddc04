/*
 * AsyncTask that writes into UserSlotActivity's fields. doInBackground creates the billing helper,
 * and onPostExecute registers the lock-screen receiver on the UI thread. Each step runs only while
 * its field is null, so running the task again after both succeeded changes nothing.
 */
package com.fenlebex.reallocker;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.fenlebex.reallocker.billing.InAppPurchaseHelper;

/**
 * The screen's one-time setup from onStart: the billing helper off the UI thread, then the
 * receiver that closes the screen when the lock screen starts.
 */
class SlotScreenSetupTask extends AsyncTask<Void, Void, Void> {
    final UserSlotActivity activity;
    SlotScreenSetupTask(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The null check keeps a helper made by an earlier run instead of building a second
            // one.
            if (activity.billingHelper == null) {
                activity.billingHelper = new InAppPurchaseHelper(activity, AesCipherHelper.decryptText(""));
                activity.billingHelper.enableDebugLogging(false);
            }
        } catch (Exception ex) {
            if (UserSlotActivity.debugLogging) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // This step does not depend on the first: the receiver is still registered when
            // creating the helper failed.
            if (activity.broadcastReceiver == null) {
                activity.broadcastReceiver = new LockScreenReceiver(activity, activity.getApplicationContext());
                IntentFilter filter = new IntentFilter("com.fenlebex.reallocker.lockscreen.start");
                // LocalBroadcastManager delivers only broadcasts sent through the same in-process
                // manager, so only this app's lockscreen.start action reaches the receiver.
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(activity.broadcastReceiver, filter);
            }
        } catch (Exception ex) {
            if (UserSlotActivity.debugLogging) {
                ex.printStackTrace();
            }
        }
    }
}

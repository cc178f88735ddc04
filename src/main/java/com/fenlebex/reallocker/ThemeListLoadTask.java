/*
 * Runs in the background to prepare in-app billing for the theme grid. It builds a SKU list from
 * each theme's decrypted creator field plus five further decrypted entries, creates the activity's
 * InAppPurchaseHelper, and, when the device is online and the task was not cancelled, starts setup
 * with a ThemeListCallback that later queries inventory for that list.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.util.Log;

import com.fenlebex.reallocker.billing.InAppPurchaseHelper;

import java.util.ArrayList;

class ThemeListLoadTask extends AsyncTask<Void, Void, Boolean> {
    final ThemeGridActivity activity;

    ThemeListLoadTask(ThemeGridActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String base64EncodedPublicKey = AesCipherHelper.decryptText("");
            ArrayList<String> skuList = new ArrayList<String>();
            // Keys and map must be the same size, because the loop reads themeKeys by position for
            // every map entry; otherwise no theme adds a SKU.
            if (activity.themeItemMap != null && activity.themeKeys != null &&
                    activity.themeKeys.size() == activity.themeItemMap.size()) {
                int themeCount = activity.themeItemMap.size();
                for (int i = 0; i < themeCount; i++) {
                    int id = activity.themeKeys.get(i);
                    ThemeItem item = activity.themeItemMap.get(id);
                    // Per-item try: a null item or a failed decryption skips only that theme. The
                    // decrypted value is also written into item.description, from this background
                    // thread.
                    try {
                        if (item.creator != null && item.creator.length() > 0) {
                            item.description = AesCipherHelper.decryptText(item.creator);
                            skuList.add(item.description);
                        }
                    } catch (Exception e) {
                        if (ThemeGridActivity.debugLog)
                            e.printStackTrace();
                    }
                }
            }

            // One try covers all five entries, so a failure drops that entry and the ones after
            // it.
            try {
                // Additional SKU product types.
                skuList.add(AesCipherHelper.decryptText(""));
                skuList.add(AesCipherHelper.decryptText(""));
                skuList.add(AesCipherHelper.decryptText(""));
                skuList.add(AesCipherHelper.decryptText(""));
                skuList.add(AesCipherHelper.decryptText(""));
            } catch (Exception e) {
                if (ThemeGridActivity.debugLog)
                    e.printStackTrace();
            }

            activity.themeOptions = new InAppPurchaseHelper(activity.getApplicationContext(), base64EncodedPublicKey);

            // debug logging off
            activity.themeOptions.enableDebugLogging(false);

            // The callback gets its own copy of the list.
            ArrayList<String> skuListCopy = new ArrayList<String>(skuList);
            // The helper is already stored on the activity even when this returns false without
            // starting setup.
            if (!VLockUtils.isNetworkConnected(activity.getApplicationContext()) || isCancelled()) return false;
            activity.themeOptions.startSetup(new ThemeListCallback(this, skuListCopy));
            // True only means setup was started; its outcome arrives later in
            // ThemeListCallback.onResult.
            return true;
        } catch (Exception e) {
            if (ThemeGridActivity.debugLog)
                e.printStackTrace();
            if (ThemeGridActivity.debugLog)
                Log.e("", Log.getStackTraceString(e));
        }
        return false;
    }
}

/*
 * Handles one broadcast received by ThemeGridBroadcastReceiver on the thread that runs it,
 * choosing the work by the action string. Decrypt-finished, settings decrypt-finished and
 * download-error actions are handed to onDownloadBroadcast. Completed and state-changed actions
 * update one theme's status. The theme-list, purchase-success and lock-screen-start actions post
 * ActivityFinisher, ThemeListUpdater or IapTokenUpdater to the UI thread, because those touch
 * views or UI state. Unknown actions are ignored.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.os.Process;
import android.util.Log;

class BroadcastTask implements Runnable {
    final ThemeGridBroadcastReceiver owner;
    private final String action;
    private final Intent intent;
    BroadcastTask(ThemeGridBroadcastReceiver owner, String action, Intent intent) {
        super();
        this.owner = owner;
        this.action = action;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Applies to the calling thread, so the broadcast work does not compete with the UI
        // thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // The action is compared with equals, so a null action throws and ends up in the catch
            // below.
            if(action.equals("com.fenlebex.reallocker.theme.file_decrypt.finished")){
                this.owner.activity.onDownloadBroadcast(this.intent);
            }else if(action.equals("com.fenlebex.reallocker.theme.setting.file_decrypt.finished")){
                this.owner.activity.onDownloadBroadcast(this.intent);
            }else if(action.equals("com.fenlebex.reallocker.theme.download.completed")){
                // A missing extra yields -1, which is passed on to updateItemStatus unchanged.
                int targetThemeID = intent.getIntExtra("theme_id", -1);
                if(ThemeGridActivity.debugLog) {
                   Log.d(owner.tag, "BROADCAST_ACTION_DOWNLOAD_COMPLETED");
                }
                if(ThemeGridActivity.debugLog) {Log.d(owner.tag, "targetThemeID="+targetThemeID);}
                this.owner.activity.updateItemStatus(VLockConstants.THEME_STATUS_COMPLETED, targetThemeID);
            } else if(action.equals("com.fenlebex.reallocker.theme.file_download.error")) {
                this.owner.activity.onDownloadBroadcast(this.intent);
            } else if(action.equals("com.fenlebex.reallocker.theme.file.downloadstate.changed")){
                int themeId = intent.getIntExtra("theme_id", -1);
                int state = intent.getIntExtra("theme_state", -1);
                if(ThemeGridActivity.debugLog) {
                    Log.d(owner.tag, "BROADCAST_ACTION_THEME_DOWNLOAD_STATE_CHANGED mThemeID="+themeId);
                }
                
                if(ThemeGridActivity.debugLog) {
                    Log.d(owner.tag, "BROADCAST_ACTION_THEME_DOWNLOAD_STATE_CHANGED mState="+state);
                }
                // Both the new state and the theme id are taken from the intent, unlike the
                // completed action, which always reports the completed status.
                this.owner.activity.updateItemStatus(state, themeId);
            }else if(action.equals("com.fenlebex.reallocker.get.themelist")){
                if(ThemeGridActivity.debugLog) {
                    Log.d(owner.tag, "BROADCAST_ACTION_GET_THEMELIST");
                }
                // The version comparison runs here, off the UI thread, and is stored before
                // ThemeListUpdater is posted, so the updater reads the finished map.
                owner.activity.versionCompareMap = VLockUtils.compareThemeVersion(owner.activity.getApplicationContext());
                owner.activity.runOnUiThread(new ThemeListUpdater(this));
            }else if(action.equals("com.fenlebex.reallocker.iap.purchase.success")){
                int mThemeID = intent.getIntExtra("theme_id", -1);
                String token = intent.getStringExtra("column_theme_iap_token");
                if(ThemeGridActivity.debugLog) {
                    Log.d(owner.tag, "BROADCAST_ACTION_IAP_PURCHASE_SUCCESS mThemeID="+mThemeID);
                }
                
                if(ThemeGridActivity.debugLog) {
                    Log.d(owner.tag, "BROADCAST_ACTION_IAP_PURCHASE_SUCCESS token received="+(token != null));
                }
                // The token may be null when the extra is absent; IapTokenUpdater stores it as
                // given.
                owner.activity.runOnUiThread(new IapTokenUpdater(this, mThemeID, token));
            }else if(action.equals("com.fenlebex.reallocker.lockscreen.start")){
                owner.activity.runOnUiThread(new ActivityFinisher(this));
            }
        } catch (Exception ex) {
            // Failures in any branch are swallowed; a stack trace is printed only when debug
            // logging is on.
            if(ThemeGridActivity.debugLog) {
                ex.printStackTrace();
            }
        }
    }
}

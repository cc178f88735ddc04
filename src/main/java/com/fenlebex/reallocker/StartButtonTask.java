/*
 * Switches the lock service on or off in the background and then updates the start button on the
 * UI thread. doInBackground reads the chosen theme from LockSettingsStore, calls startVLock only
 * when a theme is selected, saves the resulting state and checks the accessibility service. The
 * themeId, usingUserTheme and notificationShown fields carry those results to onPostExecute, which
 * AsyncTask runs after doInBackground returns. The button shows "on" only when the returned result
 * is true.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

class StartButtonTask extends AsyncTask<Boolean, Integer, Boolean> {
    final ThemeGridActivity activity;
    boolean notificationShown = false;
    int themeId = -1;
    boolean usingUserTheme = false;
    StartButtonTask(ThemeGridActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // Callers must pass two Booleans: whether to enable the service, then whether to check the
        // accessibility service.
        boolean enable = params[0];
        Boolean checkAccessibility = params[1];
        // Starts as the requested value, so an exception before startVLock returns returns the
        // request unchanged.
        Boolean result = enable;
        try {
            if(this.activity.prefs == null){
                this.activity.prefs = LockSettingsStore.getInstance(this.activity.getApplicationContext());
            }
            this.themeId = this.activity.prefs.getInt("theme_id", 0);
            this.usingUserTheme = this.activity.prefs.getBoolean("using_user_theme", false);
            // A positive saved theme id or a user theme is required; with neither, nothing is
            // started and the result is false.
            if(this.themeId > 0 || this.usingUserTheme){
                boolean success = this.activity.startVLock(enable, this.activity.notificationOn);
                if(!success){
                    // A failed switch reports the opposite of the request: enabling fails gives
                    // false, disabling fails gives true.
                    result = !enable;
                }else{
                    result = enable;
                }
                // Only saved when a switch was attempted, so the "no theme" case leaves the stored
                // flag as it was.
                this.activity.prefs.putBoolean("column_enable_service", result);
            }else{
                result = false;
            }
            
            // Without the check the flag is forced true so no dialog appears; on an exception it
            // stays false.
            if(checkAccessibility){
               this.notificationShown = VLockUtils.isAccessibilityServiceEnabled(this.activity.getApplicationContext());
            }else{
                this.notificationShown = true;
            }
        } catch (Exception ex) {
            if(ThemeGridActivity.debugLog) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            if(ThemeGridActivity.debugLog) {
                Log.d("ThemeGridActivity", "SetStartButtonTask onPostExecute result="+result);
            }
            if(result && !isCancelled()){
                this.activity.startButton.setImageResource(R.drawable.theme_grid_start_btn_on);
                this.activity.startLabel.setText(R.string.stop);
                this.activity.startButton.setSelected(true);
                Toast.makeText(this.activity.getApplicationContext(), R.string.vlock_start_automatic, Toast.LENGTH_SHORT).show();
                
                // The notice dialog appears only after a successful enable and only when the
                // accessibility check came back false.
                if(!this.notificationShown){
                    Context context = this.activity.getApplicationContext();
                    NoticeDialogFragment warningDialog = NoticeDialogFragment.create(context, context.getString(R.string.switch_notification), context.getString(R.string.enable_notif_text));
                    warningDialog.show(this.activity.getSupportFragmentManager(), "set_notification_dialog");
                }
            }else if(!isCancelled()){
                // The "select a theme" hint shows only when there is no theme, not when a switch
                // merely failed or disabling succeeded.
                if(this.themeId <= 0 && !this.usingUserTheme){
                    Toast.makeText(this.activity.getApplicationContext(), R.string.select_theme, Toast.LENGTH_SHORT).show();
                }
                this.activity.startButton.setImageResource(R.drawable.theme_grid_start_btn_off);
                this.activity.startLabel.setText(R.string.start);
                this.activity.startButton.setSelected(false);
            }
        } catch (Exception ex) {
            if(ThemeGridActivity.debugLog) {
                ex.printStackTrace();
            }
        }
    }

}

/*
 * Loads the lock-screen theme and feature switches from the settings store on a background thread,
 * then sets the keyguard window flag on the main thread. doInBackground binds to MyService if no
 * binding exists yet. It rebuilds the activity's video and picture lists through
 * makeFileListByTime only when the stored theme id changed or a list is missing, then reads each
 * switch and refreshes the battery state. onPostExecute acts on the disableKeyGuard value that
 * doInBackground left, including the value set after a failure.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

public class ThemeLoadTask extends AsyncTask<Context, Void, Void> {
    final LockScreenAppActivity activity;

    public ThemeLoadTask(LockScreenAppActivity instance) {
		activity = instance;
	}

	@Override
	protected Void doInBackground(Context... params) {

        // Only the first Context is used. The store is built from its application context and kept
        // on the activity, so later runs reuse it.
        Context context = params[0];

        //default lock screen settings
        activity.showPatternSecurity = false;
        // These defaults, together with showPatternSecurity above, are the starting values; a
        // failure while loading turns the switches off below.
        activity.disableKeyGuard = false;
        activity.showNotification = true;

        try {

            // instance of settings
            if (activity.settingsStore == null)
                activity.settingsStore = LockSettingsStore.getInstance(context.getApplicationContext());

            // The bind is skipped once serviceBound is set, so repeated runs do not bind again.
            if (context != null && !activity.serviceBound) {//Bind to the service
                Intent intent = new Intent(context, MyService.class);
                activity.bindService(intent, activity.serviceConnection, 0);
            }

            int storedThemeId = activity.settingsStore.getInt("theme_id", 0);

            activity.userThemeFlag = activity.settingsStore.getBoolean("using_user_theme", false);

            // Rebuilding the lists runs only when the theme changed or a list is null. For
            // example, a stored id of 2 against a current themeId of 0 sets themeId to 2 and
            // rebuilds.
            if (storedThemeId != activity.themeId ||
                    activity.normalVideos == null ||
                    activity.pluginVideos == null ||
                    activity.plugoutVideos == null ||

                    activity.menuVideos == null ||
                    activity.normalPictures == null ||
                    activity.pluginPictures == null ||
                    activity.plugoutPictures == null ||
                    activity.menuPictures == null
                    ) {

                activity.themeId = storedThemeId;
                activity.makeFileListByTime();
            }

            activity.disableKeyGuard = activity.settingsStore.getBoolean("column_keyguard", false);

            activity.showNotification = activity.settingsStore.getBoolean("column_notification", false);
            activity.showPatternSecurity = activity.settingsStore.getBoolean("column_pattern", false);
            activity.lockAfterCall = activity.settingsStore.getBoolean("column_lock_after_call", false);
            activity.hasCamera = activity.settingsStore.getBoolean("column_has_camera", false);
            activity.emergencyEnabled = activity.settingsStore.getBoolean("column_unlock_hardkey", false);
            // landscapeMarginOn defaults to true, unlike the other switches. VideoPreparer uses it
            // for the landscape margin.
            activity.landscapeMarginOn = activity.settingsStore.getBoolean("column_margin_on", true);

            activity.updateBatteryState(false);

        } catch (Exception e) {
            // landscapeMarginOn, userThemeFlag and themeId are not reset here, so they keep any
            // values read before the failure.
            if (LockScreenAppActivity.logEnabled) Log.e("VLock Activity",
                    e.getLocalizedMessage());
            // A failure turns every feature switch off, including showNotification, which
            // otherwise starts as true.
            activity.disableKeyGuard = false;
            activity.showNotification = false;
            activity.showPatternSecurity = false;
            activity.lockAfterCall = false;
            activity.hasCamera = false;
            activity.emergencyEnabled = false;

        }
        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        try{
            // The window flag follows disableKeyGuard inversely. True clears FLAG_DISMISS_KEYGUARD
            // from the window, and false adds it, which includes the false value set after a load
            // failure.
            if (activity.disableKeyGuard) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) e.printStackTrace();
        }
    }

}

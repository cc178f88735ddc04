/*
 * Runs ThemeGridActivity's startup work. Off the UI thread, it loads settings, restarts the theme
 * list check and decides whether a startup dialog is needed. It also registers the broadcast
 * receiver, stores camera support and copies purchase prices onto the loaded themes. The chosen
 * StartupDialogInfo, or null, reaches onPostExecute, which shows the matching NoticeDialogFragment
 * unless the activity is paused and then refreshes the grid and the service status. The task
 * writes many activity fields (prefs, checkTask, serviceOn, notificationOn, downloadReceiver,
 * themeStore, initEnd) and always clears loadTask at the end.
 */
package com.fenlebex.reallocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class ThemeGridStartupTask extends AsyncTask<Void, Void, StartupDialogInfo> {
	final ThemeGridActivity activity;

    private ThemeGridActivity hostActivity;
    private Context appContext;

	public ThemeGridStartupTask(ThemeGridActivity activity, ThemeGridActivity hostActivity)
	{
		super();
        this.activity = activity;
		this.hostActivity = hostActivity;
        // The application context is read once here and used for the package check and the dialog
        // strings.
        this.appContext = hostActivity.getApplicationContext();
	}

	@Override
	protected StartupDialogInfo doInBackground(Void... params) {
        StartupDialogInfo entry = null;
        try
        {
			// Created only when missing, so an earlier settings store is reused.
			if(this.activity.prefs==null) this.activity.prefs = LockSettingsStore.getInstance(this.activity.getApplicationContext());

			// A previous ThemeListLoadTask is cancelled, with interruption if it is running,
			// before a new one replaces it in checkTask.
			if(this.activity.checkTask!=null) this.activity.checkTask.cancel(true);
			this.activity.checkTask = new ThemeListLoadTask(this.activity);
			this.activity.checkTask.execute();

			// Both flags read as false when never saved.
			this.activity.serviceOn = this.activity.prefs.getBoolean("column_enable_service", false);
			this.activity.notificationOn = this.activity.prefs.getBoolean("column_notification",
					false);

            PackageManager pm = this.activity.getPackageManager();
            ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
            List<ComponentName> activities = new ArrayList<ComponentName>();

            // Fills activities with every component set as a preferred activity in any package,
            // since the package argument is null.
            pm.getPreferredActivities(filters, activities, null);
			boolean hasDefaultHome = false;
			// If any preferred activity belongs to this app, no launcher dialog is chosen.
			for (ComponentName activity : activities) {
				if(activity.getPackageName().equalsIgnoreCase(this.appContext.getPackageName())) {
                    hasDefaultHome = true;
                    break;
                }
			}

            if(!hasDefaultHome) {
				// Collects every package that holds a preferred activity, not only launchers.
				// Matching them against the home query below picks out the default launcher.
				ArrayList<String> homeApps = new ArrayList<String>();
				for (ComponentName cn : activities) {
					String packageName = cn.getPackageName();
					if (packageName != null) {
						homeApps.add(packageName);
					}
				}

				Intent intent=new Intent(Intent.ACTION_MAIN);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addCategory(Intent.CATEGORY_HOME);
				// Lists every activity that can act as a home screen.
				List<ResolveInfo> ril = pm.queryIntentActivities(intent,0);
				boolean hasResolveList = ril.size() > 0;
                if(hasResolveList) {
					ApplicationInfo ai = null;
					// The first home app whose package is also preferred is taken as the current
					// default launcher.
					for (ResolveInfo ri : ril) {
						ActivityInfo activityInfo = ri.activityInfo;
						if(homeApps.contains(activityInfo.packageName)) {
							ai = activityInfo.applicationInfo;
							break;
						}
					}

					if (ai != null) {
						// Clear default launcher.
						StringBuilder buffer = new StringBuilder();
						// For example, a launcher labelled Launcher gives "[Launcher]:" followed
						// by the remove_default text.
						buffer.append("[").append(pm.getApplicationLabel(ai)).append("]:")
								.append(this.appContext.getString(R.string.remove_default));

						entry = new StartupDialogInfo(this.activity);
						entry.message = buffer.toString();
						entry.icon = pm.getApplicationIcon(ai);
						entry.packageName = ai.packageName;
						// Type 1 carries the launcher's label, icon and package name for the
						// dialog.
						entry.dialogType = 1;
					} else {
						// Choose a launcher.
						entry = new StartupDialogInfo(this.activity);
						// Type 2 is used when home apps exist but none of them is preferred.
						entry.dialogType = 2;
					}
                }
            }

			// Checked after the launcher logic, so a storage alert (type 3) replaces any launcher
			// dialog chosen above.
			if(!VLockUtils.isExternalStorageMounted())
			{
				entry = new StartupDialogInfo(this.activity);
				entry.dialogType = 3;
			}

			// One receiver covers all eight actions listed below.
			this.activity.downloadReceiver = new ThemeGridBroadcastReceiver(this.activity, this.activity);
			IntentFilter filter = new IntentFilter("com.fenlebex.reallocker.theme.file_decrypt.finished");
			filter.addAction("com.fenlebex.reallocker.theme.setting.file_decrypt.finished");
			filter.addAction("com.fenlebex.reallocker.theme.download.completed");
			filter.addAction("com.fenlebex.reallocker.theme.file_download.error");
			filter.addAction("com.fenlebex.reallocker.theme.file.downloadstate.changed");
			filter.addAction("com.fenlebex.reallocker.get.themelist");
			filter.addAction("com.fenlebex.reallocker.iap.purchase.success");
			filter.addAction("com.fenlebex.reallocker.lockscreen.start");
			LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).registerReceiver(this.activity.downloadReceiver, filter);

			boolean hasCamera = this.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
			if (ThemeGridActivity.debugLog)
				Log.d("ThemeGridActivity", "camera=" + hasCamera);
			if(this.hostActivity.themeStore==null) this.hostActivity.themeStore = VlockDbHelper.getInstance(this.activity.getApplicationContext());
			// The store's camera flag is set while holding the store object's own lock.
			synchronized(this.hostActivity.themeStore)
			{
                this.hostActivity.themeStore.setHasCamera(hasCamera);
			}

            // With no saved theme (theme_id missing or not positive), the whitelist is saved.
            int savedThemeId = this.hostActivity.prefs.getInt("theme_id", 0);
            if(savedThemeId<=0) {
                VLockUtils.saveWhitelist(this.activity.getApplicationContext());
            }

            ThemeItem item;
            // Each price from loadThemeIaps is copied into the iapToken of the ThemeItem with the
            // same id. Ids with no item in the map are skipped.
            android.support.v4.util.ArrayMap<Integer, ThemeItem> themeMap = this.hostActivity.themeStore.loadThemeMap();
            ThemeInfo[] infos = this.hostActivity.themeStore.loadThemeIaps();
            if(infos!=null && infos.length>0)
            {
                for (ThemeInfo info : infos) {
                    item = themeMap.get(info.themeId);
                    if(item!=null) item.iapToken = info.price;
                }
            }

            this.activity.loadThemeList();

			// initEnd ends true once loading finishes, including on the first run when it is still
			// null.
			if(this.activity.initEnd!=null)
			{
				synchronized(this.activity.initEnd)
				{
					this.activity.initEnd = true;
				}
			}
			else
			{
				this.activity.initEnd = true;
			}
        }
        catch(Exception e)
        {
			if (ThemeGridActivity.debugLog) e.printStackTrace();
			// Any failure drops the dialog, but onPostExecute still runs its refresh steps.
			entry = null;
        }
        return entry;
	}

	@Override
	protected void onPostExecute(StartupDialogInfo entry) {
		try
        {
            if(entry!=null)
            {
                switch (entry.dialogType)
                {
                    case 1:
                        // A dialog skipped because the activity is paused is not kept for later.
                        if(!this.activity.paused) {
                            NoticeDialogFragment dialog = NoticeDialogFragment.create(this.appContext,
                            this.appContext.getString(R.string.choose_app_title), entry.message, entry.icon, 2);
                            // The dialog's tag holds the default launcher's package name.
                            dialog.tag = entry.packageName;
                            dialog.show(this.activity.getSupportFragmentManager(), "clear_default_dialog");
                        }
                        break;
                    case 2:
                        if(!this.activity.paused) {
                            NoticeDialogFragment dialog = NoticeDialogFragment.create(this.appContext,
                            this.appContext.getString(R.string.choose_app_title), this.appContext.getString(R.string.choose_app_message),
                                    null, 3);
                            dialog.show(this.activity.getSupportFragmentManager(), "choose_app_dialog");
                        }
                        break;
                    case 3:
                        if(!this.activity.paused)
                        {
                            NoticeDialogFragment dialog = NoticeDialogFragment.create(this.appContext,
                            this.appContext.getString(R.string.external_alert_title), this.appContext.getString(R.string.external_alert_message),
                                    null, -1, false);
                            dialog.show(this.activity.getSupportFragmentManager(), "external_storage_alert_dialog");
                        }
                        break;
                }
            }

            // The adapter is set whether or not a dialog was shown.
            this.activity.setAdapterWithFont(this.activity.customTypeface);

			// On the UI thread, where its toast can be shown and the list refreshed.
			this.activity.checkUpdateVersion();

            // The progress bar is hidden only when some theme items are loaded. With an empty map
            // it stays visible.
            if(this.activity.themeItemMap!=null && this.activity.themeItemMap.size()>0) this.activity.progressBar.setVisibility(View.GONE);

			this.activity.startStatusCheck(this.activity.serviceOn, false);

			this.activity.loadResetLockTypeStatus(this.activity.resetLockType);
        }
        catch(Exception e)
        {
			if (ThemeGridActivity.debugLog) e.printStackTrace();
        }
        finally
        {
			// In finally, so loadTask no longer points at this finished task even after a failure.
			this.activity.loadTask = null;
        }
	}
}

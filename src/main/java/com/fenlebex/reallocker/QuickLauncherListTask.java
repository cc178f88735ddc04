/*
 * Refreshes the activity's quickLauncherItems on a background thread. The stored package names
 * come from themeManager, which is created on first use. Each name becomes an AppInfo holding the
 * package name as label, the app's icon and its launch intent. Uninstalled packages are skipped,
 * and any other failure swaps in a new empty list. onPostExecute only looks up the pager's
 * position-2 fragment, and does so only when lifecycleState is not 2.
 */
package com.fenlebex.reallocker;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

/**
 * Rebuilds quickLauncherItems in the background from the package names stored for the quick
 * launcher.
 */
class QuickLauncherListTask extends AsyncTask<Void, Void, Void> {
	final LockScreenAppActivity activity;

    QuickLauncherListTask(LockScreenAppActivity instance) {
		activity = instance;
	}

	@Override
	protected Void doInBackground(Void... params) {

        if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
				"GetNotifStatusTask");

		try {
			try {
                // lazy initialization
                if (activity.themeManager == null) {
                    activity.themeManager = VlockDbHelper.getInstance( activity.getApplicationContext() );
                }

				// Packages are processed in the order the store returns them, and that becomes the
				// list order.
				ArrayList<String> quickLauncherPackages = activity.themeManager.loadQuickLauncherApps();

				if (activity.quickLauncherItems == null) {
					activity.quickLauncherItems = new ArrayList<AppInfo>();
				}

				// The list is cleared and refilled in place, so anyone holding it sees it change.
				activity.quickLauncherItems.clear();

                PackageManager packageManager = activity.getPackageManager();

				// Retrieve icon and intent by package name
				for (String packageName : quickLauncherPackages) {
					AppInfo tmpItem = new AppInfo();

					// The label is the package name, not the app's display name.
					tmpItem.label = packageName;

					// getApplicationIcon throws for a package that is no longer installed. That
					// package is left out and the others stay.
					try {
						tmpItem.icon = packageManager.getApplicationIcon(packageName);
					} catch (PackageManager.NameNotFoundException e) {
						if (LockScreenAppActivity.logEnabled) e.printStackTrace();
						continue;
					}
					// The intent is null for packages with no launch activity.
					tmpItem.intent = packageManager.getLaunchIntentForPackage( packageName );
					activity.quickLauncherItems.add(tmpItem);
				}
			} catch (Exception e) {
				if (LockScreenAppActivity.logEnabled) e.printStackTrace();
				// A new empty list replaces the shared one rather than clearing it, so holders of
				// the old reference keep whatever was added before the failure.
				activity.quickLauncherItems = new ArrayList<AppInfo>();
			}
		} catch (Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

        try {
            if (LockScreenAppActivity.lifecycleState != 2) {

				if (activity.pagerAdapter != null) {

                    // Calling getItem(2) creates the position-2 fragment as a side effect if it does
                    // not exist yet.
                    Fragment fragment = activity.pagerAdapter.getItem(2);

					if (fragment != null) {

						if(fragment instanceof QuickLauncherFragment) {
							// do nothing

						}
					}
                }
			}
		}catch (Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
	}
}

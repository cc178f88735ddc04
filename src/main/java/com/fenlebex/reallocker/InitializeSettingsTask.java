/*
 * Background task that prepares the settings activity. Off the UI thread it registers a local
 * receiver for the lockscreen start action, fills the launchable app list, loads the notification
 * and quick launcher selections through the database helper, and refreshes both sets of checks.
 * Back on the UI thread it collapses and re-expands, without animation, whichever of the first two
 * list groups is open. All results go into fields of the activity, which the two list-loading
 * tasks also read and fill.
 */
package com.fenlebex.reallocker;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;

class InitializeSettingsTask
extends AsyncTask
{
final GlobalSettingActivity activity;

InitializeSettingsTask(GlobalSettingActivity activity)
{
this.activity = activity;
}

protected Void initialize(Void... params)
{
try
{
  this.activity.lockscreenStartReceiver = new LockscreenStartReceiver(this.activity, this.activity.getApplicationContext());
  IntentFilter filter = new IntentFilter("com.fenlebex.reallocker.lockscreen.start");
  LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).registerReceiver(this.activity.lockscreenStartReceiver, filter);
  // The launchable apps are fetched only once; an existing list on the activity is reused.
  if (this.activity.appItems == null) {
    this.activity.appItems = VLockUtils.getLaunchableApps(this.activity.getApplicationContext());
  }
  try
  {
    // The database helper is created lazily and then kept on the activity for later loads.
    if (this.activity.appListController == null) {
      this.activity.appListController = VlockDbHelper.getInstance(this.activity.getApplicationContext());
    }
    // An exception from either load resets both lists to empty, even if the first load
    // succeeded.
    this.activity.notifApps = this.activity.appListController.loadNotifApps();
    this.activity.quickLauncherApps = this.activity.appListController.loadQuickLauncherApps();
  }
  catch (Exception e)
  {
    e.printStackTrace();
    if (GlobalSettingActivity.debugLogging) {
      Log.d("GlobalSettingActivity", e.getLocalizedMessage());
    }
    this.activity.notifApps = new ArrayList();
    this.activity.quickLauncherApps = new ArrayList();
  }
  this.activity.updateNotificationAppChecks();
  this.activity.updateQuickLauncherChecks();
}
catch (Exception e)
{
  // Any other failure, including the receiver registration, is only printed, and the task still
  // returns null.
  e.printStackTrace();
}
return null;
}

protected void restoreListExpansion(Void result)
{
try
{
  // When both groups are open, only group 0 is reopened, because the method returns after the
  // first match.
  if (this.activity.miscListView.isGroupExpanded(0))
  {
    this.activity.miscListView.collapseGroup(0);
    this.activity.miscListView.expandGroup(0, false);
    return;
  }
  if (this.activity.miscListView.isGroupExpanded(1))
  {
    this.activity.miscListView.collapseGroup(1);
    this.activity.miscListView.expandGroup(1, false);
    return;
  }
}
catch (Exception e)
{
  e.printStackTrace();
}
}

@Override
protected Object doInBackground(Object... params)
{
// doInBackground and onPostExecute only bridge the raw AsyncTask types to the typed methods above.
return initialize((Void[]) params);
}

@Override
protected void onPostExecute(Object result)
{
restoreListExpansion((Void) result);
}
}

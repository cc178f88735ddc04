/*
 * Background task that reloads only the notification app selection. Off the UI thread it makes
 * sure the launchable apps and the database helper exist, loads the notification apps into the
 * activity and updates their checks. On the UI thread it hands the full app list and that
 * selection to the fragment tagged "pattarn_fragment".
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

class LoadPrimaryListTask
extends AsyncTask
{
final GlobalSettingActivity activity;

LoadPrimaryListTask(GlobalSettingActivity activity)
{
this.activity = activity;
}

protected Void loadPrimaryList(Void... params)
{
try
{
  if (this.activity.appItems == null) {
    this.activity.appItems = VLockUtils.getLaunchableApps(this.activity.getApplicationContext());
  }
  try
  {
    if (this.activity.appListController == null) {
      this.activity.appListController = VlockDbHelper.getInstance(this.activity.getApplicationContext());
    }
    this.activity.notifApps = this.activity.appListController.loadNotifApps();
  }
  catch (Exception e)
  {
    e.printStackTrace();
    if (GlobalSettingActivity.debugLogging) {
      Log.d("GlobalSettingActivity", e.getLocalizedMessage());
    }
    // An exception leaves an empty list, so the later steps never get null from this path.
    this.activity.notifApps = new ArrayList();
  }
  this.activity.updateNotificationAppChecks();
}
catch (Exception e)
{
  e.printStackTrace();
}
return null;
}

protected void showPrimaryList(Void result)
{
try
{
  // If no fragment with that tag is attached, the lookup gives null and no list is updated.
  AppSelectFragment fragment = (AppSelectFragment)this.activity.getFragmentManager().findFragmentByTag("pattarn_fragment");
  if (fragment != null) {
    fragment.updateLists(this.activity.appItems, this.activity.notifApps);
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
// These overrides only bridge the raw AsyncTask types to the typed methods above.
return loadPrimaryList((Void[]) params);
}

@Override
protected void onPostExecute(Object result)
{
showPrimaryList((Void) result);
}
}

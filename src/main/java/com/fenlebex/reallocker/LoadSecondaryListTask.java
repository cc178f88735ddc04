/*
 * Background task that reloads only the quick launcher selection. Off the UI thread it makes sure
 * the launchable apps and the database helper exist, loads the quick launcher apps into the
 * activity and updates their checks. On the UI thread it hands the full app list and that
 * selection to the fragment tagged "pattarn_fragment".
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

class LoadSecondaryListTask
extends AsyncTask
{
final GlobalSettingActivity activity;

LoadSecondaryListTask(GlobalSettingActivity activity)
{
this.activity = activity;
}

protected Void loadSecondaryList(Void... params)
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
    this.activity.quickLauncherApps = this.activity.appListController.loadQuickLauncherApps();
  }
  catch (Exception e)
  {
    e.printStackTrace();
    if (GlobalSettingActivity.debugLogging) {
      Log.d("GlobalSettingActivity", e.getLocalizedMessage());
    }
    // An exception leaves an empty list, so the later steps never get null from this path.
    this.activity.quickLauncherApps = new ArrayList();
  }
  this.activity.updateQuickLauncherChecks();
}
catch (Exception e)
{
  e.printStackTrace();
}
return null;
}

protected void showSecondaryList(Void result)
{
try
{
  // If no fragment with that tag is attached, the lookup gives null and no list is updated.
  AppSelectFragment fragment = (AppSelectFragment)this.activity.getFragmentManager().findFragmentByTag("pattarn_fragment");
  if (fragment != null) {
    fragment.updateLists(this.activity.appItems, this.activity.quickLauncherApps);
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
return loadSecondaryList((Void[]) params);
}

@Override
protected void onPostExecute(Object result)
{
showSecondaryList((Void) result);
}
}

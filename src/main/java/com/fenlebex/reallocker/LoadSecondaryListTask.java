package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Same as LoadPrimaryListTask, but for quick-launcher apps. Both push into one fragment, so the
 * task that finishes last sets its lists.
 */
class LoadSecondaryListTask
extends AsyncTask
{
final GlobalSettingActivity activity;

LoadSecondaryListTask(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

protected Void loadSecondaryList(Void... paramVarArgs)
{
try
{
  // appItems is loaded only once and shared with the other list tasks.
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
  catch (Exception localRemoteException)
  {
    localRemoteException.printStackTrace();
    if (GlobalSettingActivity.debugLogging) {
      Log.d("GlobalSettingActivity", localRemoteException.getLocalizedMessage());
    }
    // An exception leaves an empty list, so the later steps never get null from this path.
    this.activity.quickLauncherApps = new ArrayList();
  }
  this.activity.updateQuickLauncherChecks();
}
catch (Exception localException)
{
  localException.printStackTrace();
}
return null;
}

protected void showSecondaryList(Void paramVoid)
{
try
{
  AppSelectFragment localAppSelectFragment = (AppSelectFragment)this.activity.getFragmentManager().findFragmentByTag("pattarn_fragment");
  if (localAppSelectFragment != null) {
    localAppSelectFragment.updateLists(this.activity.appItems, this.activity.quickLauncherApps);
  }
}
catch (Exception localException)
{
  localException.printStackTrace();
}
}

@Override
protected Object doInBackground(Object... paramVarArgs)
{
// Callers must pass a Void[] such as new Void[0]; a bare execute() passes an Object[] and this
// cast throws.
return loadSecondaryList((Void[]) paramVarArgs);
}

@Override
protected void onPostExecute(Object paramObject)
{
showSecondaryList((Void) paramObject);
}
}

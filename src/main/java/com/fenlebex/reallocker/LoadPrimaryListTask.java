package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Loads launchable apps and notification apps off the UI thread, then passes them to the fragment
 * tagged pattarn_fragment.
 */
class LoadPrimaryListTask
extends AsyncTask
{
final GlobalSettingActivity activity;

LoadPrimaryListTask(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

protected Void loadPrimaryList(Void... paramVarArgs)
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
    this.activity.notifApps = this.activity.appListController.loadNotifApps();
  }
  catch (Exception localRemoteException)
  {
    localRemoteException.printStackTrace();
    if (GlobalSettingActivity.debugLogging) {
      Log.d("GlobalSettingActivity", localRemoteException.getLocalizedMessage());
    }
    // An exception leaves an empty list, so the later steps never get null from this path.
    this.activity.notifApps = new ArrayList();
  }
  this.activity.updateNotificationAppChecks();
}
catch (Exception localException)
{
  localException.printStackTrace();
}
return null;
}

protected void showPrimaryList(Void paramVoid)
{
try
{
  AppSelectFragment localAppSelectFragment = (AppSelectFragment)this.activity.getFragmentManager().findFragmentByTag("pattarn_fragment");
  // If the fragment is not present, the data stays on the activity only.
  if (localAppSelectFragment != null) {
    localAppSelectFragment.updateLists(this.activity.appItems, this.activity.notifApps);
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
return loadPrimaryList((Void[]) paramVarArgs);
}

@Override
protected void onPostExecute(Object paramObject)
{
showPrimaryList((Void) paramObject);
}
}

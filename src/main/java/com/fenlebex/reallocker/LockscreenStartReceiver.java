/*
 * Local broadcast receiver that, on the lockscreen start action, finishes the settings activity,
 * releases its root view tree through VLockUtils, clears that reference and requests garbage
 * collection.
 */
package com.fenlebex.reallocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LockscreenStartReceiver
extends BroadcastReceiver
{
final GlobalSettingActivity activity;
Context context;
String tag = "LocalNotificationReeiver";

public LockscreenStartReceiver(GlobalSettingActivity activity, Context context)
{
this.activity = activity;
this.context = context;
}

@Override
public void onReceive(Context context, Intent intent)
{
try
{
  // Other actions are ignored; a null action throws here, and the exception is swallowed.
  if (intent.getAction().equals("com.fenlebex.reallocker.lockscreen.start"))
  {
    this.activity.finish();
    if (this.activity.rootLayout != null)
    {
      VLockUtils.releaseViewTree(this.activity.rootLayout);
      this.activity.rootLayout = null;
    }
    System.gc();
  }
}
catch (Exception e)
{
  if (GlobalSettingActivity.debugLogging) {
    e.printStackTrace();
  }
}
}
}

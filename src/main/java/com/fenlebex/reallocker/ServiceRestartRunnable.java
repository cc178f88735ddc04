/*
 * Runnable that restarts WatchNotificationService when the stored column_enable_service flag is
 * true. If the activity has no settings store yet, it loads one first and keeps it on the
 * activity.
 */
package com.fenlebex.reallocker;

import android.content.Intent;

class ServiceRestartRunnable
implements Runnable
{
final RefreshMessageHandler refreshHandler;

ServiceRestartRunnable(RefreshMessageHandler refreshHandler)
{
this.refreshHandler = refreshHandler;
}

@Override
public void run()
{
boolean serviceEnabled;
try
{
  if (this.refreshHandler.activity.settings == null) {
    this.refreshHandler.activity.settings = LockSettingsStore.getInstance(this.refreshHandler.activity.getApplicationContext());
  }
  // A failed read counts as false, so the service is left alone.
  serviceEnabled = this.refreshHandler.activity.settings.getBoolean("column_enable_service", false);
}
catch (Exception e)
{
  if (GlobalSettingActivity.debugLogging) {
    e.printStackTrace();
  }
  serviceEnabled = false;
}
if (serviceEnabled)
{
  // Stop comes before start, so a running service is torn down and then started again.
  this.refreshHandler.activity.stopService(new Intent(this.refreshHandler.activity, WatchNotificationService.class));
  this.refreshHandler.activity.startService(new Intent(this.refreshHandler.activity, WatchNotificationService.class));
}
}
}

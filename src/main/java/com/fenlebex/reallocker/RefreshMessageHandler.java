/*
 * Handler that turns message codes into posted work: what 1 posts a refresh broadcast, what 2
 * posts a service restart, and any other code is dropped.
 */
package com.fenlebex.reallocker;

import android.os.Handler;
import android.os.Message;

class RefreshMessageHandler
extends Handler
{
final GlobalSettingActivity activity;

RefreshMessageHandler(GlobalSettingActivity activity)
{
this.activity = activity;
}

@Override
public void handleMessage(Message msg)
{
switch (msg.what)
{
case 1: 
  post(new RefreshBroadcastRunnable(this));
  break;
case 2: 
  post(new ServiceRestartRunnable(this));
  break;
default: 
  break;
}
}
}

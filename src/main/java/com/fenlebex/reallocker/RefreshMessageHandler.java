package com.fenlebex.reallocker;

import android.os.Handler;
import android.os.Message;

class RefreshMessageHandler
extends Handler
{
final GlobalSettingActivity activity;

RefreshMessageHandler(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

@Override
public void handleMessage(Message paramMessage)
{
// A what of 1 sends a refresh broadcast and 2 restarts the notification service; other codes are
// ignored. Work is posted to run on a later turn of this handler's looper.
switch (paramMessage.what)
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

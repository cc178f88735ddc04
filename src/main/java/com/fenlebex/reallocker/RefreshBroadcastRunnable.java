/*
 * Runnable posted by RefreshMessageHandler that sends the notification refresh action as a local
 * broadcast, using the application context of the handler's activity.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class RefreshBroadcastRunnable
implements Runnable
{
final RefreshMessageHandler refreshHandler;

RefreshBroadcastRunnable(RefreshMessageHandler refreshHandler)
{
this.refreshHandler = refreshHandler;
}

@Override
public void run()
{
Intent intent = new Intent("com.fenlebex.reallocker.notification.refresh");
LocalBroadcastManager.getInstance(this.refreshHandler.activity.getApplicationContext()).sendBroadcast(intent);
}
}

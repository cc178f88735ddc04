/*
 * Dispatches local broadcasts by action string. Three notification actions each start a new
 * background task on a copy of the intent: a general notification task, the SMS handling task and
 * a missed-call task. A refresh action reloads the service's notifications directly on the
 * receiving thread. Other actions are ignored.
 */
package com.fenlebex.reallocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class LocalNotificationReceiver extends BroadcastReceiver
{
	final MyService service;
	String tag = "LocalNotificationReeiver";
	
	LocalNotificationReceiver(final MyService service){
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// The task gets its own copy of the intent, which it reads on a background thread
			// after onReceive has returned.
			Intent intent2 = new Intent(intent);
			// A null action throws here and is swallowed by the catch below.
			if (intent.getAction().equals("com.fenlebex.reallocker.watchnotif.BROADCAST"))
			{
				if(MyService.debug) Log.d(tag, "VLockConstants.BROADCAST_ACTION ");
				NotificationInfoTask notificationInfoTask = new NotificationInfoTask(service);
				// A fresh task is made for every broadcast, since an AsyncTask instance can
				// execute only once.
				notificationInfoTask.execute(new Intent[]{intent2});

			}
			else if (intent.getAction().equals("com.fenlebex.reallocker.watchnotif.getsms"))
			{
				if(MyService.debug) Log.d(tag, "VLockConstants.BROADCAST_NOTIFICATION_GET_SMS ");
				HandleNotifTask handleNotifTask = new HandleNotifTask(service);
				handleNotifTask.execute(new Intent[]{intent2});
			}
			else if (intent.getAction().equals("com.fenlebex.reallocker.watchnotif.missedcall"))
			{
				if(MyService.debug) Log.d(tag, "VLockConstants.BROADCAST_NOTIFICATION_MISSED_CALL ");
				MissedCallInfoTask missedCallInfoTask = new MissedCallInfoTask(service);
				missedCallInfoTask.execute(new Intent[]{intent2});
			}
			else if(intent.getAction().equals("com.fenlebex.reallocker.notification.refresh")){
				if(MyService.debug) Log.d(tag, "VLockConstants.BROADCAST_ACTION_REFRESH_NOTIFICATION ");
				// Runs inline on the thread delivering the broadcast, not in a task.
				service.loadNotifications();
			}
		}
		catch (Exception e)
		{
			if(MyService.debug) e.printStackTrace();
		}
	}
	
}

/*
 * Receives ThemeGridActivity's local broadcasts and hands each one, with its action, to a
 * BroadcastTask on a new thread, so onReceive returns at once.
 */
package com.fenlebex.reallocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ThemeGridBroadcastReceiver extends BroadcastReceiver {
    String tag = "LocalNotificationReeiver";
	Context context;
	final ThemeGridActivity activity;

    public ThemeGridBroadcastReceiver(ThemeGridActivity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The intent is copied before the handoff, so the worker thread reads its own instance
            // rather than the one the broadcaster passed in.
            Intent brIntent = new Intent(intent);
            String action = intent.getAction();
            new Thread(new BroadcastTask(this, action, brIntent)).start();
        }
        catch(Exception e)
        {
            if (ThemeGridActivity.debugLog) e.printStackTrace();
        }
    }
}

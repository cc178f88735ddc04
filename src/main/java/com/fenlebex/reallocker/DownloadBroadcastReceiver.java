/*
 * Receives download and lock screen broadcasts for StartLockScreen and hands each one to a new
 * BroadcastActionRunnable on its own thread, so onReceive returns at once.
 */
package com.fenlebex.reallocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadBroadcastReceiver extends BroadcastReceiver
{
    final StartLockScreen screen;
    
    DownloadBroadcastReceiver(final StartLockScreen context)
    {
        this.screen = context;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            final String action = intent.getAction();
            
            // The intent is copied before the handoff, so the worker thread holds its own
            // instance.
            final Intent newIntent = new Intent(intent);
            
            final BroadcastActionRunnable task = new BroadcastActionRunnable(this, action, newIntent);
            
            new Thread(task).start();
        }
        catch (final Exception e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Binds StartLockScreen to DownloadMangeService. On connect it stores the service taken from the
 * binder, marks the screen as bound and turns on the service's runDownloads flag. On disconnect it
 * clears only the bound flag.
 */
package com.fenlebex.reallocker;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class StartLockScreenConnection implements ServiceConnection
{
	final StartLockScreen	screen;

	StartLockScreenConnection(final StartLockScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service)
	{
		try
		{
			final DownloadServiceBinder binder = (DownloadServiceBinder) service;
			screen.downloadService = binder.getService();
			screen.serviceBound = true;
			screen.downloadService.runDownloads = true;
			if (StartLockScreen.logEnabled)
			{
				Log.d("StartLockScreen", "mDLConnection onServiceConnected");
			}
			// If the screen's started flag is set, it is cleared and refreshDownloadState runs
			// once, now that downloadService is available.
			if (screen.started)
			{
				screen.started = false;
				screen.refreshDownloadState();
			}
		}
		catch (final Exception e)
		{
			if (StartLockScreen.logEnabled)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name)
	{
		if (StartLockScreen.logEnabled)
		{
			Log.e("StartLockScreen", "onServiceDisconnected");
		}
		screen.serviceBound = false;
	}
}

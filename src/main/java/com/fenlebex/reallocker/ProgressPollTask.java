/*
 * Runs a background loop that, once a second, asks the download service for a theme's progress and
 * posts a ProgressUpdateTask to the progress label to show it. Whenever the screen has no file
 * list, it also loads the theme's info from the database so that the update task can match file
 * sizes. The loop ends when themeId is zero or less, or on interruption, which surfaces as an
 * InterruptedException caught below.
 */
package com.fenlebex.reallocker;

import android.util.Log;

class ProgressPollTask implements Runnable
{
	final StartLockScreen	screen;

	ProgressPollTask(final StartLockScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try
		{
			while (true)
			{
				if (StartLockScreen.logEnabled)
				{
					Log.d("StartLockScreen", "pollProgressWork start");
				}

				// themeId is re-read on every pass, so setting it to zero or less from elsewhere
				// stops the loop on the next check after the sleep.
				if (screen.themeId <= 0)
				{
					break;
				}

				final int[] progress = screen.downloadService.getDownloadProgress(screen.themeId);

				if (Thread.interrupted())
				{
					throw new InterruptedException();
				}

				if (screen.themeObject == null || screen.themeObject.files == null || screen.themeObject.files.size() <= 0)
				{
					if (screen.themeCache == null)
					{
						screen.themeCache = VlockDbHelper.getInstance(screen.getApplicationContext());
					}
					screen.themeObject = screen.themeCache.loadThemeInfo(screen.themeId);
				}

				screen.downloadProgressLabel.post(new ProgressUpdateTask(this, progress));

				if (Thread.interrupted())
				{
					throw new InterruptedException();
				}
				Thread.sleep(1000);

				if (Thread.interrupted())
				{
					throw new InterruptedException();
				}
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
}

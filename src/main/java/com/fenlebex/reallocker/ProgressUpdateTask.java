/*
 * Runs on the progress label's thread and turns one progress array from ProgressPollTask into a
 * "done KB / total KB" label. Index 0 is the amount so far, index 1 a file id and index 2 a total.
 * When the total is zero, the size comes from the matching ThemeFile in the screen's theme info.
 */
package com.fenlebex.reallocker;

import android.util.Log;

class ProgressUpdateTask implements Runnable
{
	final ProgressPollTask		poller;
	private final int[]			progress;

	ProgressUpdateTask(final ProgressPollTask poller, final int[] progress)
	{
		this.poller = poller;
		this.progress = progress;
	}

	@Override
	public void run()
	{
		try
		{
			if (Thread.interrupted())
			{
				throw new InterruptedException();
			}
			if (StartLockScreen.logEnabled)
			{
				Log.d("StartLockScreen", "pollProgressWork progress=" + progress[0] + " " + progress[1]);
			}
			// With no total in index 2, the label uses the size of the theme info entry whose
			// videoId equals index 1. If no entry matches, the label is left unchanged.
			if (progress != null && progress[1] >= 0 && progress[2] == 0)
			{
				if (poller.screen.themeObject != null)
				{
					if (StartLockScreen.logEnabled)
					{
						Log.d("StartLockScreen", "pollProgressWork currentThemeObj!=null");
					}
					for (final ThemeFile item : poller.screen.themeObject.files)
					{
						if (item.videoId == progress[1])
						{
							if (StartLockScreen.logEnabled)
							{
								Log.d("StartLockScreen", "pollProgressWork item.fileID=" + item.videoId);
							}
							synchronized (poller.screen.downloadProgressLabel)
							{
								if (StartLockScreen.logEnabled)
								{
									Log.d("StartLockScreen", "pollProgressWork setText");
								}
								// The shown amount is capped at the total, and integer division
								// drops the remainder. For example, 5,300,000 of 5,000,000 shows
								// "5000 KB / 5000 KB".
								final int show = progress[0] < item.fileSize ? progress[0] : item.fileSize;
								poller.screen.downloadProgressLabel.setText("" + (show / 1000) + " KB / " + (item.fileSize / 1000) + " KB");
								poller.screen.downloadProgressLabel.invalidate();
							}
							return;
						}
					}
				}
			}
			else if (progress != null && progress[1] >= 0 && progress[2] > 0)
			{
				synchronized (poller.screen.downloadProgressLabel)
				{
					if (StartLockScreen.logEnabled)
					{
						Log.d("StartLockScreen", "pollProgressWork setText");
					}
					final int show = progress[0] < progress[2] ? progress[0] : progress[2];
					poller.screen.downloadProgressLabel.setText("" + (show / 1000) + " KB / " + (progress[2] / 1000) + " KB");
					poller.screen.downloadProgressLabel.invalidate();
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

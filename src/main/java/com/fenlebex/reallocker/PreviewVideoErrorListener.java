/*
 * On a playback error the preview's progress bar is hidden. The listener then returns false, so it
 * reports the error as not handled, even if hiding the bar failed.
 */
package com.fenlebex.reallocker;

import android.media.MediaPlayer;
import android.view.View;

class PreviewVideoErrorListener implements MediaPlayer.OnErrorListener
{
	final StartLockScreen	screen;

	PreviewVideoErrorListener(final StartLockScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public boolean onError(final MediaPlayer player, final int what, final int extra)
	{
		try
		{
			screen.progressBar.setVisibility(View.GONE);
		}
		catch (final Exception e1)
		{
			if (StartLockScreen.logEnabled)
			{
				e1.printStackTrace();
			}
		}
		return false;
	}
}

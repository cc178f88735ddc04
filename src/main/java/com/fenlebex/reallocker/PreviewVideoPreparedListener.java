/*
 * Starts the preview once the media player is prepared. It attaches a VideoBufferingListener built
 * from this listener, hides the progress bar, then starts playback. Only IllegalStateException is
 * caught, so any other exception propagates.
 */
package com.fenlebex.reallocker;

import android.media.MediaPlayer;
import android.view.View;

class PreviewVideoPreparedListener implements MediaPlayer.OnPreparedListener
{
	final StartLockScreen	screen;

	PreviewVideoPreparedListener(final StartLockScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void onPrepared(final MediaPlayer player)
	{
		try
		{
			player.setOnBufferingUpdateListener(new VideoBufferingListener(this));
			screen.progressBar.setVisibility(View.GONE);
			player.start();
		}
		catch (final IllegalStateException e1)
		{
			if (StartLockScreen.logEnabled)
			{
				e1.printStackTrace();
			}
		}
	}
}

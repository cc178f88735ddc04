package com.fenlebex.reallocker;

import android.media.MediaPlayer;
import android.view.View;

class VideoPreparedListener2 implements MediaPlayer.OnPreparedListener
{
	final StartLockScreen	screen;

	VideoPreparedListener2(final StartLockScreen screen)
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

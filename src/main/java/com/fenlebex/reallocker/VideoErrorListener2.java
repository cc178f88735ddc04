package com.fenlebex.reallocker;

import android.media.MediaPlayer;
import android.view.View;

class VideoErrorListener2 implements MediaPlayer.OnErrorListener
{
	final StartLockScreen	screen;

	VideoErrorListener2(final StartLockScreen screen)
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

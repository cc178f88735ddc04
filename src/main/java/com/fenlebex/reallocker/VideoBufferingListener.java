/*
 * Shows the screen's progress bar while a preview video reports 0 percent buffered, and hides it
 * at any other percentage. It reaches the screen through the PreviewVideoPreparedListener that
 * created it.
 */
package com.fenlebex.reallocker;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener
{
	final PreviewVideoPreparedListener	prepared;

	VideoBufferingListener(final PreviewVideoPreparedListener prepared)
	{
		this.prepared = prepared;
	}

	@Override
	public void onBufferingUpdate(final MediaPlayer player, final int percent)
	{
		try
		{
			if (StartLockScreen.logEnabled)
			{
				Log.d("StartLockScreen", "onBufferingUpdate percent=" + percent);
			}
			if (percent == 0)
			{
				prepared.screen.progressBar.setVisibility(View.VISIBLE);
			}
			else
			{
				prepared.screen.progressBar.setVisibility(View.GONE);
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

/*
 * When the start lock screen's preview video ends, the play icon reappears and the video view
 * rewinds to position 0. A later start therefore plays from the beginning.
 */
package com.fenlebex.reallocker;

import android.media.MediaPlayer;
import android.view.View;

class PreviewVideoCompletionListener implements MediaPlayer.OnCompletionListener
{
	final StartLockScreen	screen;

	PreviewVideoCompletionListener(final StartLockScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void onCompletion(final MediaPlayer player)
	{
		try
		{
			screen.playIcon.setVisibility(View.VISIBLE);
			screen.videoView.seekTo(0);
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

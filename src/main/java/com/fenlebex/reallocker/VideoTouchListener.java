/*
 * Toggles the sample video on a short tap. From the play icon it shows the video view and progress
 * bar and loads the sample URL. Otherwise it restores the icon, stops and rewinds any playback and
 * hides the video. Nothing happens when there is no sample URL.
 */
package com.fenlebex.reallocker;

import android.view.MotionEvent;
import android.view.View;

class VideoTouchListener implements View.OnTouchListener
{
	final StartLockScreen	screen;
	long					touchDownTime;

	VideoTouchListener(final StartLockScreen screen)
	{
		this.screen = screen;
		this.touchDownTime = 0;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		try
		{
			if (screen.sampleVideoUrl != null && screen.sampleVideoUrl.length() > 0)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						touchDownTime = event.getEventTime();
						break;
					case MotionEvent.ACTION_UP:
						// Only a release within 1000 ms of the press counts as a tap. A press at
						// 5000 with a release at 5800 toggles the video, but a release at 6200
						// does not.
						if (event.getEventTime() - touchDownTime < 1000)
						{
							touchDownTime = 0;
							if (screen.playIcon.getVisibility() == View.VISIBLE)
							{
								screen.playIcon.setVisibility(View.GONE);
								screen.videoView.setVisibility(View.VISIBLE);
								screen.progressBar.setVisibility(View.VISIBLE);
								screen.videoView.setVideoPath(screen.sampleVideoUrl);
							}
							else
							{
								screen.playIcon.setVisibility(View.VISIBLE);
								if (screen.videoView.isPlaying())
								{
									screen.videoView.stopPlayback();
									screen.videoView.seekTo(0);
								}
								screen.videoView.setVisibility(View.INVISIBLE);
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						touchDownTime = 0;
						break;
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
		// Returning true consumes every event, which keeps ACTION_UP coming to this listener after
		// ACTION_DOWN.
		return true;
	}
}

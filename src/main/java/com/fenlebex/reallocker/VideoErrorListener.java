/*
 * Handles a media player error by stopping playback, ending the video reader thread and posting
 * message 11 to videoHandler after 500 ms.
 */
package com.fenlebex.reallocker;

import android.media.MediaPlayer;
import android.util.Log;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final LockScreenAppActivity activity;

    VideoErrorListener(LockScreenAppActivity instance) {
		activity = instance;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
				}
			}
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
					"Mediap Player Error what=" + what + " extra=" + extra);

			if (activity.videoReaderThread != null) {
				activity.videoReaderThread.interrupt();
				// join blocks this thread until the reader ends. If join is interrupted or
				// isPlaying throws, the message below is not posted.
				activity.videoReaderThread.join();
				activity.videoReaderThread = null;
			}

			activity.videoHandler.sendEmptyMessageDelayed(11, 500);

		} catch (IllegalStateException e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();

		} catch (Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call its
		// completion listener.
		return true;
	}
}

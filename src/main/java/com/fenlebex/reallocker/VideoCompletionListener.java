/*
 * Decides what happens when a lock-screen video ends by checking, in order, a pending animator, a
 * running video animator, loop type 0 and any other type. The pending-animator and other-type
 * cases stop the player, set videoType to 0 and call fadeInTransView. A failure falls back to
 * resetScrollState.
 */
package com.fenlebex.reallocker;

import android.media.MediaPlayer;
import android.util.Log;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final LockScreenAppActivity activity;

    VideoCompletionListener(LockScreenAppActivity instance) {
		activity = instance;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
					"playVideo lockVideoView onCompletion");

			// pendingAnimator is tested first, so it wins even when videoAnimator is also set.
			// Touch and pager scrolling are released before the loop video resumes.
			if (activity.pendingAnimator != null) {
				if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
						"playVideo lockVideoView menuDismissAnime != null");
				activity.pendingAnimator = null;
				activity.videoAnimator = null;
				activity.coverBlockView.pressed = false;
            	activity.challengePager.setStopScroll(false);

				mp.stop();

				activity.videoType = 0;

				activity.fadeInTransView();

			} else if (activity.videoAnimator != null) {
				Log.d("VLock Activity",
						"playVideo lockVideoView onCompletion menuShowAnime != null");
				mp.stop();

				activity.videoAnimator = null;

			} else if (activity.videoType == 0) {
				Log.d("VLock Activity",
						"playVideo lockVideoView onCompletion VIDEO_TYPE_LOOP");
				// Restarting the same player replays the clip for looping.
				mp.start();

			} else {
				Log.d("VLock Activity",
						"playVideo lockVideoView onCompletion doVideoTransitionOn");
				mp.stop();

				activity.videoType = 0;

				activity.fadeInTransView();
			}
		} catch (Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
			try {
				activity.resetScrollState();

			} catch (Exception ex) {
				if (LockScreenAppActivity.logEnabled) ex.printStackTrace();
			}
		}
	}
}

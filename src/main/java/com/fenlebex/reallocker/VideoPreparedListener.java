/*
 * Reacts to the shared video player finishing preparation, acting only on the latest of any
 * overlapping prepareAsync calls counted in asyncCount.
 */
package com.fenlebex.reallocker;

import android.media.MediaPlayer;
import android.util.Log;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final LockScreenAppActivity activity;

    VideoPreparedListener(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            if (LockScreenAppActivity.logEnabled)
                Log.d("VLock Activity", "playVideo lockVideoView onPrepared");

            if (LockScreenAppActivity.logEnabled)
                Log.d("VLock Activity", "playVideo lockVideoView onPrepared asyncCount="
                        + activity.videoPlayer.asyncCount);

            // A count of 1 or less means this is the newest preparation, so the counter is reset
            // and the next step depends on state. It runs startVideoAfterMenuDismiss if an
            // animator is pending, else fadeOutTransView if a video animator exists, else
            // fadeOutAndStartVideo. With a count of 2, this callback only drops the count to 1 and
            // waits for the next.
            if (activity.videoPlayer.asyncCount <= 1) {
                activity.preparingVideo = false;
                activity.videoPlayer.asyncCount = 0;

                if (activity.pendingAnimator != null) {
                    activity.startVideoAfterMenuDismiss();
                } else {
                    if (activity.videoAnimator != null) {
                        activity.fadeOutTransView();
                    } else {
                        activity.fadeOutAndStartVideo();
                    }
                }
            } else {
                activity.videoPlayer.asyncCount--;
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
            // Even on failure the scroll state is reset and preparingVideo is cleared, the same as
            // the success path does for the flag.
            try {
                activity.resetScrollState();
                activity.preparingVideo = false;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            // Reset after every callback, stale ones included, so the next video defaults to type
            // 0, the looping type.
            activity.videoType = 0;
        }
    }
}

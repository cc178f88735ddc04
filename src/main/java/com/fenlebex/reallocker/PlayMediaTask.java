/*
 * Plays the activity's media after making sure its eight video and picture lists are built. If any
 * list is null or empty, makeFileListByTime rebuilds them first. playMedia then runs in either
 * case. ActivityMessageHandler posts this task for message 9.
 */
package com.fenlebex.reallocker;

import android.os.Process;
import android.util.Log;

class PlayMediaTask implements Runnable {
    final ActivityMessageHandler handler;

    PlayMediaTask(ActivityMessageHandler handler) {
        this.handler = handler;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (LockScreenAppActivity.logEnabled) {
            Log.d("VLock Activity", "handler MSG_PLAY_MEDIA runnable");
        }
        try {
            // Rebuild the media lists when any of them is missing or empty
            if (!(this.handler.activity.normalVideos != null && this.handler.activity.normalVideos.size() > 0 && this.handler.activity.pluginVideos != null && this.handler.activity.pluginVideos.size() > 0 && this.handler.activity.plugoutVideos != null && this.handler.activity.plugoutVideos.size() > 0 && this.handler.activity.menuVideos != null && this.handler.activity.menuVideos.size() > 0 && this.handler.activity.normalPictures != null && this.handler.activity.normalPictures.size() > 0 && this.handler.activity.pluginPictures != null && this.handler.activity.pluginPictures.size() > 0 && this.handler.activity.plugoutPictures != null && this.handler.activity.plugoutPictures.size() > 0 && this.handler.activity.menuPictures != null && this.handler.activity.menuPictures.size() > 0)) {
                this.handler.activity.makeFileListByTime();
            }
            // playMedia runs even if the rebuild left a list empty. An exception inside
            // makeFileListByTime skips playMedia.
            this.handler.activity.playMedia();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

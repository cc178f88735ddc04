/*
 * Each of the three steps calls into LockScreenAppActivity inside its own try. A failure in
 * applyMediaMode therefore still lets makeFileListByTime and the post step run.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Applies the media mode on the UI thread first, then rebuilds file lists in the background.
 * Afterwards, unless lifecycleState is 2, it resets videoType to 0 and posts message 9.
 */
class DayNightMediaTask extends AsyncTask<Void, Void, Void> {

    final LockScreenAppActivity activity;

    DayNightMediaTask(LockScreenAppActivity instance) {
        activity = instance;
    }

	@Override
	protected Void doInBackground(Void... params) {

        if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "FlashLightTask");

		try {
			activity.makeFileListByTime();
		} catch (Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		try {
			activity.applyMediaMode();
		} catch (Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			if (LockScreenAppActivity.lifecycleState != 2) {

				// videoType is reset before the message is posted, so the handler already sees 0
				// when it runs.
				activity.videoType = 0;

				activity.msgHandler.sendEmptyMessage(9);

			}
		} catch (Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
	}
}

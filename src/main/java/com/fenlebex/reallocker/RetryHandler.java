package com.fenlebex.reallocker;

import android.os.Handler;
import android.os.Message;

class RetryHandler extends Handler {
	final LockScreenAppActivity activity;
		
	RetryHandler(LockScreenAppActivity instance) {
		activity = instance;
	}
	
	@Override
	public void handleMessage(Message msg) {

		try {
			switch (msg.what) {
			// VideoErrorListener posts message 11. It drops the temp video and retries.
			// videoRetryCount counts retries, and after 10 it gives up via resetScrollState.
			case 11:
				if (activity.tempVideoFile != null && activity.tempVideoFile.exists()) {
					activity.tempVideoFile.delete();
					activity.tempVideoFile = null;
				}
				if (activity.videoRetryCount < 10) {
					activity.videoRetryCount++;
                    activity.videoType = 0;
                    activity.fadeInTransView();
				} else {
					activity.resetScrollState();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		} catch (Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
	}
}

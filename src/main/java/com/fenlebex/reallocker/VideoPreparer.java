/*
 * Chooses a video for the current videoType, computes its on-screen size and offset, and starts a
 * VideoPrepareTask with the result. run reuses activity.currentVideoInfo if set; otherwise it
 * picks a random entry from normalVideos, pluginVideos or plugoutVideos. It then builds the file
 * path, applies one of three layouts and scales the menu point into the new size. Each stage
 * checks LockScreenAppActivity.lifecycleState == 1 again. A video without a name or a positive
 * size is still passed on, with failed set.
 */
package com.fenlebex.reallocker;

import android.os.Process;
import android.util.Log;

class VideoPreparer implements Runnable {
	final LockScreenAppActivity activity;

    VideoPreparer(LockScreenAppActivity instance) {
		activity = instance;
	}

	@Override
	public void run() {

		// Background priority keeps this sizing work below the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		VideoDisplayInfo displayInfo;
		int videoWidth, videoHeight;
		float scaled_start_x, scaled_start_y;
		int scaled_v_width, scaled_v_height;

		if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
				"doSetVideoSizeAndPlay  get video list");

		try {

			if (LockScreenAppActivity.lifecycleState == 1) {

				displayInfo = new VideoDisplayInfo();

				// A video that is already chosen is kept. Only types 0, 2 and 3 pick one here; any
				// other type leaves it null, which ends in failed.
				if (activity.currentVideoInfo == null) {

					if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
							"doSetVideoSizeAndPlay  videoType=" + activity.videoType);

					switch (activity.videoType) {
					case 0:
						if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
								"doSetVideoSizeAndPlay  videoType VIDEO_TYPE_LOOP");
						if (activity.normalVideos != null && activity.normalVideos.size() > 0) {
							// Math.random() is in [0,1), so the index runs from 0 to size-1. For
							// example, 3 videos and a random value of 0.7 give index 2.
							activity.currentVideoInfo = activity.normalVideos
									.get((int) (activity.normalVideos.size() * Math.random()));
						}
						break;
					case 2:
						if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
								"doSetVideoSizeAndPlay  videoType VIDEO_TYPE_PLUGIN");
						if (activity.pluginVideos != null && activity.pluginVideos.size() > 0) {
							activity.currentVideoInfo = activity.pluginVideos
									.get((int) (activity.pluginVideos.size() * Math.random()));
						}
						break;
					case 3:
						if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
								"doSetVideoSizeAndPlay  videoType VIDEO_TYPE_PLUGOUT");
						if (activity.plugoutVideos != null && activity.plugoutVideos.size() > 0) {
							activity.currentVideoInfo = activity.plugoutVideos
									.get((int) (activity.plugoutVideos.size() * Math.random()));
						}
						break;
					}
				}

				if(LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
                        "doSetVideoSizeAndPlay  get file name");

                // lifecycleState is read again, so a change that happens during the pick above
                // stops the work here.
                if (LockScreenAppActivity.lifecycleState == 1) {
                    String name, path;

                    if(activity.currentVideoInfo != null
                            && activity.currentVideoInfo.fileName != null
                            && activity.currentVideoInfo.fileName.length() > 0) {
                        name = activity.currentVideoInfo.fileName;

                        if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "doSetVideoSizeAndPlay  filename = " + name);

                        // For a user theme or a non-zero themeId, fileName is used as the full
                        // path. Only theme 0 without a user theme prefixes dirPath.
                        if (activity.userThemeFlag || activity.themeId != 0) {
                            path = name;
                        } else {
                            //default theme
                            path = activity.dirPath + "/" + name;
                        }

                        if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
                                "doSetVideoSizeAndPlay  path = " + path);

						displayInfo.filePath = path;
						videoWidth = activity.currentVideoInfo.videoWidth;
						videoHeight = activity.currentVideoInfo.videoHeight;

						if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
                                "doSetVideoSizeAndPlay  v_width = " + videoWidth);
						if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
                                "doSetVideoSizeAndPlay  v_height = " + videoHeight);

                        /**
                         * Check video size and scale video
                         */
                        if (videoWidth > 0 && videoHeight > 0) {

                            if(LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
                                            "doSetVideoSizeAndPlay  caliculate video size");
                            // The transition layouts turn the frame: the scaled height spans the
                            // window width and the scaled width spans the window height. Non-fill
                            // mode fits the whole frame, so a width above windowHeight is shrunk
                            // to it. For example, window 1080x1920 with video 480x360 gives
                            // 1440x1080 at offset 0,240.
                            if (activity.isTransitioning && !activity.fillMode) {
                            	scaled_v_width = (int) (activity.windowWidth / videoHeight * videoWidth);
                            	scaled_v_height = (int) activity.windowWidth;

                            	if( scaled_v_width > activity.windowHeight )
                            	{
                            		scaled_v_height = (int) (activity.windowHeight / videoWidth * videoHeight);
                            		scaled_v_width = (int) activity.windowHeight;
                            	}

                            	scaled_start_x = (activity.windowWidth - scaled_v_height) / 2;
                            	scaled_start_y = (activity.windowHeight - scaled_v_width) / 2;

                            	displayInfo.width = scaled_v_width;
                            	displayInfo.height = scaled_v_height;
                            	displayInfo.offsetX = scaled_start_x;
                            	displayInfo.offsetY = scaled_start_y;
                            	displayInfo.scaleMode = 1;

                            } else if (activity.isTransitioning && activity.fillMode) {

                            	// Fill mode covers the window instead, so a width below
                            	// windowHeight is grown to it. The same 480x360 video gives
                            	// 1920x1440 at offset -180,0, overflowing by 180 on the left and
                            	// right.
                            	scaled_v_width = (int) (activity.windowWidth / videoHeight * videoWidth);
                            	scaled_v_height = (int) activity.windowWidth;

                                if (scaled_v_width < activity.windowHeight) {
                            	    scaled_v_height = (int) (activity.windowHeight / videoWidth * videoHeight);
                            	    scaled_v_width = (int) activity.windowHeight;
                                }

                            	scaled_start_x = (activity.windowWidth - scaled_v_height) / 2;
                            	scaled_start_y = (activity.windowHeight - scaled_v_width) / 2;

                            	displayInfo.width = scaled_v_width;
                            	displayInfo.height = scaled_v_height;
                            	displayInfo.offsetX = scaled_start_x;
                            	displayInfo.offsetY = scaled_start_y;
                            	displayInfo.scaleMode = 2;

                            } else {

                            	// Default layout fits the height first. Landscape videos leave a
                            	// 15% margin top and bottom when landscapeMarginOn is set, and the
                            	// video widens to windowWidth if the sides would show. Window
                            	// 1080x1920 with video 1920x1080 and margin gives 2389x1344.
                            	float margin = 0.0f;
                            	if (videoHeight < videoWidth && activity.landscapeMarginOn) {
                            		margin = 0.15f; // margin for landscape videos
                            	}

                            	scaled_v_width = (int) (activity.windowHeight
                            			* (1.0f - margin * 2.0f)
                            			/ videoHeight * videoWidth);
                            	scaled_v_height = (int) ((1.0f - margin * 2.0f) * activity.windowHeight);

                            	// If the height-fitted frame still leaves side gaps, it is
                            	// rescaled to windowWidth. For example, window 1080x1920 with a
                            	// portrait 360x720 video and no margin first gives 960x1920, then
                            	// 1080x2160.
                            	if (scaled_v_width < activity.windowWidth) {
                            		scaled_v_height = (int) (activity.windowWidth
                            				/ videoWidth * videoHeight);
                            		scaled_v_width = (int) activity.windowWidth;
                            	}

                            	// This layout stores the overflow as a positive offset, (scaled
                            	// width minus windowWidth) / 2, while the transition layouts use
                            	// windowWidth minus the size, which is negative on overflow. The
                            	// 2389-wide example gives 654.5.
                            	if (activity.windowWidth < scaled_v_width) {
                            		scaled_start_x = (scaled_v_width - activity.windowWidth) / 2.0f;
                            	} else {
                            		scaled_start_x = 0.0f;
                            	}

                            	if (scaled_start_x < 0.0f) {
                            		scaled_start_x = 0.0f;
                            	}

                            	// A frame taller than the window is not centred vertically. The
                            	// 1080x2160 case gets offsetY 0, while the 1344-high landscape
                            	// case gets (1920 - 1344) / 2 = 288.
                            	if (activity.windowHeight > scaled_v_height) {
                            		scaled_start_y = (activity.windowHeight
                            				- scaled_v_height) / 2.0f;
                            	} else {
                            		scaled_start_y = 0.0f;
                            	}

                            	if (scaled_start_y < 0.0f) {
                            		scaled_start_y = 0.0f;
                            	}

                            	displayInfo.width = scaled_v_width;
                            	displayInfo.height = scaled_v_height;
                            	displayInfo.offsetX = scaled_start_x;
                            	displayInfo.offsetY = scaled_start_y;
                            	displayInfo.scaleMode = 3;
                            }

                            if(LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
                                    "doSetVideoSizeAndPlay  set menu XY");
                            // The menu point is rescaled with float division by the same factor as
                            // the frame. For example, menuX 960 on a 1920-wide video shown 2389
                            // wide becomes 1194.
                            activity.menuX = (int) ((float) activity.currentVideoInfo.menuX
                                                        / activity.currentVideoInfo.videoWidth * displayInfo.width);
                            activity.menuY = (int) ((float) activity.currentVideoInfo.menuY
                                                        / activity.currentVideoInfo.videoHeight * displayInfo.height);
                        } else {
                            // Zero or negative stored sizes mark the info as failed, but the task
                            // is still started below, just as in the missing-name branch.
                            displayInfo.failed = true;
                        }
                    } else {
                        if(LockScreenAppActivity.logEnabled) Log.d("VLock Activity",
                                            "playVideo fail safe: applyMediaModePicture() currentInfo null");
                        displayInfo.failed = true;
                    }

                    // Thread.interrupted() also clears the interrupt flag. An interrupt here skips
                    // starting a task and leaves the catch below to log it.
                    if (Thread.interrupted()) throw new InterruptedException();

                    if (LockScreenAppActivity.lifecycleState == 1) {

                        // An earlier task is cancelled with interruption before its reference is
                        // replaced.
                        if (activity.wallpaperTask != null) {
                            activity.wallpaperTask.cancel(true);
                            activity.wallpaperTask = null;
                        }
                        activity.wallpaperTask = new VideoPrepareTask(
                                activity, activity, displayInfo);
                        activity.wallpaperTask.execute();
                    }
                }
			}
		} catch (InterruptedException e) {
			// Any failure ends the run with no task started, so no failed flag is passed on.
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		} catch (Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
	}

}

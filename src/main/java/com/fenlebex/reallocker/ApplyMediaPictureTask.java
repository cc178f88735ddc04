/*
 * Chooses a background picture for the activity's current media mode, posts it to drawView, and
 * stores where the menu should sit. A random VideoInfo is taken from the picture list matching
 * videoType. Its file name is then loaded in one of three ways, depending on the theme flags: as a
 * downsampled bitmap file, as a file in the theme folder, or as a resource id. When there is no
 * picture, no file name, or loading yields nothing, the bundled screen drawable is used. The menu
 * coordinates are scaled from picture size to window size before hideVideoView runs.
 */
package com.fenlebex.reallocker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.Log;

class ApplyMediaPictureTask implements Runnable {
    final LockScreenAppActivity activity;

    ApplyMediaPictureTask(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            String fileName = "";
            float menuX = 0.0f;
            float menuY = 0.0f;
            Drawable backgroundDraw = null;
            VideoInfo videoInfo = null;
            // Pick a random picture for the current media mode
            switch (activity.videoType) {
                case 0:
                    if (activity.normalPictures != null && activity.normalPictures.size() > 0) {
                        // Math.random() lies in [0,1), so the index lies in 0..size-1. For size 4
                        // and random 0.9, the index is (int) 3.6 = 3.
                        videoInfo = activity.normalPictures.get((int) (activity.normalPictures.size() * Math.random()));
                        break;
                    }
                    break;
                case 2:
                    if (activity.pluginPictures != null && activity.pluginPictures.size() > 0) {
                        videoInfo = activity.pluginPictures.get((int) (activity.pluginPictures.size() * Math.random()));
                        break;
                    }
                    break;
                case 3:
                    if (activity.plugoutPictures != null && activity.plugoutPictures.size() > 0) {
                        videoInfo = activity.plugoutPictures.get((int) (activity.plugoutPictures.size() * Math.random()));
                        break;
                    }
                    break;
            }
            if (videoInfo != null) {
                fileName = videoInfo.fileName;
                if (videoInfo.videoWidth > 0) {
                    // The float cast makes the division fractional. For example, menuX 540 in a
                    // 1080-wide picture on a 720-wide window gives 360.
                    menuX = (float) videoInfo.menuX / videoInfo.videoWidth * activity.windowWidth;
                } else {
                    // Without a known picture width, the menu is centred horizontally. The same
                    // holds vertically below.
                    menuX = activity.windowWidth / 2.0f;
                }
                if (videoInfo.videoHeight > 0) {
                    menuY = (float) videoInfo.menuY / videoInfo.videoHeight * activity.windowHeight;
                } else {
                    menuY = activity.windowHeight / 2.0f;
                }
            }
            if (fileName == null || fileName.length() <= 0) {
                if (LockScreenAppActivity.logEnabled) {
                    Log.d("VLock Activity", "applyMediaModePicture FAIL SAFE");
                }
                backgroundDraw = activity.getResources().getDrawable(R.drawable.screen);
            } else {
                if (activity.userThemeFlag) {
                    if (LockScreenAppActivity.logEnabled) {
                        Log.d("VLock Activity", "filename=" + fileName);
                    }
                    // This is a two-pass decode. The first pass only fills in the image size,
                    // which calculateInSampleSize compares with the window size to pick a
                    // downsampling factor for the real decode.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fileName, options);
                    options.inSampleSize = activity.calculateInSampleSize(options, (int) activity.windowWidth, (int) activity.windowHeight);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
                    if (bitmap != null) {
                        backgroundDraw = new BitmapDrawable(activity.getResources(), bitmap);
                    }
                } else if (activity.themeId != 0) {
                    // Theme pictures are loaded from the theme folder
                    if (activity.addressPath == null) {
                        // addressPath is filled lazily, only while it is still null.
                        activity.updateVideoSource();
                    }
                    if (LockScreenAppActivity.logEnabled) {
                        Log.d("VLock Activity", activity.addressPath + "/" + fileName);
                    }
                    backgroundDraw = Drawable.createFromPath(activity.addressPath + "/" + fileName);
                } else {
                    // With neither a user theme nor a theme id, the file name must hold a decimal
                    // resource id. A non-number throws NumberFormatException, which is caught
                    // below, and nothing is posted.
                    backgroundDraw = activity.getResources().getDrawable(Integer.valueOf(fileName).intValue());
                }
                if (backgroundDraw == null) {
                    backgroundDraw = activity.getResources().getDrawable(R.drawable.screen);
                }
            }
            // Posting to drawView makes the background change run on the thread that handles that
            // view's messages.
            if (!(activity.drawView == null || backgroundDraw == null)) {
                activity.drawView.post(new SetBackgroundTask(this, backgroundDraw));
            }
            // If any earlier step throws, menuX, menuY and hideVideoView are all skipped.
            activity.menuX = (int) menuX;
            activity.menuY = (int) menuY;
            activity.hideVideoView();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}

/*
 * Prepares the lock screen's background video in two stages. onPreExecute runs on the UI thread.
 * It either falls back to a picture when the video failed, or sizes, scales and rotates the
 * activity's videoTexture for the video's scaleMode, rebuilding its layout only when
 * lockActivity.scrollAfterResume is set. prepareVideo runs in the background: it waits for the
 * activity's surface, resets the shared videoPlayer, then either hands the path to loadVideoSource
 * or sets the source itself and starts prepareAsync.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.FrameLayout;

class VideoPrepareTask extends AsyncTask<Void, Void, Void> {
	
	final LockScreenAppActivity activity;
	LockScreenAppActivity lockActivity;
	Context appContext;

	VideoDisplayInfo videoInfo;

	public VideoPrepareTask(LockScreenAppActivity screenActivity, LockScreenAppActivity lockActivity, VideoDisplayInfo videoInfo) {
		activity = screenActivity;
		// If lockActivity is null the failure is swallowed, leaving lockActivity, appContext and
		// videoInfo null.
		try {
			this.lockActivity = lockActivity;
			appContext = lockActivity.getApplicationContext();
			this.videoInfo = videoInfo;
		} catch(Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
	}
		

	protected Void prepareVideo(Void...params) {
		try {
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "doInBackground preparing=" + this.activity.preparingVideo);

			// preparingVideo marks a prepare in progress. It is set just before prepareAsync and
			// cleared on failure or cancel, so a second task started meanwhile does nothing.
			if (!this.activity.preparingVideo) {
				// A null or empty path skips preparation entirely, and nothing is reset.
				if (videoInfo != null && videoInfo.filePath != null && videoInfo.filePath.length() > 0) {

					if (this.activity.videoScrollView != null) {
												
						if (this.activity.surface == null) {
							if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "setVIdeoToMediaPlayer sHolder==null");
						}
						
						try {
							 // wait until the surface is available
							while (this.activity.surface == null) {
								if (Thread.interrupted()) {
									throw new InterruptedException();
								}
								Thread.sleep(100,0);
							}
							
						} catch (InterruptedException ie) {
							if (LockScreenAppActivity.logEnabled) ie.printStackTrace();
						}
						
						if (!isCancelled()) {
							// The player is detached from any surface and reset before a new
							// source is set on it.
							this.activity.videoPlayer.setSurface(null);
							this.activity.videoPlayer.reset();					
							if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "setVIdeoToMediaPlayer setSurface");
							if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "setVIdeoToMediaPlayer path=" + videoInfo.filePath);
							
							// When userThemeFlag is off and themeId is above 0, loading is left to
							// loadVideoSource, and this branch sets neither preparingVideo nor
							// asyncCount.
							if (!this.activity.userThemeFlag && this.activity.themeId > 0) {
								this.activity.loadVideoSource(videoInfo.filePath);
							} else {
								this.activity.videoPlayer.setDataSource(activity.getApplicationContext(), Uri.parse(videoInfo.filePath));
								this.activity.videoPlayer.setSurface(this.activity.surface);
								this.activity.videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								this.activity.videoPlayer.setVolume(this.activity.volume, this.activity.volume);
								if (this.activity.videoType == 0) {
									this.activity.videoPlayer.setLooping(true);
								} else {
									this.activity.videoPlayer.setLooping(false);
								}

								this.activity.preparingVideo = true;
								this.activity.videoPlayer.asyncCount ++;
								this.activity.videoPlayer.prepareAsync();
							}
						}
					}
				}
			}
		} catch(Exception e) {
			
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
			// Any failure, including one in setDataSource, clears preparingVideo so a later task
			// can try again.
			this.activity.preparingVideo = false;
		}
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return prepareVideo(params);
	}
	
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.activity.preparingVideo = false;
	}



	@Override
	protected void onPreExecute() {
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		
		try {
			if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "onPreExecute preparing=" + this.activity.preparingVideo);
			if (!this.activity.preparingVideo) {
				// A failed video only switches to picture mode; a video is laid out only when it
				// has a non-empty path.
				if (videoInfo != null && (videoInfo.failed || videoInfo.filePath != null && videoInfo.filePath.length() > 0)) {
					if (videoInfo != null && videoInfo.failed) {
						this.activity.applyMediaModePicture();
					} else {
						if (videoInfo != null) {
							if (this.activity.videoScrollView != null) {
								// After a resume the surface is dropped, so prepareVideo waits for
								// a new one.
								if (this.lockActivity.scrollAfterResume) {
									if (LockScreenAppActivity.logEnabled)Log.d("VLock Activity", "needsRecreate");
									this.activity.videoPlayer.setSurface(null);
									this.activity.surface = null;
								}				

								if (videoInfo!= null && videoInfo.scaleMode == 3) {
									this.activity.videoScrollView.scrollEnabled = false;
									if (this.lockActivity.scrollAfterResume) {
										if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "needsRecreate");
										FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
												(int) this.activity.windowWidth, (int)this.activity.windowHeight);
										this.activity.videoContainer.removeView(this.activity.videoTexture);
										this.activity.videoTexture.setLayoutParams(params);
										this.activity.videoContainer.addView(this.activity.videoTexture, params);
									}
									// Each axis is scaled by video size over window size; a
									// 1080x1920 video in a 720x1280 window gives 1.5 on both axes.
									this.activity.videoTexture.setScaleX(videoInfo.width * 1.0f / this.activity.windowWidth);
									this.activity.videoTexture.setScaleY(videoInfo.height * 1.0f / this.activity.windowHeight);
									this.activity.videoTexture.setRotation(0f);
									this.activity.videoTexture.requestLayout();
									if (this.activity.videoType == 1) {
										// For videoType 1 the view scrolls so it is centred on
										// menuX, menuY. With menuX 900 and windowWidth 720 it
										// scrolls to x 540.
										this.activity.videoScrollView.smoothScrollTo((int)(this.activity.menuX - this.activity.windowWidth / 2),
												(int)(this.activity.menuY - this.activity.windowHeight / 2));
									}	

								} else if (videoInfo!= null && videoInfo.scaleMode == 1) {
									this.activity.videoScrollView.scrollEnabled = false;
									if (this.lockActivity.scrollAfterResume) {
										if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "needsRecreate");
										FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
												(int) this.activity.windowWidth, (int)this.activity.windowHeight);
										this.activity.videoContainer.removeView(this.activity.videoTexture);
										this.activity.videoTexture.setLayoutParams(params);
										this.activity.videoContainer.addView(this.activity.videoTexture, params);
									}	
									this.activity.videoTexture.setScaleX(videoInfo.width * 1.0f / this.activity.windowWidth);
									this.activity.videoTexture.setScaleY(videoInfo.height * 1.0f / this.activity.windowHeight);				
									// Mode 1 uses the same scale as mode 3 but turns the texture
									// 90 degrees and never scrolls to the menu.
									this.activity.videoTexture.setRotation(90f);
									this.activity.videoTexture.requestLayout();	
								} else if (videoInfo != null && videoInfo.scaleMode == 2) {								
									this.activity.videoScrollView.scrollEnabled = true;
									if (this.lockActivity.scrollAfterResume) {
										if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "needsRecreate");
										// Mode 2 swaps width and height in the layout, then scales
										// back and rotates. A 1920x1080 video gets a 1080x1920
										// layout with scaleX 1.78 and scaleY 0.5625, so after the
										// 90 degree turn it covers 1080 by 1920 on screen.
										FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
												(int) videoInfo.height, (int)videoInfo.width);
										this.activity.videoContainer.removeView(this.activity.videoTexture);
										this.activity.videoTexture.setLayoutParams(params);
										this.activity.videoContainer.addView(this.activity.videoTexture, params);
									}
									if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "scale x=" + (videoInfo.width * 1.0f / videoInfo.height));
									if (LockScreenAppActivity.logEnabled) Log.d("VLock Activity", "scale y=" + (videoInfo.height * 1.0f / videoInfo.width));
									this.activity.videoTexture.setScaleX(videoInfo.width * 1.0f / videoInfo.height);
									this.activity.videoTexture.setScaleY(videoInfo.height * 1.0f / videoInfo.width);

									this.activity.videoTexture.setRotation(90f);
									this.activity.videoTexture.requestLayout();

									this.activity.videoScrollView.scrollTo((int)videoInfo.offsetX, (int)videoInfo.offsetY);
								}
							}
						}
					}
				}
			}			
		} catch(Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		} finally {
			try {
				// Clearing the flag in finally means the layout is rebuilt at most once per
				// resume, even if the code above throws.
				lockActivity.scrollAfterResume = false;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}

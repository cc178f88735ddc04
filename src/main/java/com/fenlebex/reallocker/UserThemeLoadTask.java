/*
 * Two-pass load for UserVideoSettingActivity. The worker pass reads the user theme through the
 * shared VlockDbHelper and copies each video slot's path, size and dimensions into activity
 * fields. It posts day/night button states to the UI thread as it goes. The six thumbnails decoded
 * in that pass are kept on this task until applyThemeData puts them into the slot images. That
 * method also hides the empty labels and adds a photo icon for every other file. The cancel paths
 * and the end of applyThemeData all hide the progress bar and clear activity.themeLoadTask.
 */
package com.fenlebex.reallocker;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Loads the stored theme for activity.themeId, fills the per-slot activity fields and video
 * thumbnails off the UI thread, then applies them to the views in onPostExecute.
 */
class UserThemeLoadTask  extends AsyncTask<Void, Void, ThemeData> {

	final UserVideoSettingActivity activity;
	/**
	 * Written on the worker thread and read in applyThemeData. A slot the theme lacks leaves its
	 * field null, and applyThemeData reads only the slots it finds.
	 */
	Bitmap slotThumbnail1;
	Bitmap slotThumbnail2;
	Bitmap slotThumbnail3;
	Bitmap slotThumbnail4;
	Bitmap slotThumbnail5;
	Bitmap slotThumbnail6;
	
	public UserThemeLoadTask(UserVideoSettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Returns null on any failure. Fields are written slot by slot, so a failure partway through
	 * leaves the earlier slots already filled.
	 */
	protected ThemeData loadThemeData(Void... params) {
		ThemeData themeItem = null;
		try {
			// The helper is created once and kept on the activity for later loads.
			if (this.activity.themeHelper == null)  this.activity.themeHelper = VlockDbHelper.getInstance(this.activity.getApplicationContext()); 
			// If loadUserTheme returns null, the files loop throws and this method returns null
			// with loadedTheme left null.
			this.activity.loadedTheme = this.activity.themeHelper.loadUserTheme(this.activity.themeId);
			
			ThemeFile themeFile = null;
			
			// Files are handled in list order. If two files share a videoId, the later one wins
			// for both the fields and the thumbnail.
			for (int index = 0; index < this.activity.loadedTheme.files.size(); index++) {
				themeFile = this.activity.loadedTheme.files.get(index);
				
				// Slots 0–5 use the same field groups as VideoThumbnailTask's codes 10001–10006,
				// and slots 3 and 5 have no day/night buttons. Any other slot is a photo, handled
				// only in applyThemeData.
				switch(themeFile.videoId) {
				case 0:
					this.activity.lockOnePath = themeFile.fileName;
					this.activity.lockOneHeight = themeFile.videoHeight;
					this.activity.lockOneWidth = themeFile.videoWidth;
					this.activity.lockOneSize = themeFile.fileSize;
					
					// Copied to a final local, so the posted Runnable reads this file and not
					// whatever themeFile holds when it runs.
					final ThemeFile lockOneFile = themeFile;
					// Posted because views may only be touched on the UI thread. It may run before
					// or after applyThemeData sets the same buttons to the same values.
					this.activity.runOnUiThread(new Runnable() { public void run() {
						activity.lockOneDayBtn.setSelected(lockOneFile.typeDay);
						activity.lockOneNightBtn.setSelected(lockOneFile.typeNight);
					}});
					
					// createVideoThumbnail returns null for a file it cannot read. That null is
					// later set on the view even though the empty label is hidden.
					this.slotThumbnail1 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;

				case 1:  
					this.activity.lockTwoPath = themeFile.fileName;
					this.activity.lockTwoHeight = themeFile.videoHeight;
					this.activity.lockTwoWidth = themeFile.videoWidth;
					this.activity.lockTwoSize = themeFile.fileSize;
					
					final ThemeFile lockTwoFile = themeFile;
					this.activity.runOnUiThread(new Runnable() { public void run() {
						activity.lockTwoDayBtn.setSelected(lockTwoFile.typeDay);
						activity.lockTwoNightBtn.setSelected(lockTwoFile.typeNight);
					}});
					
					this.slotThumbnail2 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;

				case 2:
					this.activity.menuOneShowPath = themeFile.fileName;
					this.activity.menuOneShowHeight = themeFile.videoHeight;
					this.activity.menuOneShowWidth = themeFile.videoWidth;
					this.activity.menuOneShowSize = themeFile.fileSize;
					
					final ThemeFile menuOneFile = themeFile;
					this.activity.runOnUiThread(new Runnable() { public void run() {
						activity.menuOneDayBtn.setSelected(menuOneFile.typeDay);
						activity.menuOneNightBtn.setSelected(menuOneFile.typeNight);
					}});

					this.slotThumbnail3 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;

				case 3:
					this.activity.menuOneDismissPath = themeFile.fileName;
					this.activity.menuOneDismissHeight = themeFile.videoHeight;
					this.activity.menuOneDismissWidth = themeFile.videoWidth;
					this.activity.menuOneDismissSize = themeFile.fileSize;
					
					this.slotThumbnail4 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;
				case 4:
					this.activity.menuTwoShowPath = themeFile.fileName;
					this.activity.menuTwoShowHeight = themeFile.videoHeight;
					this.activity.menuTwoShowWidth = themeFile.videoWidth;
					this.activity.menuTwoShowSize = themeFile.fileSize;
					
					final ThemeFile menuTwoFile = themeFile;
					this.activity.runOnUiThread(new Runnable() { public void run() {
						activity.menuTwoDayBtn.setSelected(menuTwoFile.typeDay);
						activity.menuTwoNightBtn.setSelected(menuTwoFile.typeNight);
					}});
					
					this.slotThumbnail5 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;
					
				case 5:
					this.activity.menuTwoDismissPath = themeFile.fileName;
					this.activity.menuTwoDismissHeight = themeFile.videoHeight;
					this.activity.menuTwoDismissWidth = themeFile.videoWidth;
					this.activity.menuTwoDismissSize = themeFile.fileSize;
					
					this.slotThumbnail6 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;
				}
			}
			// Reached only after every file was handled, so a non-null result means the whole list
			// was processed.
			themeItem = this.activity.loadedTheme;  
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
		}

		return themeItem;
	}

	@Override
	protected ThemeData doInBackground(Void... params) {
		return loadThemeData(params);
	}

	@Override
	protected void onCancelled() {
		try {
			super.onCancelled();
			this.activity.progressBar.setVisibility(View.GONE); 
			this.activity.themeLoadTask = null; 
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
		}
	}

	protected void handleCancelled(ThemeData result) {
		try {
			// AsyncTask's onCancelled(result) calls onCancelled(), so the override above also runs
			// and the same two steps repeat. Repeating them changes nothing.
			super.onCancelled(result);
			this.activity.progressBar.setVisibility(View.GONE); 
			this.activity.themeLoadTask = null; 
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
		}
	}	
	

	@Override
	protected void onCancelled(ThemeData result) {
		handleCancelled(result);
	}

	/**
	 * Runs on the UI thread. A null themeItem from a failed load throws on the first line and is
	 * caught, and the progress bar is hidden. The finally block still clears themeLoadTask.
	 */
	protected void applyThemeData(ThemeData themeItem) {
		try {
			this.activity.titleEdit.setText(themeItem.name);
			
			// Built on the application context and used only to create photo icons.
			LayoutInflater inflater = LayoutInflater.from(this.activity.getApplicationContext());
			
			
			ThemeFile themeFile = null;
			
			// Walks the same files list as the worker pass, so each video slot here matches a
			// thumbnail field filled there.
			for (int index = 0; index < themeItem.files.size(); index++) {
				themeFile = themeItem.files.get(index);
				
				switch(themeFile.videoId) {
				case 0:
					this.activity.lockOneDayBtn.setSelected(themeFile.typeDay);
					this.activity.lockOneNightBtn.setSelected(themeFile.typeNight);
					
					this.activity.lockOneImage.setImageBitmap(this.slotThumbnail1);
					this.activity.lockOneEmptyLabel.setVisibility(View.GONE);
					break;

				case 1:
					this.activity.lockTwoDayBtn.setSelected(themeFile.typeDay);
					this.activity.lockTwoNightBtn.setSelected(themeFile.typeNight);
					
					this.activity.lockTwoImage.setImageBitmap(this.slotThumbnail2);
					this.activity.lockTwoEmptyLabel.setVisibility(View.GONE);
					break;

				case 2:
					this.activity.menuOneDayBtn.setSelected(themeFile.typeDay);
					this.activity.menuOneNightBtn.setSelected(themeFile.typeNight);

					this.activity.menuOneImage.setImageBitmap(this.slotThumbnail3);
					this.activity.menuOneEmptyLabel.setVisibility(View.GONE);
					break;

				case 3:
					this.activity.menuOneImageTwo.setImageBitmap(this.slotThumbnail4);
					this.activity.menuOneEmptyLabelTwo.setVisibility(View.GONE);
					break;
					
				case 4:
					this.activity.menuTwoDayBtn.setSelected(themeFile.typeDay);
					this.activity.menuTwoNightBtn.setSelected(themeFile.typeNight);
					
					this.activity.menuTwoImage.setImageBitmap(this.slotThumbnail5);
					this.activity.menuTwoEmptyLabel.setVisibility(View.GONE);
					break;
					
				case 5:
					this.activity.menuTwoImageTwo.setImageBitmap(this.slotThumbnail6);
					this.activity.menuTwoEmptyLabelTwo.setVisibility(View.GONE);
					break;
					
				// Any slot outside 0–5 is a photo: its path is appended to photoPaths and a new
				// icon is decoded into by ImageDecodeTask.
				default: 
					// Created lazily and then appended to, so each run adds this theme's photos
					// after any paths already listed.
					if (this.activity.photoPaths == null) { 
						this.activity.photoPaths = new ArrayList<String>(); 
					}  

					this.activity.photoPaths.add( themeFile.fileName);  
					ImageView thumbnailView  = this.activity.createPhotoIcon(inflater);  
					// Each icon is thumbSize square, the same size the decode task is given.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						this.activity.thumbSize, 
						this.activity.thumbSize);

					this.activity.photoIconContainer.addView(thumbnailView, layoutParams);
					
					ImageDecodeTask decodeTask = new ImageDecodeTask(
								this.activity,
								themeFile.fileName, 
						        this.activity.thumbSize, 
						        this.activity.thumbSize, 
						        thumbnailView);
					decodeTask.execute();
					
					break;
				}
			}
			
			// Button states are refreshed only after every slot has been set.
			this.activity.updateButtonStates();
			this.activity.saveLabel.setText(R.string.apply);
			// saved is set only when every step above succeeded. A failure leaves it unchanged.
			this.activity.saved = true;
			
			// The save button is disabled when this theme is already the active user theme.
			// ApplyUserThemeTask re-enables it after a save.
			if (this.activity.currentUserTheme) {
				this.activity.saveBtn.setEnabled(false);
			}
			this.activity.progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
			this.activity.progressBar.setVisibility(View.GONE);
		} finally {
			// In finally, so themeLoadTask is null after both success and failure.
			this.activity.themeLoadTask = null; 
		}
	}

	@Override
	protected void onPostExecute(ThemeData themeItem) {
		applyThemeData(themeItem);
	}
}

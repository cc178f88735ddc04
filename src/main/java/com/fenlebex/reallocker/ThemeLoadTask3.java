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
class ThemeLoadTask3  extends AsyncTask<Void, Void, ThemeInfo2> {

	final UserVideoSettingActivity activity;
	Bitmap slotThumbnail1;
	Bitmap slotThumbnail2;
	Bitmap slotThumbnail3;
	Bitmap slotThumbnail4;
	Bitmap slotThumbnail5;
	Bitmap slotThumbnail6;
	
	public ThemeLoadTask3(UserVideoSettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Returns null on any failure. Fields are written slot by slot, so a failure partway through
	 * leaves the earlier slots already filled.
	 */
	protected ThemeInfo2 loadThemeData(Void... params) {
		ThemeInfo2 themeItem = null;
		try {
			if (this.activity.themeHelper == null)  this.activity.themeHelper = VlockDbHelper.getInstance(this.activity.getApplicationContext()); 
			this.activity.themeRow = this.activity.themeHelper.loadUserTheme(this.activity.themeId);
			
			ThemeFile themeFile = null;
			
			for (int index = 0; index < this.activity.themeRow.files.size(); index++) {
				themeFile = (ThemeFile) this.activity.themeRow.files.get(index);
				
				// Slots 0–5 use the same field groups as VideoThumbnailTask's codes 10001–10006,
				// and slots 3 and 5 have no day/night buttons. Any other slot is a photo, handled
				// only in applyThemeData.
				switch(themeFile.videoId) {
				case 0:
					this.activity.pendingTitle = themeFile.fileName;
					this.activity.pendingCountN = themeFile.videoHeight;
					this.activity.pendingCountM = themeFile.videoWidth;
					this.activity.pendingCountO = themeFile.fileSize;
					
					final ThemeFile lockOneFile = themeFile;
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
					this.activity.pendingPath = themeFile.fileName;
					this.activity.pendingCountR = themeFile.videoHeight;
					this.activity.pendingCountQ = themeFile.videoWidth;
					this.activity.pendingCountS = themeFile.fileSize;
					
					final ThemeFile lockTwoFile = themeFile;
					this.activity.runOnUiThread(new Runnable() { public void run() {
						activity.lockTwoDayBtn.setSelected(lockTwoFile.typeDay);
						activity.lockTwoNightBtn.setSelected(lockTwoFile.typeNight);
					}});
					
					this.slotThumbnail2 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;

				case 2:
					this.activity.cachedPath = themeFile.fileName;
					this.activity.pendingCountV = themeFile.videoHeight;
					this.activity.pendingCountU = themeFile.videoWidth;
					this.activity.pendingCountW = themeFile.fileSize;
					
					final ThemeFile menuOneFile = themeFile;
					this.activity.runOnUiThread(new Runnable() { public void run() {
						activity.menuOneDayBtn.setSelected(menuOneFile.typeDay);
						activity.menuOneNightBtn.setSelected(menuOneFile.typeNight);
					}});

					this.slotThumbnail3 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;

				case 3:
					this.activity.tempKey = themeFile.fileName;
					this.activity.pendingCountZ = themeFile.videoHeight;
					this.activity.pendingCountY = themeFile.videoWidth;
					this.activity.pendingCountBa = themeFile.fileSize;
					
					this.slotThumbnail4 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;
				case 4:
					this.activity.lastTitle = themeFile.fileName;
					this.activity.pendingCountBd = themeFile.videoHeight;
					this.activity.pendingCountBc = themeFile.videoWidth;
					this.activity.pendingCountBe = themeFile.fileSize;
					
					final ThemeFile menuTwoFile = themeFile;
					this.activity.runOnUiThread(new Runnable() { public void run() {
						activity.menuTwoDayBtn.setSelected(menuTwoFile.typeDay);
						activity.menuTwoNightBtn.setSelected(menuTwoFile.typeNight);
					}});
					
					this.slotThumbnail5 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;
					
				case 5:
					this.activity.lastPath = themeFile.fileName;
					this.activity.pendingCountBh = themeFile.videoHeight;
					this.activity.pendingCountBg = themeFile.videoWidth;
					this.activity.pendingCountBi = themeFile.fileSize;
					
					this.slotThumbnail6 = ThumbnailUtils.createVideoThumbnail(
							themeFile.fileName, MediaStore.Video.Thumbnails.MINI_KIND);
					break;
				}
			}
			themeItem = this.activity.themeRow;  
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
		}

		return themeItem;
	}

	@Override
	protected ThemeInfo2 doInBackground(Void... params) {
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

	protected void handleCancelled(ThemeInfo2 result) {
		try {
			super.onCancelled(result);
			this.activity.progressBar.setVisibility(View.GONE); 
			this.activity.themeLoadTask = null; 
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
		}
	}	
	

	@Override
	protected void onCancelled(ThemeInfo2 result) {
		handleCancelled(result);
	}

	/**
	 * Runs on the UI thread. A null themeItem from a failed load throws on the first line and is
	 * caught, and the progress bar is hidden. The finally block still clears themeLoadTask.
	 */
	protected void applyThemeData(ThemeInfo2 themeItem) {
		try {
			this.activity.titleEdit.setText(themeItem.name);
			
			LayoutInflater inflater = LayoutInflater.from(this.activity.getApplicationContext());
			
			
			ThemeFile themeFile = null;
			
			for (int index = 0; index < themeItem.files.size(); index++) {
				themeFile = (ThemeFile) themeItem.files.get(index);
				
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
					
				// Any slot outside 0–5 is a photo: its path is appended to photoIcons and a new
				// icon is decoded into by ImageDecodeTask.
				default: 
					if (this.activity.photoIcons == null) { 
						this.activity.photoIcons = new ArrayList<String>(); 
					}  

					this.activity.photoIcons.add( themeFile.fileName);  
					ImageView thumbnailView  = this.activity.createPhotoIcon(inflater);  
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
			
			this.activity.updateButtonStates();
			this.activity.saveLabel.setText(R.string.apply);
			this.activity.busy = true;
			
			// The save button is disabled when this theme is already the active user theme.
			// ApplyThemeTask2 re-enables it after a save.
			if (this.activity.currentUserTheme) {
				this.activity.saveBtn.setEnabled(false);
			}
			this.activity.progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
			this.activity.progressBar.setVisibility(View.GONE);
		} finally {
			this.activity.themeLoadTask = null; 
		}
	}

	@Override
	protected void onPostExecute(ThemeInfo2 themeItem2) {
		applyThemeData(themeItem2);
	}
}

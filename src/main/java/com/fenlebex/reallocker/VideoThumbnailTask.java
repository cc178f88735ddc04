/*
 * Loads media picked for one of the activity's slots in the background and shows it. Codes
 * 10001–10006 are video slots: loadThumbnail queries the content provider for the path and size,
 * reads the dimensions with MediaMetadataRetriever, fetches a mini thumbnail from MediaStore, and
 * writes the slot's four activity fields, after which a "Choose Video" analytics event is sent.
 * Code 10007 is a photo: its path is appended to the activity's photoPaths, an icon view is built,
 * a "Choose Photo" event is sent, and null is returned. onPostExecute runs showThumbnail on the UI
 * thread, which fills the slot's image or adds the photo icon and starts an ImageDecodeTask for
 * it.
 */
package com.fenlebex.reallocker;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

class VideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

	final UserVideoSettingActivity activity;
	/**
	 * Any code outside 10001–10007 still sends the "Choose Video" event with an empty label, and
	 * showThumbnail then does nothing.
	 */
	int slot = -1;
	Uri videoUri;
	ImageView thumbnailView;
	/**
	 * Written on the background thread and read later by showThumbnail for the photo case, which
	 * passes it to ImageDecodeTask.
	 */
	String dataPath;
	LinearLayout.LayoutParams layoutParams;

	public VideoThumbnailTask(UserVideoSettingActivity activity, int slot, Uri videoUri) {
		super();
		this.activity = activity;
		this.videoUri = videoUri;
		this.slot = slot;
	}
	
	private Bitmap loadThumbnail(int slot) {
		Bitmap thumbnail = null;
		String[] filePathColumn;

		Cursor cursor = null;
		MediaMetadataRetriever retriever = null;
		try {
			filePathColumn = new String[] { 
				MediaStore.Video.Media.DATA, 
				MediaStore.Video.Media.WIDTH,
				MediaStore.Video.Media.HEIGHT,
				MediaStore.Video.Media.SIZE};
			cursor = this.activity.getContentResolver().query(
								this.videoUri, 
								filePathColumn,
								null, 
								null, 
								null);
			// If the query returns null or no row, a later call throws; the catch returns null and
			// no slot field is written.
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			dataPath = cursor.getString(columnIndex);
			int sizeIndex = cursor.getColumnIndex(filePathColumn[3]);
			int videoSize = cursor.getInt(sizeIndex);
			// The size is read before the file is opened, so it comes from the provider rather
			// than from the retriever.
			cursor.close();
			// already closed; later failures must not close it again
			cursor = null;
			
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(dataPath);
	        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
	        // A missing metadata value makes parseInt throw, which again skips the field writes
	        // below because they come last.
	        int videoHeight = Integer.parseInt(height);
			String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			int videoWidth = Integer.parseInt(width);
			
			if (UserVideoSettingActivity.debugLogging) { Log.d("UserVideoSettingActivity","dataString ="+dataPath); }
			if (UserVideoSettingActivity.debugLogging) { Log.d("UserVideoSettingActivity","width ="+videoWidth); }
			if (UserVideoSettingActivity.debugLogging) { Log.d("UserVideoSettingActivity","height ="+videoHeight); }
			if (UserVideoSettingActivity.debugLogging) { Log.d("UserVideoSettingActivity","size ="+videoSize); }

			String videoId = this.videoUri.getLastPathSegment();
			if (UserVideoSettingActivity.debugLogging) { Log.d("UserVideoSettingActivity","videoID="+videoId); }
	
			// May return null. The slot fields are still written below, but showThumbnail then
			// leaves the slot's image and label as they were.
			thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
						this.activity.getContentResolver(), 
						Long.valueOf(videoId), 
						MediaStore.Video.Thumbnails.MINI_KIND, 
						null); 
			MediaStore.Video.Media.getContentUri(videoId);
			
			// Each code owns one group of four activity fields (path, width, height, size).
			// UserThemeLoadTask fills the same groups for theme slots 0–5, so 10001→0 through 10006→5
			// must stay aligned in both classes.
			switch(slot) {
			case 10001:
				this.activity.lockOnePath = dataPath;
				this.activity.lockOneWidth = videoWidth;
				this.activity.lockOneHeight = videoHeight;
				this.activity.lockOneSize = videoSize;
				break;
				
			case 10002:
				this.activity.lockTwoPath = dataPath;
				this.activity.lockTwoWidth = videoWidth;
				this.activity.lockTwoHeight = videoHeight;
				this.activity.lockTwoSize = videoSize;
				break;
				
			case 10003:
				this.activity.menuOneShowPath = dataPath;
				this.activity.menuOneShowWidth = videoWidth;
				this.activity.menuOneShowHeight = videoHeight;
				this.activity.menuOneShowSize = videoSize;
				break;
				
			case 10004:
				this.activity.menuOneDismissPath = dataPath;
				this.activity.menuOneDismissWidth = videoWidth;
				this.activity.menuOneDismissHeight = videoHeight;
				this.activity.menuOneDismissSize = videoSize;
				break;
				
			case 10005:
				this.activity.menuTwoShowPath = dataPath;
				this.activity.menuTwoShowWidth = videoWidth;
				this.activity.menuTwoShowHeight = videoHeight;
				this.activity.menuTwoShowSize = videoSize;
				break;
				
			case 10006:
				this.activity.menuTwoDismissPath = dataPath;
				this.activity.menuTwoDismissWidth = videoWidth;
				this.activity.menuTwoDismissHeight = videoHeight;
				this.activity.menuTwoDismissSize = videoSize;
				break;
				
			default:
				break;
			}

		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
			thumbnail = null;
		} finally {
			// Non-null only when an exception struck between the query and the explicit close
			// above.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
				}
			}
			// The retriever is released whether the lookups succeeded or not.
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Exception e) {
					if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
				}
			}
		}
		return thumbnail;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap thumbnail = null;
		
		// Stays empty for an unrecognised slot code, and that empty value becomes the event label.
		String tagName = "";
		
		try {
			if (UserVideoSettingActivity.debugLogging) { Log.d("UserVideoSettingActivity", "SetThumbnailTask doInBackground"); }
			switch(slot) {
			case 10001:
				thumbnail = loadThumbnail(10001);
				tagName = "LOCK_VIDEO01"; 
				break;

			case 10002:
				thumbnail = loadThumbnail(10002);
				tagName = "LOCK_VIDEO02";
				break;

			case 10003:
				thumbnail = loadThumbnail(10003);
				tagName = "MENU_VIDEO01_SHOW";
				break;
				
			case 10004:
				thumbnail = loadThumbnail(10004);
				tagName = "MENU_VIDEO01_DISMISS";
				break;

			case 10005:
				thumbnail = loadThumbnail(10005);
				tagName = "MENU_VIDEO02_SHOW";
				
				break;
				
			case 10006:
				thumbnail = loadThumbnail(10006);
				tagName = "MENU_VIDEO02_DISMISS";
				break;

			case 10007:
				// a photo was picked: add an icon for it instead of a video thumbnail
				String[] filePathColumn = { MediaStore.Video.Media.DATA };
				// A separate cursor used only for the photo path; the finally block below closes
				// it whether or not reading it succeeds.
				Cursor cursor = this.activity.getContentResolver().query(
						this.videoUri, 
						filePathColumn,
						null, 
						null, 
						null);
				try {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					this.dataPath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
				
				Log.d("UserVideoSettingActivity","dataString ="+this.dataPath);

				// Created lazily here and in UserThemeLoadTask, so neither task depends on the other
				// having run first.
				if (this.activity.photoPaths == null) {
					this.activity.photoPaths = new ArrayList<String>();
				}
				// Paths are not de-duplicated, so a photo picked twice appears twice.
				this.activity.photoPaths.add(this.dataPath); 
				LayoutInflater inflater = LayoutInflater.from(this.activity.getApplicationContext());
				// The view is created here so that showThumbnail can attach it and ImageDecodeTask
				// can later fill the same view.
				this.thumbnailView = this.activity.createPhotoIcon(inflater); 
				this.layoutParams = new LinearLayout.LayoutParams(
						this.activity.thumbSize, 
						this.activity.thumbSize);

				AnalyticsApp application = (AnalyticsApp) this.activity.getApplication();
			    com.google.android.gms.analytics.Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
			    tracker.setScreenName("User Theme Setting Screen");

			    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().
			    		setCategory("Custome theme").
			    		setAction("Choose Photo").
	    				setLabel("Photo").
			    		build());
	
			    // Cleared after the hit so that later hits from this tracker do not carry this
			    // screen name.
			    tracker.setScreenName(null);
				// Leaving early skips the video event below, and showThumbnail's photo case
				// ignores the result.
				return null;
			}

		    // Sent for the video slots even when loadThumbnail failed, because loadThumbnail
		    // catches its own errors and returns null.
		    AnalyticsApp application = (AnalyticsApp) this.activity.getApplication();
		    com.google.android.gms.analytics.Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
		    tracker.setScreenName("User Theme Setting Screen");

		    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().
	    		setCategory("Custome theme").
	    		setAction("Choose Video").
	    		setLabel(tagName).
	    		build());

		    tracker.setScreenName(null);
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
			thumbnail = null;
		}
		return thumbnail;
	}

	protected void showThumbnail(Bitmap result) {
		try {
			if (UserVideoSettingActivity.debugLogging) { Log.d("UserVideoSettingActivity", "SetThumbnailTask onPostExecute"); }
			// For a video slot, a null result leaves the image, the empty label and the button
			// states untouched.
			switch (slot) {
			case 10001:
				if (result != null) {
					this.activity.lockOneImage.setImageBitmap(result);
					this.activity.lockOneEmptyLabel.setVisibility(View.GONE);
					this.activity.updateButtonStates();
				}
				break;

			case 10002:
				if (result != null) {
					this.activity.lockTwoImage.setImageBitmap(result);
					this.activity.lockTwoEmptyLabel.setVisibility(View.GONE);
					this.activity.updateButtonStates();
				}
				break;

			case 10003:
				if (result != null) {
					this.activity.menuOneImage.setImageBitmap(result);
					this.activity.menuOneEmptyLabel.setVisibility(View.GONE);
					this.activity.updateButtonStates();
				}
				break;
				
			case 10004:
				if (result != null) {
					this.activity.menuOneImageTwo.setImageBitmap(result);
					this.activity.menuOneEmptyLabelTwo.setVisibility(View.GONE);
					this.activity.updateButtonStates();
				}
				break;
				
			case 10005:
				if (result != null) {
					this.activity.menuTwoImage.setImageBitmap(result);
					this.activity.menuTwoEmptyLabel.setVisibility(View.GONE);
					this.activity.updateButtonStates();
				}
				break;
				
			case 10006:
				if (result != null) {
					this.activity.menuTwoImageTwo.setImageBitmap(result);
					this.activity.menuTwoEmptyLabelTwo.setVisibility(View.GONE);
					this.activity.updateButtonStates();
				}
				break;
				
			case 10007:
				// The icon is attached before it has a bitmap; ImageDecodeTask fills it
				// asynchronously and hides the progress bar when it finishes.
				this.activity.photoIconContainer.addView(
						this.thumbnailView, 
						this.layoutParams); 

				ImageDecodeTask decodeTask = new ImageDecodeTask(
											this.activity, 
											this.dataPath, 
											this.activity.thumbSize, 
											this.activity.thumbSize, 
											this.thumbnailView);
				decodeTask.execute();
	
				break;
			}
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
			// Hidden here only on failure; a successful video slot leaves the progress bar as it
			// is.
			this.activity.progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		showThumbnail(result);
	}
}

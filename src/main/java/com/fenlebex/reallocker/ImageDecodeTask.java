/*
 * Decodes an image file off the UI thread into a downsampled bitmap and shows it in an ImageView.
 * doInBackground hands off to decodeImage, which reads the image's bounds, picks a power-of-two
 * sample size with calculateSampleSize, and then decodes the pixels. onPostExecute runs showBitmap
 * on the UI thread, which sets the bitmap only if the view still exists and then hides the
 * activity's progress bar. Every failure is swallowed and leads to a null bitmap, with the stack
 * trace printed only when the activity's debug flag is set.
 */
package com.fenlebex.reallocker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ImageDecodeTask extends AsyncTask<Void, Void, Bitmap> {
	
	final UserVideoSettingActivity activity;
	/**
	 * Weak, so a pending decode does not keep the ImageView alive; the view may already be
	 * collected when showBitmap reads it.
	 */
	private WeakReference viewRef;
	String filePath = null;
	int reqWidth = 0;
	int reqHeight = 0;

	public ImageDecodeTask(
			UserVideoSettingActivity activity, 
			String filename, 
			int reqWidth, 
			int reqHeight, 
			ImageView imageView) {
		
		super();
		this.activity = activity;

		try {
			this.filePath = filename;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.viewRef = new WeakReference(imageView);
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
		}
	}
	
	
	/**
	 * Returns the power-of-two sample size for decoding the image bounded by
	 * the requested width and height.
	 */ 
	   public int calculateSampleSize(
			   BitmapFactory.Options options, 
			   int reqWidth, 
			   int reqHeight) {
		   
		   int sampleSize = 1;
		   
		   try {
			   // Raw height and width of image
			   final int height = options.outHeight;
			   final int width = options.outWidth;

			   // Example: a 4000x3000 image with 200x200 requested gives halves of 2000x1500; the
			   // size doubles to 2, 4, then 8, and stops when 1500/8=187 is no longer above 200,
			   // so the decode is about 500x375. An image already within bounds keeps 1.
			   if (height > reqHeight || width > reqWidth) {
				   final int halfHeight = height / 2; 
				   final int halfWidth = width / 2; 
				   
				   // Calculate the largest sampleSize value that is a power of 2 and keeps both 
				   // half height and half width larger than the requested height and width. 
				   while ((halfHeight / sampleSize) > reqHeight 
						   && (halfWidth / sampleSize) > reqWidth) {

					   sampleSize *= 2;
				   }
			   }
		   } catch (Exception e) {
			   if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
		   }

	       return sampleSize;
	   }
	

	protected Bitmap decodeImage(Void... params) {
		Bitmap bm = null;

		try {
			if (UserVideoSettingActivity.debugLogging) Log.d("UserVideoSettingActivity", "SetThumbnailTask doInBackground");
			if (UserVideoSettingActivity.debugLogging) Log.d("UserVideoSettingActivity", "SetThumbnailTask doInBackground filename=" + this.filePath);

			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight, which the sample-size calculation
			// reads, without allocating pixels.
			bitmapOptions.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(this.filePath, bitmapOptions);
			bitmapOptions.inSampleSize = calculateSampleSize(bitmapOptions, this.reqWidth, this.reqHeight);
			
			// Must be reset, or the second decode would again return bounds only and no bitmap.
			bitmapOptions.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(this.filePath, bitmapOptions);

		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
			bm = null;
		}
		
		return bm;
	}

	
	@Override
	protected Bitmap doInBackground(Void... params) {
		return decodeImage(params);
	}

	
	protected void showBitmap(Bitmap result) {
		try {
			if (UserVideoSettingActivity.debugLogging) Log.d("UserVideoSettingActivity", "SetThumbnailTask onPostExecute");
			// A null result or a collected view leaves the view unchanged, but the finally block
			// below still runs.
			if (this.viewRef != null && result != null) {
				ImageView imageView = (ImageView) this.viewRef.get();
				if (imageView != null) {
					if (UserVideoSettingActivity.debugLogging) Log.d("UserVideoSettingActivity", "SetThumbnailTask onPostExecute setImageBitmap"); 
					imageView.setImageBitmap(result); 
					imageView.invalidate();
				}
			}
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
		} finally {
			try {
				// Runs even when nothing was shown, so the progress bar never stays visible after
				// this task ends.
				this.activity.progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
	    showBitmap(result);
	}
}

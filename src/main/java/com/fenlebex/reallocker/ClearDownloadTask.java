package com.fenlebex.reallocker;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * This AsyncTask removes the pending, running and paused downloads of the
 * current theme from the system download queue. The theme ID is read from the
 * download description so downloads of other items are not removed by mistake.
 *
 */
class ClearDownloadTask extends AsyncTask<Void, Void, Integer>{
	
	final StartLockScreen screen;
	
	/**
	 * Constructor to track outer class reference
	 * @param activity the activity that created this
	 */
	ClearDownloadTask(StartLockScreen activity){
		screen = activity;
	}
	
	/**
	 * Method to iterate through the downloads returned by the query, match each
	 * download against the current theme id and remove the matching ones.
	 * 
	 * @param query A DownloadManager Query object selecting the downloads to check.
	 * @param manager The system DownloadManager used to query and remove downloads.
	 * @return The count of downloads removed from the queue.
	 */
	public int removeMatchingDownloads(DownloadManager.Query query, DownloadManager manager){
		int count = 0;
		Cursor cursor = null;
		try{
			//query the download manager for download states we are interested in
			cursor = manager.query(query);
			//check if there are results from the query and start to loop through them.
			if(cursor.moveToFirst()){
				ArrayList<Long> downloads = new ArrayList<Long>();
				do {
					int themeID = -1;
					String description = "";
					long downloadId = -1;
					int columnIndex = cursor.getColumnIndex("description");
					//each download has its theme ID embedded at the end of the description
					if(!cursor.isNull(columnIndex)){
						description = cursor.getString(columnIndex);
					}
					//get the download id for removal
					columnIndex= cursor.getColumnIndex(DownloadManager.COLUMN_ID);
					if(!cursor.isNull(columnIndex)){
						downloadId = cursor.getLong(columnIndex);
					}
					//extract download theme ID from the description and compare it with current theme id so only matching downloads are removed.
					if(description != null && description.length()>0){
					     themeID =  Integer.valueOf(description.substring(description.length()-2, description.length()));
					     //the two digits before the theme ID must be numeric as well
					     Integer.valueOf(description.substring(description.length()-4, description.length()-2));
					     if(screen.themeId == themeID){
					    	 downloads.add(Long.valueOf(downloadId));
					     }
					}
				}while(cursor.moveToNext());	
				//if we have found matching downloads, remove the downloads from the download queue
				//Add all downloads as long[] to remove from the queue
				if(downloads.size() > 0){
					long[] removeIDs = new long[downloads.size()];
					for(int i = 0; i < downloads.size(); i++){
						removeIDs[i] = downloads.get(i);
					}
					count = manager.remove(removeIDs);
				}
			}
		}catch(NumberFormatException e){
			if(StartLockScreen.logEnabled){
				e.printStackTrace();
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Stops the worker thread and the download service for the current theme and
	 * removes its downloads from the download queue.
	 * 
	 * @param params -- not used.
	 * @return The number of removed downloads, -1 if an error occurred.
	 */
	protected Integer clearDownloads(Void... params){
			int retValue = -1;
			try{
				//interrupt the worker thread and wait for it to finish
				if(screen.workerThread != null){
					screen.workerThread.interrupt();
					screen.workerThread.join(); 
				}
				//use the download service to stop the download of the current theme
				if(screen.serviceBound && screen.downloadService != null){
					screen.downloadService.stopDownload(screen.themeId);
				}
				//get DownloadManager of the current system.
		        DownloadManager downloadManager = (DownloadManager)screen.getSystemService(Context.DOWNLOAD_SERVICE);
	        	//use a download Query object to filter all pending, running and paused downloads
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
				//call a separate method to check against description to match
				int removed = removeMatchingDownloads(query, downloadManager);
				//wait 1 second in case there is still something left in the Download manager queue
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					if(StartLockScreen.logEnabled){
						e.printStackTrace();
					}
				}
				//check again to make sure
				removed += removeMatchingDownloads(query, downloadManager);
				//set value.
				if(removed != -1){
				   screen.themeStatus = VLockConstants.THEME_STATUS_INCOMPLETE;
				   screen.sendDownloadStateBroadcast(VLockConstants.THEME_STATUS_INCOMPLETE);
				}
				retValue = removed;
			}catch(Exception e){
				if(StartLockScreen.logEnabled){
					e.printStackTrace();
				}
			}
			return retValue;
	}
	
	/**
	 * Method to be called on main thread to show the user that the clearing of
	 * downloads have succeeded or failed.
	 * @param result an integer object that if -1 clear failed, otherwise it
	 * succeeded.
	 */
	protected void showClearResult(Integer result){
       try{
  		 if(!screen.paused){
  		    //check result and disable/enable buttons as necessary
    		if(result.intValue() == -1){
    			screen.stopButton.setEnabled(true);
    			screen.deleteButton.setEnabled(false);
    			String message = screen.getApplicationContext().getString(R.string.stop_not_allowed);
		        Toast.makeText(screen.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    		}else{
    			screen.stopButton.setEnabled(false);
    			screen.deleteButton.setEnabled(true);
    			screen.updateApplyButton(screen.themeStatus, false, true);
    			screen.updateDownloadStatusText(null);
    			
    			String message = screen.getApplicationContext().getString(R.string.download_clear_success);
    	        Toast.makeText(screen.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    		}
        	screen.downloadProgressLabel.setText("");	
  		  }
       }catch(Exception e){
    	   if(StartLockScreen.logEnabled){
    		   e.printStackTrace();
    	   }
       }
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		return clearDownloads(arg0);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		showClearResult(result);
	}

}

/*
 * Downloads theme files for a lock-screen app: each file is requested through a Parse cloud
 * function, then handed to the system DownloadManager, and progress and status are tracked per
 * theme. startUpdate stores a theme's remaining file numbers in themeFileMap and its token in
 * themePlayTokens, then startDownLoad runs an InitiateDownloadTask for the first file.
 * handleThemeStatus drops a finished file and starts the next one. runningThemes, pendingDownloads
 * and decryptCounts record what is in flight, and both the status broadcasts and isWorkAvailable
 * read them. When a theme finishes or fails, runWorkAvailableCheck posts a StopServiceRunnable to
 * run ten seconds later.
 */
package com.fenlebex.reallocker;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DownloadMangeService extends Service{
	/**
	 * These are read once, when the class loads, so a later change to AppConfig.logLevel does not
	 * change verboseLog (level above 1) or debugLog (level above 0).
	 */
	public static int logLevel = AppConfig.logLevel; 
	public static boolean verboseLog = (logLevel > 1);
	public static boolean debugLog = (logLevel > 0);
	private static boolean keepAlive = AppConfig.enabled;
	/**
	 * checkNetworkAndPause clears this when there is no network. While it is false, downloadNext,
	 * handleThemeStatus, retryDownload and isWorkAvailable start nothing, and doDownloadFromParse
	 * empties runningThemes.
	 */
	public boolean runDownloads = true;
	boolean parseInitialized = false;
	/**
	 * Maps a theme ID string to the token used for its files, which is "free" for free themes.
	 * startDownLoad fills it so later files of the same theme can be started with the same token.
	 */
	HashMap<String, String> themePlayTokens;
	HashMap<String, ThemeData> loadedThemes;
	/**
	 * Theme IDs, held as Integer, whose cloud request has been started but not yet turned into a
	 * DownloadManager entry. doDownloadFromParse removes the theme once it enqueues.
	 */
	public ArrayList runningThemes;
	ArrayList queuedThemes;
	/**
	 * Maps a theme ID to the file numbers it still needs. The head of each list is always the next
	 * file requested, and handleThemeStatus removes finished files by value.
	 */
	android.support.v4.util.ArrayMap<Integer, ArrayList<Integer>> themeFileMap;
	/**
	 * Maps each DownloadManager download id to the theme, file number and expected size it belongs
	 * to. Status broadcasts and getDownloadProgress read it.
	 */
	android.support.v4.util.ArrayMap<Long, DownloadInfo> pendingDownloads;
	android.support.v4.util.SparseArrayCompat<String> accessTokens;
	android.support.v4.util.ArrayMap<Integer, ThemeData> outdatedThemes;
	Handler handler;
	/**
	 * Counts retries that come less than 3 seconds apart, and lastRetryTime holds the time in
	 * milliseconds of the latest one. When the count reaches 10, startDownLoad and isWorkAvailable
	 * report failure instead of retrying.
	 */
	int retryTime = 0;
	long lastRetryTime = 0;   
	/**
	 * Once runWorkAvailableCheck sets this, it posts no further StopServiceRunnable while the flag
	 * stays true.
	 */
	boolean checkScheduled = false;
	VlockDbHelper dbHelper;
	private final IBinder binder = new DownloadServiceBinder(this);
	ThemeData currentTheme;
	LockSettingsStore themeStorage;
	/**
	 * Per-theme count of decrypts in progress. countDecrypt keeps each count at zero or above, and
	 * isWorkAvailable treats any positive count as pending work.
	 */
	private android.support.v4.util.ArrayMap<Integer,Integer> decryptCounts;
	/**
	 * Restarts the head file of the theme's remaining list with the stored token; fileNO is only
	 * logged. The theme is added to runningThemes before the request starts, so status broadcasts
	 * report it as downloading.
	 */
	private void downloadNext(int themeID, int fileNO )
	{
		if(themeFileMap != null)
		{
			if(debugLog)
				Log.d("DownloadMangeService", "downloadNext themeID="+themeID+" fileNO="+ fileNO);
			
			ArrayList<Integer> fileList = themeFileMap.get(themeID);
			if(fileList != null && fileList.size() > 0 && runDownloads)
			{
				if(runningThemes == null)
					runningThemes = new ArrayList<Integer>();
				if(!runningThemes.contains(themeID))
					runningThemes.add(themeID);
				
				startDownLoad(String.valueOf(themeID), themePlayTokens.get(String.valueOf(themeID)), String.valueOf(fileList.get(0)));
			}
		}//if(themeFileMap != null)
	}
	/**
	 * Only the theme ID reaches the broadcast; fileNo and err are not sent. A stop check is then
	 * scheduled in case no work remains.
	 */
	void sendErrorBroadcast(int themeID, int fileNo, String err) {
		if(debugLog)
			Log.d("DownloadMangeService", "sendDLErrorBroadcast");
		sendCustomBroadcast(themeID, "com.fenlebex.reallocker.theme.file_download.error");
		runWorkAvailableCheck();
	}
	/**
	 * Builds the theme's current state and sends it with the given action to in-process receivers.
	 * Theme IDs of zero or below send nothing. Example: 3 ThemeFile entries with 2 downloaded and
	 * one pending DownloadManager entry give downloaded=2, downloadingCnt=1, totalFiles=4 and
	 * status DOWNLOADING.
	 */
	private void sendCustomBroadcast(int themeID, String action)
	{
		if(themeID> 0)
		{
			if(themeStorage == null)
				themeStorage = LockSettingsStore.getInstance(getApplicationContext());
			
			int totalFiles = 0;
			int storedStatus = 0;
			int status = 0;
			int downloaded = 0;
			// The stored status comes from the returned object's maxRetries field, or is
			// THEME_STATUS_NOT_EXIST when checkThemeExist returns null.
			DownloadRetryState drs = VLockUtils.checkThemeExist(getApplication(), themeID);
			if(drs != null)
			{					
				storedStatus = drs.maxRetries;
			}
			else
			{
				storedStatus = VLockConstants.THEME_STATUS_NOT_EXIST;
			}
			status = storedStatus;
			int decryptingCnt = getDecryptingCount(themeID);
			int downloadingCnt = 0;
			if(pendingDownloads != null)
			{
				for(int i=0; i<pendingDownloads.size(); i++)
				{
					DownloadInfo dl = pendingDownloads.valueAt(i);
					if(dl.themeId == themeID)
						downloadingCnt++;
				}
			}
			boolean isInRunningThemes = false;
			if(runningThemes != null && runningThemes.contains(themeID))
				isInRunningThemes = true;
			// Precedence of status: any pending download or running theme gives DOWNLOADING; if
			// neither, a positive decrypt count gives DECRYPTING; otherwise the stored status
			// stands.
			if(downloadingCnt <= 0 && !isInRunningThemes)//FINISH
			{
				if(decryptingCnt > 0)//decrypt only
				{
					status = VLockConstants.THEME_STATUS_DECRYPTING;
				}
			}
			else//downloading or in running themes
			{
				status = VLockConstants.THEME_STATUS_DOWNLOADING;
			}
			if(drs != null && drs.theme != null)
			{//downloaded
				if(drs.theme.files != null && drs.theme.files.size() > 0)
				{
					for(ThemeFile tf : drs.theme.files)
					{
						if(tf.fileStatus == ThemeFile.STATUS_DOWNLOADED)
							downloaded++;
					}
					// The total is the number of file entries plus one. It stays 0 when the theme
					// or its file list is missing.
					totalFiles = drs.theme.files.size()+1;	
				}
			}
			if(downloaded < 0)
				downloaded = 0;
			
			// A theme still waiting on its cloud request has no DownloadManager entry yet, so it
			// is counted as one download so that receivers still see activity.
			if(downloadingCnt == 0 && isInRunningThemes)
				downloadingCnt = 1;
			
			if(debugLog)
				Log.d("DownloadMangeService", "sendCustomBroadcast themeID="+themeID);
			if(debugLog)
				Log.d("DownloadMangeService", "sendCustomBroadcast downloaded ="+downloaded);
			if(debugLog)
				Log.d("DownloadMangeService", "sendCustomBroadcast downloadingCnt ="+downloadingCnt);
			if(debugLog)
				Log.d("DownloadMangeService", "sendCustomBroadcast totalFiles ="+totalFiles);
			if(debugLog)
				Log.d("DownloadMangeService", "sendCustomBroadcast decryptingCnt ="+decryptingCnt);
			if(debugLog)
				Log.d("DownloadMangeService", "sendCustomBroadcast status ="+status);
			Intent newintent = new Intent(action);
			newintent.putExtra("theme_id", themeID);
			newintent.putExtra("downloaded", downloaded);
			newintent.putExtra("downloadingCnt", downloadingCnt);
			newintent.putExtra("totalFiles", totalFiles);
			newintent.putExtra("decryptingCnt", decryptingCnt);
			newintent.putExtra("status", status);
			android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newintent);			
		}
	}

	/**
	 * Adds one when inc is true and subtracts one otherwise, with a floor of zero: a theme at 0
	 * that is decremented stays at 0. Exceptions are swallowed, so a failed count leaves the map
	 * as it was.
	 */
	void countDecrypt(int themeID, boolean inc)
	{			
		try{
			if(decryptCounts == null)
				decryptCounts = new android.support.v4.util.ArrayMap<Integer,Integer>();

			synchronized(decryptCounts)
			{
				Integer currentCnt = decryptCounts.get(themeID);
				if(currentCnt == null)
					currentCnt = 0;
				
				if(debugLog)
					Log.d("DownloadMangeService", "countDecrypt currentCnt="+currentCnt);
				
				Integer newCnt = currentCnt + (inc ? 1 : (-1));
				
				if(debugLog)
					Log.d("DownloadMangeService", "countDecrypt newCnt="+newCnt);
				
				if(newCnt < 0)
					newCnt = 0;
				
				decryptCounts.put(themeID, newCnt);
				
			}
		}
		catch(Exception e)
		{
			if(debugLog)
				e.printStackTrace();			
		}
	}
	
	/**
	 * Continues the theme named in the record. Nothing happens until startUpdate has created
	 * themeFileMap.
	 */
	void downloadNextFromRecord(DownloadInfo info)
	{
		if(themeFileMap != null && info != null)
		{
			if(debugLog)
				Log.d("DownloadMangeService", "downloadNext themeFileMap!=null && dlObject!=null");
			
			downloadNext(info.themeId, info.fileNo);			
		}
	}
	/**
	 * Uses the setting decrypt action, so receivers can tell this finish apart from the ordinary
	 * download finish below.
	 */
	final void sendSettingDecryptFinishBroadcast(int themeID)
	{
		if(debugLog)
			Log.d("DownloadMangeService", "sendSettingDecryptFinishBroadcast");
		
		sendCustomBroadcast(themeID, "com.fenlebex.reallocker.theme.setting.file_decrypt.finished");
	}
	final void sendDownloadFinishBroadcast(int themeID)
	{
		if(debugLog)
			Log.d("DownloadMangeService", "sendDownloadFinishBroadcast");
		
		sendCustomBroadcast(themeID, "com.fenlebex.reallocker.theme.file_decrypt.finished");
	}
	/**
	 * Non-numeric IDs are logged and dropped, so no error broadcast is sent for them. Valid IDs go
	 * through sendErrorBroadcast, which also schedules the stop check.
	 */
	void reportParseFailure(String strThemeID, String strFileNo)
	{		
		try
		{
			int themeID = Integer.valueOf(strThemeID);
			int fileNo = Integer.valueOf(strFileNo);
			sendErrorBroadcast(themeID, fileNo, getApplicationContext().getString(R.string.download_failed_with_parse));
			
		}
		catch(NumberFormatException nfe)
		{
			if(debugLog)
				nfe.printStackTrace();
		}
		catch(Exception e)
		{
			if(debugLog)
				e.printStackTrace();
		}
	}
	/**
	 * Returns 0 when there is no map, no entry for the theme, or an exception. Callers can
	 * therefore treat 0 as meaning no decrypt is running.
	 */
	public int getDecryptingCount(int themeID) {
		if(debugLog)
			Log.d("DownloadMangeService", "getDecryptingCount decryptCountMap=null"+(decryptCounts == null));
		
		try{		
		
			if(decryptCounts != null)
			{
				Integer currentCnt = decryptCounts.get(themeID);
				if(debugLog)
					Log.d("DownloadMangeService", "getDecryptingCount currentCnt=null"+(currentCnt == null));
				if(currentCnt != null)
					return currentCnt;
				else
					return 0;
			}
			else
				return 0;
		}
		catch(Exception e)
		{
			if(debugLog)
				e.printStackTrace();
			return 0;
		}
		
	}
	/**
	 * Enqueues the file with DownloadManager using the access token and records the returned id in
	 * pendingDownloads. The ID strings are parsed outside the try block, so non-numeric input
	 * throws to the caller. Returns true on success and also when downloads are paused; returns
	 * false when an argument is empty or the enqueue throws.
	 */
	boolean doDownloadFromParse(String strThemeID, String strFileNo, String accessToken, int fileSize)
	{
		boolean result = true;		
		
		int themeID = Integer.valueOf(strThemeID);
		int fileNo = Integer.valueOf(strFileNo);
		try{	
			if(debugLog)   
				Log.d("DownloadMangeService", "doDownloadFromParse themeID ="+strThemeID+" fileNo="+strFileNo);
			if(!runDownloads)
			{
				runningThemes = null;
				return true;
			}
			if(themeStorage == null)
				themeStorage = LockSettingsStore.getInstance(getApplicationContext());
			if(strThemeID != null && strThemeID.length() > 0 && strFileNo != null && strFileNo.length() > 0 && accessToken != null && accessToken.length() > 0 )
			{
				String fileName = null;
					
				// The file number 999999 selects the picture zip, for example theme 7 gives
				// theme07pic.zip. Any other number is looked up in themeStorage.
				if(fileNo == 999999)
					fileName = getPicZipFileName(themeID);
				else 
					fileName = themeStorage.getThemeFileName(themeID, fileNo);					
				
				if(debugLog)   
					Log.d("DownloadMangeService", "doDownloadFromParse filename ="+fileName);
				
				long id = VLockUtils.enqueueThemeDownload(getApplicationContext()	,themeID, fileNo, accessToken , fileName);
				
				if(debugLog)   
					Log.d("DownloadMangeService", "doDownloadFromParse id ="+id);
				
				if(pendingDownloads == null)
					pendingDownloads = new android.support.v4.util.ArrayMap<Long, DownloadInfo>();
				
				DownloadInfo dl = new DownloadInfo();
				dl.themeId = themeID;
				dl.fileNo = fileNo;
				dl.fileSize = fileSize;
				
				pendingDownloads.put(id, dl);
				

			}
			else
			{
				result = false;
			}
		}
		catch(Exception e)
		{
			if(debugLog)   
				Log.d("DownloadMangeService", "doDownloadFromParse");
			if(debugLog)
				e.printStackTrace();
			result = false;
		}
		finally
		{
			// Runs on every path, so the theme always leaves runningThemes here. A successful
			// enqueue now shows in pendingDownloads instead.
			try {
				if(runningThemes != null)
					runningThemes.remove(Integer.valueOf(themeID));							
			} catch (Exception e) {
				if(debugLog)
					e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Retries closer than 3000 ms to the previous one add to the count, and a longer gap resets it
	 * to 1. Calls at 0, 2000 and 4000 ms give 1, 2 and 3; a call at 8000 ms gives 1 again.
	 */
	private synchronized void addRetryTime()
	{
		long now = new Date().getTime();
		if(now - lastRetryTime > 3000)//first
		{
			retryTime = 1;
			if(debugLog)
				Log.d("DownloadMangeService", "addRetryTime OVER THRESHORD retryTime="+retryTime);
		}
		else
		{
			retryTime ++;
			if(debugLog)
				Log.d("DownloadMangeService", "addRetryTime retryTime="+retryTime);
		}
		
		lastRetryTime = now;
	}
	/**
	 * Called with a finished file: the file is removed from the theme's list, then either the new
	 * head is started or, if the list is empty or downloads are paused, the theme's queue, file
	 * list and token are dropped and a stop check is scheduled.
	 */
	final void handleThemeStatus(int themeID, int fileNo)
	{
		if(themeFileMap != null)
		{
			if(debugLog)
				Log.d("DownloadMangeService", "handleThemeStatus themeFileMap!=null");
			
			Integer themeIDObj = themeID;
			ArrayList<Integer> fileList = themeFileMap.get(themeIDObj);
			if(fileList != null)
			{
				if(debugLog)
					Log.d("DownloadMangeService", "handleThemeStatus fileList!=null");
				// Integer.valueOf makes this remove(Object), which removes the file number itself
				// rather than the element at index fileNo.
				fileList.remove(Integer.valueOf(fileNo));
				
				if(debugLog)
					Log.d("DownloadMangeService", "handleThemeStatus fileList.size="+fileList.size());
				
				if(debugLog)
					Log.d("DownloadMangeService", "handleThemeStatus runDL="+runDownloads);
				
				if(fileList.size() > 0 && runDownloads)
				{
					if(runningThemes == null)
						runningThemes = new ArrayList<Integer>();
					if(!runningThemes.contains(themeIDObj))
						runningThemes.add(themeIDObj);
					
					startDownLoad(String.valueOf(themeID), themePlayTokens.get(String.valueOf(themeID)), String.valueOf(fileList.get(0)));

				}
				else//no more file and can start
				{
					if(debugLog)
						Log.d("DownloadMangeService", "startNextDownload no other file for themeID="+themeID);
					//remove current sending file info
					if(queuedThemes != null)
						queuedThemes.remove(Integer.valueOf(themeIDObj));
					if(themeFileMap != null)
						themeFileMap.remove(themeIDObj);							
					if(themePlayTokens != null)
						themePlayTokens.remove(String.valueOf(themeID));
					runWorkAvailableCheck();
				}
			}
		}
	}
	/**
	 * Does the same as downloadNext but counts a retry first, so repeated quick failures reach the
	 * limit of 10 in startDownLoad. A non-numeric themeID throws NumberFormatException.
	 */
	void retryDownload(String themeID)
	{
		if(themeFileMap != null)
		{
			if(debugLog)
				Log.d("DownloadMangeService", "callFunctionInBackground themeFileMap!=null");
			
			Integer themeIDObj = Integer.valueOf(themeID);
			ArrayList<Integer> fileList = themeFileMap.get(themeIDObj);
			if(fileList != null && fileList.size() > 0 && runDownloads)
			{
				if(runningThemes == null)
					runningThemes = new ArrayList<Integer>();
				if(!runningThemes.contains(Integer.valueOf(themeID)))
					runningThemes.add(Integer.valueOf(themeID));				
				if(debugLog)
					Log.d("DownloadMangeService", "callFunctionInBackground retry");
				
				addRetryTime();				
				
				startDownLoad(String.valueOf(themeID), themePlayTokens.get(String.valueOf(themeID)), String.valueOf(fileList.get(0)));
			}
		}//if(themeFileMap != null)
	}
	/**
	 * Calls the Parse cloud function for one file, passing the theme ID, file number and tablet
	 * flag, each encrypted with AesCipherHelper.encryptEcb. Paid themes call requestFile2 with an
	 * encrypted purchaseToken and a DownloadServiceCallback; the token "free" calls
	 * requestFreeFile2 with a DownloadCallback. On any exception the theme leaves runningThemes.
	 */
	final void initParse(String strThemeID, final String playToken, final String strFileNo)
	{
		if(debugLog)
			Log.d("DownloadMangeService", "initParse");
		try{
			if(!parseInitialized)
			{
				// The flag is set before initialize runs, so Parse setup is attempted at most once
				// per service instance, even if it throws.
				parseInitialized = true;
				Parse.initialize(this,"YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
				ParseUser.enableAutomaticUser();
				ParseACL.setDefaultACL(new ParseACL(), true);
			}
			
			final int fileNo = Integer.valueOf(strFileNo);	
			HashMap     params = new HashMap();
			String encodeThemeID = AesCipherHelper.encryptEcb(strThemeID);
			String encodeFileNo = AesCipherHelper.encryptEcb(String.valueOf(fileNo));
			
			String tabletYorN;
			String strScreenType = getString(R.string.screen_type);
			// The tablet flag is "1" only when the screen_type resource is "720" or "600", and "0"
			// otherwise.
			if(strScreenType.equals("720") || strScreenType.equals("600"))
				tabletYorN = AesCipherHelper.encryptEcb(String.valueOf(1));
			else
				tabletYorN = AesCipherHelper.encryptEcb(String.valueOf(0));
			params.put("themeID", encodeThemeID);
			params.put("fileNo", encodeFileNo);
			params.put("isTablet", tabletYorN);
			// playToken must not be null, because equals is called on it.
			if(!playToken.equals("free"))
			{
				String encodePT = AesCipherHelper.encryptEcb(playToken);
				params.put("purchaseToken", encodePT);
				
				ParseCloud.callFunctionInBackground("requestFile2", params, new DownloadServiceCallback(this, strThemeID, strFileNo));
			}
			else
			{
				ParseCloud.callFunctionInBackground("requestFreeFile2", params, new DownloadCallback(this, strThemeID, strFileNo));
			}
		}
		catch(Exception e)
		{
			if(debugLog)
				Log.d("DownloadMangeService", "initParse");
			
			e.printStackTrace();
			if(runningThemes != null)
				runningThemes.remove(Integer.valueOf(strThemeID));
		}
	}
	
	/**
	 * Checks, in this order, for themes in runningThemes, positive decrypt counts, and
	 * DownloadManager entries that are pending, running or paused; any of these returns true. It
	 * then restarts the head file of every queued theme and returns true, so calling it also
	 * resumes work.
	 */
	final boolean isWorkAvailable()
	{
		boolean result = false;
		try{
			
			
			if(debugLog)
				Log.d("DownloadMangeService", "isWorkAvailable()");
			
			if(runningThemes != null && runningThemes.size() > 0)
				return true;
			//check decrypt count
			if(decryptCounts != null)
			{
				for(int i=0; i<decryptCounts.size(); i++)
				{
					Integer decryptCount = decryptCounts.valueAt(i);
					if(decryptCount > 0)
						return true;//waiting for decryptor
				}
			}
			
			DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	    	
	    	
	    	DownloadManager.Query q = new DownloadManager.Query();
	        q.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
	        
	        Cursor c = dm.query(q);
	        // The cursor is closed at once because only the row count is needed.
	        int pendingCount = (c != null) ? c.getCount() : 0;
	        if(c != null)
	        	c.close();
	        if(pendingCount > 0)
	        {
	        	return true;
	        }
	        
			if(themeFileMap != null && themeFileMap.size() > 0)
			{
				// Each call counts as a retry. Calls less than 3 seconds apart add up, and the
				// tenth turns the loop below into failure reports.
				addRetryTime();				

				
				if(debugLog)
					Log.d("DownloadMangeService", "isWorkAvailable themeFileMap!=null");
				
				result = true;
				for(int i=0;i<themeFileMap.size(); i++)
				{
					ArrayList<Integer> fileList = themeFileMap.valueAt(i);
					Integer themeIDObj = themeFileMap.keyAt(i);
					if(fileList != null)
					{
						if(debugLog)
							Log.d("DownloadMangeService", "isWorkAvailable fileList.size="+fileList.size());
						
						if(debugLog)
							Log.d("DownloadMangeService", "isWorkAvailable runDL="+runDownloads);
						
						if(fileList.size() > 0 && runDownloads)
						{
							
							if(debugLog)
								Log.d("DownloadMangeService", "isWorkAvailable retryTime="+retryTime);
							
							if(retryTime >= 10)
							{
								reportParseFailure(String.valueOf(themeIDObj), String.valueOf(fileList.get(0)));
					
								// One theme past the retry limit makes the result false, even if
								// other themes in the same loop were restarted.
								result = false;
							}
							else
							{
								
								if(runningThemes == null)
									runningThemes = new ArrayList<Integer>();
								if(!runningThemes.contains(themeIDObj.intValue()))
									runningThemes.add(themeIDObj.intValue());
								
								startDownLoad(String.valueOf(themeIDObj), themePlayTokens.get(String.valueOf(themeIDObj)), String.valueOf(fileList.get(0)));
							}
						}
						
					}//if fileList != null	
				}//for	
			}//if theme!=null		
		
		}catch(Exception e)
		{
			result = false;
			if(debugLog)
				e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns true when connected. Otherwise it pauses all downloads, resets the retry count and
	 * sends an error broadcast for each theme that still has files; the file lists themselves are
	 * kept.
	 */
	final boolean checkNetworkAndPause()
	{
		boolean result = false;
        if (VLockUtils.isNetworkConnected(getApplicationContext())) 
        {
        	result = true;
        } 
        else
        {
        	result = false;
        	if(debugLog)
				Log.d("DownloadMangeService", "no network");
        	runDownloads = false;
        	if(themeFileMap != null && themeFileMap.size() > 0)
			{
				retryTime = 0;				

				
				if(debugLog)
					Log.d("DownloadMangeService", "isWorkAvailable themeFileMap!=null");
				
				for(int i=0;i<themeFileMap.size(); i++)
				{
					ArrayList<Integer> fileList = themeFileMap.valueAt(i);
					Integer themeIDObj = themeFileMap.keyAt(i);
					if(fileList != null && fileList.size() > 0)
					{
					
						reportParseFailure(String.valueOf(themeIDObj), String.valueOf(fileList.get(0)));
						
					}
					
				}
			}
		}
		
		return result;
	}
	/**
	 * Posts a StopServiceRunnable to run 10 seconds later, and only once while checkScheduled
	 * stays true. The Handler is created on the calling thread's Looper if onCreate did not create
	 * it.
	 */
	synchronized final void runWorkAvailableCheck()
	{
		if(debugLog)
			Log.d("DownloadMangeService", "DownLoadTask downloadCompleted runWorkAvailableCheck");
		
		try
		{
			if(!checkScheduled)
			{
				checkScheduled = true;
				if(handler == null)
					handler = new Handler();
				handler.postDelayed(new StopServiceRunnable(this), 10*1000);
			}
		}
		catch(Exception e)
		{
			if(debugLog)
				Log.d("DownloadMangeService", "runWorkAvailableCheck");
			if(debugLog)
				e.printStackTrace();
		}
	}
	/**
	 * Loads a theme definition from a file path through VLockUtils, using the application context.
	 */
	public ThemeData loadTheme(String filePath) {
		return VLockUtils.loadThemeFromFile(filePath, getApplicationContext());
	}
	public void checkThemeList() {
		if(debugLog)
			Log.d("DownloadMangeService", "checkThemeList");
		// The task runs asynchronously, so this returns before the theme list is checked.
		CheckThemeListTask task = new CheckThemeListTask(this, getApplicationContext());
		task.execute();
	}
	/**
	 * Queues a theme's files and starts the first one. It is ignored when the theme already has a
	 * stored token, which means it is already being handled. playToken must not be null.
	 */
	public void startUpdate(String themeID, String playToken, android.support.v4.util.ArrayMap<Integer, String> fileList, int purchaseState)
	{
		if(debugLog)
			Log.d("DownloadMangeService", "startUpdate");
		if(themeID != null && themeID.length() > 0 && (themePlayTokens == null || !themePlayTokens.containsKey(themeID)))
		{
			if(debugLog)
				Log.d("DownloadMangeService", "startUpdate themeID="+themeID);
			String fileName = null;
			String startFileNo = null;
			ArrayList<Integer> fileNos = new ArrayList<Integer>();
			ArrayList<String> files = new ArrayList<String>();
			
			boolean hasPng = false;
			if(fileList != null && fileList.size() > 0)
			{
				for(int i=0; i<fileList.size(); i++)
				{
					fileName = fileList.valueAt(i);
					if(debugLog)
						Log.d("DownloadMangeService", "startUpdate fileName="+fileName);
					// PNG files are not fetched one by one. Any PNG adds the picture zip (999999)
					// to the end of the list. Example: {1:"a.dat", 2:"b.png", 3:"c.dat"} gives [1,
					// 3, 999999] and starts file 1.
					if(!fileName.contains(".png"))
					{
						files.add(fileName);
						fileNos.add(fileList.keyAt(i));						
						
						// When purchaseState is 1 only the decrypted copies are deleted; in every
						// other state both the downloaded and the decrypted copies are removed
						// before the download.
						if(purchaseState == 1)
							VLockUtils.deleteDecryptedFile(fileName, getApplicationContext());
						else
						{
							VLockUtils.deleteThemeFile(fileName, getApplicationContext());
							VLockUtils.deleteDecryptedFile(fileName, getApplicationContext());
						}
						
					}
					else
						hasPng = true;
				}
				
				if(hasPng)
					fileNos.add(999999);
				
				boolean isFree = playToken.equals("free");
				
				if(fileNos != null && fileNos.size() > 0)
				{
					if(themeFileMap == null)
						themeFileMap = new android.support.v4.util.ArrayMap<Integer, ArrayList<Integer>>();
						
					Integer themeIDObj = Integer.valueOf(themeID);
					
					// Both branches replace the list, but only a theme new to the map sets
					// startFileNo. A theme that already has a list is updated without a new
					// download being started.
					if(themeFileMap.containsKey(themeIDObj))
					{
						themeFileMap.put(Integer.valueOf(themeID), fileNos);
					}
					else
					{
						themeFileMap.put(Integer.valueOf(themeID), fileNos);
						Integer fileNo = fileNos.get(0);							
						
						startFileNo = String.valueOf(fileNo);
						
					}
				}
				
				if(queuedThemes == null)
					queuedThemes = new ArrayList<Integer>();
				
				Integer themeIDObj = Integer.valueOf(themeID);
				
				if(debugLog)
					Log.d("DownloadMangeService", "startUpdate fileNo="+startFileNo);
				
				if(debugLog)
					Log.d("DownloadMangeService", "startUpdate themeIDObj="+themeIDObj);
				
				// Paid themes need a non-empty token; free themes are always started with the
				// literal "free".
				if(!isFree && playToken != null && playToken.length() > 0 && startFileNo != null)
				{
					if(!queuedThemes.contains(themeIDObj))
						queuedThemes.add(themeIDObj);
					
					startDownLoad(themeID, playToken, startFileNo);
				}
				else if(isFree && startFileNo != null)
				{//for free themes
					if(!queuedThemes.contains(themeIDObj))
						queuedThemes.add(themeIDObj);
					
					startDownLoad(themeID, "free", startFileNo);
				}
			}
			
		}
	}
	
	public String getPicZipFileName(int themeID)
	{
		// %02d pads to at least two digits: theme 7 gives theme07pic.zip, and theme 123 gives
		// theme123pic.zip.
		return String.format("theme%02dpic.zip", themeID);
	}
	/**
	 * The network check runs first and may pause everything. At 10 or more retries the counter is
	 * reset, the theme is removed from every map and a failure is reported. Otherwise the token is
	 * stored and an InitiateDownloadTask is given the three strings; an empty argument starts
	 * nothing.
	 */
	public synchronized void startDownLoad(String themeID, String playToken, String fileNo)
	{
		if(debugLog)
			Log.d("DownloadMangeService", "startDownLoad themeID="+themeID);
		if(debugLog)
			Log.d("DownloadMangeService", "startDownLoad playToken="+playToken);
		if(debugLog)
			Log.d("DownloadMangeService", "startDownLoad fileNo="+fileNo);
		try{
			if(checkNetworkAndPause())
			{
				if(retryTime >= 10)
				{
					if(debugLog)
						Log.d("DownloadMangeService", "startDownLoad TOO MUCH retryTime="+ retryTime);
					retryTime = 0;					
					stopDownload(Integer.valueOf(themeID));
					reportParseFailure(String.valueOf(themeID), String.valueOf(fileNo));
				}
				else
				{
					if(themeID != null && themeID.length() > 0 && playToken != null && playToken.length() > 0 && fileNo != null && fileNo.length() > 0)
					{
						if(themePlayTokens == null)
							themePlayTokens = new HashMap<String, String>();
						themePlayTokens.put(themeID, playToken);
						
						new InitiateDownloadTask(this).execute(new String[]{themeID, playToken, fileNo});
					}
				}
			}
		}
		catch(Exception e)
		{
			if(debugLog)
				Log.d("DownloadMangeService", "startDownLoad");
			if(debugLog)
				e.printStackTrace();
			if(runningThemes != null)
				runningThemes.remove(Integer.valueOf(themeID));
		}		
	}
	/**
	 * Returns {bytesSoFar, fileNo, fileSize} for the first download of this theme that
	 * DownloadManager reports as running. It returns {0, -1, 0} when none is running; pending or
	 * paused entries are skipped. Byte counts are read as int.
	 */
	public synchronized int[] getDownloadProgress(int themeID) {
		int bytesSoFar = 0;
		int fileNo = -1;
		int fileSize = 0;
		try{
			if(pendingDownloads != null)
			{
				for(int i=0; i<pendingDownloads.size(); i++)
				{
					DownloadInfo dlRecord = pendingDownloads.valueAt(i);
					if(dlRecord.themeId == themeID)
					{
						Long id = pendingDownloads.keyAt(i);

						int columnIndex;

						DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				    	
				        DownloadManager.Query q = new DownloadManager.Query();
				        q.setFilterById(id);
				        Cursor c = dm.query(q);

				        boolean found = false;
						
				        if (c.moveToFirst()) {
				            columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				            
				            int status = c.isNull(columnIndex)?(-1):c.getInt(columnIndex);
				        	
				            switch (status) {
				                case DownloadManager.STATUS_RUNNING:
				                	found = true;
				                    break;
				            }

				            if (found) {
				                columnIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				                bytesSoFar = c.isNull(columnIndex)?0:c.getInt(columnIndex);
				                c.close();

				                fileNo = dlRecord.fileNo;
				                fileSize = dlRecord.fileSize;
				                
				                if(debugLog)
									Log.d("DownloadMangeService", "progressSize="+bytesSoFar);
								
				                if(debugLog)
									Log.d("DownloadMangeService", "fileNo="+fileNo);
								
								if(debugLog)
									Log.d("DownloadMangeService", "fileSize="+fileSize);
								break;
				            }
				        }
				        c.close();
					}
				}
			
				
			}//if(pendingDownloads != null)
		}
		catch(Exception e)
		{
			if(debugLog)
				e.printStackTrace();
		}
		return new int[] {bytesSoFar, fileNo, fileSize};
	}
	/**
	 * Removes the theme from every map this service keeps, including its pendingDownloads records.
	 * No DownloadManager call is made here. The stop check is always scheduled in finally, even
	 * for theme IDs of zero or below.
	 */
	public synchronized void stopDownload(int themeID)
	{
		try
		{
			if(debugLog)
				Log.d("DownloadMangeService", "stopDownload");
			if(themeID > 0)
			{
				Integer themeIDObj = themeID;
				//remove from array
				if(themeFileMap != null)
				{
					synchronized(themeFileMap)
					{
						themeFileMap.remove(themeIDObj);
					}
				}							
				//remove from runningThemes
				if(runningThemes != null)
				{
					synchronized(runningThemes)
					{
						// themeIDObj is an Integer, so this is remove(Object), which removes the
						// theme ID rather than an index.
						runningThemes.remove(themeIDObj);
					}
				}
				if(queuedThemes != null)
				{
					synchronized(queuedThemes)
					{
						queuedThemes.remove(themeIDObj);
					}
				}
				if(themePlayTokens != null)
				{
					synchronized(themePlayTokens)
					{
						themePlayTokens.remove(String.valueOf(themeID));
					}
				}
				if(loadedThemes != null)
				{
					synchronized(loadedThemes)
					{
						loadedThemes.remove(String.valueOf(themeID));
					}
				}
				if(outdatedThemes != null)
				{
					synchronized(outdatedThemes)
					{
						outdatedThemes.remove(themeIDObj);
					}
				}
				if(pendingDownloads != null)
				{
					synchronized(pendingDownloads)
					{
						// The ids are collected first and removed afterwards, so removing entries
						// does not shift the indexes the loop is still walking.
						ArrayList<Long> idsToRemove = new ArrayList<Long>();
						for(int i=0; i<pendingDownloads.size(); i++)
						{
							DownloadInfo dl = pendingDownloads.valueAt(i);
							if(dl.themeId == themeID)
								idsToRemove.add(pendingDownloads.keyAt(i));
						}
						
						for(Long id : idsToRemove)
						{
							pendingDownloads.remove(id);
						}
						
						idsToRemove.clear();
						
					}//synchronized(pendingDownloads)
				}//	if(pendingDownloads != null)
			}//if(themeID > 0)
			
		}catch(Exception e)
		{
			if(debugLog)
				e.printStackTrace();
		}finally
		{
			runWorkAvailableCheck();
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		if(debugLog)
			Log.i("DownloadMangeService", "onBind");
		
		// Every bind returns the same DownloadServiceBinder, which holds this service.
		return binder;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		if(debugLog)
			Log.i("DownloadMangeService", "onCreate");
		try{
			// Because onCreate runs on the main thread, this Handler and the tasks posted to it
			// use the main Looper.
			if(handler == null)
				handler = new Handler();
		}
		catch(Exception e)
		{
			if(debugLog)
				e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy()
	{
		if(debugLog)
			Log.i("DownloadMangeService", "onDestroy");
		
		try
		{
			// Releases the storage database and closes dbHelper, then drops references to cached
			// state. Queues such as themeFileMap and pendingDownloads are not cleared.
			if(themeStorage != null)
				themeStorage.releaseDb();
			if(dbHelper != null)
			{
				dbHelper.close();
				dbHelper = null;
			}
			currentTheme = null;			
			themePlayTokens = null;
			loadedThemes = null;
			handler = null;
			decryptCounts = null;
			dbHelper = null;
		}catch(Exception e)
		{
			if(debugLog)
				e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(debugLog)
			Log.i("DownloadMangeService", "onStartCommand");
		// The restart mode is whatever the base Service returns.
		int result = super.onStartCommand(intent, flags, startId);
		if(intent != null)
		{
			try {
				
				// The intent is copied and handled by a DownloadIntentTask posted to the Handler,
				// so the work runs after onStartCommand has returned. A null intent, as on a
				// restart, posts nothing.
				final Intent finalIntent = new Intent(intent);
				
				if(handler == null)
					handler = new Handler();
				
				handler.post(new DownloadIntentTask(this, finalIntent));
				
			} catch (Exception e) {
				if(debugLog)
					e.printStackTrace();
			}
			
		}
		
		return result;
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		// Only logs; the return value comes from the base class.
		if(debugLog)
			Log.i("DownloadMangeService", "onUnbind");
		
		return super.onUnbind(intent);
	}
}

/*
 * Handles a DownloadManager completion Intent on a background thread. It checks that the Intent
 * names this app's package, takes the download's DownloadInfo out of the service's
 * pendingDownloads, and reads the status, reason and byte count of that download. An empty
 * download, or one with no stored file, drops the theme's access token and moves the service to
 * its next recorded download. A successful download is routed by filename: .json names go to
 * DecryptThemeSettingTask, .png names to DecryptFileTask, .zip names are decrypted and unpacked
 * here, and other files are copied and marked downloaded. A failed download with a known
 * DownloadInfo is restarted for the same theme and file.
 */
package com.fenlebex.reallocker;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class DownloadCompleteTask extends AsyncTask<Intent,Void,Boolean> {

    final DownloadMangeService service;
    /**
     * The DownloadInfo found for this download id; it stays null when pendingDownloads has no
     * entry for the id, and the failed branch then only runs runWorkAvailableCheck.
     */
    DownloadInfo info;

    public DownloadCompleteTask(DownloadMangeService service)
    {
        super();
        this.service=service;
    }

    /**
     * Returns true on every path that does not throw, including Intents for other packages and
     * downloads that are still pending or running; false comes only from the catch.
     */
    protected Boolean handleDownload(Intent... params)
    {
        Intent intent=params[0];
        if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "HandleDownloadCompleteTask doInBackground");
        try {

            //check that the intent belongs to this application.
            String pkgName=intent.getPackage();
            // Only Intents addressed to this app's package are handled; any other is ignored and
            // still counts as success.
            if(pkgName.equals(service.getPackageName()))
            {
                // -1 when the Intent carries no download id.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager dm = (DownloadManager)service.getSystemService(Context.DOWNLOAD_SERVICE);

                // The entry is removed as it is read, so a second completion Intent for the same
                // id finds no DownloadInfo.
                Long id=new Long(downloadId);
                if(service.pendingDownloads!=null&&service.pendingDownloads.containsKey(id))
                {
                    info= service.pendingDownloads.get(id);
                    service.pendingDownloads.remove(id);
                }

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                // Filtering by one id gives at most one row.
                Cursor c = dm.query(query);

                if (c.moveToFirst())
                {

                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Each column read yields -1 when the value is null, so a missing byte count
                    // lands in the empty-download case below.
                    int status= c.isNull(columnIndex) ? -1 : c.getInt(columnIndex);

                    columnIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                    int reason=c.isNull(columnIndex) ? -1 : c.getInt(columnIndex);

                    columnIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int downloadedSize= c.isNull(columnIndex) ? -1 : c.getInt(columnIndex);

                    // The cursor is closed here because all three values are already copied out;
                    // the else branch closes it on its own.
                    c.close();
                    if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "HandleDownloadCompleteTask status="+status);
                    if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "HandleDownloadCompleteTask　reason="+reason);
                    if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "HandleDownloadCompleteTask　downloadedSize="+downloadedSize);

                    // An empty download is discarded. With the theme's access token dropped, the
                    // next InitiateDownloadTask for the theme finds no token and calls initParse,
                    // and remove deletes the DownloadManager record and any partial file.
                    if(downloadedSize<=0)
                    {
                        if(service.accessTokens!=null)
                        {
                            service.accessTokens.remove(info.themeId);
                        }
                        if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "HandleDownloadCompleteTask　remove accessToken");
                        service.downloadNextFromRecord(info);
                        dm.remove(downloadId);
                        service.sendDownloadFinishBroadcast(info.themeId);
                        return true;
                    }

                    // This is null when the download has no stored file, as for every download that
                    // did not succeed. A failed one goes on to its restart below; any other case is
                    // handled the same way as an empty download.
                    Uri uri = dm.getUriForDownloadedFile(downloadId);

                    if(uri==null&&status!=DownloadManager.STATUS_FAILED)
                    {
                        if(service.accessTokens!=null)
                        {
                            service.accessTokens.remove(info.themeId);
                        }
                        service.downloadNextFromRecord(info);
                        dm.remove(downloadId);
                        service.sendDownloadFinishBroadcast(info.themeId);
                        return true;

                    }
                    if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "uri = "+uri);
                    // The last path segment of the content Uri is the name used by every copy,
                    // decrypt and delete call below; a null Uri reaches this line only for a
                    // failed download and gives a null name.
                    String filename=uri==null?null:uri.getLastPathSegment();
                    // An empty name is treated like a missing file unless the download failed,
                    // since the failed branch does not use the name.
                    if((filename==null||filename.length()<=0)&&status!=DownloadManager.STATUS_FAILED)
                    {
                        if(service.accessTokens!=null)
                        {
                            service.accessTokens.remove(info.themeId);
                        }
                        service.downloadNextFromRecord(info);
                        dm.remove(downloadId);
                        service.sendDownloadFinishBroadcast(info.themeId);
                        return true;
                    }


                    // Paused, pending and running downloads fall through with nothing done: the
                    // DownloadManager record is kept and true is returned.
                    switch (status)
                    {
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:

                            break;
                        case DownloadManager.STATUS_RUNNING:

                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                        {
                            if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD STATUS_SUCCESSFUL");
                            if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD id="+downloadId);
                            // DecryptThemeSettingTask gets the filename first and the download id
                            // as a string second.
                            String[]settingParams=new String[2];
                            settingParams[0]=filename;
                            settingParams[1]=String.valueOf(downloadId);
                            // Names are matched with contains, not by suffix, and in this order,
                            // so a name containing both ".json" and ".png" is handled as a .json
                            // file.
                            if(filename.contains(".json"))
                            {
                                DecryptThemeSettingTask task=new DecryptThemeSettingTask(service);
                                task.execute(settingParams);
                                // execute returns at once, so this check runs without waiting for
                                // the settings task.
                                service.runWorkAvailableCheck();

                            }
                            else if(filename.contains(".png"))
                            {

                                if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD filename.contains png");
                                boolean copySuccess= VLockUtils.copyDownloadToThemes(filename,service.getApplicationContext());
                                // The DownloadManager record is removed right after the copy
                                // attempt, whether the copy succeeded or not.
                                dm.remove(downloadId);
                                if(!copySuccess)
                                {
                                    service.downloadNextFromRecord(info);
                                    service.sendDownloadFinishBroadcast(info.themeId);
                                    return true;
                                }
                                // Argument order matches DecryptFileTask: filename first,
                                // DownloadInfo second; that task then reports the result to the
                                // service.
                                Object[]decryptParams=new Object[2];
                                decryptParams[0]=filename;
                                decryptParams[1]=info;
                                DecryptFileTask task=new DecryptFileTask(service);
                                task.execute(decryptParams);
                                service.runWorkAvailableCheck();


                            }
                            else if(filename.contains(".zip"))
                            {
                                if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD filename.contains zip");
                                boolean copySuccess= VLockUtils.copyDownloadToThemes(filename,service.getApplicationContext());
                                dm.remove(downloadId);
                                if(!copySuccess)
                                {
                                    if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD filename.contains zip copy fail");
                                    service.downloadNextFromRecord(info);
                                    service.sendDownloadFinishBroadcast(info.themeId);
                                    return true;
                                }
                                // Brackets the zip decryption and unpacking with countDecrypt true
                                // and false, as DecryptFileTask does for single files; the false
                                // call comes only after the theme status is updated.
                                service.countDecrypt(info.themeId,true);
                                boolean decryptSuccess = VLockUtils.decryptThemeFileFromThemes(service.getApplicationContext(), filename);
                                if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD filename.contains zip decrypt ="+decryptSuccess);
                                // Both copies of the encrypted archive are deleted before
                                // unzipping, whatever the decryption result.
                                VLockUtils.deleteDownloadedFile(filename, service.getApplicationContext());
                                VLockUtils.deleteThemeFile(filename, service.getApplicationContext());
                                //handle zip file
                                boolean setPicturesStatus=false;

                                if(decryptSuccess)
                                {
                                    boolean unzipSuccess = false;
                                    File privateDir = VLockUtils.getPrivateDir(service.getApplicationContext());
                                    String privateStr=privateDir.getAbsolutePath();
                                    // The archive is read from the private dir plus "/" plus the
                                    // filename and unpacked into the private dir itself.
                                    String zipSource=privateStr+"/"+filename;
                                    unzipSuccess=VLockUtils.unzipFile(zipSource,privateStr);
                                    if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD filename.contains zip unzipSuccess="+unzipSuccess);
                                    if(unzipSuccess)
                                    {
                                        if(service.dbHelper==null)
                                        {
                                            service.dbHelper=VlockDbHelper.getInstance(service.getApplicationContext());
                                        }
                                        // The pictures are marked downloaded in the database only
                                        // when decryption and unzipping both succeeded.
                                        setPicturesStatus=service.dbHelper.setPicFilesDownloaded(info.themeId);
                                        if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD filename.contains zip setPicturesStatus="+setPicturesStatus);
                                    }

                                }
                                dm.remove(downloadId);
                                if(setPicturesStatus)
                                {
                                    // 999999 is the id SetThemeDbTask puts in a theme's file list
                                    // in place of its .png files, so this reports the whole
                                    // picture set as done.
                                    service.handleThemeStatus(info.themeId,999999);

                                }
                                else
                                {
                                    // A failure in decryption, unzipping or the database update
                                    // moves the service on to its next recorded download.
                                    service.downloadNextFromRecord(info);
                                }
                                service.countDecrypt(info.themeId,false);
                                service.sendDownloadFinishBroadcast(info.themeId);
                                service.runWorkAvailableCheck();
                                return true;
                            }
                            else
                            {
                                // Files whose names contain none of .json, .png or .zip are copied
                                // and marked downloaded with no decryption step.
                                boolean copySuccess=VLockUtils.copyDownloadToThemes(filename, service.getApplicationContext());
                                if(!copySuccess)
                                {
                                    service.downloadNextFromRecord(info);
                                    dm.remove(downloadId);
                                    service.sendDownloadFinishBroadcast(info.themeId);
                                    return true;
                                }
                                if(service.themeStorage==null)
                                {
                                    service.themeStorage=LockSettingsStore.getInstance(service.getApplicationContext());
                                }

                                if(DownloadMangeService.debugLog)Log.d("DownloadMangeService","dlObject.fileNo="+info.fileNo);
                                // Status is stored under the theme id and file number from the
                                // DownloadInfo, then handleThemeStatus picks the next step.
                                service.themeStorage.setThemeFileStatus(info.themeId,info.fileNo,ThemeFile.STATUS_DOWNLOADED);
                                service.handleThemeStatus(info.themeId,info.fileNo);
                                dm.remove(downloadId);
                                service.sendDownloadFinishBroadcast(info.themeId);
                            }

                            break;

                        }
                        case DownloadManager.STATUS_FAILED:
                            if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD STATUS_FAILED");
                            if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD id="+downloadId);
                            if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "DOWNLOAD reason="+reason);
                            // Both branches drop the access token, add the theme to runningThemes
                            // and restart the same file with the play token stored for the theme
                            // id; they differ only in passing the file number as the literal "0"
                            // or as String.valueOf(info.fileNo).
                            if(info!=null&&info.fileNo==0)
                            {
                                if(service.accessTokens!=null)
                                {
                                    service.accessTokens.remove(info.themeId);
                                }
                                if(service.runningThemes==null)
                                {
                                    // Created on first need; the contains check keeps this code
                                    // from adding the same theme id twice.
                                    service.runningThemes=new ArrayList<Integer>();
                                }
                                if(!service.runningThemes.contains(info.themeId))
                                {
                                    service.runningThemes.add(info.themeId);
                                }
                                service.startDownLoad(String.valueOf(info.themeId),service.themePlayTokens.get(String.valueOf(info.themeId)),"0");

                            }
                            else if(info!=null)
                            {
                                if(service.accessTokens!=null)
                                {
                                    service.accessTokens.remove(info.themeId);
                                }
                                if(service.runningThemes==null)
                                {
                                    service.runningThemes=new ArrayList<Integer>();
                                }
                                if(!service.runningThemes.contains(info.themeId))
                                {
                                    service.runningThemes.add(info.themeId);
                                }
                                service.startDownLoad(String.valueOf(info.themeId),service.themePlayTokens.get(String.valueOf(info.themeId)),String.valueOf(info.fileNo));
                            }
                            else
                            {
                                // Without a DownloadInfo there is nothing to restart, so the
                                // service just looks for other work.
                                service.runWorkAvailableCheck();
                            }
                            // The failed record is removed after the restart is requested.
                            dm.remove(downloadId);

                            break;
                    }
                }
                else
                {
                    // No row for the id: the record is removed and no finish broadcast is sent.
                    c.close();
                    dm.remove(downloadId);
                    service.runWorkAvailableCheck();
                }

            }

        }catch (Exception e){
            if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "HandleDownloadCompleteTask");
            if(DownloadMangeService.debugLog)e.printStackTrace();
            // An exception returns false, which makes onPostExecute call sendErrorBroadcast.
            return false;
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Intent... params) {
        return handleDownload(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "HandleDownloadCompleteTask onPostExecute. result = "+result);
        try {
            // result is false only when handleDownload caught an exception; the broadcast then
            // carries -1, -1 and an empty message, with no theme or file id.
            if(!result)
            {
                service.sendErrorBroadcast(-1, -1, "");
            }


        }
        catch (Exception e) {
            // An exception while broadcasting is only logged.
            if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "HandleDownloadCompleteTask onPostExecute");
            if(DownloadMangeService.debugLog)e.printStackTrace();
        }

    }

}

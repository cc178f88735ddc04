/*
 * Decrypts one downloaded theme file on a background thread, given its filename and DownloadInfo,
 * then deletes both the downloaded copy and the themes copy whether or not decryption worked. When
 * decryption succeeded, markFileDownloaded records the file as downloaded in LockSettingsStore and
 * the service advances the theme with handleThemeStatus; otherwise the service moves on with
 * downloadNextFromRecord. countDecrypt is called with true before decrypting and false after, and
 * a finish broadcast for the theme follows. runWorkAvailableCheck ends each run that passes the
 * argument count check and throws nothing.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.util.Log;

class DecryptFileTask extends AsyncTask<Object, Void, Boolean>
{

    final DownloadMangeService service;
    /**
     * Copied from the DownloadInfo just before decryption starts; -1 until then.
     */
    int themeId=-1;
    /**
     * Set once per run from DownloadInfo.fileNo; it is the file slot that markFileDownloaded
     * updates in LockSettingsStore.
     */
    int fileNo=-1;

    DecryptFileTask(DownloadMangeService service)
    {
        super();
        this.service=service;
    }

    /**
     * Returns true only when fileNo is non-negative, decryption succeeded and setThemeFileStatus
     * returned without throwing; an exception is swallowed and gives false. It is synchronized on
     * this task and creates the service's shared themeStorage on first use.
     */
    private synchronized boolean markFileDownloaded(String filename,boolean decryptSuccess,int themeID)
    {
        if(DownloadMangeService.debugLog)Log.i("DownloadMangeService","DecryptVideoFilesTask handleThemeStatus");

        boolean result=false;
        try
        {
            // A failed decryption leaves the stored status unchanged.
            if(fileNo>=0&&decryptSuccess)
            {
                if(service.themeStorage==null)
                {
                    service.themeStorage=LockSettingsStore.getInstance(service.getApplicationContext());
                }
                service.themeStorage.setThemeFileStatus(themeID,fileNo,ThemeFile.STATUS_DOWNLOADED);
                result=true;

            }
        }
        catch (Exception e)
        {
            if(DownloadMangeService.debugLog)e.printStackTrace();
        }
        return  result;
    }

    @Override
    protected Boolean doInBackground(Object... params)
    {
        if(DownloadMangeService.debugLog) Log.d("DownloadMangeService","DecryptSingleFileTask doInBackground");
        boolean result=false;
        try {

            // With fewer than two arguments the task returns at once and skips
            // runWorkAvailableCheck.
            if(params.length<2)return false;
            Object filenameObj=params[0];
            Object dlItemObj=params[1];
            String filename=null;
            DownloadInfo info=null;
            // A missing or wrongly typed argument leaves its variable null, which sends the run to
            // the else branch with a false result.
            if(filenameObj!=null&&filenameObj instanceof String)
            {
                filename=(String)filenameObj;
            }
            if(dlItemObj!=null&&dlItemObj instanceof DownloadInfo)
            {
                info=(DownloadInfo)dlItemObj;
            }


            boolean decryptSuccess = false;
            if (filename != null && filename.length() > 0 && info != null)
            {

                if(DownloadMangeService.debugLog) Log.d("DownloadMangeService","DecryptSingleFileTask doInBackground filename="+filename+" mDl.themeID="+info.themeId+" mDl.fileNo="+info.fileNo);
                // Marks a decryption as in progress for this theme; the false call after the files
                // are deleted ends it.
                service.countDecrypt(info.themeId,true);
                themeId=info.themeId;
                decryptSuccess = VLockUtils.decryptThemeFileFromThemes(service.getApplicationContext(), filename);
                // Both copies are deleted on success and failure alike, so neither remains after
                // this run.
                VLockUtils.deleteDownloadedFile(filename, service.getApplicationContext());
                VLockUtils.deleteThemeFile(filename, service.getApplicationContext());
                // This must be set before markFileDownloaded, which ignores the file while fileNo
                // is negative.
                fileNo=info.fileNo;
                service.countDecrypt(info.themeId,false);
                boolean status=markFileDownloaded(filename,decryptSuccess,info.themeId);
                // result is true only when the file was decrypted and its status was stored.
                if(status&&decryptSuccess)
                {
                    result=true;
                }
                else
                {
                    result=false;
                }
                if(result)
                {
                    // Success hands the theme and this file's number to the service to pick the
                    // next step; failure asks it for the next download in its record instead.
                    service.handleThemeStatus(info.themeId,info.fileNo);
                }
                else
                {
                    service.downloadNextFromRecord(info);
                }
                // Sent for the theme on success and failure alike.
                service.sendDownloadFinishBroadcast(info.themeId);

            }
            else
            {
                result=false;
            }

            service.runWorkAvailableCheck();


        } catch (Exception e) {
            if(DownloadMangeService.debugLog) e.printStackTrace();
        }
        return result;
    }

}

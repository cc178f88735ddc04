/*
 * Handles a finished download of a theme setting file. It decrypts the file, then removes the
 * DownloadManager entry and the downloaded file whatever the decrypt outcome, and loads the theme
 * only if decrypting worked. A loaded theme raises the service's decrypt count and goes to
 * SetThemeDbTask on the UI thread. A null theme from any failure instead sends the service's error
 * broadcast with -1 for both ids.
 */
package com.fenlebex.reallocker;

import android.app.DownloadManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Decrypts a downloaded theme setting file (theme%02d.json) in the background and loads it. Params
 * are the file name and the download id as strings. The loaded theme is saved by SetThemeDbTask.
 */
class DecryptThemeSettingTask extends AsyncTask<String,Void,ThemeData>
{

    final DownloadMangeService service;

    DecryptThemeSettingTask(DownloadMangeService service)
    {
        super();
        this.service=service;
    }

    @Override
    protected ThemeData doInBackground(String... params)
    {
        if(DownloadMangeService.debugLog) Log.d("DownloadMangeService","DecryptThemeSettingTask doInBackground");
        ThemeData theme=null;
        try
        {
            String filename=params[0];
            boolean decryptSuccess=VLockUtils.decryptThemeFile(service.getApplicationContext(), filename);
            DownloadManager dm = (DownloadManager)service.getSystemService(Context.DOWNLOAD_SERVICE);
            // params[1] must parse as a long; a bad id throws NumberFormatException, skips the
            // cleanup after it and ends as a null theme.
            dm.remove(Long.valueOf(params[1]));
            // Both removals happen before decryptSuccess is checked, so a failed decrypt also
            // discards the download.
            VLockUtils.deleteDownloadedFile(filename, service.getApplicationContext());
            if(decryptSuccess)
            {
                theme=service.loadTheme(filename);
            }
            // Lowered again by SetThemeDbTask once the theme is saved.
            if(theme!=null)
            {
                service.countDecrypt(theme.id,true);
            }
        }
        catch (Exception e)
        {
            if(DownloadMangeService.debugLog) e.printStackTrace();
        }
        return theme;
    }

    @Override
    protected void onPostExecute(ThemeData theme)
    {
        if(theme!=null)
        {
            new SetThemeDbTask(service).execute(theme);
        }
        else
        {
            service.sendErrorBroadcast(-1, -1, "");
        }
    }
}

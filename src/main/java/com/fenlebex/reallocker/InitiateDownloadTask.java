/*
 * Starts a theme file download off the main thread from three strings: theme id, play token and
 * file number. While the service's runDownloads flag is off it only clears runningThemes.
 * Otherwise, with all three values non-empty, a cached access token for the theme sends the file
 * straight to doDownloadFromParse, and without such a token, or for file 999999, initParse is
 * called instead. An exception drops the theme from runningThemes.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.util.Log;

class InitiateDownloadTask extends AsyncTask<String,Void,Void>
{
    final DownloadMangeService service;
    InitiateDownloadTask(DownloadMangeService service)
    {
        super();
        this.service=service;
    }

    protected Void initiateDownload(String... params)
    {
        if(DownloadMangeService.debugLog)Log.d("DownloadMangeService","InitiateDownloadTask doInBackground");
        // Read before the try, so the catch can use it to clear the theme from runningThemes.
        String themeID = params[0];
        try
        {
            if (!service.runDownloads) {
                // Turning downloads off discards the running theme list instead of starting
                // anything.
                service.runningThemes = null;
            } else {

                String fileNo;
                String playToken;
                playToken = params[1];
                fileNo=params[2];

                // Any null or empty argument makes the task do nothing, leaving runningThemes as
                // it was.
                if (themeID != null && themeID.length() > 0 && playToken != null && playToken.length() > 0 && fileNo != null && fileNo.length() > 0) {
                    // File 999999, the id SetThemeDbTask uses for a theme's .png picture set, goes
                    // through initParse even when a token is cached.
                    if (!fileNo.equals(String.valueOf(999999)) && service.accessTokens != null && service.accessTokens.size() > 0) {
                        // A non-numeric theme id throws here. The catch below then has no theme to
                        // drop, as only numeric ids are put in runningThemes.
                        String accessToken = service.accessTokens.get(new Integer(themeID).intValue());
                        // An empty or missing token falls through to initParse.
                        if (accessToken != null && accessToken.length() > 0) {
                            if (DownloadMangeService.debugLog)
                                Log.d("DownloadMangeService", "InitiateDownloadTask has accessToken");
                            service.doDownloadFromParse(themeID, fileNo, accessToken, 0);
                            return null;
                        }
                    }
                    service.initParse(themeID, playToken, fileNo);
                }
            }


        }
        catch (Exception e)
        {
            if(DownloadMangeService.debugLog)Log.d("DownloadMangeService","InitiateDownloadTask");
            if(DownloadMangeService.debugLog)e.printStackTrace();
            if(service.runningThemes!=null)
            {
                try
                {
                    // Integer.valueOf makes this remove(Object), which removes the id by value; a
                    // plain int would be taken as a list index, so theme 3 would remove whatever
                    // sits at position 3.
                    service.runningThemes.remove(Integer.valueOf(themeID));
                }
                catch (NumberFormatException nfe)
                {
                    // A non-numeric id was never put in runningThemes.
                }
            }
        }
        return	null;
    }


    @Override
    protected Void doInBackground(String... params)
    {
        return initiateDownload(params);
    }
}

/*
 * Starts the Parse SDK once per service and calls the cloud function asynchronously. The returned
 * JSON goes to a plain worker thread, which parses and stores it. The AsyncTask's background step
 * returns as soon as the call is queued, and the reply arrives later in the Parse callback. Both
 * outcomes of the cloud call, a failed call or a handled reply, end with
 * service.runWorkAvailableCheck(), so the service always moves on to its remaining work after a
 * reply.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;

/**
 * Fetches the theme catalogue from the theme server ("getThemeList2"), stores it and its version
 * through VlockDbHelper and tells the theme list with the local broadcast get.themelist.
 */
class CheckThemeListTask extends AsyncTask<Void,Void,Void>
{

    final DownloadMangeService service;
    private final Context context;

    CheckThemeListTask(DownloadMangeService service, Context context)
    {
        super();
        this.service=service;
        this.context=context;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        if(DownloadMangeService.debugLog) Log.d("DownloadMangeService","CheckThemeListTask doInBackground");
        try
        {
            // The flag is set before initializing, so a throw inside initialize is not retried on
            // later runs.
            if(!service.parseInitialized)
            {
                service.parseInitialized = true;
                Parse.initialize(service,"YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
                ParseUser.enableAutomaticUser();
                ParseACL.setDefaultACL(new ParseACL(), true);
            }
            ParseCloud.callFunctionInBackground("getThemeList2", new HashMap<String, Object>(), new FunctionCallback<String>()
            {
                @Override
                public void done(final String jsonString, ParseException e)
                {
                    // On a cloud error nothing is stored and the previous catalogue stays in
                    // place.
                    if(e!=null)
                    {
                        if(DownloadMangeService.debugLog) Log.e("DownloadMangeService", "getThemeList2 "+e.getLocalizedMessage());
                        service.runWorkAvailableCheck();
                        return;
                    }
                    // Parsing and the database writes run on a separate thread rather than in the
                    // callback itself.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            saveThemeList(jsonString);
                        }
                    }).start();
                }
            });
        }
        catch (Exception e)
        {
            if(DownloadMangeService.debugLog) e.printStackTrace();
        }
        return null;
    }

    void saveThemeList(String jsonString)
    {
        try
        {
            ThemeListResult result=VLockUtils.parseThemeList(jsonString);
            // A null parse result skips the store and the broadcast but still reaches
            // runWorkAvailableCheck below.
            if(result!=null)
            {
                VlockDbHelper dbHelper=VlockDbHelper.getInstance(context);
                dbHelper.setThemeList(result.themes);
                dbHelper.saveThemeListFetchDate(result.version);
                // The broadcast is sent only after both writes, so a receiver that reloads the
                // list reads the stored data.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.fenlebex.reallocker.get.themelist"));
            }
        }
        catch (Exception e)
        {
            if(DownloadMangeService.debugLog) e.printStackTrace();
        }
        // Also runs when parsing or storing throws, because the catch above falls through to here.
        service.runWorkAvailableCheck();
    }
}

/*
 * Intent service that starts this app's home activity as a new task when a work intent carries the
 * boolean extra ACTION_LOCKSCREEN_SHOW set to true; intents without it do nothing. Its logging
 * flags come from AppConfig.logLevel, and onDestroy clears pending handler work, if a handler is
 * set, before the superclass shuts down.
 */
package com.fenlebex.reallocker;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class VLockBGService extends IntentService
{

    /*************************************************************
     * Static constants
     *************************************************************/
    public static int logLevel = AppConfig.logLevel;
    /**
     * A level above 1 turns on verbose logging and a level above 0 turns on ordinary logging; for
     * example, level 1 gives logEnabled true and verboseLogEnabled false.
     */
    public static boolean verboseLogEnabled = logLevel> 1;
    public static boolean logEnabled = logLevel>0;

    /*************************************************************
     * Private fields
     *************************************************************/
    private Handler handler;

    /*************************************************************
     * Constructors
     *************************************************************/
    public VLockBGService()
    {
        // IntentService uses this name for its worker thread.
        super("VLockBGService");
    }

    public VLockBGService(String name)
    {
        super(name);
    }

    /*************************************************************
     * Overriding super class methods
     *************************************************************/
    @Override
    public void onDestroy()
    {
    try{
        if (handler!=null)
            {
                // A null token removes every pending callback and message, so nothing queued runs
                // after the service is gone.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

        }
        catch(Exception ex)
        {
            if (logEnabled) ex.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent workIntent)
    {
        try {

                // A missing extra reads as false, so only an explicit true shows the lock screen.
                boolean showLockScreen = workIntent.getBooleanExtra("ACTION_LOCKSCREEN_SHOW",false);
                if (showLockScreen)
                {
                    if (logEnabled)Log.d("VLockBGService", "onHandleIntent ACTION_LOCKSCREEN_SHOW");
                    // MAIN with the HOME and DEFAULT categories, limited to this package, targets
                    // this app's home activity. NEW_TASK is required because the service starts it
                    // from outside any activity task.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setPackage("com.fenlebex.reallocker");
                    startActivity(intent);
                }

        }
        catch (Exception ex)
        {
            if (logEnabled) ex.printStackTrace();
        }
    }

}

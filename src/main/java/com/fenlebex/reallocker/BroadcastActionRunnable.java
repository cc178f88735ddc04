/*
 * Routes a broadcast received by DownloadBroadcastReceiver to the matching StartLockScreen handler
 * by comparing the intent action with five fixed strings. It runs on a worker thread started by
 * the receiver. Work that needs the UI thread is posted through runOnUiThread as
 * ShowDownloadErrorRunnable or FinishScreenRunnable, which reach the screen back through this
 * object's receiver field. Actions that match no string are ignored. A null action throws inside
 * the try and is dropped like any other exception.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.util.Log;

class BroadcastActionRunnable implements Runnable
{
    /**
     * Package-visible so the posted runnables can reach the screen through it.
     */
    final DownloadBroadcastReceiver receiver;
    
    private final String            action;
    private final Intent            intent;
    
    BroadcastActionRunnable(final DownloadBroadcastReceiver receiver, final String action, final Intent intent)
    {
        this.receiver = receiver;
        this.action = action;
        this.intent = intent;
    }
    @Override
    public void run()
    {
        try
        {
            // Both decrypt-finished actions and the error action pass the copied intent to
            // handleDownloadStatusIntent; only the error action also queues a toast.
            if (this.action.equals("com.fenlebex.reallocker.theme.file_decrypt.finished"))
            {
                if (StartLockScreen.logEnabled)
                {
                    Log.d("StartLockScreen", "BROADCAST_ACTION_DOWNLOADING_FINISHED");
                }
                
                this.receiver.screen.handleDownloadStatusIntent(this.intent);
            }
            else if (this.action.equals("com.fenlebex.reallocker.theme.setting.file_decrypt.finished"))
            {
                if (StartLockScreen.logEnabled)
                {
                    Log.d("StartLockScreen", "BROADCAST_ACTION_SETTING_DECRYPT_FINISHED");
                }
                
                this.receiver.screen.handleDownloadStatusIntent(this.intent);
            }
            else if (this.action.equals("com.fenlebex.reallocker.theme.download.completed"))
            {
                // Defaults to -1 when the extra is missing, which then refreshes nothing unless
                // the screen's themeId is also -1.
                final int targetThemeID = this.intent.getIntExtra("theme_id", -1);
                
                if (StartLockScreen.logEnabled)
                {
                    Log.d("StartLockScreen", "BROADCAST_ACTION_DOWNLOAD_COMPLETED");
                }
                
                if (StartLockScreen.logEnabled)
                {
                    Log.d("StartLockScreen", "targetThemeID=" + targetThemeID);
                }
                
                if (StartLockScreen.logEnabled)
                {
                    Log.d("StartLockScreen", "themeID=" + this.receiver.screen.themeId);
                }
                
                // Completion of some other theme's download is ignored; only the theme on screen
                // triggers refreshDownloadState.
                if (targetThemeID == this.receiver.screen.themeId)
                {
                    this.receiver.screen.refreshDownloadState();
                }
            }
            else if (this.action.equals("com.fenlebex.reallocker.theme.file_download.error"))
            {
                if (StartLockScreen.logEnabled)
                {
                    Log.d("StartLockScreen", "BROADCAST_ACTION_DOWNLOAD_ERROR");
                }
                
                // The toast is queued for the UI thread while handleDownloadStatusIntent below
                // runs straight away on this worker thread.
                this.receiver.screen.runOnUiThread(new ShowDownloadErrorRunnable(this));
                
                this.receiver.screen.handleDownloadStatusIntent(this.intent);
            }
            else if (this.action.equals("com.fenlebex.reallocker.lockscreen.start"))
            {
                // Finishing the activity touches views, so it is posted to the UI thread too.
                this.receiver.screen.runOnUiThread(new FinishScreenRunnable(this));
            }
        }
        catch (final Exception e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
        }
    }
}

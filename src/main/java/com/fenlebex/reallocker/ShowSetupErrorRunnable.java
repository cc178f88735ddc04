/*
 * Posted to the UI thread when billing setup fails. It shows the setup error toast only while
 * AppConfig.enabled is false, and only prints a missing string resource.
 */
package com.fenlebex.reallocker;

import android.content.res.Resources;
import android.widget.Toast;

class ShowSetupErrorRunnable implements Runnable
{
    final SetupResultCallback callback;
    
    ShowSetupErrorRunnable(final SetupResultCallback callback)
    {
        this.callback = callback;
    }
    @Override
    public void run()
    {
        try
        {
            if (!AppConfig.enabled)
            {
                Toast.makeText(this.callback.task.screen.getApplicationContext(), R.string.error_in_app_setiup, Toast.LENGTH_SHORT).show();
            }
        }
        catch (final Resources.NotFoundException e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
        }
    }
}

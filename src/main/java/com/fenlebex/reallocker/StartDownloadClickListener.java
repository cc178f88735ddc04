/*
 * Disables the three download buttons, then runs a ClearDownloadTask for the screen. If either
 * step throws, the exception is only printed when logging is on.
 */
package com.fenlebex.reallocker;

import android.view.View;

class StartDownloadClickListener implements View.OnClickListener
{
    final StartLockScreen screen;
    
    StartDownloadClickListener(final StartLockScreen context)
    {
        this.screen = context;
    }
    @Override
    public void onClick(View v)
    {
        try
        {
            this.screen.setDownloadButtonsEnabled(false, false, false);
            
            // Runs only after the buttons are disabled; if disabling throws, no task starts.
            new ClearDownloadTask(this.screen).execute(new Void[0]);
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

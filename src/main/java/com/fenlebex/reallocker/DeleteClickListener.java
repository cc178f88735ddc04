/*
 * Handles a tap on the delete control by asking for confirmation through the screen's notice
 * dialog, then disables the three download buttons.
 */
package com.fenlebex.reallocker;

import android.view.View;

class DeleteClickListener implements View.OnClickListener
{
    final StartLockScreen screen;
    
    DeleteClickListener(final StartLockScreen context)
    {
        this.screen = context;
    }
    @Override
    public void onClick(View v)
    {
        try
        {
            this.screen.showConfirmDialog(this.screen.getString(R.string.delete_notice_title), this.screen.getString(R.string.delete_notice_message), StartLockScreen.noticeDialogTag);
            
            // Disabled after the dialog request, so an exception in showConfirmDialog leaves the
            // buttons enabled.
            this.screen.setDownloadButtonsEnabled(false, false, false);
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

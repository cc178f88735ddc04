/*
 * Records the screen's theme as the active one off the UI thread, then updates the apply button to
 * match the outcome. doInBackground hands off to saveTheme, which writes to the screen's settings
 * store. onPostExecute passes that boolean to updateApplyButton on the UI thread. Both steps read
 * and write fields of the StartLockScreen given at construction: themeRecord, themeId, themeStatus
 * and the apply views.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;

class ApplyThemeTask extends AsyncTask<Void, Void, Boolean>
{
    final StartLockScreen screen;
    /**
     * When false, saveTheme writes nothing but still returns true, so the button still switches to
     * its applied look.
     */
    boolean                     saveAsCurrent = false;
    /**
     * Copied into screen.themeStatus only after a successful save; a failure sets COMPLETED
     * instead.
     */
    int                         targetStatus   = -1;
    
    public ApplyThemeTask(final StartLockScreen context, boolean saveAsCurrent, int targetStatus)
    {
        this.screen = context;
        this.saveAsCurrent = saveAsCurrent;
        this.targetStatus = targetStatus;
    }
    protected Boolean saveTheme(final Void... params)
    {
        boolean bResult = true;
        
        try
        {
            if (this.saveAsCurrent)
            {
                // The store is created on the first save and kept on the screen, so later saves
                // reuse it.
                if (this.screen.themeRecord == null)
                {
                    this.screen.themeRecord = LockSettingsStore.getInstance(this.screen.getApplicationContext());
                }
                
                this.screen.themeRecord.putInt("theme_id", this.screen.themeId);
                
                // Written together with theme_id, so the stored id and the user-theme flag change
                // as a pair.
                this.screen.themeRecord.putBoolean("using_user_theme", false);
            }
        }
        catch (final Exception e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
            
            // Any exception from the store makes the save report false, which sends
            // updateApplyButton into its reset branch.
            bResult = false;
        }
        
        return bResult;
    }
    protected void updateApplyButton(final Boolean saved)
    {
        try
        {
            this.screen.getApplicationContext();
            
            // On success the label reads current and the button is disabled, so the same theme
            // cannot be applied again until something re-enables it.
            if (saved)
            {
                this.screen.applyLabel.setText(R.string.apply_current);
                
                this.screen.applyButton.setImageResource(R.drawable.apply_applied_image);
                
                this.screen.applyButton.setEnabled(false);
                
                this.screen.themeStatus = this.targetStatus;
            }
            else
            {
                try
                {
                    this.screen.applyButton.setSelected(false);
                    this.screen.applyLabel.setText(R.string.apply_theme);
                    this.screen.applyButton.setImageResource(R.drawable.apply_apply_btn);
                }
                catch (Exception e)
                {
                    if (StartLockScreen.logEnabled) e.printStackTrace();
                }
                
                // Set even when resetting the views threw, because the inner catch lets execution
                // reach this line.
                this.screen.themeStatus = VLockConstants.THEME_STATUS_COMPLETED;
            }
        }
        catch (Exception e)
        {
            if (StartLockScreen.logEnabled) e.printStackTrace();
        }
    }
    @Override
    protected Boolean doInBackground(final Void... params)
    {
        return this.saveTheme(params);
    }
    @Override
    protected void onPostExecute(final Boolean result)
    {
        this.updateApplyButton(result);
    }
}

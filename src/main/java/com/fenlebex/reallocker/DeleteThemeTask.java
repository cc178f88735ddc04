/*
 * Deletes the theme identified by screen.themeId off the UI thread and reports the outcome.
 * deleteTheme removes the files, broadcasts download state 4 and sends a DELETE analytics event.
 * onThemeDeleted then resets the downloaded count, clears loading, refreshes the status text and
 * shows a success or error toast. The Integer parameters are passed through but not read; the
 * theme always comes from the screen's field.
 */
package com.fenlebex.reallocker;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

class DeleteThemeTask extends AsyncTask<Integer, Void, Boolean>
{
    final StartLockScreen screen;
    
    DeleteThemeTask(final StartLockScreen context)
    {
        this.screen = context;
    }
    protected Boolean deleteTheme(final Integer... parameters)
    {
        try
        {
            final boolean deleteSuccess = VLockUtils.deleteThemeById(this.screen.getApplicationContext(), this.screen.themeId);
            
            // Sent whether or not the delete succeeded.
            this.screen.sendDownloadStateBroadcast(4);
            
            final com.google.android.gms.analytics.Tracker tracker = ((AnalyticsApp)this.screen.getApplication()).getTracker(TrackerType.APP_TRACKER);
            
            tracker.setScreenName("Theme DL Screen");
            
            final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                                         .setCategory("THEME Setting")
                                                         .setAction("DELETE")
                                                         .setLabel(String.valueOf(this.screen.themeId));
            
            tracker.send(builder.build());
            
            // Clearing the screen name keeps it from applying to later hits sent on this tracker.
            tracker.setScreenName(null);
            
            // An exception in the broadcast or analytics after a successful delete lands in the
            // catch and reports false.
            return deleteSuccess;
        }
        catch (final Exception e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
        }
        
        return false;
    }
    protected void onThemeDeleted(final Boolean success)
    {
        try
        {
            // Reset before the paused check, so the count reads zero even when nothing else is
            // updated.
            this.screen.downloadedCount = 0;
            
            // While paused, loading, status text and toast are all skipped.
            if (this.screen.paused)
            {
                return;
            }
            
            this.screen.setLoading(false);
            
            this.screen.updateDownloadStatusText(null);
            
            if (success)
            {
                Toast.makeText(this.screen.getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this.screen.getApplicationContext(), R.string.delete_error, Toast.LENGTH_SHORT).show();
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
    @Override
    protected Boolean doInBackground(final Integer... params)
    {
        return this.deleteTheme(params);
    }
    @Override
    protected void onPostExecute(final Boolean result)
    {
        this.onThemeDeleted(result);
    }
}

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
            
            StartLockScreen.sendDownloadStateBroadcast(this.screen, 4);
            
            final com.google.android.gms.b.l tracker = ((AnalyticsApp)this.screen.getApplication()).getTracker(TrackerType.APP_TRACKER);
            
            tracker.a("Theme DL Screen");
            
            final com.google.android.gms.b.g builder = new com.google.android.gms.b.g()
                                                         .a("THEME Setting")
                                                         .b("DELETE")
                                                         .c(String.valueOf(this.screen.themeId));
            
            tracker.a(builder.a());
            
            tracker.a((String) null);
            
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
            this.screen.downloadedCount = 0;
            
            if (this.screen.paused)
            {
                return;
            }
            
            StartLockScreen.setLoading(this.screen, false);
            
            StartLockScreen.updateDownloadStatusText(this.screen, null);
            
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

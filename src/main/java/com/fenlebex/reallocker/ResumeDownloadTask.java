/*
 * Resumes an interrupted theme download. The background step sends a RESUME analytics event and
 * calls screen.createResumeDownload, and the UI step turns the integer result into a theme status
 * and a message. Result 1 marks the theme downloading and 2 marks it incomplete, each with a
 * toast. Result 3 shows a free-space dialog quoting the total size. Any other value changes
 * neither status nor message, but loading is still cleared.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

class ResumeDownloadTask extends AsyncTask<Void, Void, Integer>
{
    final StartLockScreen screen;
    
    ResumeDownloadTask(final StartLockScreen context)
    {
        this.screen = context;
    }
    protected Integer createResumeDownload(final Void... params)
    {
        int result;
        
        if (StartLockScreen.logEnabled)
        {
            Log.d("StartLockScreen", "ResumeDLTask doInBackground");
        }
        
        try
        {
            if (StartLockScreen.logEnabled)
            {
                Log.d("StartLockScreen", "ResumeDLTask createResumeDL");
            }
            
            final com.google.android.gms.analytics.Tracker tracker = ((AnalyticsApp)this.screen.getApplication()).getTracker(TrackerType.APP_TRACKER);
            
            tracker.setScreenName("Theme DL Screen");
            
            final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                                         .setCategory("THEME Setting")
                                                         .setAction("RESUME")
                                                         .setLabel(String.valueOf(this.screen.themeId));
            
            tracker.send(builder.build());
            
            tracker.setScreenName(null);
            
            result = this.screen.createResumeDownload();
        }
        catch (final Exception e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
            
            // Also reached when analytics throws, before createResumeDownload has run, so no
            // resume is attempted.
            result = 2;
        }
        
        return result;
    }
    protected void onResumeResult(final Integer result)
    {
        try
        {
            // On a paused screen the status is not changed, and loading stays set because
            // setLoading(false) is skipped too.
            if (this.screen.paused)
            {
                return;
            }
            
            switch (result)
            {
                case 1:
                    
                    this.screen.themeStatus = VLockConstants.THEME_STATUS_DOWNLOADING;
                    
                    Toast.makeText(this.screen.getApplicationContext(), R.string.resume_success, Toast.LENGTH_SHORT).show();
                    
                    break;
                case 2:
                    
                    this.screen.themeStatus = VLockConstants.THEME_STATUS_INCOMPLETE;
                    
                    Toast.makeText(this.screen.getApplicationContext(), R.string.resume_failed, Toast.LENGTH_SHORT).show();
                    
                    break;
                case 3:
                    
                    final Context context = this.screen.getApplicationContext();
                    
                    // totalSize is divided by 1,000,000 and formatted with two decimals in the
                    // default locale; for example, 12345678 becomes 12.35.
                    final String totalSizeMessage = context.getString(R.string.freespace_alert_message) + String.format("%.2f", this.screen.totalSize / 1000000.0F);
                    
                    VLockUtils.showMessageDialog(this.screen, context.getString(R.string.freespace_alert_title), totalSizeMessage);
                    
                    break;
            }
            
            // Runs for every result, including values that match no case.
            this.screen.setLoading(false);
            
            this.screen.updateDownloadStatusText(null);
        }
        catch (final Exception e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected Integer doInBackground(final Void... params)
    {
        return this.createResumeDownload(params);
    }
    @Override
    protected void onPostExecute(final Integer result)
    {
        this.onResumeResult(result);
    }
}

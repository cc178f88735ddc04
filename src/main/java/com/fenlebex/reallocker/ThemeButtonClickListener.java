/*
 * Handles taps on the theme's main button by branching on screen.themeStatus, then sends an
 * analytics event whose action names the branch taken. Completed themes are applied through
 * updateApplyButton. Themes that are missing, incomplete, marked for update (10) or at status 1
 * disable the download buttons and show the download confirmation. Status 2 starts in-app purchase
 * setup. Decrypting, downloading and unknown statuses do nothing, but still send an event with an
 * empty action.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.view.View;

class ThemeButtonClickListener implements View.OnClickListener
{
    final StartLockScreen screen;
    
    ThemeButtonClickListener(final StartLockScreen context)
    {
        this.screen = context;
    }
    private void showDownloadConfirmDialog()
    {
        try
        {
            final Context context = this.screen.getApplicationContext();
            String confirmMessage = context.getString(R.string.download_notice_message);
            // The size line is added only when a size is known; for example, totalSize 5250000
            // appends 5.25, formatted in the default locale.
            if (this.screen.totalSize > 0)
            {
                confirmMessage +=  "\n\n" + context.getString(R.string.total_file_size_message) + String.format("%.2f", this.screen.totalSize / 1000000.0F);
            }
            
            // Every prompting status passes the same downloadDialogTag, whether the prompt is for
            // a download, a resume or an update.
            this.screen.showConfirmDialog(context.getString(R.string.download_notice_title), confirmMessage, StartLockScreen.downloadDialogTag);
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
    public void onClick(View v)
    {
        try
        {
            String label;
            switch (this.screen.themeStatus)
            {
                case VLockConstants.THEME_STATUS_COMPLETED:
                    
                    // Completed themes are applied directly, with no confirmation dialog.
                    this.screen.updateApplyButton(11, true, true);
                    
                    label = "apply";
                    
                    break;
                case VLockConstants.THEME_STATUS_DECRYPTING:
                    
                    label = "";
                    
                    break;
                case VLockConstants.THEME_STATUS_NOT_EXIST:
                    
                    this.screen.setDownloadButtonsEnabled(false, false, false);
                    
                    showDownloadConfirmDialog();
                    
                    label = "show dl confirm dialog";
                    
                    break;
                case VLockConstants.THEME_STATUS_INCOMPLETE:
                    
                    this.screen.setDownloadButtonsEnabled(false, false, false);
                    
                    showDownloadConfirmDialog();
                    
                    label = "show resume confirm dialog";
                    
                    break;
                case 10:
                    
                    this.screen.setDownloadButtonsEnabled(false, false, false);
                    
                    showDownloadConfirmDialog();
                    
                    label = "show update confirm dialog";
                    
                    break;
                    
                case 2:
                    
                    // Hidden again by InAppSetupTask when it finishes or is cancelled.
                    this.screen.setProgressVisible(true);

                    // The older setup is cancelled before the new one replaces it.
                    // SetupResultCallback checks isCancelled, so only the newest setup can launch
                    // a purchase.
                    if (this.screen.pendingTask != null)
                    {
                        this.screen.pendingTask.cancel(true);
                    }
                    
                    this.screen.pendingTask = new InAppSetupTask(this.screen);
                    this.screen.pendingTask.execute(new Boolean[0]);
                    
                    label = "show in app purchase dialog";
                    
                    break;
                case VLockConstants.THEME_STATUS_DOWNLOADING:
                    label = "";
                    break;
                case 1:
                    
                    this.screen.setDownloadButtonsEnabled(false, false, false);
                    
                    showDownloadConfirmDialog();
                    
                    label = "show dl confirm dialog";
                    
                    break;
                default:
                    
                    label = "";
                    
                    break;
            }
            
            // Reached by every branch, so each tap sends one event labelled with the theme id.
            final com.google.android.gms.analytics.Tracker tracker = ((AnalyticsApp)this.screen.getApplication()).getTracker(TrackerType.APP_TRACKER);
            
            tracker.setScreenName("Theme DL Screen");
            
            final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                                         .setCategory("THEME Setting")
                                                         .setAction(label)
                                                         .setLabel(String.valueOf(this.screen.themeId));
            
            tracker.send(builder.build());
            
            tracker.setScreenName(null);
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

/*
 * Works out a theme's download state in the background and applies it to StartLockScreen on the UI
 * thread. Callers pass two integers: the theme id, and 1 to also refresh the buttons. checkStatus
 * reads file counts from VLockUtils.checkFileDownloadingStatus through one-slot arrays, packs them
 * with a chosen status into a CheckStatusResult, and returns it. applyStatus copies the counts and
 * the status into the activity's fields and then has it redraw. The cancel callbacks only drop the
 * screen reference and leave the loading state as it is.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.util.Log;

class CheckStatusTask extends AsyncTask<Integer, Void, CheckStatusResult>
{
    /**
     * Set to null after onPostExecute and on cancellation; every read and write goes through
     * activity.
     */
    StartLockScreen screen;
    final StartLockScreen activity;
    
    public CheckStatusTask(final StartLockScreen activity, final StartLockScreen screen)
    {
        this.activity = activity;
        this.screen = screen;
    }
    protected CheckStatusResult checkStatus(final Integer... parameters)
    {
        if (StartLockScreen.logEnabled)
        {
            Log.d("StartLockScreen", "CheckStatusTask doInBackground");
        }
        
        final CheckStatusResult retObj = new CheckStatusResult();
        
        try
        {
            // With fewer than two parameters these reads throw, and the catch returns the result
            // with whatever fields were already set.
            final int themeID = parameters[0];
            
            // Any value other than 1 refreshes the counts without touching status, text or
            // buttons.
            final boolean changeBtnState = (1 == parameters[1]);
            
            if (StartLockScreen.logEnabled)
            {
                Log.d("StartLockScreen", "CheckStatusTask themeID=" + themeID);
            }
            
            retObj.themeId = themeID;
            
            retObj.changeBtnState = changeBtnState;
            
            // Three cases skip the lookup and return only themeId and changeBtnState: theme 0 with
            // a button refresh, the theme that is already current, or a cancelled task.
            // applyStatus tests the first two cases again.
            if (((0 == themeID) && changeBtnState) || (themeID == this.activity.currentThemeId) || this.isCancelled())
            {
                return retObj;
            }
            
            // checkFileDownloadingStatus fills these arrays as out-parameters. The call passes
            // downloading before decrypting, the reverse of their declaration order.
            final int[] downloaded = new int[1];
            
            final int[] totalFileNum = new int[1];
            
            final int[] decrypting = new int[1];
            
            final int[] downloading = new int[1];
            
            final int status = VLockUtils.checkFileDownloadingStatus(themeID, this.activity.getApplicationContext(), this.activity.themeRecord, this.activity.downloadService, downloaded, totalFileNum, downloading, decrypting);
            
            retObj.downloaded = downloaded[0];
            
            if (StartLockScreen.logEnabled)
            {
                Log.d("StartLockScreen", "retObj.downloaded=" + retObj.downloaded);
            }
            
            retObj.totalFileNum = totalFileNum[0];
            
            if (StartLockScreen.logEnabled)
            {
                Log.d("StartLockScreen", "retObj.totalFileNum=" + retObj.totalFileNum);
            }
            
            retObj.decryptingCount = decrypting[0];
            
            retObj.downloadingCount = downloading[0];
            
            // a theme that is not free stays in the purchase state, and a complete theme
            // marked for update (10) keeps offering the update
            retObj.status = ((this.activity.themeStatus == 2) && !this.activity.isFree) ? 2
                                                   : ((this.activity.themeStatus == 10) && (status == VLockConstants.THEME_STATUS_COMPLETED)) ? 10
                                                   : status;
            
            if (StartLockScreen.logEnabled)
            {
                Log.d("StartLockScreen", "retObj.decrypting=" + retObj.decryptingCount);
            }
            
            if (StartLockScreen.logEnabled)
            {
                Log.d("StartLockScreen", "retObj.downloading=" + retObj.downloadingCount);
            }
        }
        catch (final Exception e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
        }
        
        return retObj;
    }
    protected void applyStatus(CheckStatusResult retObj)
    {
        try
        {
            // While paused nothing is applied, and this return also skips setLoading(false) at the
            // end.
            if (this.activity.paused)
            {
                return;
            }
            
            // Theme 0 with a button refresh disables all three download buttons.
            if ((retObj != null) && (retObj.themeId == 0) && retObj.changeBtnState)
            {
                this.activity.setDownloadButtonsEnabled(false, false, false);
            }
            else if ((retObj != null) && (retObj.themeId == this.activity.currentThemeId))
            {
                ;
            }
            else if ((retObj != null) && !this.isCancelled())
            {
                if (StartLockScreen.logEnabled)
                {
                    Log.d("StartLockScreen", "CheckStatusTask onPostExecute changeBtnState=" + retObj.changeBtnState);
                }
                
                // A negative count keeps the previous value; for example, downloaded -1 with
                // downloadedCount 3 leaves 3.
                this.activity.downloadedCount = (retObj.downloaded >= 0) ? retObj.downloaded : this.activity.downloadedCount;
                
                this.activity.totalFileCount = (retObj.totalFileNum >= 0) ? retObj.totalFileNum : this.activity.totalFileCount;
                
                if (StartLockScreen.logEnabled)
                {
                    Log.d("StartLockScreen", "downloadedNum=" + this.activity.downloadedCount);
                }
                
                if (StartLockScreen.logEnabled)
                {
                    Log.d("StartLockScreen", "totalFileNum=" + this.activity.totalFileCount);
                }
                
                // Without changeBtnState only the two counts above are updated.
                if (retObj.changeBtnState)
                {
                    // A status of 2 or 10 chosen in checkStatus matches no case, so themeStatus
                    // keeps that value. For example, themeStatus 2 on a theme that is not free
                    // stays 2 even when the files report completed.
                    switch (retObj.status)
                    {
                        case VLockConstants.THEME_STATUS_COMPLETED:
                            
                            if (StartLockScreen.logEnabled)
                            {
                                Log.d("StartLockScreen", "CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_COMPLETED");
                            }
                            
                            this.activity.themeStatus = VLockConstants.THEME_STATUS_COMPLETED;
                            
                            break;
                        
                        case VLockConstants.THEME_STATUS_INCOMPLETE:
                            
                            if (StartLockScreen.logEnabled)
                            {
                                Log.d("StartLockScreen", "CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_INCOMPLETE");
                            }
                            
                            this.activity.themeStatus = VLockConstants.THEME_STATUS_INCOMPLETE;
                            
                            break;
                        
                        case VLockConstants.THEME_STATUS_NOT_EXIST:
                            
                            if (StartLockScreen.logEnabled)
                            {
                                Log.d("StartLockScreen", "CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_NOT_EXIST");
                            }
                            
                            this.activity.themeStatus = VLockConstants.THEME_STATUS_NOT_EXIST;
                            
                            break;
                        
                        case VLockConstants.THEME_STATUS_DECRYPTING:
                            
                            if (StartLockScreen.logEnabled)
                            {
                                Log.d("StartLockScreen", "CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_DECRYPTING");
                            }
                            
                            this.activity.themeStatus = VLockConstants.THEME_STATUS_DECRYPTING;
                            
                            // Only the decrypting and downloading cases also reload the theme
                            // object.
                            this.activity.loadThemeObject();
                            
                            break;
                        
                        case VLockConstants.THEME_STATUS_DOWNLOADING:
                            
                            if (StartLockScreen.logEnabled)
                            {
                                Log.d("StartLockScreen", "CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_DOWNLOADING");
                            }
                            
                            this.activity.themeStatus = VLockConstants.THEME_STATUS_DOWNLOADING;
                            
                            this.activity.loadThemeObject();
                            
                            break;
                        
                        default:
                            
                            break;
                    }
                    
                    // Runs for every status, including the default case, after themeStatus has
                    // been set.
                    this.activity.updateDownloadStatusText(retObj);
                    
                    this.activity.updateButtonsForStatus();
                }
            }
        }
        catch (final Exception e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
        }
        
        // Reached after every outcome that is not paused, including caught exceptions.
        this.activity.setLoading(false);
        
        this.screen = null;
    }
    protected void cancelStatus(final CheckStatusResult object)
    {
        // The base onCancelled(result) calls the no-arg onCancelled overridden below, so screen is
        // cleared on both paths.
        super.onCancelled(object);
        
        this.screen = null;
    }
    @Override
    protected CheckStatusResult doInBackground(final Integer... params)
    {
        return this.checkStatus(params);
    }
    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        
        this.screen = null;
    }
    @Override
    protected void onCancelled(final CheckStatusResult object)
    {
        this.cancelStatus(object);
    }
    @Override
    protected void onPostExecute(final CheckStatusResult object)
    {
        this.applyStatus(object);
    }
}

/*
 * Prepares in-app billing for the screen. The background step builds an InAppPurchaseHelper and
 * stores it on the screen. If the device is online and the task is still live, it starts setup
 * with a SetupResultCallback that goes on to the purchase flow. onPostExecute shows a setup error
 * toast on false unless the screen is paused, and always hides the progress indicator; both cancel
 * callbacks hide it too. ThemeButtonClickListener cancels the previous pendingTask before running
 * a new one.
 */
package com.fenlebex.reallocker;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fenlebex.reallocker.billing.InAppPurchaseHelper;

class InAppSetupTask extends AsyncTask<Boolean, Void, Boolean>
{
    final StartLockScreen screen;
    
    InAppSetupTask(final StartLockScreen context)
    {
        this.screen = context;
    }
    protected Boolean setupInApp(final Boolean... params)
    {
        boolean bResult = false;
        
        try
        {
            final String decryptKey = AesCipherHelper.decryptText("");
            
            // Stored before the network check, so the helper exists on the screen even when setup
            // is skipped.
            this.screen.billingHelper = new InAppPurchaseHelper(this.screen, decryptKey);
            
            this.screen.billingHelper.enableDebugLogging(false);
            
            // Offline or cancelled, setup never starts, and false leads to the error toast in
            // finishSetup.
            if (!VLockUtils.isNetworkConnected(this.screen.getApplicationContext()) || this.isCancelled())
            {
                return bResult;
            }
            
            this.screen.billingHelper.startSetup(new SetupResultCallback(this));
            
            // true only means setup was requested; its outcome arrives later in
            // SetupResultCallback.
            bResult = true;
        }
        catch (final Exception e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
            
            if (StartLockScreen.logEnabled)
            {
                Log.e("StartLockScreen", e.getStackTrace().toString());
            }
        }
        
        return bResult;
    }
    protected void finishSetup(final Boolean success)
    {
        try
        {
            try
            {
                if (!success && !this.screen.paused)
                {
                    Toast.makeText(this.screen.getApplicationContext(), R.string.error_in_app_setiup, Toast.LENGTH_SHORT).show();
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
        finally
        {
            // The finally block hides the progress indicator even if showing the toast throws.
            try
            {
                this.screen.setProgressVisible(false);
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
    protected void onSetupCancelled(final Boolean object)
    {
        // The base onCancelled(result) also calls the no-arg onCancelled below, so the indicator
        // is hidden twice on this path.
        super.onCancelled(object);
        
        try
        {
            this.screen.setProgressVisible(false);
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
    protected Boolean doInBackground(final Boolean... params)
    {
        return this.setupInApp(params);
    }
    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        
        try
        {
            this.screen.setProgressVisible(false);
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
    protected void onCancelled(final Boolean object)
    {
        this.onSetupCancelled(object);
    }
    @Override
    protected void onPostExecute(final Boolean result)
    {
        this.finishSetup(result);
    }
}

/*
 * Receives the billing setup outcome for InAppSetupTask. On failure it posts
 * ShowSetupErrorRunnable to the UI thread. On success it launches the purchase flow for the
 * screen's sku, passing an encrypted copy of the sku as the last argument.
 */
package com.fenlebex.reallocker;

import com.fenlebex.reallocker.billing.IabResult;

class SetupResultCallback implements com.fenlebex.reallocker.billing.SetupFinishedListener
{
    final InAppSetupTask task;
    
    SetupResultCallback(final InAppSetupTask context)
    {
        this.task = context;
    }
    @Override
    public void onResult(final IabResult result)
    {
        try
        {
            // If the task was cancelled before setup finished, no error is shown and no purchase
            // is launched.
            if (this.task.isCancelled())
            {
                return;
            }
            
            if (!result.isSuccess())
            {
                this.task.screen.runOnUiThread(new ShowSetupErrorRunnable(this));
            }
            else
            {
                // A missing helper on the screen ends the callback without a purchase or an error.
                if (this.task.screen.billingHelper == null)
                {
                    return;
                }
                
                final String messageID = AesCipherHelper.encryptText(String.valueOf(this.task.screen.sku));
                
                // Checked again so that a cancel arriving while the sku is encrypted still stops
                // the purchase.
                if (!this.task.isCancelled())
                {
                    // 10001 is the request code of the purchase flow
                    this.task.screen.billingHelper.launchPurchaseFlow(this.task.screen, this.task.screen.sku, 10001, this.task.screen.billingListener, messageID);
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
    }
}

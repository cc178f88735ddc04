/*
 * Receives the billing result for a theme purchase started from StartLockScreen. A failure shows
 * an error dialog unless the response is 1 or -1005 or the screen is paused. A purchase that fails
 * verifySku shows a verification error. A verified purchase of the screen's own sku posts
 * PurchaseSuccessTask with its token, stores the token, sets the theme status to 1 and refreshes
 * the buttons.
 */
package com.fenlebex.reallocker;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.fenlebex.reallocker.billing.IabResult;
import com.fenlebex.reallocker.billing.Purchase;
import com.fenlebex.reallocker.billing.BillingListener;

class PurchaseResultListener implements BillingListener
{
	final StartLockScreen	screen;

	PurchaseResultListener(final StartLockScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void onPurchaseFinished(final IabResult result, final Purchase purchase)
	{
		try
		{
			if (screen.billingHelper == null)
			{
				// hidden here and once more in the finally block
				screen.setProgressVisible(false);
				return;
			}
			if (result.isFailure())
			{
				if (result.getResponse() != 1 && result.getResponse() != -1005 && !screen.paused)
				{
					VLockUtils.showNeutralDialog("Error purchasing: " + result, screen);
				}
			}
			else if (!VLockUtils.verifySku(purchase))
			{
				VLockUtils.showNeutralDialog("Error purchasing. Authenticity verification failed.", screen);
			}
			else
			{
				if (StartLockScreen.logEnabled)
				{
					Log.d("StartLockScreen", "Purchase successful.");
				}
				final String sku = purchase.getSku();
				// A purchase for any other sku passes verification but changes nothing on the
				// screen.
				if (screen.sku.equals(sku))
				{
					if (screen.handler == null)
					{
						// The handler is created here on first use, so this needs to run on a
						// thread that has a Looper.
						screen.handler = new Handler();
					}
					final String token = purchase.getToken();
					screen.handler.post(new PurchaseSuccessTask(this, token));
					screen.playToken = purchase.getToken();
					Toast.makeText(screen.getApplicationContext(), R.string.purchase_success, Toast.LENGTH_SHORT).show();
					screen.themeStatus = 1;
					screen.updateButtonsForStatus();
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
		finally
		{
			try
			{
				screen.setProgressVisible(false);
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
}

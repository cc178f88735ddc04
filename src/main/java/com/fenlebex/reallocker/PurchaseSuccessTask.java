/*
 * Records a successful purchase in two steps. It first broadcasts the theme id and token locally
 * on the purchase-success action. It then builds a one-item ThemeInfo list from the screen's
 * price, description, id and name, and saves it through the theme database helper. It runs on the
 * screen's handler after PurchaseResultListener posts it.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.os.RemoteException;

import java.util.ArrayList;

class PurchaseSuccessTask implements Runnable
{
	final PurchaseResultListener	listener;
	private final String				token;

	PurchaseSuccessTask(final PurchaseResultListener listener, final String token)
	{
		this.listener = listener;
		this.token = token;
	}

	@Override
	public void run()
	{
		try
		{
			// nothing in the body declares RemoteException; this keeps its handler legal
			if (false)
			{
				throw (RemoteException) null;
			}
			final Intent intent = new Intent("com.fenlebex.reallocker.iap.purchase.success");
			intent.putExtra("theme_id", this.listener.screen.themeId);
			intent.putExtra("column_theme_iap_token", this.token);
			android.support.v4.content.LocalBroadcastManager.getInstance(listener.screen.getApplicationContext()).sendBroadcast(intent);

			final ThemeInfo info = new ThemeInfo();
			info.price = listener.screen.price;
			info.description = listener.screen.description;
			info.themeId = listener.screen.themeId;
			info.title = listener.screen.themeName;
			info.token = this.token;

			// The database helper is created only if the screen has none yet, and is then kept on
			// the screen for later use.
			if (listener.screen.themeCache == null)
			{
				listener.screen.themeCache = VlockDbHelper.getInstance(listener.screen.getApplicationContext());
			}

			final ArrayList<ThemeInfo> infos = new ArrayList<>();
			infos.add(info);

			listener.screen.themeCache.saveThemeIaps(infos);
		}
		catch (final RemoteException e)
		{
			if (StartLockScreen.logEnabled)
			{
				e.printStackTrace();
			}
		}
	}
}

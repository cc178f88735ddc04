/*
 * Click handler that dismisses the activity's deletePopup. Any exception from the dismiss is
 * swallowed and printed only when debugLogging is on.
 */
package com.fenlebex.reallocker;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener
{
	final UserVideoSettingActivity activity;
	DismissDialogClickListener(UserVideoSettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		try
		{
			synchronized(this)
			{
				activity.deletePopup.dismiss();
			}
		}
		catch(Exception e)
		{
			if( UserVideoSettingActivity.debugLogging )
				e.printStackTrace();
		}
	}
}

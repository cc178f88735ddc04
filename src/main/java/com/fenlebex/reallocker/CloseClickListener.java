/*
 * Click handler that finishes the activity it holds, closing that screen; each call locks on the
 * listener itself.
 */
package com.fenlebex.reallocker;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
	final UserVideoSettingActivity activity;
	CloseClickListener(UserVideoSettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		synchronized(this)
		{
			activity.finish();
		}
	}
}

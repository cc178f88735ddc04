package com.fenlebex.reallocker;

import android.view.View;

class RescueActionClickListener implements View.OnClickListener
{
	final RescueDialogFragment	fragment;

	RescueActionClickListener(final RescueDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view)
	{
		try
		{
			fragment.onCancelClicked();
		}
		catch (final Exception e)
		{
			if (RescueDialogFragment.debugLog)
			{
				e.printStackTrace();
			}
		}
	}
}

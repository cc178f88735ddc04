/*
 * Passes a click on the rescue dialog's cancel view to the fragment's onCancelClicked, swallowing
 * any exception and printing it only when debugLog is set.
 */
package com.fenlebex.reallocker;

import android.view.View;

class RescueCancelClickListener implements View.OnClickListener
{
	final RescueDialogFragment	fragment;

	RescueCancelClickListener(final RescueDialogFragment fragment)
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

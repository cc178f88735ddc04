/*
 * Compares the text typed into the rescue dialog with the saved rescue key. A match shows a
 * success title and unlocks a LockScreenAppActivity host, and anything else shows a wrong-key
 * title.
 */
package com.fenlebex.reallocker;

import android.view.View;

import com.fenlebex.reallocker.util.RescueKeyStore;

class RescueKeyClickListener implements View.OnClickListener
{
	final RescueDialogFragment	fragment;

	RescueKeyClickListener(final RescueDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view)
	{
		try
		{
			final String text = fragment.editText.getText().toString();

			// Empty input skips the key lookup and falls through to the wrong-key message.
			if (text.length() > 0)
			{
				final String key = RescueKeyStore.getSavedRescueKey(fragment.getActivity().getApplicationContext());

				if (key.equals(text))
				{
					fragment.titleView.setText(R.string.rescue_dialog_success);

					final android.support.v4.app.FragmentActivity activity = fragment.getActivity();

					if (activity instanceof LockScreenAppActivity)
					{
						((LockScreenAppActivity) activity).onPatternUnlocked();
					}
					return;
				}
			}

			fragment.titleView.setText(R.string.rescue_dialog_wrong_key);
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

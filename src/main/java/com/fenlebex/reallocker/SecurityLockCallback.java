/*
 * Receives events from the pattern view hosted by SecurityLockFragment and turns them into actions
 * on the host activity. Unlock events close a LockScreenAppActivity through
 * setChallengeVisible(true) and finishLockScreen, or simply finish any other activity.
 * Pattern-creation events report the outcome to a GlobalSettingActivity and then dismiss the
 * fragment. Backup-security requests open the rescue dialog, and several other events are only
 * logged.
 */
package com.fenlebex.reallocker;

import android.app.Activity;
import android.util.Log;

public class SecurityLockCallback
{
	final SecurityLockFragment	fragment;

	protected SecurityLockCallback(final SecurityLockFragment fragment)
	{
		this.fragment = fragment;
	}

	public void reportUserActivity(final long timeout)
	{
		if (SecurityLockFragment.debug)
		{
			Log.d("SecurityLockFragment", "userActivity timeout=" + timeout);
		}
	}

	/**
	 * Both branches end the host whether securityVerified is true or false; the flag is only
	 * logged.
	 */
	public void dismiss(final boolean securityVerified)
	{
		try
		{
			if (SecurityLockFragment.debug)
			{
				Log.d("SecurityLockFragment", "dismiss authenticated=" + securityVerified);
			}
			final Activity activity = fragment.getActivity();
			if (activity instanceof LockScreenAppActivity)
			{
				((LockScreenAppActivity) activity).setChallengeVisible(true);
				((LockScreenAppActivity) activity).finishLockScreen();
			}
			else
			{
				activity.finish();
			}
		}
		catch (final Exception e)
		{
			if (SecurityLockFragment.debug)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Always returns false, so the view is never put in verify-only mode.
	 */
	public boolean isVerifyUnlockOnly()
	{
		if (SecurityLockFragment.debug)
		{
			Log.d("SecurityLockFragment", "isVerifyUnlockOnly");
		}
		return false;
	}

	public void reportSuccessfulUnlockAttempt()
	{
		try
		{
			if (SecurityLockFragment.debug)
			{
				Log.d("SecurityLockFragment", "reportSuccessfulUnlockAttempt");
			}
			final Activity activity = fragment.getActivity();
			if (activity instanceof LockScreenAppActivity)
			{
				((LockScreenAppActivity) activity).setChallengeVisible(true);
				// The quick-launch intent, when present, is started before the lock screen
				// finishes.
				if (fragment.quickAppIntent != null)
				{
					activity.startActivity(fragment.quickAppIntent);
				}
				((LockScreenAppActivity) activity).finishLockScreen();
			}
			else
			{
				activity.finish();
			}
		}
		catch (final Exception e)
		{
			if (SecurityLockFragment.debug)
			{
				e.printStackTrace();
			}
		}
	}

	public void reportSuccessfulPatternMaking()
	{
		try
		{
			if (SecurityLockFragment.debug)
			{
				Log.d("SecurityLockFragment", "reportSuccessfulPatternMaking");
			}
			final Activity activity = fragment.getActivity();
			if (activity instanceof GlobalSettingActivity)
			{
				((GlobalSettingActivity) activity).setPatternLock(true);
			}
			fragment.dismiss();
		}
		catch (final Exception e)
		{
			if (SecurityLockFragment.debug)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dismissal sits in finally, so the dialog closes even when setPatternLock throws.
	 */
	public void reportFailedPatternMaking()
	{
		try
		{
			if (SecurityLockFragment.debug)
			{
				Log.d("SecurityLockFragment", "reportFailedPatternMaking");
			}
			final Activity activity = fragment.getActivity();
			if (activity instanceof GlobalSettingActivity)
			{
				((GlobalSettingActivity) activity).setPatternLock(false);
			}
		}
		catch (final Exception e)
		{
			if (SecurityLockFragment.debug)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			fragment.dismiss();
		}
	}

	public void onPatternConfirmFailed()
	{
		if (SecurityLockFragment.debug)
		{
			Log.d("SecurityLockFragment", "onPatternConfirmFailed");
		}
	}

	public void reportFailedUnlockAttempt()
	{
		if (SecurityLockFragment.debug)
		{
			Log.d("SecurityLockFragment", "reportFailedUnlockAttempt");
		}
	}

	/**
	 * Only a LockScreenAppActivity host shows the rescue dialog; any other host ignores the
	 * request.
	 */
	public void showBackupSecurity()
	{
		if (SecurityLockFragment.debug)
		{
			Log.d("SecurityLockFragment", "showBackupSecurity");
		}
		try
		{
			final Activity activity = fragment.getActivity();
			if (activity instanceof LockScreenAppActivity)
			{
				((LockScreenAppActivity) activity).showRescueDialog();
			}
		}
		catch (final Exception e)
		{
			if (SecurityLockFragment.debug)
			{
				e.printStackTrace();
			}
		}
	}
}

/*
 * Dialog fragment that hosts the pattern lock view, used both to unlock and to create a new
 * pattern. The factory methods store the mode, and optionally an intent, in the arguments bundle.
 * onCreateView inflates the pattern layout, wires a SecurityLockCallback to it, and passes on the
 * mode. It also reads the intent back into quickAppIntent, which the callback launches after a
 * successful unlock. onDestroy releases the view tree and drops all references.
 */
package com.fenlebex.reallocker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SecurityLockFragment extends DialogFragment
{
	/**
	 * Debug output is on when logLevel is above 0, and verbose output when it is above 1; both are
	 * taken from AppConfig when the class loads.
	 */
	public static int						logLevel	= AppConfig.logLevel;
	public static boolean					verbose		= logLevel > 1;
	public static boolean					debug		= logLevel > 0;
	private LockSettingsStore				securityHelper;
	private SecurityLockCallback			callback;
	private KeyguardPatternView				patternView;
	Intent									quickAppIntent;

	public static SecurityLockFragment newInstance(final boolean makePattern)
	{
		final SecurityLockFragment frag = new SecurityLockFragment();
		try
		{
			final Bundle bundle = new Bundle();
			bundle.putBoolean("forMakePattern", makePattern);
			frag.setArguments(bundle);
		}
		catch (final Exception e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
		}
		return frag;
	}

	public static SecurityLockFragment newInstance(final boolean makePattern, final Intent intent)
	{
		final SecurityLockFragment frag = new SecurityLockFragment();
		try
		{
			final Bundle bundle = new Bundle();
			bundle.putBoolean("forMakePattern", makePattern);
			// A null intent is simply left out, so quickAppIntent later reads back as null. The
			// key spelling must match the one read in onCreateView.
			if (intent != null)
			{
				bundle.putParcelable("quickAppIntenet", intent);
			}
			frag.setArguments(bundle);
		}
		catch (final Exception e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
		}
		return frag;
	}

	/**
	 * Returns false when there are no arguments or reading them fails, so a fragment built without
	 * newInstance opens in unlock mode.
	 */
	public boolean isForMakePattern()
	{
		boolean ret = false;
		try
		{
			final Bundle bundle = getArguments();
			ret = bundle.getBoolean("forMakePattern", false);
		}
		catch (final Exception e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState)
	{
		try
		{
			// inflated against the container so the layout's full-screen size holds in any parent
			final View v = inflater.inflate(R.layout.pattern_view_layout, parent, false);
			// The fragment gets a callback only when the layout root is a KeyguardPatternView;
			// otherwise the view is returned unwired.
			if (v instanceof KeyguardPatternView)
			{
				callback = new SecurityLockCallback(this);
				patternView = (KeyguardPatternView) v;
				patternView.setKeyguardCallback(callback);
				final boolean makePattern = isForMakePattern();
				patternView.makePattern = makePattern;
				patternView.setForMakePattern(makePattern);
			}
			quickAppIntent = getArguments().getParcelable("quickAppIntenet");
			return v;
		}
		catch (final Exception e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// The view tree is released before the references are nulled, because releaseViewTree
			// needs the pattern view.
			VLockUtils.releaseViewTree(patternView);
			securityHelper = null;
			callback = null;
			patternView = null;
			quickAppIntent = null;
		}
		catch (final Exception e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onInflate(final Activity activity, final AttributeSet attrs, final Bundle savedInstanceState)
	{
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
}

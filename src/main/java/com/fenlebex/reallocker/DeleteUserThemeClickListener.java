/*
 * One object serves as both the button's click listener and the dialog's positive-button listener.
 * The button click only shows a yes/no dialog, and the yes callback does the deletion. The no
 * button has no listener, so dismissing the dialog changes nothing.
 */
package com.fenlebex.reallocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The delete button: after the user confirms, removes this user theme and closes the screen.
 */
class DeleteUserThemeClickListener implements View.OnClickListener, DialogInterface.OnClickListener
{
	final UserVideoSettingActivity activity;
	DeleteUserThemeClickListener(UserVideoSettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			new AlertDialog.Builder(activity)
				.setTitle(R.string.delete_notice_title)
				.setMessage(R.string.delete_notice_message)
				.setPositiveButton(R.string.yes, this)
				.setNegativeButton(R.string.no, null)
				.show();
		}
		catch(Exception e)
		{
			if( UserVideoSettingActivity.debugLogging )
				e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			// The database helper is created lazily and cached on the activity.
			if( activity.themeHelper == null )
				activity.themeHelper = VlockDbHelper.getInstance( activity.getApplicationContext() );
			activity.themeHelper.deleteUserTheme( activity.themeId );
			// If deleteUserTheme throws, this line is skipped, so the activity stays open with no
			// result set.
			activity.setResult( Activity.RESULT_OK );
			activity.finish();
		}
		catch(Exception e)
		{
			if( UserVideoSettingActivity.debugLogging )
				e.printStackTrace();
		}
	}
}

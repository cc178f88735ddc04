/*
 * Replaces the video in one slot. A click dismisses the open edit popup, then launches a chooser
 * for video content under the slot's request code, so the result reaches the activity for that
 * slot.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.view.View;

/**
 * The edit button of a video slot's popup: closes the popup and picks a new video for that slot.
 * slotId is the slot's request code, 10001 to 10006.
 */
class MediaPickClickListener implements View.OnClickListener
{
	final UserVideoSettingActivity activity;
	private final int slotId;
	MediaPickClickListener(UserVideoSettingActivity activity, int slotId)
	{
		this.activity = activity;
		this.slotId = slotId;
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			// If deletePopup is already null, the call throws, the handler catches it and no
			// picker opens.
			activity.deletePopup.dismiss();
			Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult( Intent.createChooser(intent, "Select Media"), slotId);
		}
		catch(Exception e)
		{
			if( UserVideoSettingActivity.debugLogging )
				e.printStackTrace();
		}
	}
}

/*
 * Routes taps on the video-setting screen's slot views, using the view's Integer tag as the
 * request code. A filled slot among 10001 to 10006 shows its edit popup, anchored on that slot's
 * image. Every other Integer tag starts a content chooser under the same code. The save button is
 * reset first on every tap, so a view without an Integer tag only gets that reset.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.view.View;

/**
 * A filled video slot opens its edit popup. An empty slot, or any other Integer tag, opens a media
 * picker.
 */
class MediaSlotClickListener implements View.OnClickListener 
{
	final UserVideoSettingActivity activity;
	MediaSlotClickListener(UserVideoSettingActivity activity)
	{
		this.activity = activity;
	}		
	
	@Override
	public void onClick(View v) 
	{
		try
		{
			activity.resetSaveButton();
			Object tagObj = v.getTag();
			if( tagObj != null && tagObj instanceof Integer ) 
			{
				// The tag is also the request code, so the picked media comes back under the same
				// slot number.
				int requestCode = ((Integer)tagObj);
				// 10001-10006 are the video slots; a filled slot opens its edit popup
				switch( requestCode )
				{
					case 10001:
						// Each case tests its slot's path field. A null path means the slot is
						// empty, so the break falls through to the picker below. For example, tag
						// 10003 with menuOneShowPath set opens the popup on menuOneImage and
						// returns.
						if( activity.lockOnePath != null ) 
						{
							activity.showEditPopup(requestCode, activity.lockOneImage);
							return;
						}
						break;
					case 10002:
						if( activity.lockTwoPath != null ) 
						{
							activity.showEditPopup( requestCode, activity.lockTwoImage);
							return;
						}
						break;
					case 10003:
						if( activity.menuOneShowPath != null ) 
						{
							activity.showEditPopup( requestCode, activity.menuOneImage);
							return;
						}
						break;
					case 10004:
						if( activity.menuOneDismissPath != null ) 
						{
							activity.showEditPopup( requestCode, activity.menuOneImageTwo);
							return;
						}
						break;
					case 10005:
						if( activity.menuTwoShowPath != null ) 
						{
							activity.showEditPopup( requestCode, activity.menuTwoImage);
							return;
						}
						break;
					case 10006:
						if( activity.menuTwoDismissPath != null ) 
						{
							activity.showEditPopup( requestCode, activity.menuTwoImageTwo);
							return;
						}
						break;
				}
			
				// Reached for empty slots and for tags outside 10001 to 10006. Any tag other than
				// 10007 asks for video.
				Intent	intent = new Intent();
				// 10007 picks a photo, everything else a video
				if( requestCode == 10007 )
				{
					intent.setType("image/*");
				}
				else
				{
					intent.setType("video/*");
				}
				
				intent.setAction(Intent.ACTION_GET_CONTENT);		
				// createChooser wraps the GET_CONTENT intent so the user picks the providing app.
				// The activity's result arrives with requestCode as its request code.
				activity.startActivityForResult( Intent.createChooser(intent, "Select Media"),requestCode);			
			}
		}
		catch(Exception e)
		{
			if( UserVideoSettingActivity.debugLogging )
				e.printStackTrace();
		}
	}
}

package com.fenlebex.reallocker;

import android.view.View;

/**
 * Removes one photo row after the user confirms in the delete popup.
 */
class RemoveRowClickListener implements View.OnClickListener 
{
	final UserVideoSettingActivity activity;
	private final View rowView;	
	RemoveRowClickListener(UserVideoSettingActivity activity,View rowView)
	{
		this.activity = activity;
		this.rowView = rowView;
	}
	
	@Override
	public void onClick(View v)
	{
		synchronized(this)
		{
			try
			{						
				// The row is detached from the container before its tree is released. Failures
				// here are printed whatever debugLogging says.
				// Icons sit in the container in photoPaths order, so the row's position is its path's index.
				activity.photoPaths.remove( activity.photoIconContainer.indexOfChild( rowView ) );
				activity.photoIconContainer.removeView( rowView );
				activity.photoIconContainer.requestLayout();					
				VLockUtils.releaseViewTree( rowView );										
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			finally
			{
				// The popup is closed in finally, even if removing the row failed.
				try
				{
					activity.deletePopup.dismiss();
				}
				catch(Exception bbe)
				{
					if( UserVideoSettingActivity.debugLogging )
						bbe.printStackTrace();
				}						
			}
		}
	}
}

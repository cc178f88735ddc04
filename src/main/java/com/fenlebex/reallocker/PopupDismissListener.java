/*
 * Cleans up after an edit popup: the anchor view goes back to full opacity, the popup's container
 * tree is released and the activity's popup reference is cleared.
 */
package com.fenlebex.reallocker;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

/**
 * Runs when the popup closes. It restores the anchor view's alpha and releases the popup's
 * container.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener  
{
	final UserVideoSettingActivity activity;
	private final View anchorView;
	private final RelativeLayout container;
	PopupDismissListener(UserVideoSettingActivity activity, View anchorView,RelativeLayout container)
	{
		this.activity = activity;
		this.anchorView = anchorView;
		this.container = container;				
	}
	
	@Override
	public void onDismiss() 
	{
		try
		{
			anchorView.setAlpha(1.0f);
			// This runs after the alpha reset, so an exception in setAlpha skips the release but
			// not the reset in finally.
			VLockUtils.releaseViewTree(container);
		}
		catch(Exception e)
		{
			if( UserVideoSettingActivity.debugLogging )
				e.printStackTrace();
		}
		finally
		{
			// Done in finally, so deletePopup is null after every dismissal, even if restoring the
			// anchor fails.
			activity.deletePopup = null;
		}
	}
}

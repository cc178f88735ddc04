/*
 * Click handler that resets the save button, reads the clicked view's tag as a 1-based Integer,
 * and opens the delete popup for that item.
 */
package com.fenlebex.reallocker;

import android.view.View;

class ItemIndexClickListener implements View.OnClickListener 
{
	final UserVideoSettingActivity activity;
	ItemIndexClickListener(UserVideoSettingActivity activity)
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
			if ( tagObj == null || !(tagObj instanceof Integer) ) 
				return;
			
			// Tag 1 maps to index 0. A tag of 0 or below gives a negative index, so the click does
			// nothing.
			int iconIndex = ((Integer) tagObj) - 1;
			if ( iconIndex < 0 ) 
				return;
			
			activity.showDeletePopup(iconIndex,v);
		}
		catch(Exception e)
		{
			if( UserVideoSettingActivity.debugLogging )
				e.printStackTrace();
		}
	}
}

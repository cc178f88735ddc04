/*
 * Toggles the selected state of a day/night button on the user theme screen after resetting the
 * save button. Selecting a button always goes through. Deselecting a button tagged 1 to 8 is
 * refused with a toast when two other buttons it depends on are not both still selected. Tags 1 to
 * 4 check the lock buttons and 5 to 8 the menu buttons, in line with the day/night checks made
 * when saving.
 */
package com.fenlebex.reallocker;

import android.view.View;
import android.widget.Toast;

class SelectionToggleClickListener implements View.OnClickListener 
{
	final UserVideoSettingActivity activity;
	SelectionToggleClickListener(UserVideoSettingActivity activity)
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
			// Only a deselect is checked. A view with no Integer tag, or with a tag outside 1 to
			// 8, just toggles.
			if ( v.isSelected() && tagObj != null && (tagObj instanceof Integer)) 
	    	{
				switch(((Integer)tagObj)) 
				{
					// Tag 1 needs lockTwoDayBtn and lockOneNightBtn still selected. For example,
					// with lockTwoDayBtn off, the select_at_least_one_day toast shows and the
					// return skips the toggle, so the view stays selected.
					case 1:
						if ( !activity.lockTwoDayBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_day, Toast.LENGTH_SHORT).show();
						 	return;
						}
						if ( !activity.lockOneNightBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_state, Toast.LENGTH_SHORT).show();
							return;
						}
						break; 
					// Tags 2 to 4 follow the same pattern with other lock buttons. The first test
					// shows the day or night message, and the second shows
					// select_at_least_one_state.
					case 2:
						if ( !activity.lockTwoNightBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_night, Toast.LENGTH_SHORT).show();
							return;
						} 
						if ( !activity.lockOneDayBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_state, Toast.LENGTH_SHORT).show();
						 	return;
						}
						break;
					case 3:
						if ( !activity.lockOneDayBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_day, Toast.LENGTH_SHORT).show();
							return;
						}
						if ( !activity.lockTwoNightBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_state, Toast.LENGTH_SHORT).show();
						 	return;
						}
						break;														
					case 4:
						if ( !activity.lockOneNightBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_night, Toast.LENGTH_SHORT).show();
							return;
						}
						if ( !activity.lockTwoDayBtn.isSelected() )
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_state, Toast.LENGTH_SHORT).show();
						 	return;
						}
						break;
					// Tags 5 to 8 repeat cases 1 to 4 with the matching menu buttons, in the same
					// order.
					case 5:
						if ( !activity.menuTwoDayBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_day, Toast.LENGTH_SHORT).show();
							return;
						}
						if ( !activity.menuOneNightBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_state, Toast.LENGTH_SHORT).show();
							return;
						} 
						break;
					case 6:
						if ( !activity.menuTwoNightBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_night, Toast.LENGTH_SHORT).show();
							return;
						}
						if ( !activity.menuOneDayBtn.isSelected() )
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_state, Toast.LENGTH_SHORT).show();
						 	return;
						}
						break;
					case 7:
						if ( !activity.menuOneDayBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_day, Toast.LENGTH_SHORT).show();
							return;
						}
						if ( !activity.menuTwoNightBtn.isSelected() )
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_state, Toast.LENGTH_SHORT).show();
						 	return;
						}
						break;
					case 8:
						if ( !activity.menuOneNightBtn.isSelected() ) 
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_night, Toast.LENGTH_SHORT).show();
							return;
						}
						if ( !activity.menuTwoDayBtn.isSelected() )
						{
							Toast.makeText( activity.getApplicationContext(), R.string.select_at_least_one_state, Toast.LENGTH_SHORT).show();						
						 	return;
						}
						break;
				}
	    	}
			// Reached on a select, an allowed deselect or an unknown tag. Save validation later
			// reads this state through isSelected.
			v.setSelected(!v.isSelected());
		}
		catch(Exception e)
		{
			// An error, including one from resetSaveButton, leaves the selection unchanged and is
			// printed only with debugLogging.
			if( UserVideoSettingActivity.debugLogging )
				e.printStackTrace();
		}
	}
}

package com.fenlebex.reallocker;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Class that handles what happens if the user clicks on user slot image button
 *
 */
class UserSlotClickListener implements OnClickListener{
  
	final ThemeGridActivity activity;
	
	UserSlotClickListener(ThemeGridActivity ta){
		activity = ta;
	}
	
	@Override
	public void onClick(View v) {
		synchronized(this){
		     Intent intent = new Intent(activity, UserSlotActivity.class);
		     activity.startActivity(intent);
		}
	}

}

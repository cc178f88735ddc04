package com.fenlebex.reallocker;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Class that handles what happens if the user clicks on global setting button
 *
 */
class GlobalSettingsClickListener implements OnClickListener{

	final ThemeGridActivity activity;
	
	GlobalSettingsClickListener(ThemeGridActivity ta){
		activity = ta;
	}
	
	@Override
	public void onClick(View v) {
		synchronized(this){
		     Intent intent = new Intent(activity, GlobalSettingActivity.class);
		     activity.startActivity(intent);
		}
		
	}

}

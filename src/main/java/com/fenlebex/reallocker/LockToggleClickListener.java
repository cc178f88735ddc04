/*
 * Handles a tap on the start button. It asks the activity to switch the locker to the opposite of
 * the button's current selection, then logs an analytics event for the current theme.
 */
package com.fenlebex.reallocker;

import android.view.View;
import android.view.View.OnClickListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This Class deals with on toggle click.
 *
 */
class LockToggleClickListener implements OnClickListener{
    
	final ThemeGridActivity activity;
	
	/**
	 * constructor with outer activity class.
	 * @param activity
	 */
	LockToggleClickListener(ThemeGridActivity activity){
		this.activity = activity;
	}
	
	/**
	 * This function toggles the locker and sends an analytics event.
	 */
	@Override
	public void onClick(View v) {
		synchronized(this){
			boolean select = !activity.startButton.isSelected();
			//toggle the locker
			activity.startStatusCheck(select,true);
			// The event is chosen from the selection state after startStatusCheck has run:
			// selected sends Stop Lock and unselected sends Start Lock, both labelled with the
			// current theme id.
			if(activity.startButton.isSelected()){
	        	Tracker tracker = ((AnalyticsApp)activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
	            tracker.setScreenName("Theme List Screen");
	            tracker.send(new HitBuilders.EventBuilder()
		             .setCategory("THEME List")
		             .setAction("Stop Lock")
		             .setLabel(String.valueOf(activity.currentThemeId))
		             .build());
	            // Clearing the screen name keeps it off later hits sent through the same tracker.
	            tracker.setScreenName(null);
	        }else{
	        	Tracker tracker = ((AnalyticsApp)activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
	            tracker.setScreenName("Theme List Screen");
	            tracker.send(new HitBuilders.EventBuilder()
		             .setCategory("THEME List")
		             .setAction("Start Lock")
		             .setLabel(String.valueOf(activity.currentThemeId))
		             .build());
	            tracker.setScreenName(null);
	        }
		}
	}
}

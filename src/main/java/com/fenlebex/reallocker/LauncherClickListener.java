/*
 * Handles taps on quick-launch buttons by reading the AppInfo stored on the tapped view under
 * luncher_target and launching its intent, through the pattern fragment when showPatternSecurity
 * is set or directly otherwise. Nothing happens while fragment.fired is set or when the tag or
 * intent is missing.
 */
package com.fenlebex.reallocker;

import android.view.View;

class LauncherClickListener implements View.OnClickListener {
	final MainSectionFragment fragment;
	
	LauncherClickListener(MainSectionFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		try {
			// The lock is this listener instance, so only clicks through the same listener are
			// serialized.
			synchronized(this) {
				if(!fragment.fired) {
					Object object = v.getTag(R.id.luncher_target);
					if(object != null && (object instanceof AppInfo)) {
						AppInfo info = (AppInfo)object;
						if(info.intent != null) {
							if(fragment.activity.showPatternSecurity) {
								fragment.activity.showPatternFragment(info.intent);
							} else {
								// returnFromOther is set before startActivity so the activity can tell
								// this departure apart.
								fragment.activity.returnFromOther = true;
								fragment.activity.startActivity(info.intent);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}
	
}

/*
 * Click handler for the pattern switch on the global settings screen. setPatternEnabled receives
 * the requested state and does all the work.
 */
package com.fenlebex.reallocker;

import android.view.View;

class PatternToggleClickListener
implements View.OnClickListener
{
final GlobalSettingActivity activity;

PatternToggleClickListener(GlobalSettingActivity activity)
{
this.activity = activity;
}

@Override
public void onClick(View v)
{
// Requests the opposite of the clicked view's current selected state.
this.activity.setPatternEnabled(!v.isSelected());
}
}

/*
 * Hands the toggle request to GlobalSettingActivity.setHardkeyEnabled and leaves the view's
 * selected state for that method to set.
 */
package com.fenlebex.reallocker;

import android.view.View;

class HardkeyToggleClickListener
implements View.OnClickListener
{
final GlobalSettingActivity activity;

HardkeyToggleClickListener(GlobalSettingActivity activity)
{
this.activity = activity;
}

@Override
public void onClick(View v)
{
// Requests the opposite of the clicked view's current selected state.
this.activity.setHardkeyEnabled(!v.isSelected());
}
}

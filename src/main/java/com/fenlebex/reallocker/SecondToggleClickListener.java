package com.fenlebex.reallocker;

import android.view.View;

class SecondToggleClickListener
implements View.OnClickListener
{
final GlobalSettingActivity activity;

SecondToggleClickListener(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

@Override
public void onClick(View paramView)
{
// Requests the opposite of the clicked view's current selected state.
this.activity.setPatternEnabled(!paramView.isSelected());
}
}

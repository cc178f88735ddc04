package com.fenlebex.reallocker;

import android.view.View;

class ThirdToggleClickListener
implements View.OnClickListener
{
final GlobalSettingActivity activity;

ThirdToggleClickListener(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

@Override
public void onClick(View paramView)
{
// Requests the opposite of the clicked view's current selected state.
this.activity.setHardkeyEnabled(!paramView.isSelected());
}
}

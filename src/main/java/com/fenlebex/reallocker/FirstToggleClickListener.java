package com.fenlebex.reallocker;

import android.view.View;

class FirstToggleClickListener
implements View.OnClickListener
{
final GlobalSettingActivity activity;

FirstToggleClickListener(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

@Override
public void onClick(View paramView)
{
// Requests the opposite of the clicked view's current selected state.
this.activity.setNotificationEnabled(!paramView.isSelected());
}
}

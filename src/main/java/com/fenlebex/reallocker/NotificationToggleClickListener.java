/*
 * Click handler for the notification switch on the global settings screen. The view's selected
 * state serves as the current value, and setNotificationEnabled does all the work.
 */
package com.fenlebex.reallocker;

import android.view.View;

class NotificationToggleClickListener
implements View.OnClickListener
{
final GlobalSettingActivity activity;

NotificationToggleClickListener(GlobalSettingActivity activity)
{
this.activity = activity;
}

@Override
public void onClick(View v)
{
// Requests the opposite of the clicked view's current selected state.
this.activity.setNotificationEnabled(!v.isSelected());
}
}

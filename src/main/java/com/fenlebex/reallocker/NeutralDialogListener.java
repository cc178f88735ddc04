package com.fenlebex.reallocker;

import android.content.DialogInterface;

class NeutralDialogListener
implements DialogInterface.OnClickListener
{
final GlobalSettingActivity activity;

NeutralDialogListener(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

@Override
public void onClick(DialogInterface paramDialogInterface, int paramInt)
{
}
}

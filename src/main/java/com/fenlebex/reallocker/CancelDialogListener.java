package com.fenlebex.reallocker;

import android.content.DialogInterface;

class CancelDialogListener
implements DialogInterface.OnClickListener
{
final GlobalSettingActivity activity;

CancelDialogListener(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

@Override
public void onClick(DialogInterface paramDialogInterface, int paramInt)
{
}
}

package com.fenlebex.reallocker;

import android.content.DialogInterface;

/**
 * Click does nothing; the dialog's own dismissal is the only effect.
 */
class NegativeDialogListener
implements DialogInterface.OnClickListener
{
final GlobalSettingActivity activity;

NegativeDialogListener(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

@Override
public void onClick(DialogInterface paramDialogInterface, int paramInt)
{
}
}

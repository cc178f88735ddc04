/*
 * Dialog button listener that keeps a reference to the settings activity but does nothing when
 * clicked.
 */
package com.fenlebex.reallocker;

import android.content.DialogInterface;

class CancelDialogListener
implements DialogInterface.OnClickListener
{
final GlobalSettingActivity activity;

CancelDialogListener(GlobalSettingActivity activity)
{
this.activity = activity;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
}
}

/*
 * Dialog button listener that holds the settings activity and ignores its click.
 */
package com.fenlebex.reallocker;

import android.content.DialogInterface;

class NeutralDialogListener
implements DialogInterface.OnClickListener
{
final GlobalSettingActivity activity;

NeutralDialogListener(GlobalSettingActivity activity)
{
this.activity = activity;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
}
}

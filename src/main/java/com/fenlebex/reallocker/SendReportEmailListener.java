package com.fenlebex.reallocker;

import android.content.DialogInterface;
import android.content.Intent;

class SendReportEmailListener
implements DialogInterface.OnClickListener
{
final GlobalSettingActivity activity;

SendReportEmailListener(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

@Override
public void onClick(DialogInterface paramDialogInterface, int paramInt)
{
try
{
  // Uses getRescueKey, whereas the feedback listener uses getStoredRescueKey.
  String str = this.activity.getRescueKey();
  Intent localIntent = new Intent("android.intent.action.SEND");
  localIntent.setType("text/plain");
  localIntent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.email_title));
  localIntent.putExtra("android.intent.extra.TEXT", this.activity.getString(R.string.email_body) + str + this.activity.getString(R.string.email_tail));
  localIntent.putExtra("android.intent.extra.EMAIL", new String[] { "" });
  // If no app handles the SEND intent, the dialog closes and the key is shown on screen instead.
  if (this.activity.getPackageManager().queryIntentActivities(localIntent, 0).size() > 0)
  {
    this.activity.startActivity(Intent.createChooser(localIntent, ""));
    paramDialogInterface.dismiss();
  }
  else
  {
    paramDialogInterface.dismiss();
    GlobalSettingActivity.openRescueKeyDialog(this.activity, str);
  }
}
catch (Exception localException)
{
  localException.printStackTrace();
}
}
}

package com.fenlebex.reallocker;

import android.content.DialogInterface;
import android.content.Intent;

class SendFeedbackEmailListener
implements DialogInterface.OnClickListener
{
final GlobalSettingActivity activity;

SendFeedbackEmailListener(GlobalSettingActivity paramGlobalSettingActivity)
{
this.activity = paramGlobalSettingActivity;
}

@Override
public void onClick(DialogInterface paramDialogInterface, int paramInt)
{
try
{
  String str = this.activity.getStoredRescueKey();
  // The body is email_body, the stored rescue key and email_tail joined with no separator.
  Intent localIntent = new Intent("android.intent.action.SEND");
  localIntent.setType("text/plain");
  localIntent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.email_title));
  localIntent.putExtra("android.intent.extra.TEXT", this.activity.getString(R.string.email_body) + str + this.activity.getString(R.string.email_tail));
  // If no app handles a plain-text SEND, the dialog closes and the key is shown on screen instead.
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

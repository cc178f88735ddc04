/*
 * Dialog button handler that offers the stored rescue key by email. It builds a plain-text SEND
 * intent whose subject and body come from string resources. When some app can take the intent, it
 * opens a chooser for it. When none can, it shows the same key through
 * GlobalSettingActivity.openRescueKeyDialog. An exception thrown before either dismiss call is
 * printed, and this code leaves the dialog open.
 */
package com.fenlebex.reallocker;

import android.content.DialogInterface;
import android.content.Intent;

class ResendRescueKeyEmailListener
implements DialogInterface.OnClickListener
{
final GlobalSettingActivity activity;

ResendRescueKeyEmailListener(GlobalSettingActivity activity)
{
this.activity = activity;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
try
{
  String key = this.activity.getStoredRescueKey();
  // The body is email_body, the stored rescue key and email_tail joined with no separator.
  Intent intent = new Intent("android.intent.action.SEND");
  intent.setType("text/plain");
  intent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.email_title));
  intent.putExtra("android.intent.extra.TEXT", this.activity.getString(R.string.email_body) + key + this.activity.getString(R.string.email_tail));
  // If no app handles a plain-text SEND, the dialog closes and the key is shown on screen instead.
  if (this.activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
  {
    this.activity.startActivity(Intent.createChooser(intent, ""));
    // Dismissed only after startActivity has returned, so the chooser is already launched when the
    // dialog goes.
    dialog.dismiss();
  }
  else
  {
    dialog.dismiss();
    GlobalSettingActivity.openRescueKeyDialog(this.activity, key);
  }
}
catch (Exception e)
{
  e.printStackTrace();
}
}
}

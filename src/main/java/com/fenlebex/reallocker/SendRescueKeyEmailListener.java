/*
 * Dialog button handler that sends the rescue key by email. It takes the key from getRescueKey and
 * adds an EMAIL extra with a one-element recipient array. Apart from that, it follows the same
 * chooser-or-dialog path as the resend handler. Any exception is printed, and if it is thrown
 * before a dismiss call the dialog stays open.
 */
package com.fenlebex.reallocker;

import android.content.DialogInterface;
import android.content.Intent;

class SendRescueKeyEmailListener
implements DialogInterface.OnClickListener
{
final GlobalSettingActivity activity;

SendRescueKeyEmailListener(GlobalSettingActivity activity)
{
this.activity = activity;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
try
{
  // Uses getRescueKey, whereas the resend listener uses getStoredRescueKey.
  String key = this.activity.getRescueKey();
  Intent intent = new Intent("android.intent.action.SEND");
  intent.setType("text/plain");
  intent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.email_title));
  intent.putExtra("android.intent.extra.TEXT", this.activity.getString(R.string.email_body) + key + this.activity.getString(R.string.email_tail));
  intent.putExtra("android.intent.extra.EMAIL", new String[] { "" });
  // If no app handles the SEND intent, the dialog closes and the key is shown on screen instead.
  if (this.activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
  {
    // startActivity runs before dismiss, so if it throws, the dialog stays up and the exception is
    // only printed.
    this.activity.startActivity(Intent.createChooser(intent, ""));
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

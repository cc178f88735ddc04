/*
 * Plain holder for one installed app's label, icon, package name and launch intent, plus two
 * selection flags.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * An installed app and whether it is chosen for notifications and for the quick launcher.
 */
public class AppInfo {
	public String label;
	public Drawable icon;
	public String packageName;
	public Intent intent;
	public boolean notificationChecked;
	public boolean quickLaunchChecked;
}

/*
 * Mutable record of one posted notification filled in by HandleNotifTask; extras starts as an
 * empty map and status as -1 until the task sets it.
 */
package com.fenlebex.reallocker;

import android.app.Notification;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationInfo
{
    public String appLabel;
    public Notification notification;
    public ArrayList extraValues;
    public HashMap extras = new HashMap();
    public String packageName;
    public int status = -1;
}

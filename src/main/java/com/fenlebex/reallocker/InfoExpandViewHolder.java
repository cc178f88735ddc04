/*
 * Caches the icon and four text views of one expanded row so that recycled rows skip the view
 * lookups.
 */
package com.fenlebex.reallocker;

import android.widget.ImageView;
import android.widget.TextView;

public class InfoExpandViewHolder
{
public ImageView icon;
public TextView appText;
public TextView timestampText;
public TextView titleText;
public TextView descriptionText;
}

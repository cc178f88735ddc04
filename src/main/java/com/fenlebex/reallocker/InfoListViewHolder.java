/*
 * Caches a compact row's icon and text views for reuse.
 */
package com.fenlebex.reallocker;

import android.widget.ImageView;
import android.widget.TextView;

class InfoListViewHolder
{
public ImageView icon;
public TextView text;
}

/*
 * Holds the icon, check icon and text views of one button row for reuse.
 */
package com.fenlebex.reallocker;

import android.widget.ImageView;
import android.widget.TextView;

class ButtonViewHolder
{
ImageView iconView;
ImageView checkIconView;
TextView textView;
}

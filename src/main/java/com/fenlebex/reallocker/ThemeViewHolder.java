/*
 * Keeps one grid item's views together, so an adapter can look them up once per inflated view
 * instead of on every bind.
 */
package com.fenlebex.reallocker;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the views of one theme grid item.
 */
class ThemeViewHolder
{
public ImageView photoView;
public ImageView statusIcon;
public ImageView soundBox;
public TextView titleLabel;
public TextView priceLabel;
public TextView categoryLabel;
public TextView soundLabel;
public ProgressBar progressBar;
}

/*
 * Fills a grid of theme cells from the activity's themeItemMap, using the activity's themeKeys
 * list to turn a grid position into a map key. getView inflates a cell or reuses one, then sets
 * its labels, price text, sound badge, status icon and progress bar from the ThemeItem, and asks
 * the activity's thumbnailLoader for the picture. Each cell carries two tags: the theme id as its
 * plain tag, and a ThemeViewHolder under R.id.theme_grid_id_data. setItemStatus finds a cell by
 * the plain tag and changes only its status views, so progress can be shown without rebinding the
 * whole grid.
 */
package com.fenlebex.reallocker;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.TreeMap;

public class ThemeGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * The adapter keeps no data of its own; themeItemMap, themeKeys, themeListView and
	 * thumbnailLoader are all read through this activity reference.
	 */
	private ThemeGridActivity activity;
    /**
     * Applied once to the four labels when a cell is inflated; reused cells keep the font they
     * already have.
     */
    private Typeface typeface;

    public ThemeGridAdapter(ThemeGridActivity context, Typeface font) {
		super();
		this.activity = context;
		this.inflater = LayoutInflater.from(this.activity);
        try {
            this.typeface = font;
            // Creates the map only when the activity has none, ordered by the activity's
            // keyComparator, so getCount does not meet a null map; an existing map is left
            // untouched.
            if(this.activity.themeItemMap==null) this.activity.themeItemMap = new TreeMap<Integer, ThemeItem>(this.activity.keyComparator);
        }
        catch (Exception e) {
            if(ThemeGridActivity.debugLog) e.printStackTrace();
        }
	}

    // Updates the status views of the grid item whose view is tagged with the given theme id.
    public void setItemStatus(int themeId, int status)
    {
        // findViewWithTag compares plain tags with equals, and getView sets that tag from item.id;
        // a theme whose cell is not on screen gives null and the call does nothing.
        View view = activity.themeListView.findViewWithTag(themeId);
        if(view!=null) {
            // The holder is kept under a keyed tag so it does not clash with the theme id stored
            // in the plain tag.
            ThemeViewHolder holder = (ThemeViewHolder) view.getTag(R.id.theme_grid_id_data);
            // Same mapping as the switch in getView, except that the icon is set without first
            // calling VLockUtils.releaseImageView. Cases 1, 2, THEME_STATUS_NOT_EXIST and any
            // unlisted value hide both spinner and icon; decrypting and downloading show only the
            // spinner; the other four cases show an icon.
            switch(status) {
                case 1:
                    if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_BILLING_OK");
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_BILLING_NO");
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                case VLockConstants.THEME_STATUS_COMPLETED:
                    if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_COMPLETED");
                    holder.statusIcon.setImageResource(R.drawable.ok_icon);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    break;
                case VLockConstants.THEME_STATUS_INCOMPLETE:
                    if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_INCOMPLETE");
                    holder.statusIcon.setImageResource(R.drawable.imcomplete_icon);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    break;
                case VLockConstants.THEME_STATUS_NOT_EXIST:
                    if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_NOT_EXIST");
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                case VLockConstants.THEME_STATUS_DECRYPTING:
                    if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_DECRYPTING");
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                case VLockConstants.THEME_STATUS_DOWNLOADING:
                    if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_DOWNLOADING");
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                // Case 10 uses the same incomplete icon as THEME_STATUS_INCOMPLETE, so the two
                // look alike in the grid.
                case 10:
                    if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_UPDATE");
                    holder.statusIcon.setImageResource(R.drawable.imcomplete_icon);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_CURRENT_THEME");
                    holder.statusIcon.setImageResource(R.drawable.current_icon);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView default");
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
            }
            // Asks for a redraw of the cell after its children's visibility changed.
            view.invalidate();
        }
    }

	@Override
	public int getCount() {
		// The count follows the map while positions are read from themeKeys, so themeKeys must
		// hold at least this many keys in display order; otherwise getItem throws for the last
		// positions.
		return activity.themeItemMap.size();
	}

	@Override
	public Object getItem(int position) {
        // Position to key to item: position 0 reads themeKeys.get(0), say 42, and returns the
        // ThemeItem stored under 42, or null if the map has no such key.
        return activity.themeItemMap.get(activity.themeKeys.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The row id is the theme key itself, unboxed to a long, not the position.
		return activity.themeKeys.get(position);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ThemeViewHolder holder = null;
        try
        {
            // Both lookups run before any view is touched; a key missing from the map leaves item
            // null and takes the blank-cell branch below.
            Integer themeId = activity.themeKeys.get(position);
            ThemeItem item = activity.themeItemMap.get(themeId);
            // View holder pattern: child views are looked up once at inflation and cached in the
            // holder, so reused cells skip findViewById.
            if (convertView == null) {
                // With a null parent the inflater attaches nothing, and the grid gives the cell
                // its layout params when it adds it.
                view = inflater.inflate(R.layout.theme_grid_item, null);

                holder = new ThemeViewHolder();
                holder.photoView = (ImageView) view.findViewById(R.id.themeGridItemPhotoView);
                holder.statusIcon = (ImageView) view.findViewById(R.id.themeGridItemStatusIcon);
                holder.soundBox = (ImageView) view.findViewById(R.id.themeGridItemSoundBox);
                holder.titleLabel = (TextView) view.findViewById(R.id.themeGridItemTitleLabel);
                holder.priceLabel = (TextView) view.findViewById(R.id.themeGridItemPriceLabel);
                holder.categoryLabel = (TextView) view.findViewById(R.id.themeGridItemCategoryLabel);
                holder.soundLabel = (TextView) view.findViewById(R.id.themeGridItemSoundLabel);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.themeGridItemProgressBar);

                holder.titleLabel.setTypeface(this.typeface);
                holder.priceLabel.setTypeface(this.typeface);
                holder.categoryLabel.setTypeface(this.typeface);
                holder.soundLabel.setTypeface(this.typeface);

                view.setTag(R.id.theme_grid_id_data, holder);
            } else {
                view = convertView;
                holder = (ThemeViewHolder) view.getTag(R.id.theme_grid_id_data);
            }

            if (item != null) {
                // Binds the cell to this theme id so setItemStatus can find it later; a reused
                // cell's previous id is overwritten here.
                view.setTag(item.id);
                holder.titleLabel.setText(item.name);
                holder.categoryLabel.setText(item.categoryName);

                // The sound icon and sound label are always shown or hidden together.
                if (item.soundAvailable) {
                    holder.soundBox.setVisibility(View.VISIBLE);
                    holder.soundLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.soundBox.setVisibility(View.GONE);
                    holder.soundLabel.setVisibility(View.GONE);
                }

                // Enabled items show the free string; otherwise a non-empty iapToken is shown as
                // it is, and a null or empty one falls back to the buy string. For example enabled
                // false with iapToken "" shows R.string.buy.
                if (item.enabled) {
                    holder.priceLabel.setText(R.string.free);
                } else {
                    if (item.iapToken != null && item.iapToken.length() > 0) {
                        holder.priceLabel.setText(item.iapToken);

                    } else {
                        holder.priceLabel.setText(R.string.buy);
                    }
                }

                // Same status mapping as setItemStatus, driven by the item's stored downloadState;
                // here every case that sets an icon first passes it to
                // VLockUtils.releaseImageView, because a reused cell may still show another
                // theme's icon.
                switch (item.downloadState) {
                    case 1:
                        if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_BILLING_OK");
                        holder.progressBar.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                    case 2:
                        if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_BILLING_NO");
                        holder.progressBar.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                    case VLockConstants.THEME_STATUS_COMPLETED:
                        if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_COMPLETED");
                        VLockUtils.releaseImageView(holder.statusIcon);
                        holder.statusIcon.setImageResource(R.drawable.ok_icon);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case VLockConstants.THEME_STATUS_INCOMPLETE:
                        if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_INCOMPLETE");
                        VLockUtils.releaseImageView(holder.statusIcon);
                        holder.statusIcon.setImageResource(R.drawable.imcomplete_icon);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case VLockConstants.THEME_STATUS_NOT_EXIST:
                        if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_NOT_EXIST");
                        holder.progressBar.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                    case VLockConstants.THEME_STATUS_DECRYPTING:
                        if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_DECRYPTING");
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                    case VLockConstants.THEME_STATUS_DOWNLOADING:
                        if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_DOWNLOADING");
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                    case 10:
                        if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_UPDATE");
                        VLockUtils.releaseImageView(holder.statusIcon);
                        holder.statusIcon.setImageResource(R.drawable.imcomplete_icon);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView THEME_STATUS_CURRENT_THEME");
                        VLockUtils.releaseImageView(holder.statusIcon);
                        holder.statusIcon.setImageResource(R.drawable.current_icon);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        if(ThemeGridActivity.debugLog) Log.d("ThemeGridActivity", "ImageAdapter getView default");
                        holder.progressBar.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                }
                // The photo view is released in both branches, so a reused cell does not keep the
                // previous theme's picture when this theme has no thumbPath; loading itself is
                // left to the activity's thumbnailLoader.
                if(item.thumbPath!=null && item.thumbPath.length()>0)
                {
                    VLockUtils.releaseImageView(holder.photoView);
                    activity.thumbnailLoader.loadThumbnail(item.thumbPath, holder.photoView);
                }
                else
                {
                    VLockUtils.releaseImageView(holder.photoView);
                }
            } else
            {
                // No item for this key: texts are emptied and the icon, spinner, photo and sound
                // icon cleared, so a reused cell shows no stale theme.
                holder.statusIcon.setVisibility(View.GONE);
                VLockUtils.releaseImageView(holder.photoView);
                holder.soundBox.setVisibility(View.GONE);
                holder.titleLabel.setText("");
                holder.priceLabel.setText("");
                holder.categoryLabel.setText("");
                holder.soundLabel.setText("");
                holder.progressBar.setVisibility(View.GONE);
            }
            return view;
        }
        catch(Exception e)
        {
            // Any exception while binding is logged only in debug mode, and the view as far as it
            // was built is still returned.
            if(ThemeGridActivity.debugLog) e.printStackTrace();
        }
        return view;
    }
}

/*
 * Backs UserSlotActivity's slot list. It reads slotItems, slotMap, slotKeys and thumbSize from the
 * activity on every call, so changes there show after the list is refreshed. getCount sets the
 * number of rows, and getItem maps a row to a stored ThemeData. getView fills the row and starts a
 * ThumbnailTask only when a new thumbnail load is needed.
 */
package com.fenlebex.reallocker;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per slot: the user's themes in slotKeys order, then empty slots. There is one free slot
 * and one more for each bought slot (status 2). The list's header sits before row 0.
 */
class UserSlotAdapter extends BaseAdapter {
    final UserSlotActivity activity;
    private final LayoutInflater inflater;
    private final Typeface typeface;

    UserSlotAdapter(UserSlotActivity activity, Typeface typeface) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        // Starts at 1 for the free slot. For example, slotItems with two status-2 entries gives 3
        // slots.
        int slots = 1;
        if (activity.slotItems != null) {
            for (ThemeInfo slot : activity.slotItems) {
                if (slot.status == 2) {
                    slots++;
                }
            }
        }
        int themes = activity.slotMap == null ? 0 : activity.slotMap.size();
        // max keeps every stored theme visible even when there are more themes than slots. For
        // example, 1 theme and 3 slots give 3 rows, with rows 1 and 2 empty.
        return Math.max(themes, slots);
    }

    @Override
    public Object getItem(int position) {
        if (activity.slotMap != null && position < activity.slotMap.size()) {
            return activity.slotMap.get(activity.slotKeys.get(position));
        }
        // Rows past the stored themes return null, which getView shows as an empty slot.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The typeface is set only when a view is inflated, because a reused view already has
            // it.
            view = inflater.inflate(R.layout.user_slot_item, parent, false);
            ((TextView) view.findViewById(R.id.userSlotItemLabel)).setTypeface(typeface);
        }
        ImageView image = (ImageView) view.findViewById(R.id.userSlotItemImage);
        TextView label = (TextView) view.findViewById(R.id.userSlotItemLabel);
        ImageView statusIcon = (ImageView) view.findViewById(R.id.userSlotItemStatusIcon);
        ThemeData item = (ThemeData) getItem(position);
        String thumbFile = null;
        if (item != null) {
            label.setText(item.name);
            statusIcon.setVisibility(item.status == 11 ? View.VISIBLE : View.GONE);
            // Takes the first video file marked normal. A theme without one falls through to the
            // empty box image.
            for (ThemeFile file : item.files) {
                if (file.isVideo && file.typeNormal) {
                    thumbFile = file.fileName;
                    break;
                }
            }
        } else {
            label.setText("");
            statusIcon.setVisibility(View.GONE);
        }
        if (thumbFile == null) {
            UserSlotActivity.cancelPreviousLoad(null, image);
            image.setImageResource(R.drawable.video_empty_box_bg);
        } else if (UserSlotActivity.cancelPreviousLoad(thumbFile, image)) {
            ThumbnailTask task = new ThumbnailTask(image, activity.thumbSize);
            // The placeholder names this task as its owner, and ThumbnailTask checks that before
            // setting its bitmap.
            image.setImageDrawable(new WeakOwnerDrawable(activity.getResources(), null, task));
            task.execute(thumbFile);
        }
        return view;
    }
}

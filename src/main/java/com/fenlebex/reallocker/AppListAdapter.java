package com.fenlebex.reallocker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Adapter over the static AppSelectFragment.appList. Each row shows the app label,
 * the icon and a check image for the current list type.
 */
class AppListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Bitmap checkOnBitmap;
    private Bitmap checkOffBitmap;
    private AppSelectFragment fragment;

    public AppListAdapter(AppSelectFragment fragment) {
        super();

        // Any failure here is swallowed and printed only when debug is set, leaving the
        // inflater or bitmaps unset.
        try {

            this.fragment = fragment;
            Context context = this.fragment.getActivity().getApplicationContext();

            inflater = LayoutInflater.from(context);
            Resources res = context.getResources();

            checkOnBitmap = BitmapFactory.decodeResource(res, R.drawable.btn_check_on_holo_dark);
            checkOffBitmap = BitmapFactory.decodeResource(res, R.drawable.btn_check_off_holo_dark);

        } catch (Exception e) {
            if (AppSelectFragment.debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the notification selection (list type 1). The context is null here and is never used
     * on that path.
     */
    public void toggleItem(View v, int position) {
        toggleItem(v, position, 1, null);
    }

    /**
     * `selected` holds the state before the flip. When it was true the package name leaves checkedPackages
     * and the check turns off; otherwise the package name is added and the check turns on.
     */
    public void toggleItem(View v, int position, int listType, Context context) {
        boolean selected = false;
        AppInfo item = AppSelectFragment.appList.get(position);
        ButtonViewHolder viewHolder = (ButtonViewHolder) v.getTag();

        switch (listType) {
            case 1:
                selected = item.notificationChecked;
                item.notificationChecked = !item.notificationChecked;
                break;
            case 2:
                selected = item.quickLaunchChecked;
                // Only selecting is capped; deselecting always goes through. The count comes from
                // checkedPackages, so with 28 packages already present the toast shows and nothing
                // changes. The context must be non-null on this path.
                if (!selected) {
                    // at most 28 launcher apps can be selected
                    if (fragment.checkedPackages.size() >= 28) {
                        Toast.makeText(context, context.getString(R.string.alart_max_luncher), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                item.quickLaunchChecked = !item.quickLaunchChecked;
                break;
        }

        if (selected) {
            fragment.checkedPackages.remove(item.packageName);
            viewHolder.checkIconView.setImageBitmap(checkOffBitmap);
        } else {
            fragment.checkedPackages.add(item.packageName);
            viewHolder.checkIconView.setImageBitmap(checkOnBitmap);
        }
    }

    /**
     * Toggles the launcher selection (list type 2); the context is needed for the limit toast.
     */
    public void toggleItem(View v, int position, Context context) {
        toggleItem(v, position, 2, context);
    }

    @Override
    public int getCount() {
        return AppSelectFragment.appList.size();
    }

    /**
     * Returns the position, not the AppInfo; toggleItem reads appList by position instead.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ButtonViewHolder viewHolder;

        View view = convertView;

        try {
            // A recycled cell carries its holder as the tag; a fresh cell is inflated without a
            // parent and tagged here.
            if (view != null) {
                viewHolder = (ButtonViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.applist_cell, null);

                viewHolder = new ButtonViewHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.appNameView);
                viewHolder.iconView = (ImageView) view.findViewById(R.id.appIcon);
                viewHolder.checkIconView = (ImageView) view.findViewById(R.id.appCheckView);
                view.setTag(viewHolder);
            }

            AppInfo item = AppSelectFragment.appList.get(position);

            // The row shows the label, while toggleItem stores the package name in checkedPackages.
            viewHolder.textView.setText(item.label);
            viewHolder.iconView.setImageDrawable(item.icon);
            // Any listType other than 1 or 2 leaves whatever check image the recycled cell already
            // had.
            switch (AppSelectFragment.listType) {
                case 1:
                    viewHolder.checkIconView.setImageBitmap(item.notificationChecked ? checkOnBitmap : checkOffBitmap);
                    break;
                case 2:
                    viewHolder.checkIconView.setImageBitmap(item.quickLaunchChecked ? checkOnBitmap : checkOffBitmap);
                    break;
            }

        } catch (Exception e) {
            if (AppSelectFragment.debug) {
                e.printStackTrace();
            }
        }
        return view;
    }
}

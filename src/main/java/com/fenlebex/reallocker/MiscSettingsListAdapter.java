/*
 * Feeds an expandable list with three fixed groups. The children of groups 0 and 1 are computed on
 * each call from the activity's appItems and their check flags, followed by one action row; group
 * 2 has only the action row. The adapter is also the action rows' click listener: each action row
 * carries its group number as a tag. onClick maps that tag either to the app-selection fragment
 * plus a list task, or to the rescue-key dialog. Nothing is cached, so every count or child lookup
 * rescans appItems.
 */
package com.fenlebex.reallocker;

import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The settings screen's list of other settings. Group 0 lists the notification apps and group 1
 * the quick-launch apps, each with a last row that opens the app selection; group 2 offers to
 * re-send the rescue key.
 */
class MiscSettingsListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	/**
	 * Indexed by group position, as is ACTION_LABELS below. Both arrays must keep the length that
	 * getGroupCount returns.
	 */
	private static final int[] GROUP_LABELS = { R.string.app_list_select_notif, R.string.app_list_select_quick,
			R.string.rescue_key_alart_title };
	private static final int[] ACTION_LABELS = { R.string.label_choose_apps, R.string.label_choose_apps,
			R.string.recreate_rescue_key_alart_title };

	private final GlobalSettingActivity activity;
	private final Typeface typeface;
	private LayoutInflater inflater;

	MiscSettingsListAdapter(GlobalSettingActivity activity, Typeface typeface, NoticeDialogListener listener) {
		this.activity = activity;
		this.typeface = typeface;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * The apps chosen for the group's list, as the activity's checks mark them.
	 */
	private ArrayList<AppInfo> checkedApps(int groupPosition) {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		// Group 2 and a null appItems both give an empty list, which leaves the action row as the
		// only child.
		if (groupPosition < 2 && activity.appItems != null) {
			for (AppInfo ai : activity.appItems) {
				if (groupPosition == 0 ? ai.notificationChecked : ai.quickLaunchChecked) {
					apps.add(ai);
				}
			}
		}
		return apps;
	}

	@Override
	public int getGroupCount() {
		return GROUP_LABELS.length;
	}

	/**
	 * For example, three notification-checked apps give group 0 four children: positions 0 to 2
	 * are the apps and 3 is the action row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// the chosen apps, then the action row
		return checkedApps(groupPosition).size() + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return activity.getString(GROUP_LABELS[groupPosition]);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<AppInfo> apps = checkedApps(groupPosition);
		// A null child is what getChildView treats as the action row.
		return childPosition < apps.size() ? apps.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are bare positions that shift when checks change, which matches hasStableIds
		// returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.global_setting_misc_group_item, parent, false);
		TextView label = (TextView) view.findViewById(R.id.globalSettingMiscGroupItemLabel);
		label.setTypeface(typeface);
		label.setText(GROUP_LABELS[groupPosition]);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.applist_cell, parent, false);
		TextView text = (TextView) view.findViewById(R.id.appNameView);
		ImageView icon = (ImageView) view.findViewById(R.id.appIcon);
		ImageView check = (ImageView) view.findViewById(R.id.appCheckView);
		AppInfo app = (AppInfo) getChild(groupPosition, childPosition);
		// Both branches set typeface, image, check visibility and listener, because a recycled
		// cell may have been either kind before.
		if (app != null) {
			text.setTypeface(null);
			text.setText(app.label);
			icon.setImageDrawable(app.icon);
			check.setVisibility(View.GONE);
			view.setOnClickListener(null);
		} else {
			// the action row
			text.setTypeface(typeface);
			text.setText(ACTION_LABELS[groupPosition]);
			icon.setImageDrawable(null);
			check.setVisibility(View.GONE);
			// An app row reused from an action row keeps the old tag, but its listener is cleared,
			// so the tag is never read there.
			view.setTag(Integer.valueOf(groupPosition));
			view.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View v) {
		try {
			// Group 0 opens list type 1 with the primary list task; group 1 opens list type 2 with
			// the secondary task.
			switch (((Integer) v.getTag()).intValue()) {
			case 0:
				showAppSelect(1, new LoadPrimaryListTask(activity));
				break;
			case 1:
				showAppSelect(2, new LoadSecondaryListTask(activity));
				break;
			case 2:
				activity.showRecreateRescueKeyDialog();
				break;
			}
		} catch (Exception e) {
			if (GlobalSettingActivity.debugLogging) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lays the app list over the settings under the tag the list tasks and the save callbacks
	 * look up, then loads its lists.
	 */
	private void showAppSelect(int listType, AsyncTask task) {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.add(R.id.globalSettingRoot, AppSelectFragment.newInstance(listType), "pattarn_fragment");
		ft.commit();
		// An AsyncTask can be executed only once, which is why onClick builds a new task on every
		// click.
		task.execute(new Void[0]);
	}
}

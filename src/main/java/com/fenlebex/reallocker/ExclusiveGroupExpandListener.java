/*
 * Collapses every other group of the activity's expandable list whenever one group expands, so at
 * most one of groups 0 to 4 stays open.
 */
package com.fenlebex.reallocker;

import android.widget.ExpandableListView;

class ExclusiveGroupExpandListener
implements ExpandableListView.OnGroupExpandListener
{
final GlobalSettingActivity activity;

ExclusiveGroupExpandListener(GlobalSettingActivity activity)
{
this.activity = activity;
}

@Override
public void onGroupExpand(int groupPosition)
{
// Keep only the newly expanded group open.
for (int group = 0; group < 5; group++) {
  if (group != groupPosition) {
    this.activity.miscListView.collapseGroup(group);
  }
}
}
}

/*
 * Opens UserVideoSettingActivity for a tapped row of the slot list, with request code 111, after
 * showing the progress bar. Rows that map to an entry of slotMap, in slotKeys order, pass that
 * theme's id and name and whether it is the current theme. Other rows open the screen with no
 * theme.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SlotItemClickListener implements AdapterView.OnItemClickListener {
    final UserSlotActivity activity;
    SlotItemClickListener(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         synchronized (this) {
             // position 0 is the header and the row after the adapter's items is the footer
             if (position < 1 || position > this.activity.adapter.getCount()) {
                 return;
             }
             this.activity.progressBar.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this.activity, UserVideoSettingActivity.class);
            ThemeData theme = null;
            // Shifts past the header row: position 1 reads slotKeys entry 0.
            int index = position - 1;
            // Rows past the stored slots (for example positions 3 and 4 when slotMap holds two
            // entries and the adapter four) add no theme extras.
            if(index < this.activity.slotMap.size()){
                theme = (ThemeData) this.activity.slotMap.get(this.activity.slotKeys.get(index));
                intent.putExtra("themeID", theme.id);
                intent.putExtra("themeName", theme.name);
            }
            // False whenever no theme was found, so the setting screen treats an empty slot as not
            // current.
            intent.putExtra("currentUserTheme", theme != null ? this.activity.themeId == theme.id : false);
            this.activity.startActivityForResult(intent, 111);
        }
    }

}

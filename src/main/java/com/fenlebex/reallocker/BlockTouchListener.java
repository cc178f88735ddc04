/*
 * Consumes every touch on the view it is attached to while the activity's loading flag is true,
 * and passes touches through otherwise.
 */
package com.fenlebex.reallocker;

import android.view.MotionEvent;
import android.view.View;

class BlockTouchListener implements View.OnTouchListener {
    final UserSlotActivity activity;
    BlockTouchListener(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.loading;
    }

}

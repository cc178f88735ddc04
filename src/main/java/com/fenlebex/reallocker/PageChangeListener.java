/*
 * Keeps the launcher and setting scroll views in step with the lock screen ViewPager. On page
 * selection it records the page and updates the dots; it makes the scroll views usable on page 1
 * and hides them on pages 0 and 2. At drag start it shows them but locks them and calls
 * stopMarquee(true). Each scroll step is forwarded to mainHandler as message 2. pageDotState, set
 * here, is what the idle branch reads to decide whether to unlock.
 */
package com.fenlebex.reallocker;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final LockScreenAppActivity activity;

    PageChangeListener(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        if (LockScreenAppActivity.logEnabled) {
            Log.d("VLock Activity", "SimpleOnPageChangeListener onPageSelected position=" + position);
        }
        try {
            this.activity.pageDotState = position;
            this.activity.updatePageDots(position);
            // Page 1 restores alpha but not visibility, which is set back to VISIBLE only at drag
            // start. So a scroll view hidden on page 0 or 2 stays hidden if page 1 is reached
            // without a drag.
            switch (position) {
                case 0:
                    this.activity.launcherScroll.setScrollAble(false);
                    this.activity.settingScroll.setScrollAble(false);
                    this.activity.launcherScroll.setAlpha(0.0f);
                    this.activity.settingScroll.setAlpha(0.0f);
                    this.activity.launcherScroll.setVisibility(View.GONE);
                    this.activity.settingScroll.setVisibility(View.GONE);
                    return;
                case 1:
                    this.activity.launcherScroll.setScrollAble(true);
                    this.activity.settingScroll.setScrollAble(true);
                    this.activity.launcherScroll.setAlpha(1.0f);
                    this.activity.settingScroll.setAlpha(1.0f);
                    return;
                case 2:
                    this.activity.launcherScroll.setScrollAble(false);
                    this.activity.settingScroll.setScrollAble(false);
                    this.activity.launcherScroll.setAlpha(0.0f);
                    this.activity.settingScroll.setAlpha(0.0f);
                    this.activity.launcherScroll.setVisibility(View.GONE);
                    this.activity.settingScroll.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            this.activity.scrollOffsetPixels = positionOffsetPixels;
            // The flag is true when this step reports the same page index as the previous step.
            // For example, two steps while between pages 0 and 1 both report 0, so the second
            // gives true; the first step after the index changes gives false.
            Boolean bReleased = Boolean.valueOf(position == this.activity.lastScrollPosition);
            this.activity.lastScrollPosition = position;
            // obtainMessage(what, obj) puts the Boolean in msg.obj of message 2.
            // lastScrollPosition has already been updated, so the next step compares against this
            // one.
            this.activity.mainHandler.obtainMessage(2, bReleased).sendToTarget();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // super runs outside the try, so only the code below is guarded.
        super.onPageScrollStateChanged(state);
        if (LockScreenAppActivity.logEnabled) {
            Log.d("VLock Activity", "SimpleOnPageChangeListener onPageScrollStateChanged state=" + state);
        }
        try {
            // At drag start both scroll views become visible but locked, and the main fragment is
            // told dragging began. A null listFragment is swallowed by the catch.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                if (LockScreenAppActivity.logEnabled) {
                    Log.d("VLock Activity", "SimpleOnPageChangeListener onPageScrollStateChanged SCROLL_STATE_DRAGGING");
                }
                this.activity.launcherScroll.setVisibility(View.VISIBLE);
                this.activity.settingScroll.setVisibility(View.VISIBLE);
                this.activity.launcherScroll.setScrollAble(false);
                this.activity.settingScroll.setScrollAble(false);
                this.activity.pagerAdapter.listFragment.stopMarquee(true);
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (LockScreenAppActivity.logEnabled) {
                    Log.d("VLock Activity", "SimpleOnPageChangeListener onPageScrollStateChanged SCROLL_STATE_IDLE");
                }
                // At idle, scrolling is re-enabled and dragging cleared only when the settled page
                // is 1. On other pages listFragment stays in the dragging state.
                if (this.activity.pageDotState == 1) {
                    this.activity.launcherScroll.setScrollAble(true);
                    this.activity.settingScroll.setScrollAble(true);
                    this.activity.pagerAdapter.listFragment.stopMarquee(false);
                }
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) {
                e.printStackTrace();
            }
        }
    }
}

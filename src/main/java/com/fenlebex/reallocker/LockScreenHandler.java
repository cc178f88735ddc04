/*
 * Dispatches messages for the lock screen activity on the looper it is given, updating shared
 * activity state and views according to the message code. Code 1 pushes the clock text into the
 * main page fragment, 2 fades the scroll menus during paging, 3 re-measures the video scroll view,
 * and 12 and 13 enter and leave idle mode. Every branch runs inside one catch, so a bad payload or
 * a missing view is logged rather than thrown out of the looper.
 */
package com.fenlebex.reallocker;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class LockScreenHandler extends Handler {
    final LockScreenAppActivity activity;

    LockScreenHandler(LockScreenAppActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
            case 1: {
                // Stored even when no fragment is available, so the latest text stays on the
                // activity.
                activity.timeAndDate = (String[]) msg.obj;
                if (activity.pagerAdapter != null) {
                    // Page 1 of the pager adapter is expected to be a MainSectionFragment; any
                    // other type is skipped.
                    Fragment f = activity.pagerAdapter
                            .getItem(1);
                    if (f != null && f instanceof MainSectionFragment) {
                        ((MainSectionFragment) f)
                                .setTimeAndDate(activity.timeAndDate);
                    }
                }
                break;
            }

            case 2: {
                // The payload must be a non-null Boolean; null or another type throws and is
                // caught below.
                boolean toLauncher = (Boolean) msg.obj;
                switch (activity.lastScrollPosition) {
                case 0: {
                    // Alpha grows with the scroll offset from page 0: 270 px out of a 1080 px
                    // window gives 0.25, and the lock image is given the remaining 810 px.
                    float alpha = activity.scrollOffsetPixels
                            / activity.windowWidth;
                    activity.launcherScroll.setAlpha(alpha);
                    activity.settingScroll.setAlpha(alpha);
                    activity.updateLockImage(true,
                            (activity.windowWidth - activity.scrollOffsetPixels),
                            toLauncher);
                    break;
                }
                case 1: {
                    // From page 1 the alpha is the inverse, so the same 270 px of 1080 gives 0.75.
                    // When toLauncher is false, the case falls through to the empty case 2.
                    float alpha = 1 - activity.scrollOffsetPixels
                            / activity.windowWidth;
                    activity.launcherScroll.setAlpha(alpha);
                    activity.settingScroll.setAlpha(alpha);
                    if (toLauncher) {
                        activity.updateLockImage(false, 0, toLauncher);
                        break;
                    }
                }
                case 2:
                default:
                    break;
                }
                break;
            }

            case 3: {
                // AT_MOST lets the view size itself anywhere up to the window size, truncated to
                // whole pixels.
                activity.videoScrollView.measure(
                        View.MeasureSpec.makeMeasureSpec(
                                (int) activity.windowWidth,
                                View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(
                                (int) activity.windowHeight,
                                View.MeasureSpec.AT_MOST));
                break;
            }

            // idle for a while: hide the scroll menus
            case 12: {
                // Nothing changes unless the adapter and both fragments exist, so idleMode is
                // never set before the pages are built.
                if (activity.pagerAdapter != null
                        && activity.pagerAdapter.listFragment != null
                        && activity.pagerAdapter.launcherFragment != null) {
                    activity.pagerAdapter.listFragment
                            .fadeOutContent();
                    activity.pagerAdapter.launcherFragment.startFadeOut();
                    activity.setPageDotsVisible(true);
                    activity.launcherScroll.setScrollAble(false);
                    activity.settingScroll.setScrollAble(false);
                    activity.launcherScroll.setAlpha(0);
                    activity.settingScroll.setAlpha(0);
                    // INVISIBLE rather than GONE keeps the menus' layout space while idle.
                    activity.launcherScroll.setVisibility(View.INVISIBLE);
                    activity.settingScroll.setVisibility(View.INVISIBLE);
                    // In idle mode the next touch on a blocked cover sends message
                    // 13 to undo this.
                    activity.idleMode = true;
                    activity.coverBlockView.pressed = true;
                }
                break;
            }

            // touched while idle: restore the scroll menus
            case 13: {
                if (activity.pagerAdapter != null
                        && activity.pagerAdapter.listFragment != null
                        && activity.pagerAdapter.launcherFragment != null) {
                    activity.pagerAdapter.listFragment
                            .fadeInContent();
                    activity.pagerAdapter.launcherFragment.finishFadeOut();
                    activity.setPageDotsVisible(false);

                    // Page dot state 1 brings the menus back opaque and scrollable, while 0 and 2
                    // make them GONE and disabled. Any other value leaves them as idle mode left
                    // them, hidden and INVISIBLE.
                    switch (activity.pageDotState) {
                    case 0: {
                        activity.launcherScroll.setScrollAble(false);
                        activity.settingScroll.setScrollAble(false);
                        activity.launcherScroll.setAlpha(0);
                        activity.settingScroll.setAlpha(0);
                        activity.launcherScroll.setVisibility(View.GONE);
                        activity.settingScroll.setVisibility(View.GONE);
                        break;
                    }

                    case 1: {
                        activity.launcherScroll.setScrollAble(true);
                        activity.settingScroll.setScrollAble(true);
                        activity.launcherScroll.setAlpha(1);
                        activity.settingScroll.setAlpha(1);
                        activity.launcherScroll.setVisibility(View.VISIBLE);
                        activity.settingScroll.setVisibility(View.VISIBLE);
                        break;
                    }

                    case 2: {
                        activity.launcherScroll.setScrollAble(false);
                        activity.settingScroll.setScrollAble(false);
                        activity.launcherScroll.setAlpha(0);
                        activity.settingScroll.setAlpha(0);
                        activity.launcherScroll.setVisibility(View.GONE);
                        activity.settingScroll.setVisibility(View.GONE);
                        break;
                    }
                    }
                }
                break;
            }

            // Unknown codes go to the base Handler.
            default:
                super.handleMessage(msg);
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }
}

package com.fenlebex.reallocker;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * A pager adapter that returns a fragment corresponding to one of the three pages.
 */
public class LockPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    /**
     * Each fragment is created on first request and reused after that. When splitMode is off,
     * position 1 shows blankFragment and all higher positions launcherBlankFragment: the fragment
     * manager takes one fragment instance under one page tag only.
     */
    UnlockChallengeFragment challengeFragment;
    MainSectionFragment listFragment;
    QuickLauncherFragment launcherFragment;
    BlankFragment blankFragment;
    BlankFragment launcherBlankFragment;
    LockScreenAppActivity activity;

    /**
     * splitMode is read on each getItem() call. Fragments already created are kept when it changes.
     */
    public boolean splitMode = false;

    public LockPagerAdapter(FragmentManager fm, LockScreenAppActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // If creation throws, the error is logged and null is returned.
        Fragment fragment = null;
        try {
            switch (position) {
                case 0:
                    if (challengeFragment == null) {
                        challengeFragment = new UnlockChallengeFragment();
                    }
                    fragment = challengeFragment;
                    break;
                case 1:
                    if (splitMode) {
                        if (listFragment == null)
                            listFragment = MainSectionFragment.newInstance(activity.timeAndDate);

                        fragment = listFragment;
                    } else {
                        if (blankFragment == null)
                            blankFragment = new BlankFragment();
                        fragment = blankFragment;
                    }
                    break;
                default:
                    if (splitMode) {
                        if (launcherFragment == null)
                            launcherFragment = QuickLauncherFragment.newInstance();
                        fragment = launcherFragment;

                    } else {

                        if (launcherBlankFragment == null)
                            launcherBlankFragment = new BlankFragment();
                        fragment = launcherBlankFragment;
                    }

            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at 3, matching case 0, case 1 and the default branch of getItem().
        return 3;
    }

    /**
     * Called once splitMode is set: the blank pages are dropped, so the pager asks getItem
     * again and gets the list and launcher pages.
     */
    public void refreshPages() {
        try {
            if (blankFragment != null) {
                activity.getFragmentManager().beginTransaction().remove(blankFragment).commitAllowingStateLoss();
                activity.getFragmentManager().executePendingTransactions();
                blankFragment = null;
            }
            if (launcherBlankFragment != null) {
                activity.getFragmentManager().beginTransaction().remove(launcherBlankFragment).commitAllowingStateLoss();
                activity.getFragmentManager().executePendingTransactions();
                launcherBlankFragment = null;
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) e.printStackTrace();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Blank pages are rebuilt once splitMode is set; the other pages stay where they are.
        return (splitMode && object instanceof BlankFragment) ? POSITION_NONE : POSITION_UNCHANGED;
    }
}

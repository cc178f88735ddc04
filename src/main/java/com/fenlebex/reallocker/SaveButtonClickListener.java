/*
 * Click handler for the app-selection save button. It writes the fragment's checked packages to
 * the database as notification apps or quick launcher apps, chosen by the static
 * AppSelectFragment.listType. It then reports the packages and the outcome to a
 * GlobalSettingActivity host, and since saving and reporting are separate steps, the host is told
 * even when nothing was saved.
 */
package com.fenlebex.reallocker;

import android.app.Activity;
import android.view.View;

class SaveButtonClickListener implements View.OnClickListener {
    final AppSelectFragment fragment;

    SaveButtonClickListener(AppSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            boolean saveSuccess = false;
            // With no checked packages, nothing is written and saveSuccess stays false, but the
            // host is still called below.
            if (fragment.checkedPackages != null) {
                saveSuccess = true;
                fragment.progressBar.setVisibility(View.VISIBLE);
                fragment.loadingText.setText(R.string.saving);
                fragment.loadingText.setVisibility(View.VISIBLE);
                // listType 1 saves notification apps and 2 saves quick launcher apps; for any
                // other value nothing is written and saveSuccess stays true.
                try {
                    switch (AppSelectFragment.listType) {
                    case 1: { // notification apps
                        // The helper is fetched lazily with the application context and kept on
                        // the fragment for later clicks.
                        if (fragment.dbHelper == null)
                            fragment.dbHelper = VlockDbHelper
                                    .getInstance(fragment.getActivity()
                                            .getApplicationContext());
                        fragment.dbHelper.saveNotifApps(fragment.checkedPackages);
                        break;
                    }
                    case 2: { // quick launcher apps
                        if (fragment.dbHelper == null)
                            fragment.dbHelper = VlockDbHelper
                                    .getInstance(fragment.getActivity()
                                            .getApplicationContext());
                        fragment.dbHelper
                                .saveQuickLauncherApps(fragment.checkedPackages);
                        break;
                    }
                    }
                } catch (Exception e) {
                    if (AppSelectFragment.debug)
                        e.printStackTrace();
                    // A database failure is reported to the host as an unsuccessful save rather
                    // than thrown.
                    saveSuccess = false;
                }
                fragment.progressBar.setVisibility(View.GONE);
                fragment.loadingText.setVisibility(View.GONE);
            }
            Activity hostActivity = fragment.getActivity();
            // Any other host, or a detached fragment with no activity, skips the report.
            if (hostActivity != null && hostActivity instanceof GlobalSettingActivity) {
                GlobalSettingActivity activity = (GlobalSettingActivity) hostActivity;
                switch (AppSelectFragment.listType) {
                case 1: {
                    activity.saveNotificationApps(fragment.checkedPackages,
                            saveSuccess);
                    break;
                }
                case 2: {
                    activity.saveQuickLauncherApps(fragment.checkedPackages,
                            saveSuccess);
                    break;
                }
                }
            }
        } catch (Exception e) {
            if (AppSelectFragment.debug)
                e.printStackTrace();
        }
    }
}

/*
 * Shows an empty page. onCreateView inflates blank_layout without attaching it to the container
 * and returns null if inflation throws. LockPagerAdapter uses it as a placeholder page until split
 * mode is on.
 */
package com.fenlebex.reallocker;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BlankFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;

        try {
            rootView = inflater.inflate(R.layout.blank_layout, container, false);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled) e.printStackTrace();
        }
        return rootView;
    }
}

/*
 * Supplies the view for the unlock challenge screen by inflating fragment_unlockchallange without
 * attaching it to the container; if inflation throws, onCreateView returns null and the fragment
 * has no view.
 */
package com.fenlebex.reallocker;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UnlockChallengeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try {
			rootView = inflater.inflate(R.layout.fragment_unlockchallange, container, false);

		} catch(Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
		}
		return rootView;
	}
}

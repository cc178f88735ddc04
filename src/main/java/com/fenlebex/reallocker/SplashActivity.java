/*
 * Routes the launch intent without showing any layout.
 */
package com.fenlebex.reallocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity. With intent_start_lock it hands on to the lock screen, otherwise it opens
 * the theme grid, the main screen. It shows nothing itself and finishes at once.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent received = getIntent();
		Intent next;
		if (received != null && received.getBooleanExtra("intent_start_lock", false)) {
			next = new Intent(this, LockScreenAppActivity.class);
			next.setAction(Intent.ACTION_MAIN);
			next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A missing intent_screen_on becomes -1, so the lock screen always receives this
			// extra.
			next.putExtra("intent_screen_on", received.getIntExtra("intent_screen_on", -1));
			// kill is copied only when present, and becomes 0 if it holds no int.
			if (received.hasExtra("kill"))
				next.putExtra("kill", received.getIntExtra("kill", 0));
		} else {
			next = new Intent(this, ThemeGridActivity.class);
		}
		startActivity(next);
		// Finishing right after startActivity keeps the splash off the back stack, so Back never
		// returns to it.
		finish();
	}
}

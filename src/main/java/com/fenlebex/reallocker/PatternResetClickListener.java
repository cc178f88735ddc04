/*
 * Click handler for the forgot-pattern button. It delegates entirely to
 * keyguardCallback.showBackupSecurity, and a failed call only prints in debug mode, leaving the
 * view as it was.
 */
package com.fenlebex.reallocker;

import android.view.View;

/**
 * The forgot-pattern button: asks the callback for the backup security (the rescue key dialog).
 */
class PatternResetClickListener implements View.OnClickListener {
	final KeyguardPatternView patternView;

	PatternResetClickListener(KeyguardPatternView patternView) {
		this.patternView = patternView;
	}

	@Override
	public void onClick(View v) {
		try {
			patternView.keyguardCallback.showBackupSecurity();
		} catch (Exception e) {
			if (KeyguardPatternView.debug) {
				e.printStackTrace();
			}
		}
	}
}

package com.fenlebex.reallocker;

import android.view.View;

/**
 * The cancel button in make-pattern mode: gives up making a pattern.
 */
class PatternActionClickListener implements View.OnClickListener {
	final KeyguardPatternView patternView;

	PatternActionClickListener(KeyguardPatternView patternView) {
		this.patternView = patternView;
	}

	@Override
	public void onClick(View v) {
		try {
			patternView.keyguardCallback.reportFailedPatternMaking();
		} catch (Exception e) {
			if (KeyguardPatternView.debug) {
				e.printStackTrace();
			}
		}
	}
}

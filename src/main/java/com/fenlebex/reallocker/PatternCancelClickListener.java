/*
 * Forwards a cancel click to keyguardCallback as a failed pattern making, leaving the next step to
 * the callback. Exceptions are printed only in debug mode.
 */
package com.fenlebex.reallocker;

import android.view.View;

/**
 * The cancel button in make-pattern mode: gives up making a pattern.
 */
class PatternCancelClickListener implements View.OnClickListener {
	final KeyguardPatternView patternView;

	PatternCancelClickListener(KeyguardPatternView patternView) {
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

/*
 * A CountDownTimer tied to a KeyguardPatternView. Each tick rewrites securityMessage with the
 * seconds left; at the end it re-enables lockPatternView, restores the instructions and zeroes the
 * failure counter.
 */
package com.fenlebex.reallocker;

import android.os.CountDownTimer;

/**
 * Counts a pattern lockout down on the security message and lets the pattern view take input
 * again when it ends.
 */
class PatternLockoutTimer extends CountDownTimer {
	final KeyguardPatternView patternView;

	PatternLockoutTimer(KeyguardPatternView patternView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.patternView = patternView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		try {
			// Integer division truncates, so 4999 ms left shows as 4 seconds.
			int secondsRemaining = (int) (millisUntilFinished / 1000);
			patternView.securityMessage.setText(patternView.getContext().getString(
					R.string.kg_too_many_failed_attempts_countdown, secondsRemaining));
		} catch (Exception e) {
			if (KeyguardPatternView.debug) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFinish() {
		try {
			patternView.lockPatternView.setEnabled(true);
			patternView.showInstructions();
			// the five attempts before the next lockout count from here
			patternView.failedAttemptsSinceLockout = 0;
		} catch (Exception e) {
			if (KeyguardPatternView.debug) {
				e.printStackTrace();
			}
		}
	}
}

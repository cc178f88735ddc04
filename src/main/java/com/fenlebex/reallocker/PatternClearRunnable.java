/*
 * Resets the pattern view after a delay: clearPattern erases the drawn path and showInstructions
 * restores the prompt. Any failure is printed only in debug mode.
 */
package com.fenlebex.reallocker;

/**
 * Posted 2 s after a wrong pattern: clears the drawing and shows the instructions again.
 */
class PatternClearRunnable implements Runnable {
	final KeyguardPatternView patternView;

	PatternClearRunnable(KeyguardPatternView patternView) {
		this.patternView = patternView;
	}

	@Override
	public void run() {
		try {
			patternView.lockPatternView.clearPattern();
			patternView.showInstructions();
		} catch (Exception e) {
			if (KeyguardPatternView.debug) {
				e.printStackTrace();
			}
		}
	}
}

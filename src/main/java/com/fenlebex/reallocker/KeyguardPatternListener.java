/*
 * Reacts to pattern-drawing events by reading and writing state held on a KeyguardPatternView: its
 * pattern view, callback, message line, failure counters and stored first entry. When makePattern
 * is set, a finished pattern counts as enrolment: it is taken twice and saved only if both entries
 * match. Otherwise it is checked against the saved pattern. A wrong check of four or more cells
 * raises two failure counters, and five failures since lockout start a lockout timer. Smaller
 * failures post resetRunnable after 2 s, which onPatternStart cancels when the user draws again.
 * Every handler swallows its exceptions and prints them only in debug mode.
 */
package com.fenlebex.reallocker;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class KeyguardPatternListener implements PatternCallback {
    final KeyguardPatternView patternView;
    
    KeyguardPatternListener(KeyguardPatternView patternView) {
        this.patternView = patternView;
    }

        @Override
        public void onPatternStart() {
            try {
            // Cancels the 2 s reset posted after a wrong attempt, so the new stroke is not wiped
            // while it is being drawn.
            patternView.lockPatternView.removeCallbacks(patternView.resetRunnable);
            } catch(Exception e) {
                if(patternView.debug) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List pattern) {
            try {
            // Passes a longer duration once more than two cells are in: 2000 ms for the first and
            // second cells, 7000 ms from the third on.
            if(pattern.size() > 2) {
                patternView.keyguardCallback.reportUserActivity(7000L);
            } else {
                patternView.keyguardCallback.reportUserActivity(2000L);
            }
            } catch(Exception e) {
                if(patternView.debug) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPatternDetected(List pattern) {
            try {
            if(patternView.debug) {
                Log.d(KeyguardPatternView.TAG, "onPatternDetected");
            }
            if(patternView.makePattern) {
                // The first entry is stored in firstPattern, and the second entry must match it
                // before it is saved. A mismatch discards the stored entry, so the user starts over
                // with two fresh entries.
                if (patternView.firstPattern == null) {
                    // Copies the cells into a list owned by patternView rather than keeping the
                    // caller's list object.
                    patternView.firstPattern = new ArrayList<>();
                    patternView.firstPattern.addAll(pattern);
                    patternView.securityMessage.setText(R.string.kg_reinput_for_confirm);
                } else {
                    if (patternView.lockPatternUtils.patternsMatch(patternView.firstPattern, pattern)) {
                        patternView.lockPatternUtils.savePattern(pattern);
                        patternView.securityMessage.setText(R.string.kg_reinput_pattern_success);
                        patternView.firstPattern = null;
                        patternView.keyguardCallback.reportSuccessfulPatternMaking();
                        patternView.lockPatternView.setDisplayMode(DisplayMode.Correct);
                        patternView.failedAttempts = 0; // After confirmed, clear all the failed attempts.
                    } else {
                        patternView.firstPattern = null;
                        patternView.securityMessage.setText(R.string.kg_reinput_pattern_failed);
                        patternView.keyguardCallback.onPatternConfirmFailed();
                    }
                }
                // Runs after every enrolment entry, matched or not, so the grid is empty for the
                // next entry.
                patternView.lockPatternView.clearPattern();
            } else {
                // A correct pattern resets failedAttempts but leaves failedAttemptsSinceLockout as
                // it is.
                if(patternView.lockPatternUtils.checkPattern(pattern)) {
                    patternView.keyguardCallback.reportSuccessfulUnlockAttempt();
                    patternView.lockPatternView.setDisplayMode(DisplayMode.Correct);
                    patternView.failedAttempts = 0;
                    patternView.keyguardCallback.dismiss(true);
                } else {
                    if(pattern.size() > 2) {
                        patternView.keyguardCallback.reportUserActivity(7000L);
                    }
                    patternView.lockPatternView.setDisplayMode(DisplayMode.Wrong);
                    // Patterns of fewer than four cells are shown as Wrong but not counted; for
                    // example, a wrong three-cell pattern reports 7000 ms of activity and then
                    // reaches the reset below.
                    if(pattern.size() >= 4)
                    {
                        patternView.failedAttempts++;
                        patternView.failedAttemptsSinceLockout++;
                        patternView.keyguardCallback.reportFailedUnlockAttempt();
                        if(patternView.debug) {
                            Log.e(KeyguardPatternView.TAG, "mFailedPatternAttemptsSinceLastTimeout:"+patternView.failedAttemptsSinceLockout);
                        }
                    } 
                    // At five or more counted failures a lockout timer starts instead of the 2 s
                    // reset. This method never lowers failedAttemptsSinceLockout.
                    if (patternView.failedAttemptsSinceLockout >= 5) {

                        // The returned deadline goes straight to startLockoutTimer; because this
                        // check also runs for uncounted short patterns, any wrong pattern restarts
                        // the lockout once the counter has reached five.
                        long deadline = patternView.lockPatternUtils.setLockoutAttemptDeadline();
                        
                        if(patternView.debug) {
                            Log.e(KeyguardPatternView.TAG, "too many failed deadline:"+deadline);
                        }
                        patternView.startLockoutTimer(deadline);
                    } else {
                        patternView.securityMessage.setText(R.string.kg_wrong_pattern);
                        // Clears the wrong pattern after 2000 ms, unless onPatternStart removes
                        // this runnable first.
                        patternView.lockPatternView.postDelayed(patternView.resetRunnable, 2000L);
                    }
                }
            }
            } catch(Exception e) {
                    if(patternView.debug) {
                        e.printStackTrace();
                    }
                if(patternView.debug) {
                    Log.e(KeyguardPatternView.TAG, "Can't set Pattern:"+e);
                }
                // Any exception from the block above, including one from savePattern or
                // checkPattern, ends here: the grid is cleared and a detection-failed message is
                // shown.
                patternView.lockPatternView.clearPattern();
                patternView.securityMessage.setText(R.string.kg_pattern_detect_failed);
            }
        }
    };

/*
 * Hosts a pattern-entry grid, a message line and one button that acts either as a "forgot pattern"
 * action or as a cancel action. onFinishInflate finds the child views and configures the grid from
 * the settings store. reset runs each time the window gains focus: it re-enables input, starts a
 * countdown if a lockout deadline is stored, and chooses the button mode. Touches that reach this
 * layout are shifted into the grid's coordinates and passed on to it. Set makePattern and the
 * callback before reset runs, because reset reads keyguardCallback whenever makePattern is false.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class KeyguardPatternView extends LinearLayout {
	public static int logLevel = AppConfig.logLevel;
	public static boolean verbose = logLevel > 1;
	public static boolean debug = logLevel > 0;
	protected int failedAttemptsSinceLockout = 0;
	protected final static String TAG = "KeyguardPatternView";
	List firstPattern;
	/**
	 * Read by reset: five or more failures, together with forgotAllowed, bring up the forgot
	 * button.
	 */
	protected int failedAttempts = 0; // failed pattern attempts
	LockPatternView lockPatternView;
	SecurityLockCallback keyguardCallback;
	TextView securityMessage;
	LockSettingsStore lockPatternUtils;
	boolean forgotAllowed;
	private Button forgotPasswordButton;
	private CountDownTimer countDownTimer = null;
	private long lastTouchTime = -7000; // so the first touch is already past
										// EVENT_INTERVAL_MS

	public KeyguardPatternView(Context context) {
		this(context, null);
	}

	public KeyguardPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The deadline is on the elapsedRealtime clock, so the timer gets the remaining time: a
	 * deadline of 30000 at 25000 elapsed gives a 5000 ms countdown with 1000 ms ticks.
	 */
	void startLockoutTimer(long deadline) {
		// The grid is cleared and disabled so no pattern can be entered while locked out.
		lockPatternView.clearPattern();
		lockPatternView.setEnabled(false);
		long elapsedRealtime = SystemClock.elapsedRealtime();
		if (forgotAllowed) {
			applyMode(PatternDisplayMode.ForgotLockPattern);
		}
		// Replacing a running timer keeps two countdowns from driving the view at once.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new PatternLockoutTimer(this, deadline
				- elapsedRealtime, 1000).start();
	}

	/**
	 * Sets the flag with no condition; onFinishInflate calls it, so forgot mode is allowed once
	 * inflation succeeds.
	 */
	private void enableForgotPattern(Context ctx) {
		forgotAllowed = true;
	}

	/**
	 * Only changes the button's visibility and does nothing when no button was found.
	 */
	private void applyMode(PatternDisplayMode mode) {
		try {
			if (forgotPasswordButton != null) {
				switch (mode) {
				case Normal:
					if (debug) {
						Log.d(TAG, "mode normal");
					}
					forgotPasswordButton.setVisibility(GONE);
					break;
				case ForgotLockPattern:
					if (debug) {
						Log.d(TAG, "mode ForgotLockPattern");
					}
					forgotPasswordButton.setVisibility(VISIBLE);
					break;
				case VerifyUnlocked:
					if (debug) {
						Log.d(TAG, "mode VerifyUnlocked");
					}
					forgotPasswordButton.setVisibility(GONE);
					break;
				}
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	final void showInstructions() {
		securityMessage.setText(R.string.kg_pattern_instructions);
	}

	public void reset() {
		try {
			// reset lock pattern
			lockPatternView.enableInput();
			lockPatternView.setEnabled(true);
			lockPatternView.clearPattern();

			// (re-)check the lockout state and update the UI
			long deadline = lockPatternUtils.getLockoutAttemptDeadline();
			// A deadline of 0 means there is no lockout, so the instructions are shown instead.
			if (deadline != 0) {
				startLockoutTimer(deadline);
			} else {
				showInstructions();
			}

			// the rest of this method handles forgot pattern button state
			// updating

			// validation requests basically don't have the "forgot pattern"
			// button; in make mode the same button is the cancel button and stays shown
			if (makePattern) {
				applyMode(PatternDisplayMode.ForgotLockPattern);
			} else if (keyguardCallback.isVerifyUnlockOnly()) {
				applyMode(PatternDisplayMode.VerifyUnlocked);
			} else {
				// With four failures this falls to Normal and hides the button; a fifth failure
				// shows it.
				if (forgotAllowed && failedAttempts >= 5) {
					applyMode(PatternDisplayMode.ForgotLockPattern);
				}else {
					applyMode(PatternDisplayMode.Normal);
				}
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
			if (debug)
				Log.e(TAG, "Can't reset" + e);
		}
	}

	public SecurityLockCallback getCallback() {
		return keyguardCallback;
	}

	/**
	 * Looks up the pattern view, the forgot password button and the
	 * security message.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {

			// A store passed in through setLockPatternUtils before inflation finishes is kept;
			// otherwise the shared instance is used.
			lockPatternUtils = lockPatternUtils == null ? LockSettingsStore
					.getInstance(getContext()) : lockPatternUtils;
			lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
			lockPatternView.setSaveEnabled(false);
			lockPatternView.setFocusable(false);
			// Pattern results go to KeyguardPatternListener, which holds a reference to this view.
			lockPatternView
					.setOnPatternListener(new KeyguardPatternListener(this));

			// stealth mode will be the same for the life of this screen
			lockPatternView.setInStealthMode(!lockPatternUtils.isVisiblePatternEnabled());

			// vibrate mode will be the same for the life of this screen
			lockPatternView.setTactileFeedbackEnabled(lockPatternUtils.isTactileFeedbackEnabled());

			forgotPasswordButton = (Button) findViewById(R.id.forgot_password_button);
			if (forgotPasswordButton != null) {
				forgotPasswordButton.setText(R.string.kg_forgot_pattern_button_text);
				// The button starts hidden; reset or setForMakePattern later decides whether it
				// shows.
				forgotPasswordButton.setOnClickListener(new PatternResetClickListener(this));
				forgotPasswordButton.setVisibility(GONE);
			}
			setFocusableInTouchMode(true);
			enableForgotPattern(getContext());
			securityMessage = (TextView) findViewById(R.id.securityMessage);

		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	private Rect offsetRect = new Rect();

	/**
	 * lastTouchTime moves only when the layout consumed the event and more than 6900 ms have
	 * passed; touches at 10000 and 15000 record only the first, since 5000 is not above 6900.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		boolean ret = super.onTouchEvent(e);
		try {
			if (ret) {
				final long EVENT_INTERVAL_MS = 6900;
				long eventTime = SystemClock.elapsedRealtime();
				if ((eventTime - lastTouchTime) > EVENT_INTERVAL_MS) {
					lastTouchTime = SystemClock.elapsedRealtime();
				}
			}
			// set the view offset
			offsetRect.set(0, 0, 0, 0);
			// Computes the grid's offset from this layout so the event's coordinates can be moved
			// into the grid's frame.
			offsetRectIntoDescendantCoords(lockPatternView, offsetRect);
			e.offsetLocation(offsetRect.left, offsetRect.top);
			// dispatchTouchEvent is evaluated before "|| ret", so the grid receives the event even
			// when the layout already handled it.
			ret = lockPatternView.dispatchTouchEvent(e) || ret;
			// Undoes the shift so that code above this view sees the event's original coordinates.
			e.offsetLocation(-offsetRect.left, -offsetRect.top);
		} catch (Exception ex) {
			if (debug) {
				ex.printStackTrace();
			}

		}

		return ret;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Each regain of focus re-checks the lockout state and button mode.
		if (hasWindowFocus) {
			reset();
		}
	}

	Runnable resetRunnable = new PatternClearRunnable(this);
	public boolean makePattern;

	/**
	 * The label, click listener and visibility are swapped as a set; if the button isn't found
	 * yet, only the flag is stored.
	 */
	public void setForMakePattern(boolean makePattern) {
		this.makePattern = makePattern;
		if (this.forgotPasswordButton != null) {
			if (this.makePattern) {
				this.forgotPasswordButton.setText(R.string.kg_cancel_pattern_button_text);
				this.forgotPasswordButton.setOnClickListener(new PatternCancelClickListener(this));
				this.forgotPasswordButton.setVisibility(VISIBLE);
			}else {
				this.forgotPasswordButton.setText(R.string.kg_forgot_pattern_button_text);
				this.forgotPasswordButton.setOnClickListener(new PatternResetClickListener(this));
				this.forgotPasswordButton.setVisibility(GONE);
			}
		}
	}

	public void setKeyguardCallback(SecurityLockCallback callback) {
		
		try {
			keyguardCallback = callback;
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes effect for the grid only if called before onFinishInflate, which reads stealth and
	 * vibration settings once.
	 */
	public void setLockPatternUtils(LockSettingsStore utils) {
		try {
			lockPatternUtils = utils;
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

}

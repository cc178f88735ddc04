package com.fenlebex.reallocker;

/**
 * State of the forgot/cancel button under the pattern view (KeyguardPatternView.applyMode).
 */
public enum PatternDisplayMode {

    /**
     * The button is hidden.
     */
    Normal,

    /**
     * The forgot-pattern button is shown.
     */
    ForgotLockPattern,

    /**
     * Validation only: the button is hidden.
     */
    VerifyUnlocked
}

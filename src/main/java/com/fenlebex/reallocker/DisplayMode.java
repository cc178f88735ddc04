package com.fenlebex.reallocker;

/**
 * Display state for the pattern view. The listener sets Correct or Wrong after a pattern is
 * checked.
 */
public enum DisplayMode {

    /**
     * The pattern drawn is correct.
     */
    Correct,

    /**
     * The pattern is animated.
     */
    Animate,

    /**
     * The pattern drawn is wrong.
     */
    Wrong
}

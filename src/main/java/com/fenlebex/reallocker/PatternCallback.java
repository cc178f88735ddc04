package com.fenlebex.reallocker;

import java.util.List;

/**
 * Pattern listener
 */
public interface PatternCallback {
    /**
     * Invoked when the user starts drawing a pattern.
     */
    void onPatternStart();

    /**
     * Invoked when a pattern has been cleared.
     */
    void onPatternCleared();

    /**
     * Invoked while the user is making the pattern.
     */
    void onPatternCellAdded(List pattern);

    /**
     * Invoked when the user has finished drawing a pattern.
     */
    void onPatternDetected(List pattern);
}

/*
 * Mutable record with public fields. themeId and status start at -1 until filled, and the counts
 * and flags default to zero and false.
 */
package com.fenlebex.reallocker;

/**
 * Download state of one theme, handed from CheckStatusTask or a download broadcast to the screen.
 */
public class CheckStatusResult {
    public int themeId = -1;
    public int status = -1;
    public int downloaded;
    public int totalFileNum;
    public boolean changeBtnState;
    public boolean valid;
    public int decryptingCount;
    public int downloadingCount;
}

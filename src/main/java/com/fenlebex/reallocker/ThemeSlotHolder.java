/*
 * Plain data holder; -1 marks a version or total size that has not been set.
 */
package com.fenlebex.reallocker;

public class ThemeSlotHolder {
    public int version = -1;
    public int totalSize = -1;
    public android.support.v4.util.ArrayMap fileNames;
}

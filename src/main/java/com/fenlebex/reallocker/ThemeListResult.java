/*
 * version stays -1 unless a list version is set.
 */
package com.fenlebex.reallocker;

/**
 * The parsed theme list and its list version.
 */
public class ThemeListResult {
	public ThemeItem[] themes;
	public int version = -1;
}

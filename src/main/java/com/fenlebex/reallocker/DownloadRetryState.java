/*
 * Plain two-field holder; the fields stay 0 and null until the producer sets them.
 */
package com.fenlebex.reallocker;

/**
 * Result of VLockUtils.checkThemeExist: a VLockConstants theme status and the stored theme.
 */
public class DownloadRetryState {
	public int maxRetries;
	public ThemeData theme;
}

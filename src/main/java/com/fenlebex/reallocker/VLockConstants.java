/*
 * Status codes are distinct ints from 3 to 7 with no enum behind them, so callers compare by
 * equality against these constants.
 */
package com.fenlebex.reallocker;

/**
 * Theme download states returned by VLockUtils.checkFileDownloadingStatus.
 */
public class VLockConstants {
	public static final int THEME_STATUS_COMPLETED = 3;
	public static final int THEME_STATUS_INCOMPLETE = 4;
	public static final int THEME_STATUS_NOT_EXIST = 5;
	public static final int THEME_STATUS_DECRYPTING = 6;
	public static final int THEME_STATUS_DOWNLOADING = 7;
}

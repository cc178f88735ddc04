/*
 * Plain record of one theme file, read by UserThemeLoadTask and UserSlotAdapter.
 */
package com.fenlebex.reallocker;

/**
 * One file of a theme, as parsed from the theme json and stored in theme_table.
 */
public class ThemeFile {
	// file status values of column_theme_file_status; a new file has STATUS_MISSING
	public static final int STATUS_MISSING = 0;
	public static final int STATUS_DOWNLOADED = 1;
	// status a theme's files must all have to count as downloaded
	public static final int STATUS_COMPLETE = STATUS_DOWNLOADED;
	// status filters for VlockDbHelper.loadTheme: files still to fetch, files already fetched
	public static final int FILTER_TO_FETCH = STATUS_MISSING;
	public static final int FILTER_FETCHED = STATUS_DOWNLOADED;

	/**
	 * Slot index in the user theme editor: 0–5 are the video slots, and any other value is loaded
	 * as a photo.
	 */
	public int videoId = -1;
	public String fileName;
	/**
	 * UserSlotAdapter uses the first file with both isVideo and typeNormal as a row's thumbnail.
	 */
	public boolean typeNormal;
	public boolean typeNight;
	public boolean typeDay;
	public boolean typePlugIn;
	public boolean typePlugOut;
	public boolean typeShowMenu;
	public boolean isVideo;
	/**
	 * Compared with the STATUS_ and FILTER_ values above.
	 */
	public int fileStatus;
	public int fileVersion = -1;
	public int videoWidth;
	public int videoHeight;
	public int menuX;
	public int menuY;
	public int fileSize;
	public long menuSyncTime;
	public int reverseType;
	public int reversePair = -1;
	public String reversePairFilename;
	public boolean isLoop;
	public boolean isOneshot;
}

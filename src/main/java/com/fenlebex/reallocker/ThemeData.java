/*
 * Plain record returned by VlockDbHelper loads. id, version, totalSize and status stay -1 until
 * set.
 */
package com.fenlebex.reallocker;

import java.util.ArrayList;

/**
 * A downloaded or user theme with its files.
 */
public class ThemeData {
	public int id = -1;
	public String name;
	public int version = -1;
	public int totalSize = -1;
	public ArrayList<ThemeFile> files;
	public int videoFileNum;
	public int photoFileNum;
	/**
	 * In UserSlotAdapter rows, status 11 shows the status icon.
	 */
	public int status = -1;
}

/*
 * Stores lock-screen settings, a hashed unlock pattern, and theme, in-app-purchase and app-list
 * records behind one process-wide instance returned by getInstance. Key/value settings live in
 * vlock_table rows keyed by vkey and vuserid. Each write deletes the old row and inserts a new one
 * inside a transaction. The pattern becomes one byte per cell, is hashed with SHA-1 and is written
 * to a file in the app's files directory. Each public database call first runs ensureDatabase,
 * locks the shared SQLiteDatabase and wraps its work in a transaction; query cursors are recorded
 * in openCursors, which releaseDb checks before closing the connection.
 */
package com.fenlebex.reallocker;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LockSettingsStore {

	/**
	 * Lazily created by getInstance; stays null if construction throws, so the next getInstance
	 * call tries again.
	 */
	static LockSettingsStore sInstance;
	/**
	 * These three are computed once when the class loads: a level of 2 or more turns on verbose
	 * output and 1 or more turns on debug output. Changing logLevel afterwards does not update the
	 * two flags.
	 */
	public static int logLevel = AppConfig.logLevel;
	public static boolean verboseLogging = logLevel > 1;
	public static boolean debugLogging = logLevel > 0;

	/**
	 * Single-column projection for the settings reads; column 0 of the resulting cursor is vvalue.
	 */
	private static final String[] VALUE_PROJECTION = new String[] {
		"vvalue"
	};

	/**
	 * Index order matters: getThemeFileName reads index 2, which is column_theme_file, so
	 * inserting or reordering entries changes what it returns.
	 */
	private static final String[] THEME_PROJECTION = new String[] {
		"column_theme_id", "column_theme_video_id", "column_theme_file",
		"column_theme_type_normal", "column_theme_type_night", "column_theme_type_day", "column_theme_type_plug_in",
		"column_theme_type_plug_out", "column_theme_type_show_menu", "column_theme_type_is_video",
		"column_theme_file_status", "column_theme_name", "column_theme_version", "column_theme_file_version",
		"column_theme_video_width", "column_theme_video_height", "column_theme_video_menu_x",
		"column_theme_video_menu_y", "column_theme_video_filesize", "column_theme_totalsize",
		"column_theme_video_menusynctime", "column_theme_video_reverse_type", "column_theme_video_reverse_pair",
		"column_theme_video_is_loop", "column_theme_video_is_oneshot", "column_theme_video_reverse_pair_filename"
	};

	private static int sDefaultIndex = 0;
	private static int sDefaultWeekLength = 7;
	private static int sDefaultLimit = 50;
	private static int sDefaultMode = 1;
	private static int sDefaultLevel = 1;
	private static int sDefaultType = 1;
	private static int sDefaultStyle = 1;
	private static int sDefaultSpeed = 1;
	private static int sDefaultCount = 1;
	private static boolean sIsLoaded = false;
	private static boolean sIsInitialized = false;
	private static long sLastUpdateTime = 0L;
	private static boolean sTactileFeedbackEnabled = true;
	private static boolean sIsUpdating = false;
	private static boolean sIsDownloading = false;
	private static boolean sIsPlaying = false;
	private static boolean sIsPaused = false;
	private static boolean sIsDirty = false;
	private static boolean sVisiblePatternEnabled = true;

	/**
	 * User id used by every overload that takes no userId. It is volatile so a change on one
	 * thread is seen by others. It starts at 1, the same value defaultUserId returns, so pattern
	 * and setting calls agree until it is changed.
	 */
	public static volatile int currentUserId = 1;

	private SQLiteDatabase mDatabase;
	private DevicePolicyManager mDevicePolicyManager;
	boolean mReleased = false;
	boolean disableLockscreen = false;
	private final Context mContext;
	private final ContentResolver mContentResolver;
	/**
	 * Every cursor handed out by the query methods is appended here. releaseDb treats any non-null
	 * entry as still in use and clears the list only when all entries are null.
	 */
	protected ArrayList openCursors;
	private LockSettingsDbHelper mDbHelper;
	private final boolean mInitialized;

	/**
	 * mDatabase stays null after construction; the first ensureDatabase call opens the writable
	 * connection that the other methods use.
	 */
	protected LockSettingsStore(Context context) {
		mContext = context;
		mContentResolver = context.getContentResolver();
		openCursors = new ArrayList<>();
		mDbHelper = new LockSettingsDbHelper(this, mContext);
		// Opening and closing a readable database here makes an open failure surface during
		// construction, where getInstance catches it.
		mDbHelper.getReadableDatabase().close();
		mInitialized = true;
	}

	/**
	 * Synchronized lazy singleton. The context passed on the first successful call is kept and
	 * later contexts are ignored. A constructor failure is only printed, null is returned, and the
	 * next call retries.
	 */
	public static synchronized LockSettingsStore getInstance(Context context) {
		try {
			if (sInstance == null) {
				sInstance = new LockSettingsStore(context);
			}
		} catch (Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
		return sInstance;
	}

	/**
	 * Splits every byte of the string into a (value / 3, value % 3) pair.
	 */
	public static List stringToPairs(String gesture) {
		// An empty list is returned rather than null when the gesture is null, because the
		// NullPointerException from getBytes is caught below.
		List result = new ArrayList<>();

		try
		{
			// Bytes come from the platform default charset, so a string built by pairsToString
			// gives back its cell bytes: byte 5 becomes row 1, column 2.
			byte[] bytes = gesture.getBytes();
			for (int i = 0; i < bytes.length; i++) {
				byte b = bytes[i];

				result.add(CodePair.of(b / 3, b % 3));
			}
			return result;
		} catch (Exception e) {

			if (debugLogging) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Removes every theme_table row for this theme id and user. Ids of zero or below are ignored.
	 * If the delete throws, setTransactionSuccessful is never reached, so endTransaction rolls
	 * back.
	 */
	private void deleteTheme(SQLiteDatabase db, int userId, int themeId)
	{
		if (themeId > 0)
		{
			db.beginTransaction();
			try
			{
				db.delete("theme_table", "column_theme_id=? AND vuserid=?", 
						new String[] { String.valueOf(themeId), Integer.toString(userId) });

				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Runs one caller-built statement in its own transaction; null or empty SQL does nothing, and
	 * the userId argument does not affect the statement.
	 */
	private void execSingle(SQLiteDatabase db, int userId, String sql)
	{
		if ((sql != null) && (sql.length() > 0))
		{
			db.beginTransaction();
			try
			{
				db.execSQL(sql);
				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Runs sql2 before sql1 in one transaction, so both are applied or neither is. Nothing runs
	 * unless both strings are non-empty.
	 */
	private void execPair(SQLiteDatabase db, int userId, String sql1, String sql2)
	{
		if ((sql1 != null) && (sql1.length() > 0) && (sql2 != null) && (sql2.length() > 0))
		{
			db.beginTransaction();
			try
			{
				db.execSQL(sql2);
				db.execSQL(sql1);

				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * The order is sql3, sql4, sql1, sql2, all in one transaction; if any statement throws, the
	 * earlier ones roll back too. All four must be non-empty or nothing runs.
	 */
	private void execFour(SQLiteDatabase db, int userId, String sql1, String sql2, String sql3, String sql4) {
		if ((sql1 != null) && (sql1.length() > 0) && (sql2 != null) && (sql2.length() > 0) && (sql3 != null) && (sql3.length() > 0) && (sql4 != null) && (sql4.length() > 0))
		{
			db.beginTransaction();
			try
			{
				db.execSQL(sql3);
				db.execSQL(sql4);
				db.execSQL(sql1);
				db.execSQL(sql2);

				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * The existing rows for this theme and user are deleted before the caller's insert SQL runs,
	 * in one transaction. An insert that throws therefore restores the deleted rows. info supplies
	 * only the id.
	 */
	private void replaceThemeRow(SQLiteDatabase db, ThemeData info, int userId, String sql)
	{
		if ((info != null) && (sql != null) && (sql.length() > 0))
		{
			db.beginTransaction();
			try
			{
				db.delete("theme_table", "column_theme_id=? AND vuserid=?", 
						new String[] { String.valueOf(info.id), Integer.toString(userId) });

				db.execSQL(sql);

				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Keeps at most one row per key and user by deleting then inserting in one transaction. There
	 * is no catch block here, so an exception propagates to the caller after endTransaction rolls
	 * back.
	 */
	private void putSetting(SQLiteDatabase db, String key, String value, int userId) {
		ContentValues values = new ContentValues();
		values.put("vkey", key);
		values.put("vuserid", Integer.valueOf(userId));
		values.put("vvalue", value);

		db.beginTransaction();
		try {
			db.delete("vlock_table", "vkey=? AND vuserid=?", new String[] { key, Integer.toString(userId) });

			db.insert("vlock_table", null, values);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Replaces the vlock_table rows stored under key for this user with whatever the caller's SQL
	 * inserts. A failing statement rolls back the delete, and with no catch block the exception
	 * reaches the caller.
	 */
	private void replaceAppList(SQLiteDatabase db, ArrayList list, int userId, String key, String sql)
	{
		if ((sql != null) && (sql.length() > 0))
		{
			db.beginTransaction();
			try
			{
				db.delete("vlock_table", "vkey=? AND vuserid=?", 
						new String[] { key, Integer.toString(userId) });

				db.execSQL(sql);
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Static route to the private putSetting for code that already holds a store and an open
	 * database; it skips ensureDatabase and the mDatabase lock.
	 */
	static void writeSetting(LockSettingsStore store, SQLiteDatabase db, String key, String value, int userId) {
		store.putSetting(db, key, value, userId);
	}

	/**
	 * ensureDatabase must run first so mDatabase is non-null for the lock. The write itself goes
	 * through the helper's writable database, which ensureDatabase keeps in step with mDatabase.
	 */
	private void putSettingString(String key, String value, int userId) {
		ensureDatabase();
		synchronized (mDatabase) {
			putSetting(mDbHelper.getWritableDatabase(), key, value, userId);
		}
	}

	/**
	 * Mode rw creates the file if it is missing without truncating it, and writing starts at
	 * offset 0. Null or empty bytes set the length to zero, which checkGesture reads as no stored
	 * hash. IO errors are only logged.
	 */
	private void writeFile(String path, byte[] bytes) {
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			if (bytes != null && bytes.length != 0) {
				file.write(bytes, 0, bytes.length);
			} else {
				file.setLength(0L);
			}
		} catch (IOException e) {
			if (debugLogging) {
				Log.e("LockPatternUtils", "Error writing to file " + e);
			}
		}
	}

	/**
	 * Sets column_theme_file_status on the rows matching both ids and returns true only when at
	 * least one row changed. A negative id skips the update and returns false. The filter has no
	 * vuserid term, so rows of every user match.
	 */
	private boolean updateThemeStatus(SQLiteDatabase db, int themeId, int videoId, int status) {
		int result = 0;

		if ((themeId >= 0) && (videoId >= 0)) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("column_theme_file_status", Integer.valueOf(status));

				result = db.update(
						"theme_table", values, "column_theme_id=? AND column_theme_video_id=?",
						new String[] { 
								String.valueOf(themeId), 
								String.valueOf(videoId) });

				if (debugLogging) {
					Log.d("VoiceDatabase", "set writeThemeSatausToDb success = " + result);
				}
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally {
				db.endTransaction();
			}
		}
		if (result > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Changes the status of an IAP slot item.
	 */
	private boolean updateSlotIapStatus(SQLiteDatabase db, String targetSku, int status) {
		int result = 0;
		// A null or empty sku skips the update, so the method returns false without touching the
		// table.
		if( targetSku != null  && targetSku.length() > 0)
		{
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("column_slot_iap_status", Integer.valueOf(status));
				result = db.update(
						"slot_IAP_table",
						values,
						"column_slot_iap_sku=?",
						new String[] { targetSku });

				if(debugLogging){
					Log.d("DB_SLOT_IAP_TABLE", "set writeSlotSataus success = " + result);
				}

				db.setTransactionSuccessful();
			}catch (Exception ex){
				if(debugLogging){
					ex.printStackTrace();
				}
			}finally{
				db.endTransaction();
			}
		}
		return result > 0 ? true : false ;
	}

	/**
	 * Returns vvalue of the first row for the user and key. It returns defaultValue when there is
	 * no row or the query throws; a stored SQL NULL comes back as null. Holding the mDatabase lock
	 * keeps the read from interleaving with writers on the same connection.
	 */
	private String getSettingString(String key, String defaultValue, int userId) {
		ensureDatabase();
		synchronized (this.mDatabase) {
			mDatabase.beginTransaction();
			try
			{
				Cursor cursor = mDatabase.query("vlock_table", VALUE_PROJECTION, "vuserid=? AND vkey=?", new String[] { Integer.toString(userId), key }, null, null, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						defaultValue = cursor.getString(0);
					}
					cursor.close();
				}
				mDatabase.setTransactionSuccessful();

			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				mDatabase.endTransaction();
			}

			return defaultValue;
		}
	}

	/**
	 * Same order and rules as execPair: sql2 runs first, then sql1, together or not at all, and
	 * both must be non-empty.
	 */
	private void execOtherPair(SQLiteDatabase db, int userId, String sql1, String sql2)
	{
		if ((sql1 != null) && (sql1.length() > 0) && (sql2 != null) && (sql2.length() > 0))
		{
			db.beginTransaction();
			try
			{
				db.execSQL(sql2);
				db.execSQL(sql1);

				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Same delete-then-insert pattern as replaceThemeRow, applied to user_own_theme_table for this
	 * theme id and user.
	 */
	private void replaceUserOwnTheme(SQLiteDatabase db, ThemeData info, int userId, String sql)
	{
		if ((info != null) && (sql != null) && (sql.length() > 0))
		{
			db.beginTransaction();
			try
			{
				db.delete("user_own_theme_table", "column_theme_id=? AND vuserid=?", 
						new String[] { String.valueOf(info.id), Integer.toString(userId) });

				db.execSQL(sql);

				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Changes the status of all .png files of a theme.
	 */
	private boolean updatePicFilesStatus(SQLiteDatabase db, int id, int status) {
		int result = 0;
		if( id >= 0 ) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("column_theme_file_status", Integer.valueOf(status));
				// The LIKE pattern matches file names ending in .png, and SQLite's default LIKE
				// ignores ASCII case, so .PNG also matches. Unlike updateThemeStatus, this covers
				// every video id of the theme, and it has no user filter.
				result = db.update(
						"theme_table",
						values,
						"column_theme_id=? AND column_theme_file LIKE '%.png'",
						new String[] { String.valueOf(id) });

				if(debugLogging){
					Log.d("VoiceDatabase", "set writeThemeSatausToPicFilesToDb success = " + result );
				}
				db.setTransactionSuccessful();
			}catch (Exception ex){
				if(debugLogging){
					ex.printStackTrace();
				}
			}finally{
				db.endTransaction();
			}
		}
		return result > 0 ? true : false ;
	}

	/**
	 * Inverse of stringToPairs: each pair becomes the byte row * 3 + column, so (2, 1) gives 7,
	 * and the bytes are decoded with the default charset. A null list, or an element that is not a
	 * CodePair, yields an empty string.
	 */
	public static String pairsToString(List pattern) {
		if (pattern == null) {
			return "";
		}
		try {
			int size = pattern.size();
			byte[] res = new byte[size];
			for (int i = 0; i < size; i++) {
				CodePair cp = (CodePair) pattern.get(i);
				res[i] = (byte) (cp.getRow() * 3 + cp.getColumn());
			}
			return new String(res);
		} catch (Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Hashes a pattern.
	 *
	 * @return the sha-1 hash of the pattern in byte form, the raw bytes if SHA-1 is missing, or null for a null pattern
	 */
	public static byte[] pairsToSha1(List pattern) {
		// A null list gives null, which patternsMatch relies on. Otherwise it builds the same
		// byte-per-cell sequence as pairsToString without a charset round trip and hashes it,
		// giving 20 bytes when SHA-1 is present.
		if (pattern == null) {
			return null;
		}
		int size = pattern.size();
		byte[] res = new byte[size];
		for (int i = 0; i < size; i++) {
			CodePair cp = (CodePair) pattern.get(i);
			res[i] = (byte) (cp.getRow() * 3 + cp.getColumn());
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] hash = md.digest(res);
			return hash;
		} catch (NoSuchAlgorithmException nsa) {
			return res;
		}
	}

	/**
	 * The path depends only on the app's files directory and not on userId, so every user id reads
	 * and writes the same file.
	 */
	private String gestureFilePath(int userId) {
		return new File(mContext.getFilesDir(), "vgesture.kdat").getAbsolutePath();
	}

	/**
	 * Fixed id used by the pattern save and check paths; it equals the initial currentUserId.
	 */
	private int defaultUserId() {
		return 1;
	}

	/**
	 * Records that weak biometric unlock was chosen, then launches the face setup activity.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity. If that
	 * activity is not installed, the flag stays set and the error is only logged.
	 */
	private void startFaceUnlockSetup() {
		putBoolean("lockscreen.biometricweakeverchosen", true);
		Intent intent = new Intent();
		intent.setClassName("com.android.facelock", "com.android.facelock.SetupEndScreen");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
	}

	// Reopens the database if it was never opened or has been closed.
	private synchronized void ensureDatabase() {
		if (mDatabase == null) {
			// A fresh helper replaces the old one each time, so mDbHelper and mDatabase always
			// refer to the same connection.
			mDbHelper = new LockSettingsDbHelper(this, mContext);
			mDatabase = mDbHelper.getWritableDatabase();
		} else if (!mDatabase.isOpen()) {
			// Locking the closed instance makes the swap wait for any thread still inside a block
			// synchronized on the old object. Threads that lock mDatabase afterwards read the
			// field again and get the new connection.
			synchronized (mDatabase) {
				mDbHelper = new LockSettingsDbHelper(this, mContext);
				mDatabase = mDbHelper.getWritableDatabase();
			}
		}
	}

	/**
	 * Fetched lazily and cached. If the service lookup returns null, null is returned and the
	 * lookup is retried on the next call.
	 */
	public DevicePolicyManager getDevicePolicyManager() {
		try {
			if (mDevicePolicyManager == null) {
				mDevicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
				if (mDevicePolicyManager == null && debugLogging) {
					Log.e("LockPatternUtils", "Can't get DevicePolicyManagerService: is it running?",
							new IllegalStateException("Stack trace:"));
				}
			}
		} catch (Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
		return mDevicePolicyManager;
	}

	/**
	 * Returns the current user's theme_table rows for the id with THEME_PROJECTION columns, or
	 * null if anything throws. The cursor is recorded in openCursors and the caller owns it.
	 */
	public Cursor getThemeCursor(int themeId)
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				// The cursor is returned after this transaction ends; an Android SQLite cursor
				// fills its rows only when first moved or counted.
				this.mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = this.mDatabase.query(
							"theme_table", THEME_PROJECTION, "vuserid=? AND column_theme_id=?", new String[] { 
									Integer.toString(currentUserId),
									Integer.toString(themeId) }, null, null, null);

					if (cursor != null) {
						if (this.openCursors == null)
							this.openCursors = new ArrayList<>();
						this.openCursors.add(cursor);
					}
					this.mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					if (debugLogging)
						e.printStackTrace();
				}
				finally {
					this.mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Lists video id and file size from theme_file_table for one theme id and file version; unlike
	 * the theme_table queries it has no user filter.
	 */
	public Cursor getThemeFileCursor(int themeId, int fileVersion)
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				this.mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = this.mDatabase.query(
							"theme_file_table", new String[] { "column_theme_video_id", "column_theme_video_filesize" }, "column_theme_id=? AND column_theme_file_version=?", new String[] { String.valueOf(themeId), String.valueOf(fileVersion) }, null, null, "column_theme_id ASC");

					if (cursor != null) {
						if (this.openCursors == null)
							this.openCursors = new ArrayList<>();
						this.openCursors.add(cursor);
					}
					this.mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					if (debugLogging)
						e.printStackTrace();
				}
				finally {
					this.mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Cursor form of getSettingString with the same filter and vvalue column; the caller reads and
	 * closes it. Null is returned if the query throws.
	 */
	public Cursor getSettingCursor(int userId, String key) {
		ensureDatabase();
		synchronized (mDatabase) {
			mDatabase.beginTransaction();
			Cursor cursor = null;
			try
			{
				cursor = mDatabase.query("vlock_table", VALUE_PROJECTION, "vuserid=? AND vkey=?", new String[] { Integer.toString(userId), key }, null, null, null);

				if (cursor != null) {
					if (openCursors == null) {
						openCursors = new ArrayList<>();
					}
					openCursors.add(cursor);
				}
				mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				if (debugLogging) {
					e.printStackTrace();
				}
			} finally {
				mDatabase.endTransaction();
			}
			return cursor;
		}
	}

	/**
	 * Runs under the mDatabase lock; whether any row changed is not passed back to the caller.
	 */
	public void setThemeFileStatus(int themeId, int videoId, int status) {
		ensureDatabase();
		synchronized (mDatabase) {
			updateThemeStatus(mDatabase, themeId, videoId, status);
		}
	}

	/**
	 * Replaces the rows of currentUserId for info's id. sql must be the statement that inserts the
	 * new rows, because the old ones are deleted first.
	 */
	public void replaceTheme(ThemeData info, String sql) {
		ensureDatabase();
		synchronized (mDatabase) {
			replaceThemeRow(mDatabase, info, currentUserId, sql);
		}
	}

	/**
	 * Stored as decimal text, so 42 becomes "42", which getInt parses back.
	 */
	public void putInt(String key, int value, int userId) {
		putSettingString(key, Integer.toString(value), userId);
	}

	public void putLong(String key, long value) {
		putLong(key, value, currentUserId);
	}

	public void putLong(String key, long value, int userId) {
		putSettingString(key, Long.toString(value), userId);
	}

	/**
	 * sql2 runs before sql1; see execPair.
	 */
	public void executePair(String sql1, String sql2)
	{
		ensureDatabase();
		synchronized (mDatabase) {
			execPair(mDatabase, currentUserId, sql1, sql2);
		}
	}

	/**
	 * Statements run in the order sql3, sql4, sql1, sql2 inside one transaction.
	 */
	public void executeFour(String sql1, String sql2, String sql3, String sql4)
	{
		ensureDatabase();
		synchronized (mDatabase) {
			execFour(mDatabase, currentUserId, sql1, sql2, sql3, sql4);
		}
	}

	public void putBoolean(String key, boolean value) {
		putBoolean(key, value, currentUserId);
	}

	/**
	 * Stored as "1" or "0"; getBoolean also accepts "true" when reading.
	 */
	public void putBoolean(String key, boolean value, int userId) {
		putSettingString(key, value ? "1" : "0", userId);
	}

	/**
	 * The notification app list is kept in vlock_table under the key column_notif_app.
	 */
	void replaceNotifApps(ArrayList list, int userId, String sql)
	{
		ensureDatabase();
		synchronized (mDatabase) {
			replaceAppList(mDbHelper.getWritableDatabase(), list, userId, "column_notif_app", sql);
		}
	}

	/**
	 * A null pattern truncates the stored hash and changes no flags. Without fallback,
	 * deleteFaceGallery must run before password_type is overwritten, because it reads that type
	 * to decide whether to broadcast. The pattern then becomes PASSWORD_QUALITY_SOMETHING. With
	 * fallback, weak biometric becomes primary, the pattern becomes the alternate, and face setup
	 * starts.
	 */
	public void savePattern(List pattern, boolean isFallback) {
		// For cells 0 to 8, converting to a string and back inside saveGesture gives the same
		// bytes, so the stored hash equals pairsToSha1(pattern).
		saveGesture(pattern != null ? pairsToString(pattern) : null, defaultUserId());
		getDevicePolicyManager();
		if (pattern != null) {
			putBoolean("lockscreen.patterneverchosen", true);
			if (!isFallback) {
				deleteFaceGallery();
				putLong("lockscreen.password_type", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
			} else {
				putLong("lockscreen.password_type", DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK);
				putLong("lockscreen.password_type_alternate", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
				startFaceUnlockSetup();
			}
		}
	}

	/**
	 * Compares the stored gesture hash with the hash of the given string.
	 * Returns true when no stored hash could be read.
	 */
	public boolean checkGesture(String gesture, int userId) {
		boolean matches = true;
		try {
			String path = gestureFilePath(userId);
			File file = new File(path);
			// The whole file is read into a buffer sized to its length. A 20-byte SHA-1 hash is
			// compared in full.
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			byte[] stored = new byte[(int) raf.length()];
			int read = raf.read(stored, 0, stored.length);
			raf.close();
			if (read > 0) {
				// The stored bytes are compared with the SHA-1 of the pairs rebuilt from the
				// string, so the string must be in pairsToString's one-byte-per-cell form.
				matches = Arrays.equals(stored, pairsToSha1(stringToPairs(gesture)));
			}
		} catch (FileNotFoundException e) {
			if (debugLogging) {
				Log.e("LockPatternUtils", "Cannot read file " + e);
			}
		} catch (IOException e) {
			if (debugLogging) {
				Log.e("LockPatternUtils", "Cannot read file " + e);
			}
		}
		return matches;
	}

	/**
	 * Always checks the defaultUserId entry. A null pattern becomes an empty string, and the empty
	 * string's hash is the SHA-1 of zero bytes.
	 */
	public boolean checkPattern(List pattern) {
		int userId = defaultUserId();
		return checkGesture(pairsToString(pattern), userId);
	}

	/**
	 * Two null patterns count as not matching. One null and one non-null compare unequal through
	 * Arrays.equals. Otherwise, equal cell sequences give equal hashes.
	 */
	public boolean patternsMatch(List first, List second) {
		byte[] firstHash = pairsToSha1(first);
		byte[] secondHash = pairsToSha1(second);
		return firstHash == null && secondHash == null ? false : Arrays.equals(firstHash, secondHash);
	}

	/**
	 * A missing or empty value returns defaultValue. A non-numeric stored value throws
	 * NumberFormatException to the caller.
	 */
	public int getInt(String key, int defaultValue, int userId) {
		String value = getSettingString(key, null, userId);
		return !TextUtils.isEmpty(value) ? Integer.parseInt(value) : defaultValue;
	}

	public long getLong(String key, long defaultValue) {
		return getLong(key, defaultValue, currentUserId);
	}

	/**
	 * Same parsing rules as getInt, using Long.parseLong, so values written by putInt read back
	 * here as well.
	 */
	public long getLong(String key, long defaultValue, int userId) {
		String value = getSettingString(key, null, userId);
		return !TextUtils.isEmpty(value) ? Long.parseLong(value) : defaultValue;
	}

	/**
	 * Reads column_theme_sound from theme_list_table for one theme; this table is not filtered by
	 * user.
	 */
	public Cursor getThemeSoundCursor(int themeId)
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = mDatabase.query(
							"theme_list_table", new String[] { 
									"column_theme_sound" 
									}, "column_theme_id=? ", new String[] { 
									String.valueOf(themeId) }, null, null, "column_theme_id ASC");
					if (cursor != null) {
						if (this.openCursors == null) {
							this.openCursors = new ArrayList<>();
						}
						this.openCursors.add(cursor);
					}
					mDatabase.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					if (debugLogging) {
						e.printStackTrace();
					}
				}
				finally
				{
					mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Like getThemeCursor but also requires column_theme_file_status to equal status, so it can
	 * check the result of setThemeFileStatus.
	 */
	public Cursor getThemeCursorByStatus(int themeId, int status) {
		ensureDatabase();
		synchronized (mDatabase) {
			mDatabase.beginTransaction();
			Cursor cursor = null;
			try
			{
				cursor = mDatabase.query(
						"theme_table", THEME_PROJECTION,
						"vuserid=? AND column_theme_id=? AND column_theme_file_status=?", new String[] { 
								Integer.toString(currentUserId),
								Integer.toString(themeId),
								Integer.toString(status) }, null, null, null);
				if (cursor != null) {
					if (openCursors == null) {
						openCursors = new ArrayList<>();
					}
					openCursors.add(cursor);
				}
				mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				if (debugLogging) {
					e.printStackTrace();
				}
			} finally {
				mDatabase.endTransaction();
			}
			return cursor;
		}
	}

	/**
	 * Broadcasts a gallery-delete request only while the stored password type is weak biometric;
	 * any failure is swallowed.
	 */
	void deleteFaceGallery() {
		try {
			if (usingBiometricWeak()) {
				Intent intent = new Intent().setAction("com.android.facelock.DELETE_GALLERY");
				intent.putExtra("deleteGallery", true);
				mContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the current user's row for info's id in user_own_theme_table using the caller's
	 * insert SQL.
	 */
	public void saveUserOwnThemes(ThemeData info, String sql)
	{
		ensureDatabase();
		synchronized (mDatabase) {
			replaceUserOwnTheme(mDatabase, info, currentUserId, sql);
		}
	}

	public void executeSingle(String sql)
	{
		ensureDatabase();
		synchronized (mDatabase) {
			execSingle(mDatabase, currentUserId, sql);
		}
	}

	public void saveGesture(String gesture, int userId) {
		// Any string gives the same hash as its raw bytes, because byte b becomes (b / 3, b % 3)
		// and then b / 3 * 3 + b % 3, which is b again; 7 gives (2, 1) and back 7. A null gesture
		// writes null, which truncates the file.
		byte[] hash = gesture != null ? pairsToSha1(stringToPairs(gesture)) : null;
		writeFile(gestureFilePath(userId), hash);
	}

	public void executeOtherPair(String sql1, String sql2)
	{
		ensureDatabase();
		synchronized (mDatabase) {
			execOtherPair(mDatabase, currentUserId, sql1, sql2);
		}
	}

	/**
	 * The quick launcher list shares vlock_table with settings, under the key
	 * column_quick_luncher_app.
	 */
	void replaceQuickLauncherApps(ArrayList list, int userId, String sql)
	{
		ensureDatabase();
		synchronized (mDatabase) {
			replaceAppList(mDbHelper.getWritableDatabase(), list, userId, "column_quick_luncher_app", sql);
		}
	}

	public void savePattern(List pattern) {
		savePattern(pattern, false);
	}

	/**
	 * True when a row exists with a non-null value; an empty string still counts as existing.
	 */
	public boolean existsValue(String key, int userId) {
		return getSettingString(key, null, userId) != null;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue, currentUserId);
	}

	/**
	 * Only "1" and "true" read as true. Any other non-empty text, such as "0" or "yes", reads as
	 * false. A missing or empty value returns defaultValue.
	 */
	public boolean getBoolean(String key, boolean defaultValue, int userId) {
		String value = getSettingString(key, null, userId);
		if (!TextUtils.isEmpty(value)) {
			if (!value.equals("1") && !value.equals("true")) {
				defaultValue = false;
			} else {
				defaultValue = true;
			}
		}
		return defaultValue;
	}

	/**
	 * Returns only column_theme_file for the current user's rows of this theme; the caller owns
	 * the tracked cursor.
	 */
	public Cursor getThemeFileNameCursor(int themeId)
	{
		ensureDatabase();
		synchronized (this.mDatabase) {
			mDatabase.beginTransaction();
			Cursor cursor = null;
			try
			{
				cursor = mDatabase.query(
						"theme_table", new String[] { 
								"column_theme_file"
				}, "vuserid=? AND column_theme_id=?", new String[] { 
						Integer.toString(currentUserId),
						Integer.toString(themeId) }, null, null, null);

				if (cursor != null) {
					if (this.openCursors == null) {
						this.openCursors = new ArrayList<>();
					}
					this.openCursors.add(cursor);
				}
				mDatabase.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				mDatabase.endTransaction();
			}
			return cursor;
		}
	}

	/**
	 * Returns the file name from the first matching row. An SQL NULL in that column gives an empty
	 * string. null is returned when no row matches or the query throws.
	 */
	public String getThemeFileName(int themeId, int videoId) {
		ensureDatabase();
		synchronized (mDatabase) {
			mDatabase.beginTransaction();
			String fileName = null;
			try {
				Cursor cursor = mDatabase.query(
						"theme_table", THEME_PROJECTION,
						"vuserid=? AND column_theme_id=? AND column_theme_video_id=?", new String[] { 
								Integer.toString(currentUserId), 
								Integer.toString(themeId), 
								Integer.toString(videoId) }, null, null, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// Index 2 of THEME_PROJECTION is column_theme_file.
						fileName = cursor.isNull(2) ? ""
								: cursor.getString(2);
					}
					cursor.close();
				}
				mDatabase.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				mDatabase.endTransaction();
			}
			return fileName;
		}
	}

	public boolean usingBiometricWeak() {
		boolean result = false;
		// With no stored type, the default PASSWORD_QUALITY_SOMETHING makes the result false. The
		// stored long is narrowed to int before the comparison.
		if ((int) getLong("lockscreen.password_type", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) == DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns whether at least one slot_IAP_table row with this sku changed status.
	 */
	public boolean setSlotIapStatus(String targetSku, int status)
	{
		ensureDatabase();
		synchronized (mDatabase) {
			return updateSlotIapStatus(mDatabase, targetSku, status);
		}
	}

	/**
	 * Returns video id and file name for each of the current user's rows of this theme.
	 */
	public Cursor getThemeVideoCursor(int themeId) {
		ensureDatabase();
		synchronized (mDatabase) {
			mDatabase.beginTransaction();
			Cursor cursor = null;

			try
			{
				cursor = mDatabase.query(
						"theme_table", new String[] {
								"column_theme_video_id", 
								"column_theme_file"
						}, "vuserid=? AND column_theme_id=?", new String[] { 
								Integer.toString(currentUserId),
								Integer.toString(themeId) }, null, null, null);

				if (cursor != null) {
					if (openCursors == null) {
						openCursors = new ArrayList<>();
					}
					openCursors.add(cursor);
				}

				mDatabase.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			finally
			{
				mDatabase.endTransaction();
			}
			return cursor;
		}
	}

	public void putInt(String key, int value) {
		putInt(key, value, currentUserId);
	}

	/**
	 * Returns a static flag that starts true and is not changed anywhere in this class.
	 */
	public boolean isVisiblePatternEnabled() {
		return sVisiblePatternEnabled;
	}

	/**
	 * Returns true when at least one .png row of the theme changed status.
	 */
	public boolean setPicFilesStatus(int id, int status) {
		ensureDatabase();
		synchronized (mDatabase) {
			return updatePicFilesStatus(mDatabase, id, status);
		}
	}

	public int getInt(String key, int defaultValue) {
		return getInt(key, defaultValue, currentUserId);
	}

	/**
	 * The current user's rows for the theme are deleted; ids of zero or below are ignored.
	 */
	public void deleteTheme(int themeId) {
		ensureDatabase();
		synchronized (mDatabase) {
			deleteTheme(mDatabase, currentUserId, themeId);
		}
	}

	public boolean isTactileFeedbackEnabled() {
		return sTactileFeedbackEnabled;
	}

	// Locks out further attempts for 30 seconds.
	public long setLockoutAttemptDeadline() {
		// elapsedRealtime counts from boot, so a stored deadline loses meaning after a reboot;
		// getLockoutAttemptDeadline guards against that.
		long deadline = SystemClock.elapsedRealtime() + 30000L;
		putLong("lockscreen.lockoutattemptdeadline", deadline);
		return deadline;
	}

	public long getLockoutAttemptDeadline() {
		long deadline = getLong("lockscreen.lockoutattemptdeadline", 0L);
		long now = SystemClock.elapsedRealtime();
		// A deadline in the past, or more than 30 seconds ahead, reads as 0, meaning no lockout.
		// After a reboot with now at 1000, an old deadline of 500000 exceeds 31000 and is ignored.
		return deadline < now || deadline > now + 30000L ? 0L : deadline;
	}

	/**
	 * Returns all columns of every row, for every user, ordered as SQLite returns them.
	 */
	public Cursor getUserOwnThemesCursor() {
		ensureDatabase();
		synchronized (mDatabase) {
			mDatabase.beginTransaction();
			Cursor cursor = null;
			try
			{
				cursor = mDatabase.query(
						"user_own_theme_table", null, null, null, null, null, null);
				if (cursor != null) {
					if (openCursors == null) {
						openCursors = new ArrayList<>();
					}
					openCursors.add(cursor);
				}
				mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				if (debugLogging) {
					e.printStackTrace();
				}
			} finally {
				mDatabase.endTransaction();
			}
			return cursor;
		}
	}

	/**
	 * This query runs without a transaction or try block, so its exceptions reach the caller. The
	 * cursor is tracked only if openCursors already exists.
	 */
	public Cursor getUserOwnThemesCursor(int themeId) {
		ensureDatabase();
		synchronized (mDatabase) {
			Cursor cursor = mDatabase.query(
					"user_own_theme_table", null, "column_theme_id=?", new String[] { String.valueOf(themeId) }, null, null, null);
			if (cursor != null && openCursors != null)
				openCursors.add(cursor);
			return cursor;
		}
	}

	/**
	 * Returns every theme_list_table row in ascending theme id order, or null if anything throws.
	 */
	public Cursor getThemeListCursor()
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				this.mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = this.mDatabase.query(
							"theme_list_table", null, null, null, null, null, "column_theme_id ASC");
					if (cursor != null) {
						if (this.openCursors == null)
							this.openCursors = new ArrayList<>();
						this.openCursors.add(cursor);
					}
					this.mDatabase.setTransactionSuccessful();
				} catch (Exception e) { if (debugLogging)
					e.printStackTrace();
				}
				finally {
					this.mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Returns every row of theme_list_fetch_table in unspecified order; the caller owns the
	 * tracked cursor.
	 */
	public Cursor getThemeListFetchCursor()
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				this.mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = this.mDatabase.query(
							"theme_list_fetch_table", null, null, null, null, null, null);
					if (cursor != null) {
						if (this.openCursors == null)
							this.openCursors = new ArrayList<>();
						this.openCursors.add(cursor);
					}
					this.mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					if (debugLogging)
						e.printStackTrace();
				}
				finally {
					this.mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Returns every row of theme_list_IAP_table, or null on failure.
	 */
	public Cursor getThemeListIapCursor()
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				this.mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = this.mDatabase.query(
							"theme_list_IAP_table", null, null, null, null, null, null);
					if (cursor != null) {
						if (this.openCursors == null)
							this.openCursors = new ArrayList<>();
						this.openCursors.add(cursor);
					}
					this.mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					if (debugLogging)
						e.printStackTrace();
				}
				finally {
					this.mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Returns only theme id and version from theme_list_table, ascending by id, for comparing
	 * versions without loading whole rows.
	 */
	public Cursor getThemeListVersionCursor()
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				this.mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = this.mDatabase.query(
							"theme_list_table", new String[] { "column_theme_id", "column_theme_version" }, null, null, null, null, "column_theme_id ASC");
					if (cursor != null) {
						if (this.openCursors == null)
							this.openCursors = new ArrayList<>();
						this.openCursors.add(cursor);
					}
					this.mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					if (debugLogging)
						e.printStackTrace();
				}
				finally {
					this.mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Returns id, file status and version for every theme_table row of every user, ascending by
	 * id.
	 */
	public Cursor getThemeStatusCursor()
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				this.mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = this.mDatabase.query(
							"theme_table", new String[] { "column_theme_id", "column_theme_file_status", "column_theme_version" }, null, null, null, null, "column_theme_id ASC");
					if (cursor != null) {
						if (this.openCursors == null)
							this.openCursors = new ArrayList<>();
						this.openCursors.add(cursor);
					}
					this.mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					if (debugLogging)
						e.printStackTrace();
				}
				finally {
					this.mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Sorts by id in descending order with a limit of "1", so the cursor holds at most the highest
	 * theme id and is empty when the table is empty.
	 */
	public Cursor getLatestUserOwnThemeCursor()
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				this.mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = this.mDatabase.query(
							"user_own_theme_table", new String[] { "column_theme_id" }, null, null, null, null, "column_theme_id DESC", "1");
					if (cursor != null) {
						if (this.openCursors == null)
							this.openCursors = new ArrayList<>();
						this.openCursors.add(cursor);
					}
					this.mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					if (debugLogging)
						e.printStackTrace();
				}
				finally {
					this.mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * This no-argument overload returns every theme_file_table row ascending by theme id, for all
	 * themes and file versions.
	 */
	public Cursor getThemeFileCursor()
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				this.mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = this.mDatabase.query(
							"theme_file_table", null, null, null, null, null, "column_theme_id ASC");
					if (cursor != null) {
						if (this.openCursors == null)
							this.openCursors = new ArrayList<>();
						this.openCursors.add(cursor);
					}
					this.mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					if (debugLogging)
						e.printStackTrace();
				}
				finally {
					this.mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Returns every row of slot_IAP_table; setSlotIapStatus updates these rows by sku.
	 */
	public Cursor getSlotIapCursor()
	{
		Cursor cursor = null;
		try {
			ensureDatabase();
			synchronized (this.mDatabase) {
				this.mDatabase.beginTransaction();
				cursor = null;
				try
				{
					cursor = this.mDatabase.query(
							"slot_IAP_table", null, null, null, null, null, null);
					if (cursor != null) {
						if (this.openCursors == null)
							this.openCursors = new ArrayList<>();
						this.openCursors.add(cursor);
					}
					this.mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					if (debugLogging)
						e.printStackTrace();
				}
				finally {
					this.mDatabase.endTransaction();
				}
			}
		}
		catch (Exception e)
		{
			if (debugLogging)
				e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	// Closes the database unless a tracked cursor is still held or a transaction is running.
	public synchronized void releaseDb() {

		try{
			// If mDatabase has never been opened, this lock throws NullPointerException and the
			// catch swallows it, so calling releaseDb before any query does nothing.
			synchronized (mDatabase) {
				if(mDatabase.isOpen() && mDatabase.inTransaction()){
					return;
				}
				// Any non-null tracked cursor, closed or not, keeps the database open. The list is
				// cleared only when all of its entries are null.
				if(mDatabase.isOpen() && openCursors != null && openCursors.size() > 0){
					Iterator iter = openCursors.iterator();
					while(iter.hasNext()){
						Cursor cur = (Cursor)iter.next();
						if(cur != null){
							return;
						}
					}
					openCursors.clear();
				}
				// Later calls reopen the connection through ensureDatabase, which detects the
				// closed state.
				mDatabase.close();
			}
		}catch(Exception ex){
			if(debugLogging){
				ex.printStackTrace();
			}
		}
	}
}

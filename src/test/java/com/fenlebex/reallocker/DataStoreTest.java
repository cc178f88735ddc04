/*
 * Checks the app's storage layer under Robolectric: the key-value settings store, the SQLite
 * helper's theme tables, the text cipher and theme-list serialization. Each test starts with both
 * singletons cleared, so they bind to the current test's application context. Tests write through
 * the helpers, read back and compare field by field. The upgrade test builds an old-schema
 * database file by hand and stamps its version before the helper opens it, so the helper's first
 * open meets that old file and not a fresh one.
 */
package com.fenlebex.reallocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The runner supplies an application Context and an in-process SQLite, so the helpers run against
 * a real database file without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
	private Context context;

	@Before
	public void setUp() {
		// the singletons keep the context of an earlier test
		LockSettingsStore.sInstance = null;
		VlockDbHelper.instance = null;
		// Fetched after the singletons are cleared, so the first getInstance call in each test
		// binds to this context.
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void settingIsWrittenAndReadBack() {
		LockSettingsStore store = LockSettingsStore.getInstance(context);
		// The fallback -1 differs from the expected 0, so a missing default row fails here instead
		// of passing on the fallback.
		assertEquals(0, store.getInt("theme_id", -1)); // default row from onCreate
		store.putInt("theme_id", 7);
		store.putBoolean("using_user_theme", true);
		// Releasing the store's database between the writes and the reads checks that the values
		// outlive that handle rather than sitting in open-connection state.
		store.releaseDb();
		assertEquals(7, store.getInt("theme_id", 0));
		assertTrue(store.getBoolean("using_user_theme", false));
	}

	@Test
	public void installsAtVersionThreeAndFourUpgradeAndKeepAThemeList() {
		// Two passes, version 3 then 4; each pass deletes the file and clears both singletons, so
		// the helper always opens a freshly built old database.
		for (int version = 3; version <= 4; version++) {
			LockSettingsStore.sInstance = null;
			VlockDbHelper.instance = null;
			context.deleteDatabase("vlocksettings.db");
			// Opened directly with mode 0 (Context.MODE_PRIVATE), bypassing the helper, so the
			// tables have exactly the schema written below.
			SQLiteDatabase old = context.openOrCreateDatabase("vlocksettings.db", 0, null);
			old.execSQL("CREATE TABLE vlock_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,vkey TEXT,vuserid INTEGER,vvalue TEXT);");
			old.execSQL("CREATE TABLE theme_list_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,column_theme_id TEXT);");
			old.execSQL("CREATE TABLE theme_file_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,column_theme_id TEXT,vuserid INTEGER,column_theme_version INTEGER,column_theme_video_id TEXT,column_theme_file_version INTEGER,column_theme_video_filesize INTEGER);");
			// Only version 4 gets the fetch and IAP tables; a version-3 file lacks them, so the
			// theme-list calls below pass only if the helper supplies whatever they need when it
			// opens the older file.
			if (version == 4) {
				old.execSQL("CREATE TABLE theme_list_fetch_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,vuserid INTEGER,column_theme_list_fetch_date INTEGER);");
				old.execSQL("CREATE TABLE theme_list_IAP_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,vuserid INTEGER,column_theme_id TEXT,column_theme_iap_price TEXT,column_theme_iap_title TEXT,column_theme_iap_description TEXT,column_theme_iap_token TEXT);");
			}
			// SQLite keeps this as user_version in the file, where an opener reads it to choose an
			// upgrade; the file is closed so the helper opens it fresh.
			old.setVersion(version);
			old.close();

			ThemeItem item = new ThemeItem();
			item.id = 5;
			item.name = "Night";
			ThemeSubItem sub = new ThemeSubItem();
			sub.fileSize = 2;
			item.subItems = new ThemeSubItem[] { sub };
			VlockDbHelper db = VlockDbHelper.getInstance(context);
			db.setThemeList(new ThemeItem[] { item });
			// One item with one sub-item whose fileSize is 2 has to come back, so sub-items must
			// be stored and rejoined to their parent item.
			ThemeItem[] list = db.loadThemeListWithFiles();
			assertEquals(1, list.length);
			assertEquals("Night", list[0].name);
			assertEquals(2, list[0].subItems[0].fileSize);
		}
	}

	@Test
	public void parsedThemeIsSavedWithItsFilesAndLoadedBack() throws Exception {
		// Two entries: a video with every field set and a picture with only a few, so the round
		// trip covers both filled and defaulted fields; the apostrophe in the name checks that a
		// single quote survives the SQL write and read.
		String json = "{\"themeID\":12,\"themeName\":\"Rain's end\",\"version\":3,\"totalSize\":900,\"videos\":["
				+ "{\"filename\":\"v1.mp4\",\"fileID\":1,\"day\":1,\"night\":0,\"normal\":1,\"plugIn\":0,\"plugOut\":1,"
				+ "\"showMenu\":1,\"isVideo\":1,\"version\":2,\"width\":1920,\"height\":1080,\"size\":500,\"menuX\":10,"
				+ "\"menuY\":20,\"menuSyncTime\":3000,\"reverseTYpe\":1,\"reversePair\":2,\"reversePairFilename\":\"v2.mp4\","
				+ "\"isLoop\":1,\"isOneshot\":0},"
				+ "{\"filename\":\"p1.png\",\"fileID\":2,\"day\":0,\"night\":1,\"isVideo\":0,\"version\":1,\"size\":400}]}";
		ThemeData parsed = new ThemeData();
		VLockUtils.parseThemeJson(parsed, json);
		VlockDbHelper db = VlockDbHelper.getInstance(context);
		db.saveThemeInfo(parsed);

		ThemeData loaded = db.loadThemeInfo(12);
		assertEquals("Rain's end", loaded.name);
		assertEquals(3, loaded.version);
		assertEquals(900, loaded.totalSize);
		assertEquals(2, loaded.files.size());
		// Each file is compared with the parsed object, not with literals, so whatever defaults
		// the parser gave the sparse picture entry must also survive storage.
		for (int i = 0; i < 2; i++) {
			ThemeFile a = parsed.files.get(i), b = loaded.files.get(i);
			assertEquals(a.videoId, b.videoId);
			assertEquals(a.fileName, b.fileName);
			// The seven flags are joined into one string, so a single assertion compares them all
			// and a mismatch shows every flag side by side.
			assertEquals("" + a.typeNormal + a.typeNight + a.typeDay + a.typePlugIn + a.typePlugOut + a.typeShowMenu + a.isVideo,
					"" + b.typeNormal + b.typeNight + b.typeDay + b.typePlugIn + b.typePlugOut + b.typeShowMenu + b.isVideo);
			assertEquals(a.fileStatus, b.fileStatus);
			assertEquals(a.fileVersion, b.fileVersion);
			assertEquals(a.videoWidth + "x" + a.videoHeight, b.videoWidth + "x" + b.videoHeight);
			assertEquals(a.menuX + "," + a.menuY + "," + a.menuSyncTime, b.menuX + "," + b.menuY + "," + b.menuSyncTime);
			assertEquals(a.fileSize, b.fileSize);
			assertEquals(a.reverseType + "/" + a.reversePair + "/" + a.reversePairFilename,
					b.reverseType + "/" + b.reversePair + "/" + b.reversePairFilename);
			assertEquals(a.isLoop + "/" + a.isOneshot, b.isLoop + "/" + b.isOneshot);
		}
		// Literal checks on the first file: the loop alone would pass if parser and loader lost
		// the same field, for example both leaving width at 0.
		assertEquals(1920, loaded.files.get(0).videoWidth);
		assertEquals("v2.mp4", loaded.files.get(0).reversePairFilename);
	}

	@Test
	public void userThemeLoadsOnlyTheRequestedTheme() {
		VlockDbHelper db = VlockDbHelper.getInstance(context);
		// Two user themes are stored, so loading 102 only passes if the loader filters by id; with
		// one theme, a loader ignoring the id would pass too.
		db.saveUserTheme(userTheme(101, "a.mp4"));
		db.saveUserTheme(userTheme(102, "b.png"));

		ThemeData loaded = db.loadUserTheme(102);
		assertEquals(102, loaded.id);
		assertEquals(1, loaded.files.size());
		assertEquals("b.png", loaded.files.get(0).fileName);
	}

	/**
	 * Builds a minimal user theme: the given id, the name "user" plus that id, and one file with
	 * only its name set.
	 */
	private static ThemeData userTheme(int id, String fileName) {
		ThemeData theme = new ThemeData();
		theme.id = id;
		theme.name = "user" + id;
		ThemeFile file = new ThemeFile();
		file.fileName = fileName;
		theme.files = new ArrayList<ThemeFile>();
		theme.files.add(file);
		return theme;
	}

	@Test
	public void textCipherRoundTripAndBlankConstant() {
		String sealed = AesCipherHelper.encryptText("theme_sku_12");
		// Encrypting the same text twice must give the same result, so the output depends only on
		// the input.
		assertEquals(sealed, AesCipherHelper.encryptText("theme_sku_12"));
		assertNotEquals("theme_sku_12", sealed);
		assertEquals("theme_sku_12", AesCipherHelper.decryptText(sealed));
		assertEquals("", AesCipherHelper.decryptText(""));
	}

	@Test
	public void themeListItemSurvivesSerializeRoundTrip() {
		ThemeItem item = new ThemeItem();
		item.id = 5;
		item.name = "Night";
		item.iapToken = "tok";
		ThemeSubItem sub = new ThemeSubItem();
		sub.themeId = 5;
		sub.fileSize = 700;
		item.subItems = new ThemeSubItem[] { sub };

		ThemeItem restored = new ThemeItem();
		// A fresh item is filled only from the serialized form, so the sub-item and its fileSize
		// of 700 must travel inside the parent's serialization.
		restored.deserialize(item.serialize());
		assertEquals(5, restored.id);
		assertEquals("Night", restored.name);
		assertEquals("tok", restored.iapToken);
		assertEquals(1, restored.subItems.length);
		assertEquals(700, restored.subItems[0].fileSize);
	}
}

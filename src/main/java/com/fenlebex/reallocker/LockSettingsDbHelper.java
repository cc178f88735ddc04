/*
 * Opens and maintains the SQLite file vlocksettings.db at schema version 5 for LockSettingsStore.
 * For a new file, onCreate builds the settings table, the theme table and the tables of versions 3
 * to 5, then writes default settings for the current user. onUpgrade adds whichever tables the old
 * version lacks and rebuilds theme_list_table from scratch. Every creator except the one for
 * theme_file_table uses a plain CREATE TABLE, so each may run only when its tables are absent.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class LockSettingsDbHelper extends SQLiteOpenHelper {
    final LockSettingsStore settings;

    public LockSettingsDbHelper(LockSettingsStore store,Context context) {
        // Raising this number makes SQLiteOpenHelper call onUpgrade for existing files, so each
        // new version needs its own branch there.
        super(context, "vlocksettings.db", null, 5);
        this.settings = store;
    }

    private void createAllTables(SQLiteDatabase db) {
        if(LockSettingsStore.debugLogging)Log.d("VLockSettingsDB", "createTable");
        // Generic settings rows, each holding a text key and a text value for one user id.
        String create = "CREATE TABLE vlock_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,vkey TEXT,vuserid INTEGER,vvalue TEXT);";
        
        db.execSQL(create);

        create = "CREATE TABLE theme_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,column_theme_id TEXT,column_theme_video_id TEXT,column_theme_file TEXT,column_theme_type_normal TEXT,column_theme_type_night TEXT,column_theme_type_day TEXT,column_theme_type_plug_in TEXT,column_theme_type_plug_out TEXT,column_theme_type_show_menu TEXT,column_theme_type_is_video TEXT,column_theme_file_status TEXT,vuserid INTEGER,column_theme_name TEXT,column_theme_version INTEGER,column_theme_file_version INTEGER,column_theme_video_width INTEGER,column_theme_video_height INTEGER,column_theme_video_menu_x INTEGER,column_theme_video_menu_y INTEGER,column_theme_video_filesize INTEGER,column_theme_totalsize INTEGER,column_theme_video_menusynctime INTEGER,column_theme_video_reverse_type INTEGER,column_theme_video_reverse_pair INTEGER,column_theme_video_is_loop INTEGER,column_theme_video_is_oneshot INTEGER,column_theme_video_reverse_pair_filename TEXT);";
        
        db.execSQL(create);
        // A fresh file gets the version 3, 4 and 5 tables from the same creators that onUpgrade
        // calls.
        createVer3Tables(db);
        createVer4Tables(db);
        createVer5Tables(db);
    }
    private void createVer3Tables(SQLiteDatabase db){
        if(LockSettingsStore.debugLogging)Log.d("VLockSettingsDB", "createVer3Tables");

        String create = "CREATE TABLE theme_list_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,column_theme_id TEXT,vuserid INTEGER,column_theme_name TEXT,column_theme_version INTEGER,column_theme_totalsize INTEGER,column_theme_video_url TEXT,column_theme_photo_url TEXT,column_theme_sku TEXT,column_theme_is_free TEXT,column_theme_sound TEXT,column_theme_category TEXT,column_theme_description TEXT,column_theme_price TEXT);";
        
        db.execSQL(create);
        
        // IF NOT EXISTS lets this statement survive a second call of createVer3Tables during an
        // upgrade; theme_list_table above has no such guard, so onUpgrade drops it first.
        create = "CREATE TABLE IF NOT EXISTS theme_file_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,column_theme_id TEXT,vuserid INTEGER,column_theme_version INTEGER,column_theme_video_id TEXT,column_theme_file_version INTEGER,column_theme_video_filesize INTEGER);";

        db.execSQL(create);
    }

    private void createVer4Tables(SQLiteDatabase db){
        if(LockSettingsStore.debugLogging)Log.d("VLockSettingsDB", "createVer4Tables");
        
        String create = "CREATE TABLE theme_list_fetch_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,vuserid INTEGER,column_theme_list_fetch_date INTEGER);";
        
        db.execSQL(create);
        create = "CREATE TABLE theme_list_IAP_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,vuserid INTEGER,column_theme_id TEXT,column_theme_iap_price TEXT,column_theme_iap_title TEXT,column_theme_iap_description TEXT,column_theme_iap_token TEXT);";
        
        db.execSQL(create);
        
    }
    
    private void createVer5Tables(SQLiteDatabase db){
        if(LockSettingsStore.debugLogging)Log.d("VLockSettingsDB", "createVer4Tables");
        
        String create;
        create = "CREATE TABLE slot_IAP_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,vuserid INTEGER,column_slot_iap_title TEXT,column_slot_iap_description TEXT,column_slot_iap_price TEXT,column_slot_iap_sku TEXT,column_slot_iap_status INTEGER);";
        
        db.execSQL(create);
        
        create = "CREATE TABLE user_own_theme_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,column_theme_id TEXT,column_theme_video_id TEXT,column_theme_file TEXT,column_theme_type_normal TEXT,column_theme_type_night TEXT,column_theme_type_day TEXT,column_theme_type_plug_in TEXT,column_theme_type_plug_out TEXT,column_theme_type_show_menu TEXT,column_theme_type_is_video TEXT,vuserid INTEGER,column_theme_name TEXT,column_theme_video_width INTEGER,column_theme_video_height INTEGER,column_theme_video_menu_x INTEGER,column_theme_video_menu_y INTEGER,column_theme_video_filesize INTEGER,column_theme_video_menusynctime INTEGER,column_theme_video_reverse_type INTEGER,column_theme_video_reverse_pair INTEGER,column_theme_video_is_loop INTEGER,column_theme_video_is_oneshot INTEGER,column_theme_video_reverse_pair_filename TEXT);";
        
        db.execSQL(create);
    }
    
    /**
     * All writes share one try block, so a failing write skips the defaults after it, while the
     * tables already created remain. lockscreen.disabled is written only when
     * settings.disableLockscreen is set.
     */
    private void insertDefaultSettings(SQLiteDatabase db) {
        try {
            if (settings.disableLockscreen) {
                LockSettingsStore.writeSetting(
                        settings,
                        db,
                        "lockscreen.disabled",
                        "1", LockSettingsStore.currentUserId);
            }
            LockSettingsStore.writeSetting(
                    settings,
                    db,
                    "column_lock_after_call",
                    "1", LockSettingsStore.currentUserId);
            LockSettingsStore.writeSetting(
                    settings,
                    db,
                    "column_use_sensor",
                    "0", LockSettingsStore.currentUserId);
            LockSettingsStore.writeSetting(
                    settings,
                    db,
                    "column_keyguard",
                    "0", LockSettingsStore.currentUserId);
            LockSettingsStore.writeSetting(
                    settings,
                    db,
                    "column_unlock_hardkey",
                    "1", LockSettingsStore.currentUserId);
            LockSettingsStore.writeSetting(
                    settings,
                    db,
                    "theme_id",
                    "0", LockSettingsStore.currentUserId);
        } catch (Exception e) {
            if(LockSettingsStore.debugLogging) e.printStackTrace();
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the file is first created; the tables are built before
     * the defaults are written.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
        insertDefaultSettings(db);
    }

    /**
     * From version 2, the version 3 to 5 tables are created without any drop. From 3,
     * theme_list_table is dropped and versions 3 to 5 are rebuilt. From 4, the version 4 tables
     * are kept and only versions 3 and 5 are rebuilt.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        if(LockSettingsStore.debugLogging)Log.d("VLockSettingsDB", "onUpgrade oldVersion="+oldVersion+" currentVersion="+currentVersion);
        if (oldVersion < 3) {
            createVer3Tables(db);
            createVer4Tables(db);
            createVer5Tables(db);
            oldVersion = 5;
        } else if (oldVersion < 4) {
            // Dropped first because createVer3Tables recreates it with a plain CREATE TABLE, which
            // fails if the table exists; its rows are discarded.
            db.execSQL("DROP TABLE theme_list_table;");
            createVer3Tables(db);
            createVer4Tables(db);
            createVer5Tables(db);
            oldVersion = 5;
        } else if (oldVersion < 5) {
            db.execSQL("DROP TABLE theme_list_table;");
            createVer3Tables(db);
            createVer5Tables(db);
            oldVersion = 5;
        }

        if (oldVersion == 5) {
            return;
        }

        // Reached only when oldVersion is above 5, since every branch above sets it to 5.
        if(LockSettingsStore.debugLogging) Log.w("VLockSettingsDB", "Failed to upgrade database!");
    }

}

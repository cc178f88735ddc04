/*
 * Reads and writes a lock-screen app's themes, theme files, in-app purchase entries and app lists
 * through one shared LockSettingsStore. Cursor rows become ThemeItem, ThemeSubItem, ThemeData,
 * ThemeFile and ThemeInfo objects, and those objects go back out as multi-row INSERT strings. Data
 * methods fetch the store lazily through LockSettingsStore.getInstance when db is still null. On
 * the normal path, each cursor reader removes its cursor from the store's openCursors list and
 * then closes it. Multi-row writers quote text through escapeSql, cut the trailing separator and
 * pass the finished statements to a single store call. Readers that catch exceptions return null,
 * -1, 0 or false instead, printing the stack trace only when debugEnabled is set.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class VlockDbHelper {
	/**
	 * These flags are copied once when the class loads, so later changes to AppConfig.logLevel
	 * do not reach them. A logLevel of 1 enables debug output but not verbose.
	 */
	public static int logLevel = AppConfig.logLevel;
	public static boolean verbose = (logLevel >1);
	public static boolean debugEnabled = (logLevel >0);
	
	/**
	 * The shared helper. getInstance assigns it only while it is still null.
	 */
	static VlockDbHelper instance;
	/**
	 * The Context handed to LockSettingsStore.getInstance each time a method finds db still null.
	 */
	Context context;
	/**
	 * Null until the first method that needs the store fetches it. After that, every method reuses
	 * this same reference.
	 */
	LockSettingsStore db;
	
	/**
	 * Only records the Context. No store is fetched and nothing is opened until a data method
	 * runs.
	 */
	protected VlockDbHelper( Context context ) {
		this.context = context;
	}

	/**
	 * Creates the helper with the given context on the first call only. Later calls return the
	 * existing helper and ignore the context they pass.
	 */
	public static VlockDbHelper getInstance( Context context ) {
        if( instance == null )
            instance = new VlockDbHelper(context);
        return instance;
    }

	/**
	 * Calls releaseDb only if a store was ever fetched. The db field keeps its reference
	 * afterwards, so later calls use that same store object without calling getInstance again.
	 */
	public void close() {
		if( db != null )
			db.releaseDb();
	}

	/**
	 * Writes the flag under the key column_has_camera through the store's putBoolean, fetching the
	 * store first if needed.
	 */
	public void setHasCamera( boolean value ) {
		if( db == null )
			db = LockSettingsStore.getInstance(context);
		db.putBoolean("column_has_camera", value);
	}
	
    /**
     * A null or empty key returns false without touching the store. Otherwise the answer is
     * existsValue called with the key and the fixed second argument 2. Any exception also gives
     * false.
     */
    public boolean checkValue( String column_name ) {
    	try {
	    	if( column_name != null && column_name.length() > 0 ) {
	    		if( db == null )
	    			db = LockSettingsStore.getInstance(context);
	    		return db.existsValue(column_name, 2);
	    	}
    	}
    	catch( Exception e ) {
    		// Unlike the other handlers in this class, this one prints the stack trace whatever
    		// debugEnabled is.
    		e.printStackTrace();
    	}
    	
    	return false;
    }

    // doubles single quotes so a value cannot end the SQL literal it is written into
    private static String escapeSql( String value ) {
    	return value == null ? null : value.replace("'", "''");
    }
    
	/**
	 * Reads column 2 of the first row of the theme-list fetch cursor as a number and widens it to
	 * long. A null cursor, no rows, a NULL value or any exception all give -1.
	 * getThemeListFetchDate reads the same column from the same cursor with getInt instead.
	 */
	public long getSyncTime() {
		try {
			if( db == null )
				db = LockSettingsStore.getInstance(context);
			// Stays -1 when the cursor has no first row, so an empty fetch table reads the same as
			// a missing value.
			long sync_time = -1;
			Cursor cursor = db.getThemeListFetchCursor();
			
			if( cursor != null ) {

		        if (cursor.moveToFirst()) {
		        	// The text is parsed with Integer.parseInt, so the value must fit in an int
		        	// even though the method returns long. Text such as 3000000000 throws
		        	// NumberFormatException, and the method returns -1.
		        	sync_time = cursor.isNull( 2 ) ? -1 : Integer.parseInt( cursor.getString( 2 ) );
		        }

		        // Removes the cursor from the store's openCursors list before closing it. Every
		        // reader in this class uses the same pairing.
		        if( db.openCursors != null && cursor != null )
		        	db.openCursors.remove( cursor );
		        cursor.close();
		        
		        return sync_time;
			}
			
			return -1;
		}
		catch( NumberFormatException e ) {
			if( debugEnabled )
				e.printStackTrace();
		}
		catch( Exception e ) {
			if( debugEnabled )
				e.printStackTrace();
		}
		
		return -1;
	}
	    
    
    /**
     * Builds a map from theme id to the theme version read from column 2, filtered by the file
     * status test below. Returns null for a null cursor or any exception.
     */
    public android.support.v4.util.ArrayMap loadDownloadedThemeVersions( ) {
    	try {
	    	if( db == null )
	    		db = LockSettingsStore.getInstance(context);
	    	
	    	// The map is untyped, so the theme ids and versions put into it are autoboxed
	    	// Integers.
	    	android.support.v4.util.ArrayMap version_map = new android.support.v4.util.ArrayMap();
			
			Cursor cursor = db.getThemeStatusCursor();
			
			if( cursor != null ) {
		        if (cursor.moveToFirst()) {
		        	// -1 means no row has been read yet, so the first row never counts as a change
		        	// of theme_id.
		        	int last_theme_id = -1;
		        	// Holds the version of the previous row and is stored with last_theme_id when
		        	// a run ends. A theme therefore keeps the version found on the last row of its
		        	// run. Rows (4, v1), (4, v2), (9, v1) record 4 with version 2.
		        	int last_theme_version = -1;
		        	boolean all_downloaded = true;
		        	// Rows are read as runs of equal theme_id from column 0, so the query must
		        	// return each theme's rows next to each other. A theme_id that comes back after
		        	// another id starts a new run.
		        	while( true ) {
			        	// All three columns are read as text and parsed, so a non-numeric value
			        	// throws NumberFormatException and the whole method returns null. Example:
			        	// rows (4, complete, 2), (4, complete, 2), (9, other, 1) store 4→2 when
			        	// the id changes to 9. Theme 9 is left out because its only row is not
			        	// complete.
			        	int theme_id = cursor.isNull( 0 ) ? -1 : Integer.parseInt( cursor.getString( 0 ) );
			        	int file_status = cursor.isNull( 1 ) ? -1 : Integer.parseInt( cursor.getString( 1 ) );
			        	int theme_version = cursor.isNull( 2 ) ? -1 : Integer.parseInt( cursor.getString( 2 ) );
			        	// A change of theme_id ends the previous run, which is stored with its own
			        	// value.
			        	if( last_theme_id != -1 && last_theme_id != theme_id ) {
			        		if( all_downloaded == true ) {
			        			version_map.put(last_theme_id, last_theme_version);
			        		}
			        		all_downloaded = true;
			        	}
			        	// all_downloaded stays true only while each row read since the last theme_id
			        	// change has file_status equal to ThemeFile.STATUS_COMPLETE. One other row
			        	// turns it false until the next change of theme_id resets it.
			        	if( all_downloaded ) {
			        		if( file_status == ThemeFile.STATUS_COMPLETE ) 
			        			all_downloaded = true;
			        		else
			        			all_downloaded = false;
			        	}
			        	// When the cursor runs out, the theme_id of the final row is stored, but
			        	// only if it is not -1 from a NULL column and all_downloaded still holds.
			        	if( !cursor.moveToNext() ) {
			        		if( theme_id != -1 && 
			        			all_downloaded == true ) {
			        			version_map.put(theme_id, theme_version);
			        		}
			        		break;
			        	}
			        	// These are updated only after the end-of-cursor check, so on every later
			        	// row they describe the row just before it.
			        	last_theme_id = theme_id;
			        	last_theme_version = theme_version;
		        	}
		        }
		        if( db.openCursors != null && cursor != null )
		        	db.openCursors.remove( cursor );
		        cursor.close();
		        
		        // A non-null cursor with no rows returns an empty map, not null.
		        return version_map;
			}

	        return null;
    	}
    	catch( NumberFormatException e ) {
			if( debugEnabled )
				e.printStackTrace();
		}
		catch( Exception e ) {
			if( debugEnabled )
				e.printStackTrace();
		}

    	return null;
    }
    
    /**
     * Maps column 0 to column 1, as Integers, for each row of the theme-list version cursor. A
     * repeated key keeps the value from its later row. NULLs become -1 keys or values.
     */
    public android.support.v4.util.ArrayMap loadThemeListVersions( ) {
    	try {
	    	if( db == null )
	    		db = LockSettingsStore.getInstance(context);
	    	
	    	android.support.v4.util.ArrayMap map = new android.support.v4.util.ArrayMap();
			
			Cursor cursor = db.getThemeListVersionCursor();
			
			if( cursor != null ) {
		        // The do-while only runs when moveToFirst succeeds, so an empty cursor still
		        // returns an empty map.
		        if (cursor.moveToFirst()) do {
		        	int key = cursor.isNull( 0 ) ? -1 : Integer.parseInt( cursor.getString( 0 ) );
		        	int value = cursor.isNull( 1 ) ? -1 : Integer.parseInt( cursor.getString( 1 ) );
		        	
		        	map.put(key, value);
		        } while (cursor.moveToNext());
	        	
		        if( db.openCursors != null && cursor != null )
		        	db.openCursors.remove( cursor );
		        cursor.close();
	        	
	        	// Only a non-null cursor returns here. A null cursor falls past the try to the
	        	// null return.
	        	return map;
			}
			
    	}
    	catch( NumberFormatException e ) {
			if( debugEnabled )
				e.printStackTrace();
		}
		catch( Exception e ) {
			if( debugEnabled )
				e.printStackTrace();
		}
    	
    	// Reached for a null cursor and after either kind of exception.
    	return null;
    }

	/**
	 * Reads column 2 of the first row of the same fetch cursor that getSyncTime uses. Here the
	 * column is read with getInt rather than parsed from text.
	 */
	public int getThemeListFetchDate() {
		// Starts at 0 and stays 0 for a null cursor, an empty cursor or a failed read.
		int fetch_date = 0;
		try {
    		if( db == null )
    			db = LockSettingsStore.getInstance(context);
    		Cursor cursor = db.getThemeListFetchCursor();
        	
        	if( cursor != null ) {
    	        if (cursor.moveToFirst()) {
    	        	
    	        	fetch_date = cursor.getInt( 2 );
    		        	
    	        }

    	        if( db.openCursors != null && cursor != null )
    	        	db.openCursors.remove( cursor );
    	        cursor.close();
        	}
    	}
    	catch( Exception e ) {
    		if( debugEnabled )
    			e.printStackTrace();
    	}

    	return fetch_date;
	}
    
    /**
     * Builds ThemeItems from the theme-list cursor, in cursor order. It then groups the rows of
     * the theme-file cursor into ThemeSubItem lists keyed by theme id and attaches each list to
     * the item with that id. A null list cursor, a null file cursor or any exception returns null.
     */
    public ThemeItem[] loadThemeListWithFiles( ) {
    	try {
	    	if( db == null )
	    		db = LockSettingsStore.getInstance(context);
	    	
			ArrayList<ThemeItem> theme_items_list = new ArrayList<ThemeItem>();
			
			Cursor cursor = db.getThemeListCursor();
	    	
	    	if( cursor != null ) {
	    		if( cursor.moveToFirst()) do {
	    			
	    			ThemeItem theme_info = new ThemeItem( );
	    		
	    			// Columns are read by position, skipping 0 and 2. The code therefore depends
	    			// on getThemeListCursor returning its columns in exactly this order.
	    			theme_info.id = cursor.isNull( 1 ) ? -1 : Integer.parseInt( cursor.getString( 1 ) );
	    			theme_info.name = cursor.isNull( 3 ) ? "" : cursor.getString( 3 );
	    			theme_info.version = cursor.isNull( 4 ) ? -1 : Integer.parseInt( cursor.getString( 4 ) );
	    			theme_info.size = cursor.isNull( 5 ) ? -1 : Integer.parseInt( cursor.getString( 5 ) );
	    			// Boolean.parseBoolean is true only for the text true, in any letter case. A
	    			// stored 1 or yes therefore reads as false. setThemeList writes these columns
	    			// with Boolean.toString.
	    			theme_info.enabled = cursor.isNull( 9 ) ? false : Boolean.parseBoolean(cursor.getString( 9 ));
	    			
	    			// Theme id 0 gets fixed built-in preview and thumbnail paths instead of
	    			// columns 6 and 7. Every other id takes both paths from its row, and NULL
	    			// becomes null.
	    			if ( theme_info.id == 0 )
		        		theme_info.previewPath = "http://media.example/preview/preset_preview.mp4";
		        	else
		        		theme_info.previewPath = cursor.isNull( 6 ) ? null : cursor.getString( 6 );
		        	
		        	if ( theme_info.id == 0 )
		        		theme_info.thumbPath = "http://media.example/preview/preset_preview.png";
		        	else
		        		theme_info.thumbPath = cursor.isNull( 7 ) ? null : cursor.getString( 7 );
		        	
	    			theme_info.creator = cursor.isNull( 8 ) ? null : cursor.getString( 8 );
	    			// Boolean.valueOf follows the same rule as parseBoolean: only the text true,
	    			// in any case, gives true.
	    			theme_info.soundAvailable = cursor.isNull( 10 ) ? false : Boolean.valueOf(cursor.getString( 10 ));
	    			
	    			theme_info.categoryName = cursor.isNull( 11 ) ? null : cursor.getString( 11 );
		        	theme_info.fileHash = cursor.isNull( 12 ) ? null : cursor.getString( 12 );
		        	theme_info.packageName = cursor.isNull( 13 ) ? null : cursor.getString( 13 );
		        	
		        	
	    			theme_items_list.add(theme_info);
					
	    		} while (cursor.moveToNext());
	    		
	    		if( db.openCursors != null && cursor != null )
	    			db.openCursors.remove( cursor );
	    		cursor.close();
				    
	        	// Keyed by theme id. Each value holds that theme's ThemeSubItem rows in cursor
	        	// order.
	        	android.support.v4.util.ArrayMap theme_sublist_map = new android.support.v4.util.ArrayMap();
	        	
	        	cursor = db.getThemeFileCursor();
				
				if( cursor != null ) {
					if (cursor.moveToFirst()) {
						ArrayList<ThemeSubItem> sublist_obj = null;
						// id_index holds the theme id of the run being filled. A change of id
						// stores the finished list and starts a new one, so a theme's file rows
						// must be adjacent. Ids 3, 3, 8 give a list of two for 3 and a list of one
						// for 8. An id that comes back later replaces its earlier list, because
						// put overwrites.
						int id_index = -1;
						do {
							ThemeSubItem sub_theme_obj = new ThemeSubItem();
							
							// The theme id is set first because it decides whether the current
							// list is closed before this row is added.
							sub_theme_obj.themeId = cursor.isNull( 1 ) ? -1 : Integer.parseInt( cursor.getString( 1 ) );
							
							if( id_index != sub_theme_obj.themeId ) {
								if( sublist_obj != null ) {
									theme_sublist_map.put(id_index, sublist_obj);
								}
								id_index = sub_theme_obj.themeId;
								sublist_obj = new ArrayList<ThemeSubItem>();
							}
				        	sub_theme_obj.themeVersion = cursor.isNull( 3 ) ? -1 : Integer.parseInt( cursor.getString( 3 ) );
				        	sub_theme_obj.fileNo = cursor.isNull( 4 ) ? -1 : Integer.parseInt( cursor.getString( 4 ) );
				        	sub_theme_obj.fileVersion = cursor.isNull( 5 ) ? -1 : Integer.parseInt( cursor.getString( 5 ) );
				        	// Integer.valueOf parses the text the same way parseInt does, so a
				        	// non-numeric size also throws NumberFormatException.
				        	sub_theme_obj.fileSize = cursor.isNull( 6 ) ? -1 : Integer.valueOf( cursor.getString( 6 ) );
				        	
				        	sublist_obj.add(sub_theme_obj);
							
		        		} while (cursor.moveToNext());
						// The last run has no later change of id to store it, so it is stored here
						// once the cursor runs out.
						if( sublist_obj != null ) {
							theme_sublist_map.put(id_index, sublist_obj);
						}
					}
						
					
					if( db.openCursors != null && cursor != null )
						db.openCursors.remove( cursor );
					cursor.close();
		        	
		        	// Themes without file rows keep whatever files the ThemeItem was built
		        	// with.
		        	for( ThemeItem theme_obj : theme_items_list ) { 
		        		if( theme_sublist_map.containsKey( theme_obj.id ) ) {
		        			// The map is untyped, so the stored ArrayList is cast back and copied
		        			// into a ThemeSubItem array.
		        			theme_obj.subItems = (ThemeSubItem[]) ((ArrayList) theme_sublist_map.get( theme_obj.id )).toArray(new ThemeSubItem [0]);
					}
		        	}

					// Returned only when the file cursor is not null. A null file cursor falls
					// through to the null return even though the list rows were already read.
					return theme_items_list.toArray(new ThemeItem [0]);
				}
	        }
		        
	        return null;
    	}
    	catch( NumberFormatException e ) {
			if(debugEnabled)
				e.printStackTrace();
		}
		catch( Exception e ) {
			if(debugEnabled)
				e.printStackTrace();
		}
	
		return null;
    }

    /**
     * Runs the same two-cursor read as loadThemeListWithFiles but returns an ArrayMap from theme
     * id to ThemeItem. Theme id 0 keeps the preview and thumbnail paths from its own row here. A
     * null cursor or any exception returns null.
     */
    public android.support.v4.util.ArrayMap loadThemeMap( ) {
    	try {
	    	if( db == null )
	    		db = LockSettingsStore.getInstance(context);
	    	
	    	android.support.v4.util.ArrayMap theme_info_map = new android.support.v4.util.ArrayMap();
			
			Cursor cursor = db.getThemeListCursor();
	    	
	    	if( cursor != null ) {
	    		if( cursor.moveToFirst()) do {
	    			
	    			ThemeItem theme_info = new ThemeItem( );
	    		
	    			// Read positions are the same as in loadThemeListWithFiles. Changing the list
	    			// cursor's column order affects both methods.
	    			theme_info.id = cursor.isNull( 1 ) ? -1 : Integer.parseInt( cursor.getString( 1 ) );
	    			theme_info.name = cursor.isNull( 3 ) ? "" : cursor.getString( 3 );
	    			theme_info.version = cursor.isNull( 4 ) ? -1 : Integer.parseInt( cursor.getString( 4 ) );
	    			theme_info.size = cursor.isNull( 5 ) ? -1 : Integer.parseInt( cursor.getString( 5 ) );
	    			theme_info.enabled = cursor.isNull( 9 ) ? false : Boolean.parseBoolean(cursor.getString( 9 ));
	    			
	    			theme_info.previewPath = cursor.isNull( 6 ) ? null : cursor.getString( 6 );
	    			theme_info.thumbPath = cursor.isNull( 7 ) ? null : cursor.getString( 7 );
	    			
	    			theme_info.creator = cursor.isNull( 8 ) ? null : cursor.getString( 8 );
	    			theme_info.soundAvailable = cursor.isNull( 10 ) ? false : Boolean.valueOf(cursor.getString( 10 ));
	    			
	    			theme_info.categoryName = cursor.isNull( 11 ) ? null : cursor.getString( 11 );
		        	theme_info.fileHash = cursor.isNull( 12 ) ? null : cursor.getString( 12 );
		        	theme_info.packageName = cursor.isNull( 13 ) ? null : cursor.getString( 13 );
		        	
	    			// A theme id that appears on more than one row keeps only the ThemeItem built
	    			// from its last row.
	    			theme_info_map.put(theme_info.id, theme_info);
					
	    		} while (cursor.moveToNext());
	    		
	    		if( db.openCursors != null && cursor != null )
	    			db.openCursors.remove( cursor );
	    		cursor.close();
				    
	        	android.support.v4.util.ArrayMap theme_sublist_map = new android.support.v4.util.ArrayMap();
	        	
	        	cursor = db.getThemeFileCursor();
				
				if( cursor != null ) {
					if (cursor.moveToFirst()) {
						ArrayList<ThemeSubItem> sublist_obj = null;
						// Grouping works as in loadThemeListWithFiles: a change of theme id stores
						// the list built so far, so a theme's file rows must be adjacent.
						int id_index = -1;
						do {
							ThemeSubItem sub_theme_obj = new ThemeSubItem();
							
							sub_theme_obj.themeId = cursor.isNull( 1 ) ? -1 : Integer.parseInt( cursor.getString( 1 ) );
							
							if( id_index != sub_theme_obj.themeId ) {
								if( sublist_obj != null ) {
									theme_sublist_map.put(id_index, sublist_obj);
								}
								id_index = sub_theme_obj.themeId;
								sublist_obj = new ArrayList<ThemeSubItem>();
							}
				        	sub_theme_obj.themeVersion = cursor.isNull( 3 ) ? -1 : Integer.parseInt( cursor.getString( 3 ) );
				        	sub_theme_obj.fileNo = cursor.isNull( 4 ) ? -1 : Integer.parseInt( cursor.getString( 4 ) );
				        	sub_theme_obj.fileVersion = cursor.isNull( 5 ) ? -1 : Integer.parseInt( cursor.getString( 5 ) );
				        	sub_theme_obj.fileSize = cursor.isNull( 6 ) ? -1 : Integer.valueOf( cursor.getString( 6 ) );
				        	
				        	sublist_obj.add(sub_theme_obj);
							
		        		} while (cursor.moveToNext());
						// Stores the final run, which no later change of id would store.
						if( sublist_obj != null ) {
							theme_sublist_map.put(id_index, sublist_obj);
						}
					}
						
					
					if( db.openCursors != null && cursor != null )
						db.openCursors.remove( cursor );
					cursor.close();
		        	
		        	// valueAt walks the map by index, so each stored ThemeItem is visited once.
		        	// Items with no file rows keep whatever subItems they were built with.
		        	for( int i = 0; i < theme_info_map.size(); i++ ) { 
		        		ThemeItem curr_theme_obj = (ThemeItem)theme_info_map.valueAt( i ); 
		        		if( theme_sublist_map.containsKey( curr_theme_obj.id ) ) {
		        			curr_theme_obj.subItems = (ThemeSubItem[]) ((ArrayList) theme_sublist_map.get( curr_theme_obj.id )).toArray( new ThemeSubItem[0] );
						}
		        	}

					return theme_info_map;
					
				}
	    	}
			
		}
    	catch( NumberFormatException e ) {
    		if(debugEnabled)
    			e.printStackTrace();
    	}
    	catch( Exception e ) {
    		if(debugEnabled)
    			e.printStackTrace();
    	}

		return null;
    }
    
    /**
     * Maps file id to file name for one theme from getThemeVideoCursor. Only rows with a
     * non-negative id and a non-empty name are kept. A NULL id reads as -1 and a NULL name as
     * empty, so both are dropped. Any exception returns null.
     */
    public android.support.v4.util.ArrayMap loadFileNameMap( int theme_id ) {
    	try {
    		android.support.v4.util.ArrayMap file_name_map = new android.support.v4.util.ArrayMap();
	    	if( db == null )
	    		db = LockSettingsStore.getInstance(context);
	    	
	    	Cursor cursor = db.getThemeVideoCursor( theme_id );

	        if (cursor.moveToFirst()) {
	        	do {
	        		int fileId = cursor.isNull( 0) ? -1 : cursor.getInt( 0 );
	        		String fileName = cursor.isNull( 1 ) ? "" : cursor.getString( 1 );
	        		if( fileId >= 0 && fileName != null && fileName.length() > 0 ) {
	        			// A repeated file id keeps the name from its later row.
	        			file_name_map.put(fileId, fileName);
	        		}
	        	
	        	} while (cursor.moveToNext());
	        }
	        
	        if( db.openCursors != null && cursor != null )
	        	db.openCursors.remove( cursor );
	        cursor.close();
	        
	        return file_name_map;
    	}
    	catch( Exception e ) {
    		if(debugEnabled)
    			e.printStackTrace();
    	}

		return null;
    }

    /**
     * For one theme version, sums the file sizes, collects the file ids, then names each positive
     * id through loadFileNameMap. It returns null for a null cursor or any exception.
     */
    public ThemeSlotHolder loadThemeFileSet( int theme_id, int version ) {
    	int total_size = 0;
    	try {
    		if( db == null )
    			db = LockSettingsStore.getInstance(context);
    		
    		ThemeSlotHolder file_set = new ThemeSlotHolder();
    		// Set before the query, so a version with no file rows still returns a holder carrying
    		// this version. In that case totalSize and fileNames are left as ThemeSlotHolder sets
    		// them.
    		file_set.version = version;
    		Cursor cursor = db.getThemeFileCursor( theme_id, version );
    		
    		if( cursor != null ) {
    			if (cursor.moveToFirst()) {
    				ArrayList<Integer> file_id_list = new ArrayList<Integer>();
    				do {
    					int file_id = cursor.isNull( 0 ) ? -1 : cursor.getInt( 0 );
    					int file_size = cursor.isNull( 1 ) ? -1 : cursor.getInt( 1 );
    					// Ids below 0, including NULLs read as -1, are not collected.
    					if( file_id >= 0 )
    						file_id_list.add( file_id );
    					// Zero, negative and NULL sizes add nothing. Sizes 100, NULL and 250 give
    					// a totalSize of 350.
    					if( file_size > 0 )
    						total_size += file_size;
    				} while (cursor.moveToNext());
    				file_set.totalSize = total_size;
    				
    				// This runs a second query for the same theme, keyed by file id. Its result
    				// supplies the names used below.
    				android.support.v4.util.ArrayMap name_map = loadFileNameMap( theme_id );
    				if( name_map != null ) {
    					android.support.v4.util.ArrayMap file_name_map = new android.support.v4.util.ArrayMap();
    					// the theme's json file goes under id 0
    					if( file_id_list.size() > 0 )
    						file_name_map.put(0, String.format("theme%02d.json", theme_id));
    					for( Integer file_id : file_id_list ) {
    						// Id 0 is skipped because key 0 already holds the json name. Ids with
    						// no entry in name_map are left out of fileNames.
    						if( file_id > 0 ) {
    							String file_name = (String) name_map.get( file_id );
    							if( file_name != null )
    								file_name_map.put(file_id, file_name);
    						}
    					}
    					// If loadFileNameMap returned null, fileNames is not set at all, though
    					// totalSize still is.
    					file_set.fileNames = file_name_map;
    				}
    			}
    			
    			if( db.openCursors != null && cursor != null )
    				db.openCursors.remove( cursor );
    			cursor.close();
    			
    			return file_set;
    		}
    		
    		return null;
    	}
    	catch( NumberFormatException e ) {
			if(debugEnabled)
				e.printStackTrace();
		}
		catch( Exception e ) {
			if(debugEnabled)
				e.printStackTrace();
		}
    	
    	return null;
    }

    /**
     * Reads one user-made theme's files, looking each column up by name. It counts video and photo
     * files on the ThemeData as it goes and returns null after any exception.
     */
    public ThemeData loadUserTheme( int theme_id ) {
    	try {
    		if( db == null )
    			db = LockSettingsStore.getInstance(context);
    			
    		ThemeData theme_info = new ThemeData();
    		theme_info.id = theme_id;
    			
    		Cursor cursor = db.getUserOwnThemesCursor( theme_id );
	    	
	    	if( cursor != null ) {
	    		ArrayList<ThemeFile> theme_file_list = new ArrayList<ThemeFile>( );
	    		if( cursor.moveToFirst()) {
	    			// The theme name is taken once, from the first row, before the loop begins.
	    			theme_info.name = cursor.getString( cursor.getColumnIndex("column_theme_name") );
	    			
	    			do {
	    			ThemeFile theme_file = new ThemeFile( );
	    			
	    			int column_id = -1;
	    		
	    			// getColumnIndex is called again on every row. Each value's position comes
	    			// from the column name rather than from the cursor's column order.
	    			column_id = cursor.getColumnIndex("column_theme_video_id");
	    			theme_file.videoId = cursor.isNull( column_id ) ? -1 : cursor.getInt( column_id );
	    			
	    			column_id = cursor.getColumnIndex("column_theme_file");
	    			theme_file.fileName = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_day");
	    			theme_file.typeDay = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_normal");
	    			theme_file.typeNormal = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_night");
	    			theme_file.typeNight = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_plug_in");
	    			theme_file.typePlugIn = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_plug_out");
	    			theme_file.typePlugOut = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_show_menu");
	    			theme_file.typeShowMenu = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_is_video");
	    			theme_file.isVideo = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_width");
	    			theme_file.videoWidth = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_height");
	    			theme_file.videoHeight = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_menu_x");
	    			theme_file.menuX = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_menu_y");
	    			theme_file.menuY = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_filesize");
	    			theme_file.fileSize = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    						    			
	    			column_id = cursor.getColumnIndex("column_theme_video_reverse_type");
	    			// A NULL reverse type reads as 0, while the other numeric columns default to
	    			// -1.
	    			theme_file.reverseType = cursor.isNull( column_id ) ? 0 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_reverse_pair");
	    			theme_file.reversePair = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_is_loop");
	    			theme_file.isLoop = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_is_oneshot");
	    			theme_file.isOneshot = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_reverse_pair_filename");
	    			theme_file.reversePairFilename = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
	    			
					// Every row adds to exactly one of the two counters, so videoFileNum plus
					// photoFileNum equals the number of rows read.
					if (theme_file.isVideo)
						theme_info.videoFileNum++;
					else
						theme_info.photoFileNum++;
		        	
	    			theme_file_list.add(theme_file);
					
	    			} while (cursor.moveToNext());
	    		
	    			// This is a fresh copy of the list. With no rows, files keeps whatever
	    			// ThemeData was built with.
	    			theme_info.files = new ArrayList<ThemeFile>(theme_file_list); 
	    		}
	    		
	    		if( db.openCursors != null && cursor != null )
	    			db.openCursors.remove( cursor );
	    		cursor.close();
	    	}	        
	    	
        	// A null or empty cursor still returns a ThemeData holding only its id.
        	return theme_info;
    	}
    	catch( Exception e ) {
    		if(debugEnabled)
    			e.printStackTrace();
    	}

    	return null;
    }

    
    /**
     * Reads every file row of one downloaded theme by column position. The theme-level name,
     * version and totalSize are assigned on every row, so the values from the last row remain. Any
     * exception returns null.
     */
    public ThemeData loadThemeInfo( int theme_id ) {
    	try {
    		if( db == null )
    			db = LockSettingsStore.getInstance(context);
    			
    		ThemeData theme_info = new ThemeData();
    		theme_info.id = theme_id;
    			
    		Cursor cursor = db.getThemeCursor( theme_id );
	    	
	    	// A null cursor returns a ThemeData with only id set. An empty cursor gives an empty
	    	// files list.
	    	if( cursor != null ) {
	    		ArrayList<ThemeFile> theme_file_list = new ArrayList<ThemeFile>( );
	    		if( cursor.moveToFirst()) do {
	    			ThemeFile theme_file = new ThemeFile( );
	    			
	    			// Position 0 is not read. The remaining positions must match the order
	    			// getThemeCursor returns: normal at 3, night at 4, day at 5, then plug-in,
	    			// plug-out, menu and video flags at 6 to 9.
	    			theme_file.videoId = cursor.isNull( 1 ) ? -1 : Integer.parseInt( cursor.getString( 1 ));
	    			theme_file.fileName = cursor.isNull( 2 ) ? "" : cursor.getString( 2 );
	    			theme_file.typeDay = cursor.isNull( 5 ) ? false : Boolean.parseBoolean(cursor.getString( 5 ));
	    			theme_file.typeNormal = cursor.isNull( 3 ) ? false : Boolean.parseBoolean(cursor.getString( 3 ));
	    			theme_file.typeNight = cursor.isNull( 4 ) ? false : Boolean.parseBoolean(cursor.getString( 4 ));
	    			theme_file.typePlugIn = cursor.isNull( 6 ) ? false : Boolean.parseBoolean(cursor.getString( 6 ));
	    			theme_file.typePlugOut = cursor.isNull( 7 ) ? false : Boolean.parseBoolean(cursor.getString( 7 ));
	    			theme_file.typeShowMenu = cursor.isNull( 8 ) ? false : Boolean.parseBoolean(cursor.getString( 8 ));
	    			theme_file.isVideo = cursor.isNull( 9 ) ? false : Boolean.parseBoolean(cursor.getString( 9 ));
	    			// A NULL file status reads as -1. loadDownloadedThemeVersions compares this
	    			// same kind of value against ThemeFile.STATUS_COMPLETE.
	    			theme_file.fileStatus = cursor.isNull( 10 ) ? -1 : Integer.parseInt( cursor.getString( 10 ));
	    			theme_info.name = cursor.isNull( 11 ) ? "" : cursor.getString( 11 );
	    			theme_file.fileVersion = cursor.isNull( 13 ) ? -1 : Integer.parseInt( cursor.getString( 13 ));
	    			theme_file.videoWidth = cursor.isNull( 14 ) ? -1 : Integer.parseInt( cursor.getString( 14 ));
	    			theme_file.videoHeight = cursor.isNull( 15 ) ? -1 : Integer.parseInt( cursor.getString( 15 ));
	    			theme_file.menuX = cursor.isNull( 16 ) ? -1 : Integer.parseInt( cursor.getString( 16 ));
	    			theme_file.menuY = cursor.isNull( 17 ) ? -1 : Integer.parseInt( cursor.getString( 17 ));
	    			theme_file.fileSize = cursor.isNull( 18 ) ? -1 : Integer.parseInt( cursor.getString( 18 ));
	    			theme_info.version = cursor.isNull( 12 ) ? -1 : Integer.parseInt( cursor.getString( 12 ));
	    			theme_info.totalSize = cursor.isNull( 19 ) ? -1 : Integer.parseInt( cursor.getString( 19 ));
	    			// The sync time is parsed as a long, so it may exceed the int range, unlike
	    			// the other numeric columns. NULL reads as 0.
	    			theme_file.menuSyncTime = cursor.isNull( 20 ) ? 0 : Long.parseLong( cursor.getString( 20 ));
	    			theme_file.reverseType = cursor.isNull( 21 ) ? 0 : Integer.parseInt( cursor.getString( 21 ));
	    			theme_file.reversePair = cursor.isNull( 22 ) ? -1 : Integer.parseInt( cursor.getString( 22 ));
	    			theme_file.isLoop = cursor.isNull( 23 ) ? false : Boolean.parseBoolean(cursor.getString( 23 ));
	    			theme_file.isOneshot = cursor.isNull( 24 ) ? false : Boolean.parseBoolean(cursor.getString( 24 ));
	    			theme_file.reversePairFilename = cursor.isNull( 25 ) ? "" : cursor.getString( 25 );
		        
	    			theme_file_list.add(theme_file);
					
	    		} while (cursor.moveToNext());
	    		
	    		if( db.openCursors != null && cursor != null )
	    			db.openCursors.remove( cursor );
	    		cursor.close();
	    		
	    		// files is replaced with a copy even when the cursor had no rows, so an empty
	    		// cursor gives an empty list.
	    		theme_info.files = new ArrayList<ThemeFile>(theme_file_list); 
	    		
	    	}	        
	    	
        	return theme_info;
    	}
    	catch( Exception e ) {
    		if(debugEnabled)
    			e.printStackTrace();
    	}

    	return null;
    }

    /**
     * Runs the same positional read as loadThemeInfo over getThemeCursorByStatus(theme_id,
     * filter). Only NumberFormatException is caught here, so any other exception reaches the
     * caller.
     */
    public ThemeData loadThemeInfoWithFilter( int theme_id, int filter ) {
    	try {
    		if( db == null )
    			db = LockSettingsStore.getInstance(context);
    			
    		ThemeData theme_info = new ThemeData();
    		theme_info.id = theme_id;
    			
    		Cursor cursor = db.getThemeCursorByStatus( theme_id, filter );
	    	
	    	if( cursor != null ) {
	    		ArrayList<ThemeFile> theme_file_list = new ArrayList<ThemeFile>( );
	    		if( cursor.moveToFirst()) do {
	    			ThemeFile theme_file = new ThemeFile( );
	    			
	    			theme_file.videoId = cursor.isNull( 1 ) ? -1 : Integer.parseInt( cursor.getString( 1 ));
	    			theme_file.fileName = cursor.isNull( 2 ) ? "" : cursor.getString( 2 );
	    			theme_file.typeDay = cursor.isNull( 5 ) ? false : Boolean.parseBoolean(cursor.getString( 5 ));
	    			theme_file.typeNormal = cursor.isNull( 3 ) ? false : Boolean.parseBoolean(cursor.getString( 3 ));
	    			theme_file.typeNight = cursor.isNull( 4 ) ? false : Boolean.parseBoolean(cursor.getString( 4 ));
	    			theme_file.typePlugIn = cursor.isNull( 6 ) ? false : Boolean.parseBoolean(cursor.getString( 6 ));
	    			theme_file.typePlugOut = cursor.isNull( 7 ) ? false : Boolean.parseBoolean(cursor.getString( 7 ));
	    			theme_file.typeShowMenu = cursor.isNull( 8 ) ? false : Boolean.parseBoolean(cursor.getString( 8 ));
	    			theme_file.isVideo = cursor.isNull( 9 ) ? false : Boolean.parseBoolean(cursor.getString( 9 ));
	    			theme_file.fileStatus = cursor.isNull( 10 ) ? -1 : Integer.parseInt( cursor.getString( 10 ));
	    			theme_info.name = cursor.isNull( 11 ) ? "" : cursor.getString( 11 );
	    			theme_file.fileVersion = cursor.isNull( 13 ) ? -1 : Integer.parseInt( cursor.getString( 13 ));
	    			// Same columns as in loadThemeInfo: version from 12 and totalSize from 19,
	    			// with the last row winning.
	    			theme_info.version = cursor.isNull( 12 ) ? -1 : Integer.parseInt( cursor.getString( 12 ));
	    			theme_file.videoWidth = cursor.isNull( 14 ) ? -1 : Integer.parseInt( cursor.getString( 14 ));
	    			theme_file.videoHeight = cursor.isNull( 15 ) ? -1 : Integer.parseInt( cursor.getString( 15 ));
	    			theme_file.menuX = cursor.isNull( 16 ) ? -1 : Integer.parseInt( cursor.getString( 16 ));
	    			theme_file.menuY = cursor.isNull( 17 ) ? -1 : Integer.parseInt( cursor.getString( 17 ));
	    			theme_file.fileSize = cursor.isNull( 18 ) ? -1 : Integer.parseInt( cursor.getString( 18 ));
	    			theme_info.totalSize = cursor.isNull( 19 ) ? -1 : Integer.parseInt( cursor.getString( 19 ));
	    			theme_file.menuSyncTime = cursor.isNull( 20 ) ? 0 : Long.parseLong( cursor.getString( 20 ));
	    			theme_file.reverseType = cursor.isNull( 21 ) ? 0 : Integer.parseInt( cursor.getString( 21 ));
	    			theme_file.reversePair = cursor.isNull( 22 ) ? -1 : Integer.parseInt( cursor.getString( 22 ));
	    			theme_file.isLoop = cursor.isNull( 23 ) ? false : Boolean.parseBoolean(cursor.getString( 23 ));
	    			theme_file.isOneshot = cursor.isNull( 24 ) ? false : Boolean.parseBoolean(cursor.getString( 24 ));
	    			theme_file.reversePairFilename = cursor.isNull( 25 ) ? "" : cursor.getString( 25 );
		        
	    			theme_file_list.add(theme_file);
					
	    		} while (cursor.moveToNext());
	    		
	    		if( db.openCursors != null && cursor != null )
	    			db.openCursors.remove( cursor );
	    		cursor.close();
	    		
	    		theme_info.files = new ArrayList<ThemeFile>(theme_file_list); 
	    		
	    	}	        
	    	
        	// A null cursor still returns a ThemeData holding only its id.
        	return theme_info;
    	}
    	catch( NumberFormatException e ) {
    		if(debugEnabled)
    			e.printStackTrace();
    	}

    	return null;
    }
    
    /**
     * Builds a multi-row INSERT for theme_list_table and another for theme_file_table. Only themes
     * that carry at least one sub item are used. It also builds DELETEs for both tables that spare
     * rows whose column_theme_id is 0, then passes all four strings to executeFour. A null or
     * empty array does nothing.
     */
    public void setThemeList( ThemeItem[] theme_info_list ) {
    	if( theme_info_list != null && theme_info_list.length > 0 ) {
			String sqlListString = "INSERT INTO 'theme_list_table' ('column_theme_id', 'vuserid', 'column_theme_name', 'column_theme_version', 'column_theme_totalsize', 'column_theme_video_url', 'column_theme_photo_url', 'column_theme_sku', 'column_theme_is_free', 'column_theme_sound', 'column_theme_category', 'column_theme_description', 'column_theme_price') VALUES ";

			String sqlFileListString = "INSERT INTO 'theme_file_table' ('column_theme_id', 'vuserid', 'column_theme_version', 'column_theme_video_id', 'column_theme_file_version', 'column_theme_video_filesize') VALUES ";
			
			boolean hasFiles = false;
			
			for (ThemeItem theme_info : theme_info_list) {
				
				// A theme with null or empty subItems is skipped entirely, so neither its list row
				// nor any file rows are written.
				if( theme_info.subItems != null && theme_info.subItems.length > 0 ) {
					hasFiles = true;
					
						// Every value is written as a quoted text literal. Text fields go through
						// escapeSql and null text becomes an empty string. Fields pair with
						// columns by position, so previewPath fills column_theme_video_url,
						// creator fills column_theme_sku, enabled fills column_theme_is_free,
						// fileHash fills column_theme_description and packageName fills
						// column_theme_price.
						sqlListString += "('" + 
									Integer.toString( theme_info.id ) + "', '" +
									Integer.toString( LockSettingsStore.currentUserId ) + "', '" +
									(theme_info.name == null ? "" : escapeSql( theme_info.name )) + "', '" +
									Integer.toString( theme_info.version ) + "', '" +
									Integer.toString( theme_info.size ) + "', '" +
									(theme_info.previewPath == null ? "" : escapeSql( theme_info.previewPath )) + "', '" +
									(theme_info.thumbPath == null ? "" : escapeSql( theme_info.thumbPath )) + "', '" +
									(theme_info.creator == null ? "" : escapeSql( theme_info.creator )) + "', '" +
									Boolean.toString( theme_info.enabled ) + "', '" +
									Boolean.toString( theme_info.soundAvailable ) + "', '" +
									(theme_info.categoryName == null ? "" : escapeSql( theme_info.categoryName )) + "', '" +
									(theme_info.fileHash == null ? "" : escapeSql( theme_info.fileHash )) + "', '" +
									(theme_info.packageName == null ? "" : escapeSql( theme_info.packageName )) + "'), ";
						
						for( ThemeSubItem theme_info_file : theme_info.subItems ) {
						
							// Each file row repeats the theme's id and version and puts the sub
							// item's fileNo into column_theme_video_id.
							sqlFileListString += "('" + 
										Integer.toString( theme_info.id ) + "', '" +
										Integer.toString( LockSettingsStore.currentUserId ) + "', '" +
										Integer.toString( theme_info.version ) + "', '" +
										Integer.toString( theme_info_file.fileNo ) + "', '" +
										Integer.toString( theme_info_file.fileVersion ) + "', '" +
										Integer.toString( theme_info_file.fileSize ) + "'), ";
							
						}
					 
					
				}
				
			}
			
			if( !hasFiles ) {
				// no theme carries a file list, nothing to store
				if( debugEnabled )
					Log.d("VlockDBHelper", "setThemeList no file list");
				return;
			}
			

			// Removing two characters drops the ", " after the last row and ends the statement.
			// For example, VALUES ('1', …), becomes VALUES ('1', …);. This is only reached when at
			// least one row was appended, so the cut never eats into the column list.
			sqlListString = sqlListString.substring(0, sqlListString.length() - 2) + ";";

			
			sqlFileListString = sqlFileListString.substring(0, sqlFileListString.length() - 2) + ";";

			// With no wildcard, NOT LIKE '0' matches every id whose text is not 0, so theme 0's
			// rows are kept.
			String sqlDeleteFileString = "DELETE FROM 'theme_file_table' WHERE column_theme_id NOT LIKE '0';";

			if( debugEnabled )
				Log.d("VlockDBHelper", "setThemeList sqlListString=" + sqlListString);
			if( debugEnabled )
				Log.d("VlockDBHelper", "setThemeList sqlFileListString=" + sqlFileListString);
			
			String sqlDeleteString = "DELETE FROM 'theme_list_table' WHERE column_theme_id NOT LIKE '0';";


			if( debugEnabled )
				Log.d("VlockDBHelper", "setThemeList sqlDeleteListString=" + sqlDeleteString);
			if( debugEnabled )
				Log.d("VlockDBHelper", "setThemeList sqlDeleteFileString=" + sqlDeleteFileString);
			if( db == null )
				db = LockSettingsStore.getInstance( context );
			// The two INSERTs come first and the two DELETEs last in the argument list. The order
			// in which they run is decided inside executeFour.
			db.executeFour(sqlListString, sqlFileListString, sqlDeleteString, sqlDeleteFileString);
			
    	}
    }
    
    /**
     * Builds a single-row INSERT holding the current user and date for theme_list_fetch_table,
     * plus a DELETE of every row in that table. Both go to executeOtherPair. A date of 0 or below
     * writes nothing.
     */
    public void saveThemeListFetchDate( int date ) {
    	if( date > 0 ) {
	    	String sqlString = "INSERT INTO 'theme_list_fetch_table' ('vuserid', 'column_theme_list_fetch_date') VALUES ";
			
	    	// With only one row, the statement is closed directly with "); " and needs no
	    	// trimming.
	    	sqlString += "('" + 
							Integer.toString( LockSettingsStore.currentUserId ) + "', '" +
							Integer.toString( date ) + "'); ";
	    
			if( debugEnabled )
				Log.d("VlockDBHelper", "setThemeList sqlString=" + sqlString);
			String sqlDeleteString = "DELETE FROM 'theme_list_fetch_table';";
	
			if( debugEnabled )
				Log.d("VlockDBHelper", "setThemeList sqlDeleteListString=" + sqlDeleteString);
			if( db == null )
				db = LockSettingsStore.getInstance( context );
			db.executeOtherPair(sqlString, sqlDeleteString);
    	}
    }
    
    /**
     * Returns the column 0 values stored under column_notif_app for the current user, in cursor
     * order. A null or empty cursor gives an empty list. With no try block, an exception from the
     * store reaches the caller.
     */
    public ArrayList<String> loadNotifApps() {
    	if( db == null )
    		db = LockSettingsStore.getInstance(context);
    	
    	Cursor cursor = db.getSettingCursor( LockSettingsStore.currentUserId, "column_notif_app" );
    	ArrayList<String> item_list = new ArrayList<String>();
    	
    	if( cursor != null ) {
		     if (cursor.moveToFirst()) {
		         do {
		        	 item_list.add( cursor.getString( 0 ) );
		         } while (cursor.moveToNext());
		     }       
		     if( db.openCursors != null && cursor != null )
		    	 db.openCursors.remove( cursor );
		     cursor.close();
    	}
    	
    	return item_list;
    }
    
    /**
     * Builds one INSERT with a vlock_table row per app name under the key column_notif_app. It
     * passes that INSERT, the list and the current user id to replaceNotifApps. A null or empty
     * list does nothing.
     */
    public void saveNotifApps( ArrayList<String> item_list ) {
    	if( item_list != null && item_list.size() > 0 ) {
    		String sqlString = "INSERT INTO 'vlock_table' ('vkey', 'vuserid', 'vvalue') VALUES ";
    		
    		for( String app_name : item_list ) {
    			// vuserid is written as an unquoted number, while the key and app name are quoted
    			// text.
    			sqlString += "('column_notif_app', " + Integer.toString( LockSettingsStore.currentUserId ) + ", '" + escapeSql( app_name ) + "'), ";
    		}
    		// Drops the ", " after the last row. With two apps, the statement ends …'b'); instead
    		// of …'b'), .
    		sqlString = sqlString.substring(0, sqlString.length() - 2) + ";";
    		
    		if( db == null )
        		db = LockSettingsStore.getInstance(context);
    		db.replaceNotifApps( item_list, LockSettingsStore.currentUserId, sqlString );
    	}
    }
    
    /**
     * Same read as loadNotifApps, under the key column_quick_luncher_app.
     */
    public ArrayList<String> loadQuickLauncherApps() {
    	if( db == null )
    		db = LockSettingsStore.getInstance(context);
    	
    	Cursor cursor = db.getSettingCursor( LockSettingsStore.currentUserId, "column_quick_luncher_app" );
    	ArrayList<String> item_list = new ArrayList<String>();
    	
    	if( cursor != null ) {
		     if (cursor.moveToFirst()) {
		         do {
		        	 item_list.add( cursor.getString( 0 ) );
		         } while (cursor.moveToNext());
		     }       
		     if( db.openCursors != null && cursor != null )
		    	 db.openCursors.remove( cursor );
		     cursor.close();
    	}
    	
    	return item_list;
    }
    
    /**
     * Builds one INSERT into slot_IAP_table with a row per ThemeInfo and a DELETE of the whole
     * table, then hands both to executePair. The group field fills column_slot_iap_sku. A null or
     * empty list does nothing.
     */
    public void saveSlotIaps( ArrayList<ThemeInfo> item_list ) {
    	if( item_list != null && item_list.size() > 0 ) {
    		String sqlString = "INSERT INTO 'slot_IAP_table' ('vuserid', 'column_slot_iap_title', 'column_slot_iap_description', 'column_slot_iap_price', 'column_slot_iap_sku', 'column_slot_iap_status') VALUES ";
    		
    		for( ThemeInfo iap_info : item_list ) {
    			sqlString += "('" + 
	    				Integer.toString( LockSettingsStore.currentUserId ) + "', '" +
				    	(iap_info.title == null ? "" : escapeSql( iap_info.title )) + "', '" +
				    	(iap_info.description == null ? "" : escapeSql( iap_info.description )) + "', '" +
				    	(iap_info.price == null ? "" : escapeSql( iap_info.price )) + "', '" +
				    	(iap_info.group == null ? "" : escapeSql( iap_info.group )) + "', '" +
				    	Integer.toString( iap_info.status ) + "'), ";
    		}
    		
		    // Cuts the trailing ", " so the last row ends the statement.
		    sqlString = sqlString.substring(0, sqlString.length() - 2) + ";";
		
			if( debugEnabled )
				Log.d("VlockDBHelper", "setSlotIAPDetails sqlListString=" + sqlString);
			
			
			String sqlDeleteString = "DELETE FROM 'slot_IAP_table' ;";
		
			if( debugEnabled )
				Log.d("VlockDBHelper", "setSlotIAPDetails sqlDeleteListString=" + sqlDeleteString);
			if( db == null )
				db = LockSettingsStore.getInstance( context );
			
			db.executePair(sqlString, sqlDeleteString);
    	}
    }
    
    /**
     * Reads each slot purchase row by column name into a ThemeInfo. Text NULLs become empty
     * strings and a NULL status becomes -1. Returns an empty array for an empty cursor, and null
     * for a null cursor or any exception.
     */
    public ThemeInfo[] loadSlotIaps() {
    	try {
    		if( db == null )
    			db = LockSettingsStore.getInstance(context);
        	
        	ArrayList<ThemeInfo> item_list = new ArrayList<ThemeInfo>();
        	Cursor cursor = db.getSlotIapCursor();
        	
        	if( cursor != null ) {
    		     if (cursor.moveToFirst()) {
    		         do {
    		        	 ThemeInfo slot_iap = new ThemeInfo();
    		        	 
    		        	 int column_id = cursor.getColumnIndex("column_slot_iap_title");
    		        	 slot_iap.title = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
    		        	 
    		        	 column_id = cursor.getColumnIndex("column_slot_iap_price");
    		        	 slot_iap.price = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
    		        	 
    		        	 column_id = cursor.getColumnIndex("column_slot_iap_description");
    		        	 slot_iap.description = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
    		        	 
    		        	 column_id = cursor.getColumnIndex("column_slot_iap_sku");
    		        	 // The sku column is read back into group, matching the column
    		        	 // saveSlotIaps writes it to.
    		        	 slot_iap.group = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
    		        	 
    		        	 column_id = cursor.getColumnIndex("column_slot_iap_status");
    		        	 slot_iap.status = cursor.isNull( column_id ) ? -1 : cursor.getInt( column_id );
            		        	        	 
            		     item_list.add( slot_iap );
    		         } while (cursor.moveToNext());
    		     }       
    		     
    		     if( db.openCursors != null && cursor != null )
    		    	 db.openCursors.remove( cursor );
    		     cursor.close();
		         return item_list.toArray( new ThemeInfo[0] );
        	}
        	
        	return null;
    	}
    	catch( NumberFormatException e ) {
			if(debugEnabled)
				e.printStackTrace();
		}
		catch( Exception e ) {
			if(debugEnabled)
				e.printStackTrace();
		}
		
		return null;
    }
    
    /**
     * Same as saveNotifApps, but with the key column_quick_luncher_app and the store call
     * replaceQuickLauncherApps.
     */
    public void saveQuickLauncherApps( ArrayList<String> item_list ) {
    	if( item_list != null && item_list.size() > 0 ) {
    		String sqlString = "INSERT INTO 'vlock_table' ('vkey', 'vuserid', 'vvalue') VALUES ";
    		
    		for( String app_name : item_list ) {
    			sqlString += "('column_quick_luncher_app', " + Integer.toString( LockSettingsStore.currentUserId ) + ", '" + escapeSql( app_name ) + "'), ";
    		}
    		sqlString = sqlString.substring(0, sqlString.length() - 2) + ";";
    		
    		if( db == null )
        		db = LockSettingsStore.getInstance(context);
    		db.replaceQuickLauncherApps( item_list, LockSettingsStore.currentUserId, sqlString );
    	}
    }
    
    /**
     * Asks setPicFilesStatus to mark the theme's picture files with ThemeFile.STATUS_COMPLETE and
     * returns its answer. An id of 0 or below, or any exception, gives false.
     */
    public boolean setPicFilesDownloaded( int theme_id ) {
    	if( theme_id > 0 ) {
			try {
				if( db == null )
					db = LockSettingsStore.getInstance(context);
				return this.db.setPicFilesStatus(theme_id, ThemeFile.STATUS_COMPLETE );
			} catch (Exception e) {
				if(debugEnabled)
					e.printStackTrace();
			}
		}
    	return false;
    }
    
    /**
     * Reads every user-made theme in one pass, splitting rows into ThemeData objects at each
     * change of column_theme_id. Returns an empty list for a null or empty cursor and null after
     * any exception.
     */
    public ArrayList<ThemeData> loadAllThemes( ) {
    	try {
    		if( db == null )
    			db = LockSettingsStore.getInstance(context);
    			
    		ArrayList<ThemeData> theme_info_list = new ArrayList<ThemeData>();
    			
    		Cursor cursor = db.getUserOwnThemesCursor();
	    	
	    	if( cursor != null ) {
	    		// One buffer is shared by all themes. It is copied into each ThemeData and then
	    		// cleared, never handed over directly.
	    		ArrayList<ThemeFile> theme_file_list = new ArrayList<ThemeFile>( );
	    		
	    		if( cursor.moveToFirst()) {
	    		ThemeData theme_info = null;
	    		int theme_id_old = -1;
	    		
	    		// Rows are grouped by column_theme_id in the order they arrive, so one theme's
	    		// rows must be adjacent. Ids 5, 5, 7 give two ThemeData objects holding two files
	    		// and one file. An id that reappears later gives a second ThemeData with the same
	    		// id.
	    		do {
	    			// The theme id is read with getInt by name and has no NULL check. It decides
	    			// whether the current ThemeData is finished before this row's file is added.
	    			int theme_id_new = cursor.getInt( cursor.getColumnIndex("column_theme_id") );
	    			if( theme_id_old !=  theme_id_new ) {
	    				if( theme_info != null ) {
	    					// The copy is made before clear, so each finished ThemeData keeps its
	    					// own list while the buffer is reused for the next theme.
	    					theme_info.files = new ArrayList<ThemeFile>(theme_file_list); 
	    					if( debugEnabled )
	    						Log.d("VlockDBHelper", "tObj.videoFileNum=" + theme_info.videoFileNum);
	    					if( debugEnabled )
	    						Log.d("VlockDBHelper", "tObj.photoFileNum=" + theme_info.photoFileNum);
	    					
	    					theme_info_list.add( theme_info );
	    					theme_file_list.clear();
	    				}

	    				theme_info = new ThemeData();
	    				// Sets the new object's id and the run tracker together. Later rows with
	    				// the same id then join this ThemeData.
	    				theme_id_old = theme_info.id = theme_id_new;
	    				theme_info.name = cursor.getString( cursor.getColumnIndex("column_theme_name"));
	    			}
	    			
	    			ThemeFile theme_file = new ThemeFile( );
	    			
	    			int column_id = -1;
	    		
	    			column_id = cursor.getColumnIndex("column_theme_video_id");
	    			theme_file.videoId = cursor.isNull( column_id ) ? -1 : cursor.getInt( column_id );
	    			
	    			column_id = cursor.getColumnIndex("column_theme_file");
	    			theme_file.fileName = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_day");
	    			theme_file.typeDay = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_normal");
	    			theme_file.typeNormal = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_night");
	    			theme_file.typeNight = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_plug_in");
	    			theme_file.typePlugIn = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_plug_out");
	    			theme_file.typePlugOut = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_show_menu");
	    			theme_file.typeShowMenu = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_type_is_video");
	    			theme_file.isVideo = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_width");
	    			theme_file.videoWidth = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_height");
	    			theme_file.videoHeight = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_menu_x");
	    			theme_file.menuX = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_menu_y");
	    			theme_file.menuY = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_filesize");
	    			theme_file.fileSize = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_reverse_type");
	    			theme_file.reverseType = cursor.isNull( column_id ) ? 0 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_reverse_pair");
	    			theme_file.reversePair = cursor.isNull( column_id ) ? -1 : Integer.parseInt( cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_is_loop");
	    			theme_file.isLoop = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_is_oneshot");
	    			theme_file.isOneshot = cursor.isNull( column_id ) ? false : Boolean.parseBoolean(cursor.getString( column_id ));
	    			
	    			column_id = cursor.getColumnIndex("column_theme_video_reverse_pair_filename");
	    			theme_file.reversePairFilename = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
	    			
					// Each file counts toward the ThemeData of the run it belongs to, because
					// theme_info was switched above when the id changed.
					if (theme_file.isVideo)
						theme_info.videoFileNum++;
					else
						theme_info.photoFileNum++;

	    			theme_file_list.add(theme_file);
					
	    		} while (cursor.moveToNext());
	    		
	    		// The final theme has no later change of id to finish it, so it is finished here.
	    		// This block only runs when moveToFirst succeeded, so theme_info is never null
	    		// here.
	    		theme_info.files = new ArrayList<ThemeFile>(theme_file_list); 
	    		theme_info_list.add( theme_info );
	    		}
	    		
	    		if( db.openCursors != null && cursor != null )
	    			db.openCursors.remove( cursor );
	    		cursor.close();
	    	}	        
	    	
        	return theme_info_list;
    	}
    	catch( Exception e ) {
    		if(debugEnabled)
    			e.printStackTrace();
    	}

    	return null;
    }
    
    /**
     * Delegates to deleteTheme. Any exception is caught and only printed when debugEnabled, so the
     * caller gets no signal either way.
     */
    public void removeTheme( int theme_id ) {
    	try {
    		if( db == null )
    			db = LockSettingsStore.getInstance(context);
	    	
    		db.deleteTheme( theme_id );
    	}
    	catch( Exception e ) {
    		if(debugEnabled)
    			e.printStackTrace();
    	}

    }
    
    /**
     * Writes every file of a downloaded theme as one multi-row INSERT into theme_table.
     * Theme-level fields such as id, name, version and totalSize are repeated on each row. The
     * string and the ThemeData go to replaceTheme. Null or empty files writes nothing.
     */
    public void saveThemeInfo( ThemeData theme_info ) {

    	if( theme_info.files != null && theme_info.files.size() > 0 ) {

			// storing data to database
			String sqlString = "INSERT INTO 'theme_table' ('column_theme_id', 'column_theme_video_id', 'column_theme_file', 'column_theme_type_normal', 'column_theme_type_night', 'column_theme_type_day', 'column_theme_type_plug_in', 'column_theme_type_plug_out', 'column_theme_type_show_menu', 'column_theme_type_is_video', 'column_theme_file_status', 'vuserid', 'column_theme_name', 'column_theme_version', 'column_theme_file_version', 'column_theme_video_width', 'column_theme_video_height', 'column_theme_video_menu_x', 'column_theme_video_menu_y', 'column_theme_video_filesize', 'column_theme_totalsize', 'column_theme_video_menusynctime', 'column_theme_video_reverse_type', 'column_theme_video_reverse_pair', 'column_theme_video_is_loop', 'column_theme_video_is_oneshot', 'column_theme_video_reverse_pair_filename') VALUES ";
			
			// files is cast to ArrayList<ThemeFile> for the loop, so it must hold ThemeFile
			// objects.
			for (ThemeFile theme_info_file : (ArrayList<ThemeFile>) theme_info.files) {
				
				sqlString += "('" + 
							Integer.toString( theme_info.id ) + "', '" +
							Integer.toString( theme_info_file.videoId ) + "', '" +
							escapeSql( theme_info_file.fileName ) + "', '" +
							Boolean.toString( theme_info_file.typeNormal ) + "', '" +
							Boolean.toString( theme_info_file.typeNight ) + "', '" +
							Boolean.toString( theme_info_file.typeDay ) + "', '" +
							Boolean.toString( theme_info_file.typePlugIn ) + "', '" +
							Boolean.toString( theme_info_file.typePlugOut ) + "', '" +
							Boolean.toString( theme_info_file.typeShowMenu ) + "', '" +
							Boolean.toString( theme_info_file.isVideo ) + "', '" +
							Integer.toString( theme_info_file.fileStatus ) + "', '" +
							Integer.toString( LockSettingsStore.currentUserId ) + "', '" +
							escapeSql( theme_info.name ) + "', '" +
							Integer.toString( theme_info.version ) + "', '" +
							Integer.toString( theme_info_file.fileVersion ) + "', '" +
							Integer.toString( theme_info_file.videoWidth ) + "', '" +
							Integer.toString( theme_info_file.videoHeight ) + "', '" +
							Integer.toString( theme_info_file.menuX ) + "', '" +
							Integer.toString( theme_info_file.menuY ) + "', '" +
							Integer.toString( theme_info_file.fileSize ) + "', '" +
							Integer.toString( theme_info.totalSize ) + "', '" +
							Long.toString( theme_info_file.menuSyncTime ) + "', '" +
							Integer.toString( theme_info_file.reverseType ) + "', '" +
							Integer.toString( theme_info_file.reversePair ) + "', '" +
							Boolean.toString( theme_info_file.isLoop ) + "', '" +
							Boolean.toString( theme_info_file.isOneshot ) + "', '" +
							escapeSql( theme_info_file.reversePairFilename ) + "'), ";
			}
			
			// Drops the ", " after the last row. The size check above guarantees at least one row
			// was appended.
			sqlString = sqlString.substring(0, sqlString.length() - 2) + ";";
			
			if( db == null )
				db = LockSettingsStore.getInstance( context );
			db.replaceTheme( theme_info, sqlString );
    	}
    }
    
    /**
     * Writes a user-made theme's files as one multi-row INSERT into user_own_theme_table. It
     * leaves out the file status, theme version, file version and total size that saveThemeInfo
     * includes. The string goes with the ThemeData to saveUserOwnThemes. Null or empty files
     * writes nothing.
     */
    public void saveUserTheme( ThemeData theme_info ) {

    	if( theme_info.files != null && theme_info.files.size() > 0 ) {

			// storing data to database
			String sqlString = "INSERT INTO 'user_own_theme_table' ('column_theme_id', 'column_theme_video_id', 'column_theme_file', 'column_theme_type_normal', 'column_theme_type_night', 'column_theme_type_day', 'column_theme_type_plug_in', 'column_theme_type_plug_out', 'column_theme_type_show_menu', 'column_theme_type_is_video', 'vuserid', 'column_theme_name', 'column_theme_video_width', 'column_theme_video_height', 'column_theme_video_menu_x', 'column_theme_video_menu_y', 'column_theme_video_filesize', 'column_theme_video_menusynctime', 'column_theme_video_reverse_type', 'column_theme_video_reverse_pair', 'column_theme_video_is_loop', 'column_theme_video_is_oneshot', 'column_theme_video_reverse_pair_filename') VALUES ";
			
			for (ThemeFile theme_info_file : (ArrayList<ThemeFile>) theme_info.files) {
				
				sqlString += "('" + 
							Integer.toString( theme_info.id ) + "', '" +
							Integer.toString( theme_info_file.videoId ) + "', '" +
							escapeSql( theme_info_file.fileName ) + "', '" +
							Boolean.toString( theme_info_file.typeNormal ) + "', '" +
							Boolean.toString( theme_info_file.typeNight ) + "', '" +
							Boolean.toString( theme_info_file.typeDay ) + "', '" +
							Boolean.toString( theme_info_file.typePlugIn ) + "', '" +
							Boolean.toString( theme_info_file.typePlugOut ) + "', '" +
							Boolean.toString( theme_info_file.typeShowMenu ) + "', '" +
							Boolean.toString( theme_info_file.isVideo ) + "', '" +
							Integer.toString( LockSettingsStore.currentUserId ) + "', '" +
							escapeSql( theme_info.name ) + "', '" +
							Integer.toString( theme_info_file.videoWidth ) + "', '" +
							Integer.toString( theme_info_file.videoHeight ) + "', '" +
							Integer.toString( theme_info_file.menuX ) + "', '" +
							Integer.toString( theme_info_file.menuY ) + "', '" +
							Integer.toString( theme_info_file.fileSize ) + "', '" +
							Long.toString( theme_info_file.menuSyncTime ) + "', '" +
							Integer.toString( theme_info_file.reverseType ) + "', '" +
							Integer.toString( theme_info_file.reversePair ) + "', '" +
							Boolean.toString( theme_info_file.isLoop ) + "', '" +
							Boolean.toString( theme_info_file.isOneshot ) + "', '" +
							escapeSql( theme_info_file.reversePairFilename ) + "'), ";
			}
			
			// Removes the trailing ", " so the last row closes the statement.
			sqlString = sqlString.substring(0, sqlString.length() - 2) + ";";
			if ( debugEnabled)
				Log.d("VlockDBHelper", "sqlString=" + sqlString);
			
			if( db == null )
				db = LockSettingsStore.getInstance( context );
			db.saveUserOwnThemes( theme_info, sqlString );

    	}
    }
    
    /**
     * Deletes a user theme's rows by comparing column_theme_id with LIKE against the id's decimal
     * text. An int's text holds no % or _, so only that id matches. Runs through executeSingle,
     * and the store is fetched first if needed.
     */
    public void deleteUserTheme( int theme_id ) {
    	
		String sqlString = "DELETE FROM 'user_own_theme_table' WHERE column_theme_id LIKE '" + theme_id + "';";
					   
		if ( debugEnabled)
			Log.d("VlockDBHelper", "sqlString=" + sqlString);
		
		if( db == null )
			db = LockSettingsStore.getInstance( context );
		db.executeSingle( sqlString );
		
    }
    
    /**
     * Builds one INSERT into theme_list_IAP_table with a row per ThemeInfo and a DELETE of the
     * whole table, then hands both to executePair. Each non-empty token is encrypted with
     * AesCipherHelper before it is stored. A null or empty list does nothing.
     */
    public void saveThemeIaps( ArrayList<ThemeInfo> theme_iap_list ) {
    	
    	if( theme_iap_list != null && theme_iap_list.size() > 0 ) {

    		String sqlListString = "INSERT INTO 'theme_list_IAP_table' ('column_theme_id', 'vuserid', 'column_theme_iap_title', 'column_theme_iap_price', 'column_theme_iap_description', 'column_theme_iap_token') VALUES ";

    		for( ThemeInfo theme_info : theme_iap_list ) {
    			
    			// Stays empty when the token is null or empty, or when encryption throws. Such a
    			// row is still written, with an empty token column.
    			String payload = "";
    			try {
    				if( theme_info.token != null && theme_info.token.length() > 0 )
    					payload = AesCipherHelper.encryptText( theme_info.token );
    			} catch (Exception e) {
    				if ( debugEnabled)
    					e.printStackTrace();
    			}
					
    			sqlListString += "('" + 
						String.valueOf( theme_info.themeId ) + "', '" +
						String.valueOf( LockSettingsStore.currentUserId ) + "', '" +
						(theme_info.title == null ? "" : escapeSql( theme_info.title )) + "', '" +
						(theme_info.price == null ? "" : escapeSql( theme_info.price )) + "', '" +
						(theme_info.description == null ? "" : escapeSql( theme_info.description )) + "', '" +
						escapeSql( payload ) + "'), ";

    		}

			// Cuts the trailing ", " from the last row and ends the statement.
			String sqlString = sqlListString.substring(0, sqlListString.length() - 2) + ";";
			sqlListString = sqlString;

			if ( debugEnabled)
				Log.d("VlockDBHelper", "setThemeList sqlListString=" + sqlListString);
			
			String sqlDeleteListString = "DELETE FROM 'theme_list_IAP_table' ;";

			if ( debugEnabled)
				Log.d("VlockDBHelper", "setThemeList sqlDeleteListString=" + sqlDeleteListString);
			
			if( db == null )
				db = LockSettingsStore.getInstance( context );
			db.executePair(sqlListString, sqlDeleteListString);
	    	
    	}
    }

    /**
     * Reads each theme purchase row by column name and decrypts its token with AesCipherHelper.
     * Returns an empty array for an empty cursor, and null for a null cursor or any other
     * exception.
     */
    public ThemeInfo[] loadThemeIaps( ) {
    	try {
    		if( db == null )
    			db = LockSettingsStore.getInstance(context);
        	
        	ArrayList<ThemeInfo> item_list = new ArrayList<ThemeInfo>();
        	Cursor cursor = db.getThemeListIapCursor();
        	
        	if( cursor != null ) {
    		     if (cursor.moveToFirst()) {
    		         do {
    		        	 ThemeInfo theme_iap_info = new ThemeInfo();
    		        	 
    		        	 int column_id = cursor.getColumnIndex("column_theme_id");
    		        	 // The theme id is parsed from text, so a non-numeric value throws
    		        	 // NumberFormatException and the whole method returns null.
    		        	 theme_iap_info.themeId = cursor.isNull( column_id ) ? -1 : Integer.parseInt(  cursor.getString( column_id ) );
            		        	 
    		        	 column_id = cursor.getColumnIndex("column_theme_iap_title");
    		        	 theme_iap_info.title = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
    		        	 
    		        	 column_id = cursor.getColumnIndex("column_theme_iap_price");
    		        	 theme_iap_info.price = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
    		        	 
    		        	 column_id = cursor.getColumnIndex("column_theme_iap_description");
    		        	 theme_iap_info.description = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
    		        	 
    		        	 column_id = cursor.getColumnIndex("column_theme_iap_token");
    		        	 theme_iap_info.token = cursor.isNull( column_id ) ? "" : cursor.getString( column_id );
            		        	 
    		        	 try {
    		        		 // Every stored token is passed to decryptText, including an empty one
    		        		 // read from a NULL column.
    		        		 theme_iap_info.token = AesCipherHelper.decryptText( theme_iap_info.token );
		         		} catch (Exception e) {
		         			if ( debugEnabled)
		         				e.printStackTrace();
		         			// A token that fails to decrypt becomes an empty string, and the row
		         			// is still added.
		         			theme_iap_info.token = "";
		         		}
		         		        	 
    		        	 item_list.add( theme_iap_info );
    		         } while (cursor.moveToNext());
    		     }       
    		     
    		     if( db.openCursors != null && cursor != null )
    		    	 db.openCursors.remove( cursor );
    		     cursor.close();
		         return item_list.toArray( new ThemeInfo[0] );
        	}
        	
        	return null;
    	}
    	catch( NumberFormatException e ) {
			if(debugEnabled)
				e.printStackTrace();
		}
		catch( Exception e ) {
			if(debugEnabled)
				e.printStackTrace();
		}
		
		return null;
    }
    
    /**
     * Lists column 0 of getThemeFileNameCursor for one theme, keeping NULL names as empty strings
     * and preserving duplicates and cursor order. Any exception returns null.
     */
    public ArrayList<String> loadThemeFileList( int theme_id ) {
    	try {
    		ArrayList<String> file_name_list = new ArrayList<String>();
        	
			if( db == null )
				db = LockSettingsStore.getInstance(context);
			Cursor cursor = db.getThemeFileNameCursor( theme_id );
	        if (cursor.moveToFirst()) {
	            do {
	            	String fname = cursor.isNull( 0 ) ? "" : cursor.getString( 0 );
	            	file_name_list.add( fname );
	            } while (cursor.moveToNext());
	        }
	        
	        if( db.openCursors != null && cursor != null )
	        	db.openCursors.remove( cursor );
	        cursor.close();
	        
    		return file_name_list;
    	}
    	catch( Exception e ) {
    		if(debugEnabled)
    			e.printStackTrace();
    	}
		return null;
	}
    
    /**
     * Reads column 0 of the first row as a boolean. Only the text true, in any case, gives true. A
     * null cursor, an empty cursor, a NULL value or any exception leaves result false.
     */
    public boolean loadThemeSound( int theme_id ) {
    	boolean result = false;
    	try {
    		if( db == null )
    			db = LockSettingsStore.getInstance(context);
        	
        	Cursor cursor = db.getThemeSoundCursor( theme_id );
        	
        	if( cursor != null ) {
        		boolean value = false;
		    	 if (cursor.moveToFirst()) {
		        	value = cursor.isNull( 0 ) ? false : Boolean.valueOf(cursor.getString( 0 ));
		         }       
		     
		    	 if( db.openCursors != null && cursor != null )
		    		 db.openCursors.remove( cursor );
		    	 cursor.close();
		    	 // result is set only after the cursor is closed, so a failure during the read
		    	 // still returns false.
		    	 result = value;
        	}
        	
    	}
    	catch( NumberFormatException e ) {
			if(debugEnabled)
				e.printStackTrace();
		}
		catch( Exception e ) {
			if(debugEnabled)
				e.printStackTrace();
		}
		
		return result;
    }
    
}

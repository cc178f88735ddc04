package com.fenlebex.reallocker;

/**
 * Holds one file entry of a theme as five numbers, -1 meaning unset, and writes them in the order
 * ThemeItem.deserialize reads them.
 */
public class ThemeSubItem {
    
    public int themeId = -1;
    public int themeVersion = -1;
    public int fileNo = -1;
    public int fileVersion = -1;
    public int fileSize = -1;

    public String serialize() {
        // With themeId 4, themeVersion 1, fileNo 0, fileVersion 2 and fileSize 900 this gives
        // "#item2:4#item2:1#item2:0#item2:2#item2:900".
        String serialized = "";
        serialized += "#item2:" + String.valueOf(themeId);
        serialized += "#item2:" + String.valueOf(themeVersion);
        serialized += "#item2:" + String.valueOf(fileNo);
        serialized += "#item2:" + String.valueOf(fileVersion);
        serialized += "#item2:" + String.valueOf(fileSize);
        
        
        return serialized;
    }

}

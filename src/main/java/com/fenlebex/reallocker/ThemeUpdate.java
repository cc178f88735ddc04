/*
 * Stores one pending update and turns it into a text line and back.
 */
package com.fenlebex.reallocker;

/**
 * A theme whose server version is newer than the downloaded one.
 */
public class ThemeUpdate {
    public int themeId = -1;
    public int currentVersion = -1;
    public int newVersion = -1;

    public String serialize() {
        // Fields are joined by the #item: separator. For example, theme 5 going from version 2 to
        // 3 gives 5#item:2#item:3.
        return themeId + "#item:" + currentVersion + "#item:" + newVersion;
    }

    public void deserialize(String target) {
        // Fewer than three parts, or a part that is not a number, throws.
        String[] array = target.split("#item:");
        this.themeId = Integer.valueOf(array[0]);
        this.currentVersion = Integer.valueOf(array[1]);
        this.newVersion = Integer.valueOf(array[2]);
    }
}

/*
 * Mutable record of one theme's or slot's store details and purchase state.
 */
package com.fenlebex.reallocker;

public class ThemeInfo {
	
	public int themeId = -1;
    public int status = -1;
	public String title;
	public String description;
	public String price;
	public String token;
	public String group = null;
	
}

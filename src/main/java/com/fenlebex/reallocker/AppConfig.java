/*
 * Shared static settings: the flag starts false and the level starts at zero.
 */
package com.fenlebex.reallocker;

public class AppConfig {
	
	public static boolean enabled = false;
	public static int logLevel = 0;
	
}

/*
 * Stand-in for the Parse client's ParseUser (com.parse:parse-android is not served by a registry):
 * enableAutomaticUser().
 */
package com.parse;

public class ParseUser {

	static boolean automaticUser;

	public static void enableAutomaticUser() {
		automaticUser = true;
	}
}

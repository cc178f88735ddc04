/*
 * Stand-in for the Parse client's ParseUser (com.parse:parse-android is not served by a registry).
 * J() is the client's "enable automatic user" call, under the name the app uses.
 */
package com.parse;

public class ParseUser {

	static boolean automaticUser;

	public static void J() {
		automaticUser = true;
	}
}

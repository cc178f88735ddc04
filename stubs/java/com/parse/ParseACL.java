/*
 * Stand-in for the Parse client's ParseACL (com.parse:parse-android is not served by a registry).
 * Only the default-ACL call the app makes.
 */
package com.parse;

public class ParseACL {

	static ParseACL defaultACL;
	static boolean withAccessForCurrentUser;

	public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
		ParseACL.defaultACL = acl;
		ParseACL.withAccessForCurrentUser = withAccessForCurrentUser;
	}
}

/*
 * Stand-in for the Parse client's ParseException (com.parse:parse-android is not served by a
 * registry). Codes as the client reports them.
 */
package com.parse;

public class ParseException extends Exception {

	public static final int CONNECTION_FAILED = 100;
	public static final int OBJECT_NOT_FOUND = 101;
	public static final int SCRIPT_ERROR = 141;
	public static final int INVALID_SESSION_TOKEN = 209;

	private final int code;

	public ParseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

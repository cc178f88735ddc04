/*
 * Stand-in for the Parse client's FunctionCallback (com.parse:parse-android is not served by a
 * registry): the answer of a cloud function, delivered on the main thread.
 */
package com.parse;

public abstract class FunctionCallback<T> {

	public abstract void done(T object, ParseException e);
}

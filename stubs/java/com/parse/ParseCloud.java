/*
 * Stand-in for the Parse client's ParseCloud (com.parse:parse-android is not served by a registry).
 * A cloud function call runs in the background against the in-process theme server replacement
 * (example.themes.ThemeServer.callFunction) and its answer is delivered to done(T, ParseException)
 * on the main looper, as the real client does. Nothing reaches an outside address.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import example.themes.ThemeServer;

import java.util.Map;

public class ParseCloud {

	public static <T> void callFunctionInBackground(final String name, final Map<String, ?> params,
			final FunctionCallback<T> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				ParseException error = null;
				try {
					result = ThemeServer.callFunction(name, params);
				} catch (ParseException e) {
					error = e;
				} catch (Exception e) {
					// Any other failure becomes code 141 here, where the Parse client reports a
					// network failure as CONNECTION_FAILED (100).
					error = new ParseException(ParseException.SCRIPT_ERROR, String.valueOf(e));
				}
				final Object answer = result;
				final ParseException exception = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (callback != null)
							callback.done((T) answer, exception);
					}
				});
			}
		}).start();
	}
}

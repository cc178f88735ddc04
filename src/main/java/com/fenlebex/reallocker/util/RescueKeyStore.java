/*
 * getRescueKey creates the key lazily and getSavedRescueKey reads it without creating one; both go
 * through the same private preferences file.
 */
package com.fenlebex.reallocker.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The rescue key that unlocks a forgotten pattern. It is made once, on first use, and kept as
 * plain text, since it is emailed, shown and typed back in.
 */
public class RescueKeyStore {
	private static final String PREFS_NAME = "rescue_key";
	private static final String KEY_NAME = "key";

	/**
	 * Returns the stored key, making and storing a new 8-digit key when there is none yet.
	 */
	public static synchronized String getRescueKey(Context context) {
		String key = getSavedRescueKey(context);
		if (key.length() == 0) {
			// SecureRandom picks from 0 to 99999999 and %08d pads to eight digits, so 4213 becomes
			// "00004213".
			key = String.format(Locale.US, "%08d", new SecureRandom().nextInt(100000000));
			// commit writes synchronously, so the key is on disk before it is returned; the
			// class-level lock keeps two callers from creating different keys.
			prefs(context).edit().putString(KEY_NAME, key).commit();
		}
		return key;
	}

	/**
	 * Returns the stored key, or "" when none has been made.
	 */
	public static String getSavedRescueKey(Context context) {
		return prefs(context).getString(KEY_NAME, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}

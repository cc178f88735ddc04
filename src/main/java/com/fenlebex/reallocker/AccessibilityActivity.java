/*
 * An Activity subclass that adds no members and inherits all its behaviour unchanged.
 */
package com.fenlebex.reallocker;

import android.app.Activity;

public class AccessibilityActivity extends Activity {

}

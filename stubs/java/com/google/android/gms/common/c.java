/*
 * Stand-in for the old Google Play services client's connection callbacks (the served
 * play-services-location has none of the old client classes). Kept under the name the app uses.
 * a(Bundle) is "connected", a() "disconnected" (the connection to the service was lost).
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface c {

	void a(Bundle connectionHint);

	void a();
}

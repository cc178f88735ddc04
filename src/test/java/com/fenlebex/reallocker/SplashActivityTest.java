/*
 * Robolectric test of SplashActivity as the entry point: it must be the app's launcher activity
 * and must always finish. Started plainly, it opens ThemeGridActivity. Started with the lock
 * extras, it opens LockScreenAppActivity instead.
 */
package com.fenlebex.reallocker;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensThemeGridAndLockIntentOpensLockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The query is limited to this app's own package, so the first match must be
        // SplashActivity.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);

        SplashActivity plain = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(plain.isFinishing());
        assertEquals(ThemeGridActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With intent_start_lock set, the screen-on and kill extras are passed on unchanged, and
        // the lock screen is started with ACTION_MAIN.
        Intent lock = new Intent(app, SplashActivity.class).putExtra("intent_start_lock", true)
                .putExtra("intent_screen_on", 0).putExtra("kill", 1);
        Robolectric.buildActivity(SplashActivity.class, lock).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertEquals(0, next.getIntExtra("intent_screen_on", -1));
        assertEquals(1, next.getIntExtra("kill", 0));
    }
}

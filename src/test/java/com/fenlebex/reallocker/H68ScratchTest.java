package com.fenlebex.reallocker;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H68ScratchTest {
	@Test
	public void lock() throws Exception {
		LockSettingsStore.sInstance = null;
		VlockDbHelper.instance = null;
		LockSettingsStore store = LockSettingsStore.getInstance(RuntimeEnvironment.getApplication());
		store.putBoolean("column_pattern", true);
		LockScreenAppActivity lock = Robolectric.buildActivity(LockScreenAppActivity.class).setup().get();
		System.out.println("H68 finishing after setup=" + lock.isFinishing() + " sps=" + lock.showPatternSecurity + " logEnabled=" + LockScreenAppActivity.logEnabled);
		lock.showPatternSecurity = true;
		lock.showPatternFragment(null);
		System.out.println("H68 finishing after show=" + lock.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("H68 frag=" + lock.getFragmentManager().findFragmentByTag("pattern_fragment") + " finishing=" + lock.isFinishing() + " sps=" + lock.showPatternSecurity);
	}
}

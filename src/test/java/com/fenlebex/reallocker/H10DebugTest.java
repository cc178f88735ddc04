package com.fenlebex.reallocker;
import android.content.*; import android.telephony.*;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.*; import static org.robolectric.Shadows.shadowOf;
import com.fenlebex.reallocker.host.HostLoop;
@RunWith(RobolectricTestRunner.class)
public class H10DebugTest {
  @Test public void t() throws Exception {
    LockScreenAppActivity.lifecycleState = 3;
    android.app.Application app = RuntimeEnvironment.getApplication();
    MyService service = Robolectric.buildService(MyService.class).create().get();
    System.out.println("recv " + service.screenReceiver);
    TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
    service.onStartCommand(new Intent(app, MyService.class).putExtra("start_phone_listener", true), 0, 1);
    System.out.println("listener " + service.phoneListener + " shadow " + shadowOf(phone).getListener());
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
    HostLoop.until(() -> false);
    System.out.println("started " + shadowOf(app).peekNextStartedActivity());
  }
}

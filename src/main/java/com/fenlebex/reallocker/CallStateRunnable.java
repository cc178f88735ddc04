/*
 * Handles one phone-state change: the runnable carries a call state and number captured at
 * construction and, when run, logs them and acts only on the idle state. On idle it stops the
 * service's phone listener from getting further callbacks. If the lock screen activity's static
 * lifecycleState equals 3, it also sends a local broadcast asking the lock screen to restart.
 * Ringing and off-hook states are only logged.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

class CallStateRunnable implements Runnable
{
    /**
     * Reached through to get the service that owns the phone listener and supplies the application
     * context.
     */
    final ServiceCallStateListener listener;
    private final String phoneNumber;
    /**
     * One of the TelephonyManager CALL_STATE_* codes; any other value matches no case and does
     * nothing.
     */
    private final int callState;

    CallStateRunnable(ServiceCallStateListener listener, String phoneNumber, int callState)
    {
        this.listener = listener;
        this.phoneNumber = phoneNumber;
        this.callState = callState;

    }

    public void run()
    {
        // Lowers the priority of whichever thread calls run, so this belongs on a worker thread
        // rather than the main one.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try
        {
            if (MyService.debug) Log.d("MyService", "PhoneStateListener : " + phoneNumber);
            switch (callState)
            {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (MyService.debug)
                        Log.d("MyService", "PhoneStateListener CALL_STATE_IDLE : "
                              + phoneNumber);
                    // Skipped when the service holds no listener; otherwise LISTEN_NONE
                    // unregisters it, so no more call-state callbacks arrive after the call ends.
                    if (listener.service.phoneListener != null)
                    {
                        final TelephonyManager manager = (TelephonyManager) listener.service
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        manager.listen(listener.service.phoneListener, PhoneStateListener.LISTEN_NONE);
                    }

                    // call ended: restart the lock screen if it was in this state
                    if (LockScreenAppActivity.lifecycleState == 3)
                    {
                        if (MyService.debug) Log.d("MyService", "PhoneStateListener RESTART LOCK SCREEN");
                        // The action string must match what the lock screen's receiver registers
                        // for, or the restart request is silently lost.
                        Intent intent2 = new Intent("com.fenlebex.reallocker.theme.restart.lockscreen");
                        // LocalBroadcastManager delivers only to receivers registered in this
                        // app's process.
                        android.support.v4.content.LocalBroadcastManager.getInstance(listener.service.getApplicationContext()).sendBroadcast(intent2);
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (MyService.debug)
                        Log.d("MyService", "PhoneStateListener CALL_STATE_OFFHOOK : "
                              + phoneNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (MyService.debug)
                        Log.d("MyService", "PhoneStateListener CALL_STATE_RINGING : "
                              + phoneNumber);
                    break;
            }
        }
        catch (Exception e)
        {
            // Any failure, such as the telephony service lookup throwing, is swallowed; the stack
            // trace prints only with debug on.
            if (MyService.debug) e.printStackTrace();
        }
    }
}

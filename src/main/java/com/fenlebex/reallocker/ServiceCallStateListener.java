/*
 * Telephony listener held by MyService. It passes each call-state change, with the incoming
 * number, to a CallStateRunnable built around this listener. The runnable reaches the service
 * through the final service field.
 */
package com.fenlebex.reallocker;

import android.telephony.PhoneStateListener;

class ServiceCallStateListener extends PhoneStateListener
{
    final MyService service;

    ServiceCallStateListener(final MyService service)
    {
        this.service = service;
    }

    /**
     * Each state change gets its own thread, so this callback returns at once. Only failures in
     * creating or starting the thread are caught here.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        super.onCallStateChanged(state, incomingNumber);
        try
        {
            CallStateRunnable runnable = new CallStateRunnable(this, incomingNumber, state);
            // A new thread per change means two quick changes can have their runnables run at the
            // same time and finish in either order.
            Thread thread = new Thread(runnable);
            thread.start();
        }
        catch (Exception e)
        {
            if (MyService.debug) e.printStackTrace();
        }

    }
}

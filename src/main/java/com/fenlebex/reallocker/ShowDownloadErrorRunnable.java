/*
 * Shows the long download error toast; BroadcastActionRunnable posts it here because its worker
 * thread has no looper for toasts.
 */
package com.fenlebex.reallocker;

import android.widget.Toast;

class ShowDownloadErrorRunnable implements Runnable
{
    final BroadcastActionRunnable task;
    
    ShowDownloadErrorRunnable(final BroadcastActionRunnable task)
    {
        this.task = task;
    }
    @Override
    public void run()
    {
        Toast.makeText(this.task.receiver.screen.getApplicationContext(), R.string.downloading_error, Toast.LENGTH_LONG).show();
    }
}

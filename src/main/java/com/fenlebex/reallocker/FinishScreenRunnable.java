/*
 * Runs on the UI thread after the lock screen start broadcast: it finishes StartLockScreen,
 * releases its root view tree and requests garbage collection.
 */
package com.fenlebex.reallocker;

class FinishScreenRunnable implements Runnable
{
    final BroadcastActionRunnable task;
    
    FinishScreenRunnable(final BroadcastActionRunnable task)
    {
        this.task = task;
    }
    @Override
    public void run()
    {
        this.task.receiver.screen.finish();
        
        try
        {
            if (this.task.receiver.screen.rootLayout != null)
            {
                VLockUtils.releaseViewTree(this.task.receiver.screen.rootLayout);
                
                // Nulling the field after release stops a second run from releasing the same tree
                // again.
                this.task.receiver.screen.rootLayout = null;
            }
            
            System.gc();
        }
        catch (final Exception e)
        {
            if (StartLockScreen.logEnabled)
            {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Posted to the UI thread by BroadcastTask when the lock screen starts; it finishes the owning
 * activity, then releases that activity's root view tree and asks for garbage collection, logging
 * failures only in debug builds.
 */
package com.fenlebex.reallocker;

class ActivityFinisher implements Runnable {
    
    
    final BroadcastTask task;
    ActivityFinisher(BroadcastTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.activity.finish();
        try {
            if(task.owner.activity.rootLayout != null){
                VLockUtils.releaseViewTree(task.owner.activity.rootLayout);
                // Cleared after the release so a later run finds null and skips the already
                // released tree.
                task.owner.activity.rootLayout = null;
            }
            System.gc();
        } catch (Exception ex) {
            if(ThemeGridActivity.debugLog) {
                ex.printStackTrace();
            }
        }
    }

}

/*
 * Runs on the UI thread after BroadcastTask has rebuilt versionCompareMap. It hides the progress
 * bar, reloads the theme list and, when themes have newer versions, shows one toast and sets
 * downloadState to 10 on each matching item. It then refreshes the grid and replaces any running
 * ThemeListLoadTask with a new one.
 */
package com.fenlebex.reallocker;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class ThemeListUpdater implements Runnable {
    
    final BroadcastTask task;
    ThemeListUpdater(BroadcastTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.owner.activity.progressBar.setVisibility(View.GONE);
            // Reloaded before the marking loop so the states are set on the freshly loaded items,
            // not on ones about to be replaced.
            task.owner.activity.loadThemeList();
            if(task.owner.activity.versionCompareMap != null && task.owner.activity.versionCompareMap.size() > 0){
                Toast.makeText(task.owner.activity.getApplicationContext(), R.string.update_available, Toast.LENGTH_LONG).show();
                int targetThemeID;
                for(int i=0; i < task.owner.activity.versionCompareMap.size(); i++){
                    targetThemeID = (Integer) task.owner.activity.versionCompareMap.keyAt(i);
                    // Negative ids and ids missing from themeItemMap are skipped, which also keeps
                    // the get below from returning null.
                    if(targetThemeID >= 0 && task.owner.activity.themeItemMap.containsKey(targetThemeID)){
                        if(ThemeGridActivity.debugLog) {
                            Log.d(task.owner.tag, "BROADCAST_ACTION_GET_THEMELIST targetThemeID="+targetThemeID);
                        }
                        task.owner.activity.themeItemMap.get(targetThemeID).downloadState = 10;
                    }
                }
            }
            // Called after the marking so the grid shows the updated states in one refresh.
            task.owner.activity.themeAdapter.notifyDataSetChanged();
            
            if(task.owner.activity.checkTask != null){
                // A previous check is cancelled with interruption allowed before the new one
                // starts, so only one check task stays referenced.
                task.owner.activity.checkTask.cancel(true);
            }
            task.owner.activity.checkTask = new ThemeListLoadTask(task.owner.activity);
            task.owner.activity.checkTask.execute();
        } catch (Exception ex) {
            if(ThemeGridActivity.debugLog) {
                ex.printStackTrace();
            }
        }
    }

}

/*
 * Runs on the UI thread after a purchase-success broadcast and stores the received purchase token
 * on the matching ThemeItem in the activity's themeItemMap, keyed by theme id.
 */
package com.fenlebex.reallocker;

class IapTokenUpdater implements Runnable {
    private final String token;
    private final int themeId;
    final BroadcastTask task;

    IapTokenUpdater(BroadcastTask task, int themeId, String token) {
        super();
        this.task = task;
        this.themeId = themeId;
        this.token = token;
    }

    @Override
    public void run() {
        try {
            ThemeItem defTheme = (ThemeItem) task.owner.activity.themeItemMap.get(this.themeId);
            if(defTheme != null){
                // A null token overwrites any earlier token on the item.
                defTheme.iapToken = token;
            }
            // The put runs whether or not an item was found for the id.
            task.owner.activity.themeItemMap.put(this.themeId, defTheme);
        } catch (Exception ex) {
            if(ThemeGridActivity.debugLog) {
                ex.printStackTrace();
            }
        }
    }

}

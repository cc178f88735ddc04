/*
 * Receives the billing result for a slot purchase and hands it to a new PurchaseTask, then always
 * tells the activity to leave its loading state.
 */
package com.fenlebex.reallocker;

import com.fenlebex.reallocker.billing.IabResult;
import com.fenlebex.reallocker.billing.Purchase;
import com.fenlebex.reallocker.billing.BillingListener;

class SlotCallback implements BillingListener {
    final UserSlotActivity activity;
    SlotCallback(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onPurchaseFinished(IabResult result, Purchase info) {
        try {
            new PurchaseTask(this.activity, result, info).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            try{
                activity.setLoading(false);
            }catch(Exception ex){
                if(UserSlotActivity.debugLogging){
                    ex.printStackTrace();
                }
            }
        }
    }

}

package com.fenlebex.reallocker;

import com.fenlebex.reallocker.billing.IabResult;
import com.fenlebex.reallocker.billing.Inventory;
import com.fenlebex.reallocker.billing.InventoryListener;

/**
 * This is a callback that is invoked after a call to the inventory is complete.
 * When invoked, it starts a task that checks the returned inventory.
 *
 */
class InventoryCallback implements InventoryListener{
   final ThemeGridActivity activity;
   
   /**
    * Constructor with outer class that has a reference to this inner class
    * @param ta -- Main activity to be referenced inside this class.
    */
   InventoryCallback(ThemeGridActivity ta){
	   activity = ta;
   }
	
   /**
    * Method that is called immediately after an inventory fetch called is complete.
    * This method starts a background task to check the inventory so the main
    * thread is not blocked.
	*
	* @param result : result of the inventory fetch operation.
	* @param inventory : The returned inventory. 
	*/
   @Override
   public void onInventoryLoaded(IabResult result, Inventory inventory) {
		try{
			final Object[] dataArray = new Object[2];
			dataArray[0] = result;
			dataArray[1]= inventory;
			(new InventoryCheckTask(activity)).execute(dataArray);	
		}catch(Exception e){
			if(ThemeGridActivity.debugLog){
			    e.printStackTrace(); 
			}
		}  
    }
}

/*
 * Runs the in-app billing inventory check off the main thread, then reports it on the main thread.
 * The background step walks the activity's theme items and copies SKU details and ownership onto
 * each one. It rebuilds storedThemeJson and saves theme and slot purchase records through the
 * database helper. It also deletes unowned themes that are in certain retry states. It stores
 * result and message in fields and returns a code, which onPostExecute turns into a log, dialog or
 * toast before refreshing the grid adapter.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenlebex.reallocker.billing.IabResult;
import com.fenlebex.reallocker.billing.Inventory;
import com.fenlebex.reallocker.billing.Purchase;
import com.fenlebex.reallocker.billing.SkuDetails;

/**
 * This is a sub-task that checks the fetched inventory against the theme items and
 * stores the results in the database in a separate thread so the main thread is
 * not blocked.
 *
 */
class InventoryCheckTask extends AsyncTask<Object, Void, Integer>{

	final ThemeGridActivity activity;
	/**
	 * Result codes returned by checkInventory. An exception leaves the code at its starting 0,
	 * which is DO_NOTHING, so errors show nothing to the user.
	 */
	final int DO_NOTHING = 0;
	final int SUCCESS = 1;
	final int UNAUTH_THEME_ALART = 2;
	final int COMPLAIN = 3;
	/**
	 * Written in the background step and read by showInventoryResult; AsyncTask makes these writes
	 * visible to onPostExecute.
	 */
	IabResult result;
	String message;
	/**
	 * constructor to keep reference to outer class
	 * @param ta -- main activity to be passed in.
	 */
	InventoryCheckTask(ThemeGridActivity ta){
		super();
		activity = ta;
	}
	
	/**
	 * The method that is called inside the background thread so we can update the Inventory
	 * of themes in the database.
	 * @param params : will contain two objects: result and Inventory object
	 * @return integer code indicating the result of the fetch and check
	 */
	protected Integer checkInventory(Object...params){
		Integer returnCode = 0;
        try{
			// params must hold the IabResult and then the Inventory, the order InventoryCallback
			// builds them in; a missing or wrongly typed entry throws and the task ends with code
			// 0.
			this.result = (IabResult)params[0];
			Inventory inventory = (Inventory) params[1];
			// A null themeOptions ends the check before the billing result is consulted.
			if(activity.themeOptions == null){
				returnCode = DO_NOTHING;
			}else if(result.isFailure()) {
		         returnCode = COMPLAIN;
	        } else {
		         ArrayList<Integer> missingThemes = new ArrayList<Integer>();
		         ArrayList<String> missingTitles = new ArrayList<String>();
		         // Themes are only checked when themeKeys and themeItemMap have the same size;
		         // otherwise missingThemes stays empty and the code becomes SUCCESS without
		         // anything being saved.
		         if(activity.themeItemMap != null && activity.themeKeys != null && activity.themeKeys.size() == activity.themeItemMap.size()){
		        	 // storedThemeJson is replaced with a fresh array that gets one object for
		        	 // each theme whose SKU details were found.
		        	 activity.storedThemeJson = null;
				     activity.storedThemeJson = new JSONArray();
				     ArrayList<ThemeInfo> themeInfos = new ArrayList<ThemeInfo>();
				     for(int i = 0; i < activity.themeItemMap.size(); i++){
					     ThemeItem item = (ThemeItem)activity.themeItemMap.get(activity.themeKeys.get(i));
					     //only themes that are not free and have a SKU are checked
					     if(item.id > 0 && !item.enabled && item.description != null && item.description.length() > 0){
					    	 // item.description is used as the SKU; items whose SKU has no details
					    	 // in the inventory are left unchanged and are not saved.
					    	 SkuDetails details = inventory.getSkuDetails(item.description);
					    	 JSONObject json = new JSONObject();
					    	 if(details != null){
					    		 // The store price goes into item.packageName and the store
					    		 // description into item.fileHash; ThemeItemClickListener passes
					    		 // these on as the price and description extras.
					    		 item.packageName = details.getPrice();
					    		 item.fileHash = details.getDescription();
					    		 ThemeInfo info = new ThemeInfo();
					    		 info.price = details.getPrice();
					    		 info.description = details.getDescription();
					    		 info.themeId = item.id;
					    		 info.title = details.getTitle();
					    		 json.put("price", info.price);
					    		 json.put("description", info.description);
					    		 json.put("themeID", info.themeId);
					    		 json.put("title", info.title);
					    		 activity.storedThemeJson.put(json);
					    		 Purchase purchase = inventory.getPurchase(item.description);
					    		 // A purchase counts as owned only when it is present, passes
					    		 // verifySku and is in state 0.
					    		 if(purchase != null && VLockUtils.verifySku(purchase) && purchase.getPurchaseState() == 0){
					    			 if(ThemeGridActivity.debugLog){
					                     Log.d("ThemeGridActivity", "Purchase : " + purchase.getSku() + " " + purchase.getPurchaseState());
					    			 }
					                 item.iapToken = purchase.getToken();
					                 info.token = purchase.getToken();
					            	 if(ThemeGridActivity.debugLog){
					                     Log.d("ThemeGridActivity", "user has theme item.themeID=" + item.id);
					            	 }
					                 // An owned theme in download state 2 or 1 ends in state 1,
					                 // and any other state is kept; for example, 2 becomes 1 but 0
					                 // stays 0.
					                 if(item.downloadState == 2 || item.downloadState == 1){
					                     item.downloadState = 1;
					                 }
					    		 }else{
					    			 if(ThemeGridActivity.debugLog){
					    			    Log.d("ThemeGridActivity", "user don't have theme item.themeID="+item.id);
					    			 }
					    			 // An unowned theme is set to state 2 and queued with its name
					    			 // for the removal step below.
					    			 item.downloadState = 2;
					    			 missingThemes.add(Integer.valueOf(item.id));
					    			 missingTitles.add(item.name);
					    		 }
					    		 // The info is saved whether the theme is owned or not; only owned
					    		 // ones carry a token.
					    		 themeInfos.add(info);
					    	 }
					     }
				     }//end looping through each theme item to check inventory
				     //store the theme purchase info to the database
				     if(themeInfos != null && themeInfos.size() > 0 ){
				    	 // The database helper is fetched on first use and kept on the activity.
				    	 if(activity.themeStore == null){
						     activity.themeStore = VlockDbHelper.getInstance(activity.getApplicationContext());
					     }
				    	 activity.themeStore.saveThemeIaps(themeInfos);
				     }
				     ArrayList<ThemeInfo> slotInfos = new ArrayList<ThemeInfo>(); 
				     //iterate through the user slots and save the slots iabs.
				     for(int s = 0; s < 5; s++){
				    	    String slotSKU = null;
				    	    String slotGroup = null;
				    	    switch(s){
				    	    case 0:{
				    	    	 slotSKU = AesCipherHelper.decryptText("");
				    	    	 slotGroup = "";
				    	    }break;
				    	    case 1:{
				    	    	 slotSKU = AesCipherHelper.decryptText("");
				    	    	 slotGroup = "";
				    	    }break;
				    	    case 2:{
				    	    	 slotSKU = AesCipherHelper.decryptText("");
				    	    	 slotGroup = "";
				    	    }break;
				    	    case 3:{
				    	    	 slotSKU = AesCipherHelper.decryptText("");
				    	    	 slotGroup = "";
				    	    }break;
				    	    case 4:{
				    	    	 slotSKU = AesCipherHelper.decryptText("");
				    	    	 slotGroup = "";
				    	    	
				    	    }break;
				    	    }
					        if(slotSKU != null && slotSKU.length()>0){
					     	     SkuDetails details = inventory.getSkuDetails(slotSKU);
					    	     if(details != null){
						    		 ThemeInfo info = new ThemeInfo();
						    		 info.price = details.getPrice();
						    		 info.description = details.getDescription();
						    		 info.title = details.getTitle();
						    		 info.group = slotGroup;
						    		 Purchase purchase = inventory.getPurchase(slotSKU);
						    		 if(purchase != null && VLockUtils.verifySku(purchase) && purchase.getPurchaseState() == 0){
						    			 if(ThemeGridActivity.debugLog){
						                     Log.d("ThemeGridActivity", "Purchase : " + purchase.getSku() + " " + purchase.getPurchaseState());
						    			 }
						                 // An owned slot gets status 2; unowned slots keep the
						                 // ThemeInfo default of -1.
						                 info.status = 2;
						    		 }
						    		 slotInfos.add(info);
					    	     }
					        }
				     }
				     //if we have slot info, store to the database
				     if(slotInfos != null && slotInfos.size() > 0 ){
				    	 if(activity.themeStore == null){
						     activity.themeStore = VlockDbHelper.getInstance(activity.getApplicationContext());
					     }
				    	 activity.themeStore.saveSlotIaps(slotInfos);
				     }
		         }
		         if(missingThemes.size() > 0){
		        	 StringBuilder missingBuilder = new StringBuilder();
		        	 for(int i = 0; i < missingThemes.size(); i++){
		        		 int id = missingThemes.get(i);
		        		 DownloadRetryState drs = VLockUtils.checkThemeExist(activity.getApplicationContext(), id);
		        		 // Only missing themes whose retry state reports maxRetries of 3 or 4 are
		        		 // deleted and named in the alert; the others are left alone.
		        		 if(drs.maxRetries == 3 || drs.maxRetries == 4){
		        			 //remove the theme the user doesn't own
		        			 VLockUtils.deleteThemeById(activity.getApplicationContext(), id);
		        			 missingBuilder.append(missingTitles.get(i)).append("\n");
		        		 }
		        	 }
		        	 if(missingBuilder.length()>0){
		        		 if(ThemeGridActivity.debugLog){
		        		    Log.d("ThemeGridActivity", "user don't have = "+missingBuilder.toString());
		        		 }
		        		 // The alert is the resource text followed by one title per line; for
		        		 // example, titles A and B give the text, then A and a newline, then B and
		        		 // a newline. If no theme was deleted, the code is SUCCESS.
		        		 message = activity.getApplicationContext().getString(R.string.unauth_theme_alart);
		        		 message += missingBuilder.toString();
		        		 returnCode = UNAUTH_THEME_ALART;
		        	 }else{
		        		 returnCode = SUCCESS;
		        	 }
		         }else{
		        	 returnCode = SUCCESS;
		         }
	        }
		}catch(Exception e){
			if(ThemeGridActivity.debugLog){
			    e.printStackTrace();
			}
		}
		
		return returnCode;	
	}
	
	/**
	 * Method to be called on main thread to show the result of the inventory
	 * fetched.
	 * @param code -- Integer result code of the inventory check
	 */
	protected void showInventoryResult(Integer code){
       try{
           // A paused activity gets no dialog, toast or adapter refresh, only a log line.
           if(activity.paused == true){
          	     if(ThemeGridActivity.debugLog){
          	    	 Log.d("ThemeGridActivity","CheckQueryInventryTask   stopTask");
          	     }
           }else{
        	   switch(code){
               case SUCCESS:{
            	   if(ThemeGridActivity.debugLog){
            		   Log.d("ThemeGridActivity","CheckQueryInventryTask   SUCCESS");
            	   }
               }break;
                case UNAUTH_THEME_ALART:{
                	if(ThemeGridActivity.debugLog){
                		Log.d("ThemeGridActivity","CheckQueryInventryTask   UNAUTH_THEME_ALART");
            	    }
                	if(message != null){
                	   VLockUtils.showNeutralDialog(message, activity);
                	}
               }break;
               case DO_NOTHING:{
            	   if(ThemeGridActivity.debugLog){
            	       Log.d("ThemeGridActivity","CheckQueryInventryTask   DO_NOTHING");
            	   }
               }break;
               case COMPLAIN:{
            	   if(ThemeGridActivity.debugLog){
            	       Log.d("ThemeGridActivity","CheckQueryInventryTask   COMPLAIN");
            	   }
                   // The IabResult kept from the background step is appended in its string form.
                   Toast.makeText(activity, "Failed to query inventory: " + result, Toast.LENGTH_SHORT).show();
               }break;
               }
               // Runs for every code, because the background step may have changed item download
               // states and the store fields shown in the grid.
               activity.themeAdapter.notifyDataSetChanged();
           }
      }catch(Exception e){
     	   if(ThemeGridActivity.debugLog){
     		   e.printStackTrace();
     	   }
     }
	}
	
	@Override
	protected Integer doInBackground(Object...args) {
		return checkInventory(args);
	}
	
	
	@Override
	protected void onPostExecute(Integer result) {
		showInventoryResult(result);
    }
}

/*
 * Opens the theme detail screen for a tapped grid cell, passing the item's fields as intent
 * extras, then sends a Click Theme Slot analytics event labelled with the theme id.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This class is the on theme item click listener, when user taps on a theme item
 * it brings up the theme details.
 *
 */
class ThemeItemClickListener implements OnItemClickListener{

	final ThemeGridActivity activity;
	
	ThemeItemClickListener(ThemeGridActivity ta){
		activity = ta;
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View arg1, int index, long arg3) {
		synchronized(this){
			 // The tapped position indexes themeKeys, and that key is looked up in themeItemMap; a
			 // key with no item gives null and the tap does nothing.
			 ThemeItem item = activity.themeItemMap.get(activity.themeKeys.get(index));
			 if(item != null){
				     Intent intent = new Intent(activity, StartLockScreen.class);
		             intent.putExtra("themeID", item.id);
		             intent.putExtra("categoryName", item.categoryName); 
		             // Several extras take fields stored under other names: isFree comes from
		             // item.enabled, description from fileHash, price from packageName and sku
		             // from item.description, the values InventoryCheckTask fills from the store.
		             intent.putExtra("isFree", item.enabled); 
		             intent.putExtra("soundAvailable", item.soundAvailable); 
		             intent.putExtra("themeName", item.name); 
		             intent.putExtra("samplePhotoURL", item.thumbPath); 
		             intent.putExtra("sampleVideoURL", item.previewPath); 
		             intent.putExtra("description", item.fileHash); 
		             intent.putExtra("price", item.packageName); 
		             intent.putExtra("currentThemeID", activity.currentThemeId); 
		             intent.putExtra("status", item.downloadState);
		             // gToken is the purchase token that InventoryCheckTask copies onto owned
		             // items.
		             intent.putExtra("gToken", item.iapToken);
		             intent.putExtra("sku", item.description);
		             intent.putExtra("totalSize", item.size);
		             intent.putExtra("themeVersion", item.version);
		             activity.startActivity(intent);
		             Tracker tracker = ((AnalyticsApp)activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
				     tracker.setScreenName("Theme List Screen");
				     tracker.send(new HitBuilders.EventBuilder()
					         .setCategory("THEME List")
					         .setAction("Click Theme Slot")
					         .setLabel(String.valueOf(item.id))
					         .build());
				     tracker.setScreenName(null);
			 }
		}
	}
}

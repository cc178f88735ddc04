/*
 * Click handler for a Wi-Fi toggle view: the view's selected state stands for Wi-Fi on, and each
 * click asks VLockUtils for the opposite state, then mirrors success in the view.
 */
package com.fenlebex.reallocker;

import android.view.View;

// turn on/off the devices WiFi off/on 
class WifiToggleClickListener implements View.OnClickListener
{
	/**
	 * Supplies the fired flag and the activity whose application context is passed to VLockUtils.
	 */
	final MainSectionFragment fragment;
	
	WifiToggleClickListener(MainSectionFragment mainSectionFragment) {
		this.fragment = mainSectionFragment;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// Serialises onClick calls made on the same listener instance.
			synchronized(this)
			{
				do
				{
					// Does nothing once fired is set. break leaves the do/while(false).
					if(fragment.fired) break;
					v.setClickable(false);
					// The selection flips only when the utility call returns true.
					if(VLockUtils.setWifiEnabled(!v.isSelected(),fragment.activity.getApplicationContext())) v.setSelected(!v.isSelected());
					v.setClickable(true);
				}while (false);
			}			
		}catch(Exception e)
		{
			// Failures are printed only when MainSectionFragment.debug is set and are otherwise
			// dropped; the selected state then stays as it was.
			if(MainSectionFragment.debug)e.printStackTrace();
		}finally
		{
			// Clicks are re-enabled here even when the call throws.
			v.setClickable(true);
		}
	}

}

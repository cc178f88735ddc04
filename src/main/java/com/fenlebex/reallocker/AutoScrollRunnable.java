/*
 * Jumps the info list back to its top and then smoothly scrolls it to its last entry, unless the
 * list's tag is 1, which the expand animation sets.
 */
package com.fenlebex.reallocker;

import android.util.Log;

// run the auto scroll
class AutoScrollRunnable implements Runnable
{
	final MainSectionFragment fragment;
	
	AutoScrollRunnable(MainSectionFragment mainSectionFragment) {
		this.fragment = mainSectionFragment;
	}

	@Override
	public void run() {
		try
		{
			if (MainSectionFragment.debug) Log.d("MainSectionFragment","autoScrollRunnable run");
			
			fragment.infoList.setSelection(0);
			
			Object tag=fragment.infoList.getTag();
			// The duration grows with the entry count: 5 notifications scroll to position 4 over
			// 2000*5 = 10000 ms.
			if(tag==null || ((Integer)tag).intValue()!=1)
				fragment.infoList.smoothScrollToPositionFromTop(fragment.activity.notificationMap.size()-1,0,2000*fragment.activity.notificationMap.size());
		}
		catch(Exception e)
		{
			if (MainSectionFragment.debug) e.printStackTrace();
		}		
	}
}

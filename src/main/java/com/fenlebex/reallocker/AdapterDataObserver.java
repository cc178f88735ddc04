/*
 * Restarts the fragment's scroll timer whenever the observed adapter reports that its data changed
 * or became invalid, so the auto-scroll follows the current list. Any exception from the restart
 * is swallowed and printed only when debug logging is on.
 */
package com.fenlebex.reallocker;

import android.database.DataSetObserver;
import android.util.Log;

class AdapterDataObserver extends DataSetObserver
{	
	final MainSectionFragment fragment;
	
	AdapterDataObserver(MainSectionFragment mainSectionFragment) {
		this.fragment = mainSectionFragment;
	}

	@Override
	public void onChanged()
	{
	    super.onChanged();
	    if(MainSectionFragment.debug)Log.d("MainSectionFragment","mAdapter DataSetObserver onChanged");
		try
		{
			fragment.resetScrollTimer();
		}
        catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
	}

	@Override
	public void onInvalidated()
	{
		if(MainSectionFragment.debug)Log.d("MainSectionFragment","mAdapter DataSetObserver onInvalidated");
	    super.onInvalidated();
	    try
		{
			fragment.resetScrollTimer();
		}
        catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
	}
}

/*
 * Accepts item clicks only when the fragment is not removing a row and the list's tag is 2. It
 * records the clicked position and builds the expand animations on a new thread.
 */
package com.fenlebex.reallocker;

import android.view.View;
import android.widget.AdapterView;

// starts the expand animation when an item of the icon list is clicked.
class ItemClickListener implements AdapterView.OnItemClickListener
{
	final MainSectionFragment fragment;
	
	ItemClickListener(MainSectionFragment mainSectionFragment) {
		this.fragment = mainSectionFragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		try
		{
			synchronized(this)
			{
				// The single-pass loop lets break skip the rest while a removal is in progress.
				do
				{
					if(fragment.removing) break;
					Object tag=parent.getTag();
					if(tag!=null && ((Integer)tag).intValue()==2)
					{
						fragment.clickedPosition=position;
						Thread t=new Thread(new ItemAnimationBuildRunnable(this));
						t.start();	
					}
				}while (false);
			}
		}
		catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
	}
}

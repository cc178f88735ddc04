/*
 * Keeps the marquee running on the last visible row and restarts the fragment's scroll timer when
 * scrolling settles. The visible range is stored on the fragment in firstVisibleIndex and
 * visibleCount, so the work repeats only when the end of that range moves.
 */
package com.fenlebex.reallocker;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

// ensure that the text-fields scroll horizontally to show all of the text.
class MarqueeScrollListener implements AbsListView.OnScrollListener
{
	final MainSectionFragment fragment;
	
	MarqueeScrollListener(MainSectionFragment mainSectionFragment) {
		this.fragment = mainSectionFragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		try
		{
			// Acts only when rows are visible, the end of the visible range changed and the
			// marquee isn't stopped.
			if(visibleItemCount>0 && (fragment.firstVisibleIndex+fragment.visibleCount)!=(firstVisibleItem+visibleItemCount) &&
					!fragment.stopped)
			{
				if(MainSectionFragment.debug)Log.d("MainSectionFragment","onScroll start marqee");
				View textView;
				
				fragment.firstVisibleIndex=firstVisibleItem;
				fragment.visibleCount=visibleItemCount;
				boolean infoListShown=true;
				Object tag=view.getTag();
				// Tag 1 means the expanded list is shown, whose rows carry three tagged text views
				// instead of one.
				if(tag!=null && ((Integer)tag).intValue()==1) infoListShown=false; 
				// This is the last visible row: first 3 with count 4 gives index 6, so the lookups
				// use "text6" or "appText6", "titleText6" and "contentText6".
				int index = firstVisibleItem+visibleItemCount-1;
				if(infoListShown)
				{
					textView=view.findViewWithTag("text"+index);
					if(textView!=null)textView.setSelected(true);
				}else
				{// expand list shown
					textView=view.findViewWithTag("appText"+index);
					if(textView!=null)textView.setSelected(true);
					textView=view.findViewWithTag("titleText"+index);
					if(textView!=null)textView.setSelected(true);
					textView=view.findViewWithTag("contentText"+index);
					if(textView!=null)textView.setSelected(true);
				}
			}
		}
		catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if(scrollState==SCROLL_STATE_IDLE)
		{
			try
			{
				if(MainSectionFragment.debug)Log.d("MainSectionFragment","onScrollStateChanged SCROLL_STATE_IDLE");
				if(MainSectionFragment.debug)Log.d("MainSectionFragment","stopMarqee="+fragment.stopped);
				// The timer restarts only when scrolling is idle and the fragment is neither
				// stopped nor paused; paused is set while the expand animation is being prepared.
				if(!fragment.stopped && !fragment.paused)
					fragment.resetScrollTimer();
			}
			catch(Exception e)
			{
				if(MainSectionFragment.debug)e.printStackTrace();
			}
		}	
	}		
}

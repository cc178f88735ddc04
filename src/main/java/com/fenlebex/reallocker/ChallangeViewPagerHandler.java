/*
 * Moves the ChallangeViewPager between its pages when Handler messages arrive. Code 2 calls
 * updateLockImage on the lock screen and then scrolls to page 1. Every other code is dropped
 * without reaching the base Handler, and exceptions are swallowed.
 */
package com.fenlebex.reallocker;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ChallangeViewPagerHandler extends Handler {
	
	final ChallangeViewPager pager;


	ChallangeViewPagerHandler(ChallangeViewPager pager) {
		super();
		this.pager = pager;
	}
	
   	@Override
   	public void handleMessage(Message msg) {
        try {		     
        	switch(msg.what) {	        		
        		// Code 1 returns the pager to page 0 before calling showPatternFragment with a null Intent.
        		case 1	:	if(ChallangeViewPager.debug) {
        						Log.d("ChallangeViewPager","KICK !!!!!");
        					}
        					pager.setCurrentItem(0,true);
			        		pager.lockScreen.showPatternFragment(null);
		        		break;
		        		
	        	// updateLockImage is called with false, 0.0f and false before the scroll starts.
	        	// The true passed to setCurrentItem makes the move to page 1 animated.
	        	case 2	:	pager.lockScreen.updateLockImage(false, 0.0f, false);	        				
	        				pager.setCurrentItem(1, true);
		        		break;
		        		
	        	default :
			        	break;
        	}	        		
        } catch (Exception ex) {
        	if (ChallangeViewPager.debug) ex.printStackTrace();
        }
   	}

}

package com.fenlebex.reallocker;

import android.view.View;

/**
 * Toggles fullscreen, and acts only while cinema mode is on and no animation is running.
 */
class FullscreenToggleClickListener implements View.OnClickListener {
	
	final QuickLauncherFragment fragment;

	FullscreenToggleClickListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onClick(View v) {
		try {
		   
			synchronized(fragment.animating) {
				if (fragment.animating != true && fragment.cinemaMode == true) {
	            	fragment.animating = true;

	            	// fillMode is flipped and copied to the activity before setStopScrollAndPause
	            	// runs. For example, if fillMode was false, it becomes true and fullscreen
	            	// turns on.
	            	fragment.fillMode = !fragment.fillMode;	                	                
	        		fragment.activity.fillMode = fragment.fillMode;
	        		fragment.activity.setStopScrollAndPause(true,true);
	        		
					if(fragment.fillMode) {						        				        			
						fragment.gestureView.fullscreen = true;	                			
	                	// animating is cleared at once, because this path waits on no animator.
	                	fragment.animating = false;
	                	
	                	fragment.activity.setFullscreenFlags(true);
	                	
			        	// With an arrow animator, its end listener picks the drawable from
			        	// fillMode. Without one, the dismiss arrow is set here while
			        	// fullscreen.
			        	if(fragment.fullscreenArrowSequence != null) {
			    	        fragment.fullscreenArrowSequence.start();
			    	    } else {
			    	    	VLockUtils.releaseView(fragment.fullscreenButton);
			        		fragment.fullscreenButton.setBackgroundResource(R.drawable.fullscreen_arrow_dismiss);
			    	    }
		            } else {	                 
	                	fragment.gestureView.fullscreen = false;	                			                
	                	fragment.animating = false;	                	
	                	fragment.activity.setFullscreenFlags(false);
	                	
	                	if(fragment.fullscreenArrowSequence != null) {
	    	    	        fragment.fullscreenArrowSequence.start();
	    	    	    } else {
			    	    	// When not fullscreen, the show arrow is set directly.
			    	    	VLockUtils.releaseView(fragment.fullscreenButton);
	                		fragment.fullscreenButton.setBackgroundResource(R.drawable.fullscreen_arrow_show);
	                	}	                	
				    } 	        	
				}	
            }	
			
		} catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
		}
	}

}

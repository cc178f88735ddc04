/*
 * Lowers its thread to background priority and inflates a fade-in and a fade-out animator for each
 * of five views. These are grouped into five AnimatorSets: cinemaDismissSet,
 * cinemaDismissFullscreenSet, cinemaEnterSet, fullscreenHideSet and fullscreenShowSet. Each set is
 * written straight into a fragment field with the matching fragment listener attached. Interrupts
 * are checked before loading and again before the enter set is built. After all five sets exist it
 * calls prepareDrawerAnimations, and it clears the fragment's backgroundThread field on every
 * exit.
 */
package com.fenlebex.reallocker;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.res.Resources;
import android.util.Log;

class CinemaAnimMakeRunnable implements Runnable {
    
	final QuickLauncherFragment fragment;

	CinemaAnimMakeRunnable(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void run() {
		// This lowers the priority of whichever thread calls run, not of a new thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    	if (QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","cinemaModeAnimMakeThread start");
    	
    	try {    		    		    		    		    		    		    		    		       		    		    			    		    		        		
    		// Thread.interrupted both tests and clears the interrupt flag. The thrown
    		// InterruptedException lands in the generic catch, so nothing is built, but
    		// backgroundThread is still cleared.
    		if (Thread.interrupted()) throw new InterruptedException();
    		

    		// Each view gets its own inflated copy, because setTarget gives one animator a single
    		// target view.
    		AnimatorSet fadeInSoundDrawer = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);		            		                	
    		fadeInSoundDrawer.setTarget(fragment.soundDrawer);
    		
    		AnimatorSet fadeInTapText = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);
    		fadeInTapText.setTarget(fragment.tapText);
    		
    		AnimatorSet fadeInHeaderBg = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);	        		
    		fadeInHeaderBg.setTarget(fragment.headerBg);	        		
			
			AnimatorSet fadeInFullscreenButton = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);
			fadeInFullscreenButton.setTarget(fragment.fullscreenButton);
    		    		
    		AnimatorSet fadeInFullscreenText = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);    		    		
	        fadeInFullscreenText.setTarget(fragment.fullscreenText);
    		
	        AnimatorSet fadeOutSoundDrawer = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);    		
	        fadeOutSoundDrawer.setTarget(fragment.soundDrawer);
	        
	        AnimatorSet fadeOutTapText = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
	        fadeOutTapText.setTarget(fragment.tapText);
	        
	        AnimatorSet fadeOutHeaderBg = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
	        fadeOutHeaderBg.setTarget(fragment.headerBg);
	        
			AnimatorSet fadeOutFullscreenButton = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
			fadeOutFullscreenButton.setTarget(fragment.fullscreenButton);
		    		    		
	        AnimatorSet fadeOutFullscreenText = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);    		    		
	        fadeOutFullscreenText.setTarget(fragment.fullscreenText);
	        
	        // Children are shared between sets. For example, fadeInSoundDrawer belongs to
	        // cinemaDismissSet, cinemaDismissFullscreenSet and fullscreenShowSet, so more than one
	        // set can drive the same child.
	        fragment.cinemaDismissSet = new AnimatorSet();
	        fragment.cinemaDismissSet.playTogether(fadeInTapText,fadeInHeaderBg,
	        		               fadeOutFullscreenButton, fadeOutFullscreenText, fadeInSoundDrawer);		        		
	        fragment.cinemaDismissSet.addListener(fragment.cinemaDismissListener);

	        // Same as cinemaDismissSet, but without the fullscreen fade-outs. It reports to
	        // cinemaDismissFullscreenListener.
	        fragment.cinemaDismissFullscreenSet = new AnimatorSet();
	        fragment.cinemaDismissFullscreenSet.playTogether(fadeInTapText,fadeInHeaderBg,
	        		               fadeInSoundDrawer);		        		
	        fragment.cinemaDismissFullscreenSet.addListener(fragment.cinemaDismissFullscreenListener);
	        
	        // If this check fires, the two dismiss sets are already assigned to the fragment,
	        // while the enter, hide and show sets keep whatever values they had.
	        if (Thread.interrupted()) throw new InterruptedException();
	        
	        fragment.cinemaEnterSet = new AnimatorSet();
	        fragment.cinemaEnterSet.playTogether(fadeOutTapText, fadeOutHeaderBg,
	        		               fadeInFullscreenButton, fadeInFullscreenText);
	        fragment.cinemaEnterSet.addListener(fragment.cinemaEnterListener);	    
	        
	        fragment.fullscreenHideSet = new AnimatorSet();
	        fragment.fullscreenHideSet.playTogether(fadeOutFullscreenButton, fadeOutFullscreenText,fadeOutSoundDrawer);
	        fragment.fullscreenHideSet.addListener(fragment.fullscreenHideListener);	    
	        
	        fragment.fullscreenShowSet = new AnimatorSet();
	        fragment.fullscreenShowSet.playTogether(fadeInFullscreenButton, fadeInFullscreenText,fadeInSoundDrawer);
	        fragment.fullscreenShowSet.addListener(fragment.fullscreenShowListener);	    
	        
	        // This runs only once all five sets are in place. An exception at any earlier step
	        // skips it.
	        fragment.prepareDrawerAnimations();
	        
    	} catch (Resources.NotFoundException e) {
    		
        } catch (Exception ex) {

        } finally {
        	// The field is cleared in finally, so it is reset whether the run completes, is
        	// interrupted or fails to find a resource.
        	fragment.backgroundThread = null;
        }
	}

}

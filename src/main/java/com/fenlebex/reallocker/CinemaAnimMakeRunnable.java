package com.fenlebex.reallocker;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.res.Resources;
import android.util.Log;

/**
 * Builds all cinema and fullscreen animator sets for the fragment on a background-priority thread.
 */
class CinemaAnimMakeRunnable implements Runnable {
    
	final QuickLauncherFragment fragment;

	CinemaAnimMakeRunnable(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void run() {
		// Lowers this thread's priority so inflating the animators competes less with the UI.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    	if (QuickLauncherFragment.isDebug) Log.d("QuickLuncherFragment","cinemaModeAnimMakeThread start");
    	
    	try {    		    		    		    		    		    		    		    		       		    		    			    		    		        		
    		// Thread.interrupted() clears the flag. An interrupt here or at the later check stops
    		// the build, and any sets not yet assigned stay as they were.
    		if (Thread.interrupted()) throw new InterruptedException();
    		

    		// Each resource must have a set as its root element. Otherwise the cast throws, which
    		// the catch below swallows silently.
    		AnimatorSet cinemaDismissSoundDrawerSet = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);		            		                	
    		cinemaDismissSoundDrawerSet.setTarget(fragment.soundDrawer);
    		
    		AnimatorSet cinemaDismissTapTextSet = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);
    		cinemaDismissTapTextSet.setTarget(fragment.tapText);
    		
    		AnimatorSet cinemaDismissHeaderBgSet = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);	        		
    		cinemaDismissHeaderBgSet.setTarget(fragment.headerBg);	        		
			
			AnimatorSet cinemaDismissFullscreenButtonSet = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);
			cinemaDismissFullscreenButtonSet.setTarget(fragment.fullscreenButton);
    		    		
    		AnimatorSet cinemaDismissFullscreenTextSet = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);    		    		
	        cinemaDismissFullscreenTextSet.setTarget(fragment.fullscreenText);
    		
	        AnimatorSet cinemaEnterSoundDrawerSet = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);    		
	        cinemaEnterSoundDrawerSet.setTarget(fragment.soundDrawer);
	        
	        AnimatorSet cinemaEnterTapTextSet = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
	        cinemaEnterTapTextSet.setTarget(fragment.tapText);
	        
	        AnimatorSet cinemaEnterHeaderBgSet = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
	        cinemaEnterHeaderBgSet.setTarget(fragment.headerBg);
	        
			AnimatorSet cinemaEnterFullscreenButtonSet = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
			cinemaEnterFullscreenButtonSet.setTarget(fragment.fullscreenButton);
		    		    		
	        AnimatorSet cinemaEnterFullscreenTextSet = (AnimatorSet) AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);    		    		
	        cinemaEnterFullscreenTextSet.setTarget(fragment.fullscreenText);
	        
	        // The child sets are shared. The same instance goes into several parent sets, so a
	        // change to one child's target or timing affects every parent that uses it.
	        fragment.cinemaDismissSet = new AnimatorSet();
	        // The dismiss set fades in the tap text, header and sound drawer, and plays the
	        // fade-out sets on the fullscreen button and text.
	        fragment.cinemaDismissSet.playTogether(cinemaDismissTapTextSet,cinemaDismissHeaderBgSet,
	        		               cinemaEnterFullscreenButtonSet, cinemaEnterFullscreenTextSet, cinemaDismissSoundDrawerSet);		        		
	        fragment.cinemaDismissSet.addListener(fragment.cinemaDismissListener);

	        // Same as cinemaDismissSet, but without the fullscreen fade-outs. It reports to
	        // cinemaDismissFullscreenListener.
	        fragment.cinemaDismissFullscreenSet = new AnimatorSet();
	        fragment.cinemaDismissFullscreenSet.playTogether(cinemaDismissTapTextSet,cinemaDismissHeaderBgSet,
	        		               cinemaDismissSoundDrawerSet);		        		
	        fragment.cinemaDismissFullscreenSet.addListener(fragment.cinemaDismissFullscreenListener);
	        
	        if (Thread.interrupted()) throw new InterruptedException();
	        
	        // The enter set fades out the tap text and header, and plays the fade-in sets on the
	        // fullscreen button and text.
	        fragment.cinemaEnterSet = new AnimatorSet();
	        fragment.cinemaEnterSet.playTogether(cinemaEnterTapTextSet, cinemaEnterHeaderBgSet,
	        		               cinemaDismissFullscreenButtonSet, cinemaDismissFullscreenTextSet);
	        fragment.cinemaEnterSet.addListener(fragment.cinemaEnterListener);	    
	        
	        fragment.fullscreenHideSet = new AnimatorSet();
	        fragment.fullscreenHideSet.playTogether(cinemaEnterFullscreenButtonSet, cinemaEnterFullscreenTextSet,cinemaEnterSoundDrawerSet);
	        fragment.fullscreenHideSet.addListener(fragment.fullscreenHideListener);	    
	        
	        fragment.fullscreenShowSet = new AnimatorSet();
	        fragment.fullscreenShowSet.playTogether(cinemaDismissFullscreenButtonSet, cinemaDismissFullscreenTextSet,cinemaDismissSoundDrawerSet);
	        fragment.fullscreenShowSet.addListener(fragment.fullscreenShowListener);	    
	        
	        // Drawer animations are prepared only when every set above has been built.
	        fragment.prepareDrawerAnimations();
	        
    	} catch (Resources.NotFoundException e) {
    		
        } catch (Exception ex) {

        } finally {
        	// backgroundThread is cleared on every exit: success, interrupt, missing resource or
        	// any other failure.
        	fragment.backgroundThread = null;
        }
	}

}

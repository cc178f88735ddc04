/*
 * Builds the fragment's two AnimatorSets that fade the header area out and back in. Each set plays
 * five inflated copies of one animator resource together, aimed at timeText, dateText,
 * locationText, infoList and headerBackground. slideAnimator, the fade out, gets a
 * SlideAnimatorListener and hideAnimator, the fade in, gets a ResetStateOnFinishListener; both
 * hold this task to reach the fragment. If a resource is missing, the catch leaves slideAnimator
 * or hideAnimator unassigned in this run.
 */
package com.fenlebex.reallocker;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.res.Resources;
import android.os.Process;
import android.util.Log;

class LoadFadeAnimatorsTask implements Runnable {
	final MainSectionFragment fragment;

	LoadFadeAnimatorsTask(MainSectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Process.setThreadPriority acts on whichever thread calls run, lowering it to background
		// priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if(MainSectionFragment.debug) Log.d("MainSectionFragment", "titleAnimatorWorker");
		try {
			// Each view gets its own inflated copy because setTarget gives an animator a single
			// target.
			AnimatorSet fadeOutTime = (AnimatorSet)AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
			fadeOutTime.setTarget(fragment.timeText);

			AnimatorSet fadeOutDate = (AnimatorSet)AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
			fadeOutDate.setTarget(fragment.dateText);

			AnimatorSet fadeOutLocation = (AnimatorSet)AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
			fadeOutLocation.setTarget(fragment.locationText);

			AnimatorSet fadeOutInfo = (AnimatorSet)AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
			fadeOutInfo.setTarget(fragment.infoList);

			AnimatorSet fadeOutHeader = (AnimatorSet)AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_out_animator);
			fadeOutHeader.setTarget(fragment.headerBackground);

			// The five fades run in parallel, so the listener hears the end once, when the longest
			// child finishes.
			fragment.slideAnimator = new AnimatorSet();
			fragment.slideAnimator.playTogether(fadeOutTime, fadeOutDate, fadeOutLocation, fadeOutInfo, fadeOutHeader);
			fragment.slideAnimator.addListener(new SlideAnimatorListener(this));

			AnimatorSet fadeInTime = (AnimatorSet)AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);
			fadeInTime.setTarget(fragment.timeText);

			AnimatorSet fadeInDate = (AnimatorSet)AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);
			fadeInDate.setTarget(fragment.dateText);

			AnimatorSet fadeInLocation = (AnimatorSet)AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);
			fadeInLocation.setTarget(fragment.locationText);

			AnimatorSet fadeInInfo = (AnimatorSet)AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);
			fadeInInfo.setTarget(fragment.infoList);

			AnimatorSet fadeInHeader = (AnimatorSet)AnimatorInflater.loadAnimator(fragment.activity.getApplicationContext(), R.animator.fade_in_animator);
			fadeInHeader.setTarget(fragment.headerBackground);

			fragment.hideAnimator = new AnimatorSet();
			fragment.hideAnimator.playTogether(fadeInTime, fadeInDate, fadeInLocation, fadeInInfo, fadeInHeader);
			fragment.hideAnimator.addListener(new ResetStateOnFinishListener(this));
		} catch (Resources.NotFoundException e) {
			if(MainSectionFragment.debug) e.printStackTrace();
		}
	}
}

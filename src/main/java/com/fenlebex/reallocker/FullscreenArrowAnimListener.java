/*
 * Swaps the fullscreen button's arrow drawable once its arrow animation ends. Start, repeat and
 * cancel do nothing, so a cancelled animation leaves the earlier background in place.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;

class FullscreenArrowAnimListener implements Animator.AnimatorListener {
	
	final QuickLauncherFragment fragment;

	FullscreenArrowAnimListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	  try {
           // The button is passed to VLockUtils.releaseView before its new background resource is
           // set.
           VLockUtils.releaseView(fragment.fullscreenButton);
           // The background is read from fillMode when the animation ends, so a toggle during
           // the animation is reflected.
           fragment.fullscreenButton.setBackgroundResource(fragment.fillMode ? R.drawable.fullscreen_arrow_dismiss : R.drawable.fullscreen_arrow_show);
      } catch (Exception e) {
    	  if (QuickLauncherFragment.isDebug) e.printStackTrace();
      } 	
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}

}

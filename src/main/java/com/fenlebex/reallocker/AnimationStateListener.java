/*
 * Keeps the shared coverBlockView.animating flag in step with the animator it listens to. The flag
 * is true from the start and false after an end or a cancel. LockTouchListener reads that flag and
 * swallows touches while it is true, so input stays blocked for the length of the animation.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;

class AnimationStateListener implements Animator.AnimatorListener {
    final LockScreenAppActivity activity;

    AnimationStateListener(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        try {
            activity.coverBlockView.animating = true;
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

    /**
     * Repeats leave the flag untouched, so a repeating animation keeps touches blocked until it
     * ends or is cancelled.
     */
    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        try {
            activity.coverBlockView.animating = false;
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        try {
            activity.coverBlockView.animating = false;
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }
}

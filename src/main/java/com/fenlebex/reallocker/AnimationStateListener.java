package com.fenlebex.reallocker;

import android.animation.Animator;

/**
 * Keeps coverBlockView.animating true while an animation runs. LockTouchListener consumes touches
 * while the flag is set.
 */
class AnimationStateListener implements Animator.AnimatorListener {
    final LockScreenAppActivity activity;

    AnimationStateListener(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        try {
            activity.coverBlockView.animating = true;
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        try {
            activity.coverBlockView.animating = false;
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

    /**
     * A cancelled animation clears the flag as well, otherwise touches would stay blocked.
     */
    @Override
    public void onAnimationCancel(Animator arg0) {
        try {
            activity.coverBlockView.animating = false;
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }
}

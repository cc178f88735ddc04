/*
 * When a fade-in ends, forces transView to full opacity and queues message 9 on the activity's
 * msgHandler; start, repeat and cancel do nothing.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;

class FadeInEndListener implements Animator.AnimatorListener {
    final LockScreenAppActivity activity;

    FadeInEndListener(LockScreenAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        try {
            if (activity.transView != null) {
                activity.transView.setAlpha(1.0f);
            }

            // Removing pending 9s before sending leaves at most one in the queue, even if several
            // fade-ins end close together.
            activity.msgHandler.removeMessages(9);
            activity.msgHandler.sendEmptyMessage(9);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }
}

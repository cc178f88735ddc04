/*
 * Finishes a fade-out by setting transView to zero alpha and INVISIBLE, so it stops showing but
 * keeps its layout space. Start, repeat and cancel do nothing, so a cancelled fade leaves the view
 * visible at its partial alpha.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.view.View;

/**
 * フェードアウトした後の処理
 *
 */
class ViewHideAnimationListener implements Animator.AnimatorListener {
    final LockScreenAppActivity activity;

    ViewHideAnimationListener(LockScreenAppActivity activity) {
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
                activity.transView.setAlpha(0.0f);
                activity.transView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }
}

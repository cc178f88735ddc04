/*
 * When a fade-out finishes, pins transView at zero alpha and makes it INVISIBLE, which hides it
 * while keeping its place in the layout. A cancelled fade-out runs none of this, so the view stays
 * at whatever alpha the animation had reached.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.view.View;

/**
 * フェードアウトした後の処理
 *
 */
class FadeOutEndHideListener implements Animator.AnimatorListener {
    final LockScreenAppActivity activity;

    FadeOutEndHideListener(LockScreenAppActivity activity) {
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

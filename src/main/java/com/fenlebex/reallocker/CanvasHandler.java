/*
 * Handler tied to one LockCanvasView whose handleMessage body is empty, so it ignores every
 * message it receives.
 */
package com.fenlebex.reallocker;

import android.os.Handler;
import android.os.Message;

class CanvasHandler extends Handler {

    final LockCanvasView view;

    CanvasHandler(LockCanvasView canvasView) {
        this.view = canvasView;
    }
    @Override
    public void handleMessage(Message msg) {
    }
}

/*
 * Runs on the UI thread after KeyComboChecker sees the key combo held long enough, and finishes
 * the lock screen through the checker's activity.
 */
package com.fenlebex.reallocker;

class KeyComboUnlockTask implements Runnable {
    final KeyComboChecker owner;

    KeyComboUnlockTask(KeyComboChecker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.activity.finishLockScreen();
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        }
    }

}

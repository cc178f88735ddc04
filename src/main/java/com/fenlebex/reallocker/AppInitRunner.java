/*
 * Runnable that starts the lock screen via VLockUtils with the held MyService's application
 * context.
 */
package com.fenlebex.reallocker;

class AppInitRunner implements Runnable {
    final MyService service;

    AppInitRunner(final MyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        VLockUtils.startLockScreen(service.getApplicationContext());
    }

}

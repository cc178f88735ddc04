/*
 * Posted runnable that disables all three download buttons on the screen when it runs.
 */
package com.fenlebex.reallocker;

class ScreenUpdateTask implements Runnable
{
	final StartLockScreen	screen;

	ScreenUpdateTask(final StartLockScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void run()
	{
		screen.setDownloadButtonsEnabled(false, false, false);
	}
}

/*
 * Runnable that refreshes StartLockScreen's buttons first and then its download status text, using
 * the CheckStatusResult it was built with.
 */
package com.fenlebex.reallocker;

class DownloadStatusUpdateTask implements Runnable
{
	final StartLockScreen	screen;
	private final CheckStatusResult			result;

	DownloadStatusUpdateTask(final StartLockScreen screen, final CheckStatusResult result)
	{
		this.screen = screen;
		this.result = result;
	}

	@Override
	public void run()
	{
		screen.updateButtonsForStatus();
		screen.updateDownloadStatusText(result);
	}
}

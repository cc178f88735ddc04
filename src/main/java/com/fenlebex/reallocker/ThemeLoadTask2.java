package com.fenlebex.reallocker;

class ThemeLoadTask2 implements Runnable
{
	final StartLockScreen	screen;
	private final CheckStatusResult			request;

	ThemeLoadTask2(final StartLockScreen screen, final CheckStatusResult request)
	{
		this.screen = screen;
		this.request = request;
	}

	@Override
	public void run()
	{
		screen.updateButtonsForStatus();
		screen.updateDownloadStatusText(request);
	}
}

/*
 * Runnable that resets DownloadMangeService.checkScheduled and calls stopSelf when isWorkAvailable
 * reports nothing left.
 */
package com.fenlebex.reallocker;

/**
 * Runs the check that runWorkAvailableCheck schedules: a later call may schedule it again, and the
 * service stops itself when no work is left.
 */
class StopServiceRunnable implements Runnable
{
	final DownloadMangeService service;

	StopServiceRunnable(final DownloadMangeService service)
	{
		this.service = service;
	}

	@Override
	public void run()
	{
		// Cleared before the check, so the flag is false even when the service then stops.
		service.checkScheduled = false;
		if (!service.isWorkAvailable())
		{
			service.stopSelf();
		}
	}
}

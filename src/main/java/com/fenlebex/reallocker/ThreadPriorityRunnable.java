/*
 * Runnable that lowers the thread running it to background priority; run never uses the stored
 * activity.
 */
package com.fenlebex.reallocker;

class ThreadPriorityRunnable implements Runnable
{
	final UserVideoSettingActivity activity;
	ThreadPriorityRunnable( UserVideoSettingActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_BACKGROUND );
	}
}

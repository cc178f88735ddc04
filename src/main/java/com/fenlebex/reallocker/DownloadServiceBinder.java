/*
 * Works only in the same process: a client that casts the IBinder it receives to this class can
 * call getService and then use the service object directly.
 */
package com.fenlebex.reallocker;

import android.os.Binder;

/**
 * Gives bound clients direct access to the download service instance.
 */
class DownloadServiceBinder extends Binder
{
	final DownloadMangeService service;

	DownloadServiceBinder(final DownloadMangeService service)
	{
		this.service = service;
	}

	DownloadMangeService getService(){
		return service ;
	}

}

package com.fenlebex.reallocker;

import android.os.Binder;

/**
 * Gives bound clients direct access to the download service instance.
 */
class ServiceBinder2 extends Binder
{
	final DownloadMangeService service;

	ServiceBinder2(final DownloadMangeService service)
	{
		this.service = service;
	}

	DownloadMangeService getService(){
		return service ;
	}

}

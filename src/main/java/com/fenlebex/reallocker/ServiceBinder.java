/*
 * Binder handed to bound clients so they can reach the running MyService instance through
 * getService.
 */
package com.fenlebex.reallocker;

import android.os.Binder;

public class ServiceBinder extends Binder
{
	final MyService service;

	public ServiceBinder(final MyService service)
	{
		this.service = service;
	}

	MyService getService(){
		return service ;
	}

}

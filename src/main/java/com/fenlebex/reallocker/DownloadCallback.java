package com.fenlebex.reallocker;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;

class DownloadCallback extends FunctionCallback
{
	final DownloadMangeService service;
	private final String key;
	private final String label;
	DownloadCallback( DownloadMangeService service,String key, String label )
	{
		this.service = service;
		this.key = key;
		this.label = label;
	}
	
	@Override
	public void done( Object obj, ParseException eoo )
	{
		// Unchecked cast: a result that is not an ArrayList throws ClassCastException here.
		ArrayList result = (ArrayList)obj;		
		handleResult( result, eoo );
	}

	public void handleResult(ArrayList result, ParseException e)
	{
		// Each result is handled on a new thread, so done returns at once. The key and label are
		// passed along with it.
		new Thread( new ThemeDownloadRunnable( this, e, result,key,label ) ).start();
	}
}

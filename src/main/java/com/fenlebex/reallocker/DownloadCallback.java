package com.fenlebex.reallocker;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;

class DownloadCallback extends FunctionCallback
{
	final DownloadMangeService service;
	private final String themeId;
	private final String fileNo;
	DownloadCallback( DownloadMangeService service,String themeId, String fileNo )
	{
		this.service = service;
		this.themeId = themeId;
		this.fileNo = fileNo;
	}
	
	@Override
	public void done( Object obj, ParseException e )
	{
		// Unchecked cast: a result that is not an ArrayList throws ClassCastException here.
		ArrayList result = (ArrayList)obj;		
		handleResult( result, e );
	}

	public void handleResult(ArrayList result, ParseException e)
	{
		// Each result is handled on a new thread, so done returns at once. The theme id and file
		// number are passed along with it.
		new Thread( new ThemeDownloadRunnable( this, e, result,themeId,fileNo ) ).start();
	}
}

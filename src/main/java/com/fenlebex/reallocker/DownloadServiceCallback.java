package com.fenlebex.reallocker;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;

/**
 * This class is a callback for a Parse cloud function. The result is processed
 * in a separate thread so we don't halt the main thread.
 *
 */
class DownloadServiceCallback extends FunctionCallback<ArrayList<String>>{
   final DownloadMangeService service;
   private final String themeId;
   private final String fileNo;
   
   DownloadServiceCallback(DownloadMangeService outer, String themeId, String fileNo){
	   service = outer;
	   this.themeId = themeId;
	   this.fileNo = fileNo;
   }
   
   @Override
   public void done(ArrayList<String> results, ParseException e){
	   startCallbackThread(results,e);
   }
   
   /**
    * Create a thread for the callback and start executing the thread
    * 
    * @param results -- an ArrayList of String objects returned by the function.
    * @param e -- A ParseException if the call back failed.
    */
   public void startCallbackThread(ArrayList<String> results, ParseException e){
	   Thread thread = new Thread(new RequestFileCallback(this, e, results, themeId, fileNo));
	   thread.start();
   }
	
}

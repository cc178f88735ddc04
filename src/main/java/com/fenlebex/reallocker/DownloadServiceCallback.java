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
   private final String itemId;
   private final String itemName;
   
   DownloadServiceCallback(DownloadMangeService outer, String id, String name){
	   service = outer;
	   itemId = id;
	   itemName = name;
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
	   Thread thread = new Thread(new RequestFileCallback(this, e, results, itemId, itemName));
	   thread.start();
   }
	
}

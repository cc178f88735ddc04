/*
 * Reads the requested state from the view's flash_light_on tag and calls VLockUtils.setFlashlight
 * on a background thread with the activity's current camera, then stores the returned camera back
 * on the activity. Back on the UI thread it updates the same view's tag, selected state and
 * clickability. flashView and activity are fields set in the background step and read in
 * onPostExecute, so onPostExecute depends on doInBackground having set them.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

// toggle the camera flash light using AsyncTask
class FlashlightToggleTask extends AsyncTask
{
	final MainSectionFragment fragment;
	
	FlashlightToggleTask(MainSectionFragment mainSectionFragment) {
		super();
		this.fragment = mainSectionFragment;
	}

	LockScreenAppActivity activity;
	View flashView=null;
	
    /**
     * Runs on the background thread, with params[0] the flash view and params[1] the activity.
     * Returns true only when a camera object comes back.
     */
    protected Boolean toggleFlash(Object... params) 
    {
    	Boolean result=false;
    	try
		{
    		if(MainSectionFragment.debug)Log.d("MainSectionFragment","FlashLightTask");
    		// A params array with fewer than two entries, or with the wrong types, throws and
    		// leaves the result false.
    		flashView=(View)params[0];
    		activity=(LockScreenAppActivity)params[1];
    		do
			{
				// A missing view returns false. A view without the flash tag gives a null Integer,
				// which throws when unboxed below, and the catch also turns that into false.
				if(flashView==null) break;
				// A nonzero tag asks for the flash on, and zero asks for it off.
				int currentFlashState=((Integer)flashView.getTag(R.id.flash_light_on)).intValue();
				boolean turnOn = currentFlashState==0 ? false : true;
				// The returned camera replaces the activity's, so the next toggle passes the same
				// object back in.
				activity.camera=VLockUtils.setFlashlight(activity.getApplicationContext(),turnOn,activity.camera);
				// The result is true whenever a camera object is returned, whether switching on or
				// off.
				if(activity.camera==null) result=false;
				else result=true;
			}while (false);
		}catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
        return result;
    } 

    protected void updateFlashButton(Boolean result) 
    {
        try
        {
        	// On success the tag becomes 0, so the next toggle asks for off. On failure it becomes
        	// 1, so the next toggle asks for on.
        	if(result)
        	{
        		// If the background step stopped early with no view, flashView is null here and
        		// the catch swallows the throw.
        		flashView.setTag(R.id.flash_light_on,Integer.valueOf(0));
        	}else
        	{
        		flashView.setTag(R.id.flash_light_on,Integer.valueOf(1));
        	}
        	// For example, a tag of 1 asks for on; when a camera comes back the view becomes
        	// selected and the tag 0, so the next click asks for off.
        	flashView.setSelected(result);
        	flashView.setClickable(true);
        }catch(Exception e)
        {if(MainSectionFragment.debug)e.printStackTrace();}
   }
    
    @Override
	protected Object doInBackground(Object... params)
	{
		return toggleFlash(params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// Runs on the UI thread after doInBackground returns.
		updateFlashButton((Boolean)result);
	}
}

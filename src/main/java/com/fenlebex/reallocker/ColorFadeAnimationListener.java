/*
 * On every repeat of an animation, steps the image view's red, green and blue scale levels around
 * a colour cycle and applies them as a colour matrix filter. onAnimationStart resets the cycle to
 * full red. Once the fragment is fired, the next repeat cancels the animation and hides the view.
 */
package com.fenlebex.reallocker;

import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

// cycles the color filter of the image view on each animation repeat
class ColorFadeAnimationListener implements Animation.AnimationListener
{
	final MainSectionFragment fragment;
	public ImageView imageView;
	/**
	 * Each level stays between 63 and 255, moves in steps of 20 and is clamped at both ends.
	 */
	private int redLevel=255;
	private int blueLevel=63;
	private int greenLevel=63;
	
	ColorFadeAnimationListener(MainSectionFragment mainSectionFragment) {
		this.fragment = mainSectionFragment;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		if(MainSectionFragment.debug)Log.d("MainSectionFragment","onAnimationEnd");
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		try
		{
			if(imageView!=null && !fragment.fired)
			{
				// The six branches take turns: raise blue, lower red, raise green, lower blue,
				// raise red, then lower green back to 255/63/63. For example, blue climbs 63, 83 …
				// 243; on the tenth repeat 263 is clamped to 255, so the next branch applies.
				if(redLevel==255 && greenLevel==63 && blueLevel<255 && blueLevel>=63)
				{	blueLevel+=20;	
				    if(blueLevel>255) blueLevel=255;
				}else
					if(redLevel>63 && redLevel<=255 && greenLevel==63 && blueLevel==255)
					{	redLevel-=20;	
					    if(redLevel<63) redLevel=63;}else
					    		if(redLevel==63 && greenLevel<255 && blueLevel==255)
					    		{
					    			greenLevel+=20;
					    			if(greenLevel>255) greenLevel=255;
					    		}else 
					    			if(redLevel==63 && greenLevel==255 && blueLevel>63)
					    		{
					    			blueLevel-=20;
					    			if(blueLevel<63) blueLevel=63;
					    		}else
					    			if(redLevel<255 && greenLevel==255 && blueLevel==63)
					    			{
					    				redLevel+=20;
					    				if(redLevel>255) redLevel=255;
					    			}else
					    				if(redLevel==255 && greenLevel>63 && blueLevel==63)
					    			{
					    				greenLevel-=20;
					    				if(greenLevel<63) greenLevel=63;
					    			}
				// A 4x5 row-major matrix that scales red, green and blue by their levels and keeps
				// alpha at 1.
				float color[] = new float[] {redLevel/255f,0,0,0,0,0,greenLevel/255f,0,0,0,0,0,blueLevel/255f,0,0,0,0,0,1.0f,0};
				ColorMatrixColorFilter matrixFilter = new ColorMatrixColorFilter(color);
				imageView.setColorFilter(matrixFilter);
			}else
			{
				animation.cancel();
				imageView.setVisibility(View.INVISIBLE);
				imageView.clearAnimation();
			}
		}
		catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		if(MainSectionFragment.debug)Log.d("MainSectionFragment","onAnimationStart");
		redLevel=255;
		blueLevel=63;
		greenLevel=63;
	}

}

/*
 * Passes user moves of the seekbar to the activity's volume, dividing progress by 100. Progress
 * changes made in code, and the touch start and stop callbacks, change nothing.
 */
package com.fenlebex.reallocker;

import android.widget.SeekBar;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final QuickLauncherFragment fragment;

	VolumeSeekBarListener(QuickLauncherFragment parent) {
		fragment = parent;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
		try {
            if (fromUser) {
                    // For example, a progress of 75 calls setVolume(0.75f), and 100 gives 1.0f.
                    fragment.activity.setVolume(progress/100.0f);                   
            }
        } catch (Exception e) {
    		if (QuickLauncherFragment.isDebug) e.printStackTrace();
        }     			
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}

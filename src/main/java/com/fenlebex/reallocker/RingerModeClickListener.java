/*
 * Cycles the device ringer mode when the ringer button is clicked, unless the fragment's slide
 * animation has fired.
 */
package com.fenlebex.reallocker;

import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;

class RingerModeClickListener implements View.OnClickListener {
	final MainSectionFragment fragment;
		
	RingerModeClickListener(MainSectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			synchronized (this) {
				if (fragment.fired) return;
				v.setClickable(false);
					// Reads the current mode from the vibrate button's ringer_mode tag and moves
					// to the next one using the AudioManager constants: silent (0) becomes normal,
					// vibrate (1) becomes silent, and normal (2) becomes vibrate. The new mode is
					// stored in the clicked view's tag and shown by its icon.
					switch((Integer) fragment.vibrateButton.getTag(R.id.ringer_mode)) {
						case 0:
							VLockUtils.setRingerMode(fragment.activity.getApplicationContext(), AudioManager.RINGER_MODE_NORMAL);
							v.setTag(R.id.ringer_mode, AudioManager.RINGER_MODE_NORMAL);
							((ImageButton) v).setImageResource(R.drawable.ring_on);
							break;
						case 1:
							VLockUtils.setRingerMode(fragment.activity.getApplicationContext(), AudioManager.RINGER_MODE_SILENT);
							v.setTag(R.id.ringer_mode, AudioManager.RINGER_MODE_SILENT);
							((ImageButton) v).setImageResource(R.drawable.ring_off);
							break;
						case 2:
							VLockUtils.setRingerMode(fragment.activity.getApplicationContext(), AudioManager.RINGER_MODE_VIBRATE);
							v.setTag(R.id.ringer_mode, AudioManager.RINGER_MODE_VIBRATE);
							((ImageButton) v).setImageResource(R.drawable.vibrate);
							break;
					}
				 	v.setClickable(true);
			}
		} catch (Exception e) {
			if (MainSectionFragment.debug) e.printStackTrace();
		} finally {
			v.setClickable(true);
		}
	}
}

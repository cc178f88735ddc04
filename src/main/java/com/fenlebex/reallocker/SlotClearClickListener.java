package com.fenlebex.reallocker;

import android.view.View;

/**
 * Clears one video slot after the user confirms in its edit popup. slotId is the slot's request
 * code, 10001 to 10006; any other value clears nothing.
 */
class SlotClearClickListener implements View.OnClickListener 
{
	final UserVideoSettingActivity activity;
	private final int slotId;						
	SlotClearClickListener( UserVideoSettingActivity activity, int slotId)
	{
		this.activity = activity;
		this.slotId = slotId;
	}
	
	@Override
	public void onClick(View v)
	{
		// Locks only this listener instance, so it keeps clicks on the same slot's button in order
		// but not clicks across slots.
		synchronized(this)
		{
			try
			{
				// request codes of the six video slots
				switch(slotId)
				{
					// Each case nulls the slot's file field and zeroes its three counts. Save
					// validation and MediaPickClickListener2 then see the slot as empty again.
					case 10001:
						activity.pendingTitle = null;
						activity.pendingCountO = 0;
						activity.pendingCountM = 0;
						activity.pendingCountN = 0;
						VLockUtils.releaseViewTree( activity.lockOneImage );
						activity.lockOneImage.setImageResource(R.drawable.video_empty_box_bg);
						activity.lockOneEmptyLabel.setVisibility(View.VISIBLE);
						// Runs after the field is nulled, so the button states reflect the cleared
						// slot.
						activity.updateButtonStates();
						break;
					case 10002:					
						activity.pendingPath = null;
						activity.pendingCountQ = 0;
						activity.pendingCountR = 0;
						activity.pendingCountS = 0;
						VLockUtils.releaseViewTree( activity.lockTwoImage );
						activity.lockTwoImage.setImageResource(R.drawable.video_empty_box_bg);						
						activity.lockTwoEmptyLabel.setVisibility(View.VISIBLE);
						activity.updateButtonStates();
						break;
					case 10003:
						activity.cachedPath = null;
						activity.pendingCountU = 0;
						activity.pendingCountV = 0;
						activity.pendingCountW = 0;
						VLockUtils.releaseViewTree( activity.menuOneImage );
						activity.menuOneImage.setImageResource(R.drawable.video_empty_box_bg);
						activity.menuOneEmptyLabel.setVisibility(View.VISIBLE);
						activity.updateButtonStates();
						break;
					case 10004:						
						activity.tempKey = null;
						activity.pendingCountY = 0;
						activity.pendingCountZ = 0;
						activity.pendingCountBa = 0;
						VLockUtils.releaseViewTree( activity.menuOneImageTwo );						
						activity.menuOneImageTwo.setImageResource(R.drawable.video_empty_box_bg);
						activity.menuOneEmptyLabelTwo.setVisibility(View.VISIBLE);
						activity.updateButtonStates();
						break;
					case 10005:
						activity.lastTitle = null;
						activity.pendingCountBc = 0;
						activity.pendingCountBd = 0;
						activity.pendingCountBe = 0;
						VLockUtils.releaseViewTree( activity.menuTwoImage );
						activity.menuTwoImage.setImageResource(R.drawable.video_empty_box_bg);
						activity.menuTwoEmptyLabel.setVisibility(View.VISIBLE);
						activity.updateButtonStates();
						break;
					case 10006:
						activity.lastPath = null;
						activity.pendingCountBg = 0;
						activity.pendingCountBh = 0;
						activity.pendingCountBi = 0;
						VLockUtils.releaseViewTree( activity.menuTwoImageTwo );
						activity.menuTwoImageTwo.setImageResource(R.drawable.video_empty_box_bg);						
						activity.menuTwoEmptyLabelTwo.setVisibility(View.VISIBLE);						
						activity.updateButtonStates();
						break;
				}
			}
			catch(Exception e)
			{					
				if( UserVideoSettingActivity.debugLogging )
					e.printStackTrace();
			}
			finally
			{
				// Dismissed in finally, so the popup closes even when clearing throws. A null
				// deletePopup throws here and is only logged when debugLogging is set.
				try
				{
					activity.deletePopup.dismiss();
				}
				catch(Exception bbe)
				{
					if( UserVideoSettingActivity.debugLogging )
						bbe.printStackTrace();
				}
			}
		}
	}
}

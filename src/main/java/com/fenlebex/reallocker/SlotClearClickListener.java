/*
 * Empties one of the six video slots on the user theme screen, picked by the request code given at
 * construction. The matching case clears the activity's path and metrics for that slot, releases
 * the slot thumbnail's views, shows the empty placeholder and label, and refreshes the button
 * states. The delete popup is dismissed afterwards in every case.
 */
package com.fenlebex.reallocker;

import android.view.View;

class SlotClearClickListener implements View.OnClickListener 
{
	final UserVideoSettingActivity activity;
	/**
	 * One of 10001 to 10006. Any other value matches no case, so only the popup is dismissed.
	 */
	private final int slotId;						
	SlotClearClickListener( UserVideoSettingActivity activity, int slotId)
	{
		this.activity = activity;
		this.slotId = slotId;
	}
	
	@Override
	public void onClick(View v)
	{
		// Locks on this listener, so clicks through the same instance run one at a time.
		synchronized(this)
		{
			try
			{
				// request codes of the six video slots
				switch(slotId)
				{
					// Each case nulls the slot's file field and zeroes its width, height and size. Save
					// validation and MediaSlotClickListener then see the slot as empty again.
					case 10001:
						activity.lockOnePath = null;
						activity.lockOneSize = 0;
						activity.lockOneWidth = 0;
						activity.lockOneHeight = 0;
						// The old thumbnail's view tree is released before the placeholder
						// drawable is set on the same image view.
						VLockUtils.releaseViewTree( activity.lockOneImage );
						activity.lockOneImage.setImageResource(R.drawable.video_empty_box_bg);
						activity.lockOneEmptyLabel.setVisibility(View.VISIBLE);
						// Called after the fields are cleared so the refreshed buttons match the
						// now-empty slot.
						activity.updateButtonStates();
						break;
					case 10002:					
						activity.lockTwoPath = null;
						activity.lockTwoWidth = 0;
						activity.lockTwoHeight = 0;
						activity.lockTwoSize = 0;
						VLockUtils.releaseViewTree( activity.lockTwoImage );
						activity.lockTwoImage.setImageResource(R.drawable.video_empty_box_bg);						
						activity.lockTwoEmptyLabel.setVisibility(View.VISIBLE);
						activity.updateButtonStates();
						break;
					// Cases 10003 to 10006 clear the menu slots' show and dismiss videos, each
					// with its own image view and label.
					case 10003:
						activity.menuOneShowPath = null;
						activity.menuOneShowWidth = 0;
						activity.menuOneShowHeight = 0;
						activity.menuOneShowSize = 0;
						VLockUtils.releaseViewTree( activity.menuOneImage );
						activity.menuOneImage.setImageResource(R.drawable.video_empty_box_bg);
						activity.menuOneEmptyLabel.setVisibility(View.VISIBLE);
						activity.updateButtonStates();
						break;
					case 10004:						
						activity.menuOneDismissPath = null;
						activity.menuOneDismissWidth = 0;
						activity.menuOneDismissHeight = 0;
						activity.menuOneDismissSize = 0;
						VLockUtils.releaseViewTree( activity.menuOneImageTwo );						
						activity.menuOneImageTwo.setImageResource(R.drawable.video_empty_box_bg);
						activity.menuOneEmptyLabelTwo.setVisibility(View.VISIBLE);
						activity.updateButtonStates();
						break;
					case 10005:
						activity.menuTwoShowPath = null;
						activity.menuTwoShowWidth = 0;
						activity.menuTwoShowHeight = 0;
						activity.menuTwoShowSize = 0;
						VLockUtils.releaseViewTree( activity.menuTwoImage );
						activity.menuTwoImage.setImageResource(R.drawable.video_empty_box_bg);
						activity.menuTwoEmptyLabel.setVisibility(View.VISIBLE);
						activity.updateButtonStates();
						break;
					case 10006:
						activity.menuTwoDismissPath = null;
						activity.menuTwoDismissWidth = 0;
						activity.menuTwoDismissHeight = 0;
						activity.menuTwoDismissSize = 0;
						VLockUtils.releaseViewTree( activity.menuTwoImageTwo );
						activity.menuTwoImageTwo.setImageResource(R.drawable.video_empty_box_bg);						
						activity.menuTwoEmptyLabelTwo.setVisibility(View.VISIBLE);						
						activity.updateButtonStates();
						break;
				}
			}
			catch(Exception e)
			{					
				// An exception stops the case at the step that threw. Fields cleared before it
				// stay cleared.
				if( UserVideoSettingActivity.debugLogging )
					e.printStackTrace();
			}
			finally
			{
				// Dismissed in finally so the popup closes after a clear, an unmatched slot id or
				// an error. A failure of the dismiss itself is only logged.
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

/*
 * Edits one user video theme: two lock-screen video slots, two menu groups that each have a show
 * and a dismiss video slot, and a horizontal strip of picture thumbnails. onCreate binds every
 * view, tags each slot image with a number from 10001 to 10006 and the picture button with 10007,
 * and gives them all one shared pick listener; those same numbers arrive as request codes in
 * onActivityResult, which hands the returned URI to a VideoThumbnailTask while the progress bar
 * shows. A theme id other than -1 in the starting intent starts a UserThemeLoadTask.
 * updateButtonStates enables the day/night buttons from the visibility of the empty-slot labels
 * and hides the progress bar. Delete and edit popups share the deletePopup field, which onDestroy
 * dismisses along with the rest of its teardown.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class UserVideoSettingActivity extends android.support.v4.app.FragmentActivity {
		
	/**
	 * Copied once at class load. debugLogging is true for any level above 0 and verboseLogging
	 * only above 1, so a logLevel of 1 prints stack traces but nothing verbose. Every catch block
	 * in this class prints only when debugLogging is set.
	 */
	public static int logLevel = AppConfig.logLevel;
	public static boolean verboseLogging = logLevel > 1;
	public static boolean debugLogging = logLevel > 0;
	/**
	 * This copy is taken at class load, so later changes to AppConfig.enabled are not seen here.
	 */
	private static boolean enabledFlag = AppConfig.enabled;
	
	/**
	 * Each listener is built once per activity instance and shared by several views. The views
	 * carry Integer tags set in onCreate: 10001 to 10007 on the pick targets, 1 to 8 on the
	 * day/night buttons, and the photo index on each thumbnail icon.
	 */
	final View.OnClickListener deleteClickListener = new DeleteUserThemeClickListener(this);
	final View.OnClickListener saveClickListener = new SaveThemeClickListener(this);
	final View.OnClickListener cancelClickListener = new CloseClickListener(this);
	final View.OnClickListener dayNightClickListener = new SelectionToggleClickListener(this);
	final View.OnClickListener pickClickListener = new MediaSlotClickListener(this);
	final View.OnClickListener popupCancelListener = new DismissDialogClickListener(this);
	final View.OnClickListener iconClickListener = new ItemIndexClickListener(this);
	
	RelativeLayout rootLayout;
	TextView titleLabel;
	EditText titleEdit;
	ImageButton deleteBtn, cancelBtn, saveBtn;
	TextView deleteLabel, cancelLabel, saveLabel;
	TableLayout videoTable;
	TableRow lockTitleRow, lockContainerRow, menuTitleRow, menuContainerRow, photoTitleRow, photoContainerRow;
	RelativeLayout lockTitleSection, lockContainer, lockOne, lockTwo;
	ImageView lockOneImage, lockTwoImage;
	TextView lockTitleLabel, lockOneEmptyLabel, lockOneDayLabel, 
	lockOneNightLabel, lockTwoEmptyLabel, lockTwoDayLabel, lockTwoNightLabel;
	ImageButton lockOneDayBtn, lockOneNightBtn, lockTwoDayBtn, lockTwoNightBtn;
	RelativeLayout menuTitleSection, menuContainer;
	LinearLayout menuOne, menuTwo;
	TextView menuTitleLabel, menuOneShowLabel, menuOneEmptyLabel, menuOneDismissLabel, 
	menuOneEmptyLabelTwo, menuOneDayLabel, menuOneNightLabel, menuTwoShowLabel, 
	menuTwoEmptyLabel, menuTwoDismissLabel, menuTwoEmptyLabelTwo, menuTwoDayLabel, 
	menuTwoNightLabel;
	ImageView menuOneImage, menuOneImageTwo, menuTwoImage, menuTwoImageTwo;
	ImageButton menuOneDayBtn, menuOneNightBtn, menuTwoDayBtn, menuTwoNightBtn;
	RelativeLayout photoTitleSection, picsContainer;
	LinearLayout photoIconContainer;
	HorizontalScrollView photoScrollView;
	TextView photoTitleLabel, photoBtnLabel;
	ImageButton photoBtn;
	/**
	 * Holds the popup most recently built by showDeletePopup or showEditPopup, so onDestroy can
	 * dismiss it.
	 */
	PopupWindow deletePopup;
	/**
	 * Must be non-null before createPhotoIcon runs, because its size becomes the new icon's tag.
	 */
	ArrayList<String> photoPaths;
	ProgressBar progressBar;
	LockScreenStartReceiver lockscreenReceiver;
	VlockDbHelper themeHelper;
	LockSettingsStore settingsStore;
	ApplyUserThemeTask applyTask;
	UserThemeLoadTask themeLoadTask;
	ThemeData loadedTheme;
	Typeface typeface;
	
	/**
	 * Set true in onPause and false in onResume.
	 */
	boolean paused = false;

	/**
	 * A themeId of -1 means a new theme. Any other value triggers a load in onCreate. Both the id
	 * and the name come from the starting intent.
	 */
	int themeId = -1;
	String themeName = null;
	/**
	 * One path for each of the six video slots, together with a width, height and size triple for
	 * each; all the ints start at 0.
	 */
	String lockOnePath, lockTwoPath, menuOneShowPath, menuOneDismissPath, menuTwoShowPath, menuTwoDismissPath;
	int lockOneWidth = 0, lockOneHeight = 0, lockOneSize = 0,
			lockTwoWidth = 0, lockTwoHeight = 0, lockTwoSize = 0,
			menuOneShowWidth = 0, menuOneShowHeight = 0, menuOneShowSize = 0,
			menuOneDismissWidth = 0, menuOneDismissHeight = 0, menuOneDismissSize = 0,
			menuTwoShowWidth = 0, menuTwoShowHeight = 0, menuTwoShowSize = 0,
			menuTwoDismissWidth = 0, menuTwoDismissHeight = 0, menuTwoDismissSize = 0;
	boolean currentUserTheme = false;
	/**
	 * Pixel size read from R.dimen.photo_pic_thumb_size in onCreate; it stays 0 until then.
	 */
	int thumbSize = 0;
	/**
	 * Cleared by resetSaveButton together with the re-enabled save button.
	 */
	boolean saved = false;
		
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			Thread priorityThread = new Thread(new ThreadPriorityRunnable(this));
			priorityThread.start(); 
		} catch(Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Restores the save label and re-enables the button, then clears saved. The method is
	 * synchronized against other synchronized methods of this activity.
	 */
	final synchronized void resetSaveButton() {
		try {
			saveLabel.setText(R.string.save);
			saveBtn.setEnabled(true);
			saved = false;
		} catch(Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Works out from the empty labels which slots hold a video. A slot is treated as filled only
	 * when its empty label is GONE, so a VISIBLE or INVISIBLE label counts as empty.
	 */
	final void updateButtonStates() {
		try {
			// The lock buttons need both lock slots filled. For example, if lockOne holds a video
			// (label GONE) and lockTwo is empty (label VISIBLE), all four lock day/night buttons
			// are disabled.
			if ((lockOneEmptyLabel.getVisibility() != View.GONE) ||
				(lockTwoEmptyLabel.getVisibility() != View.GONE)) {
				lockOneDayBtn.setEnabled(false);
				lockOneNightBtn.setEnabled(false);
				lockTwoDayBtn.setEnabled(false);
				lockTwoNightBtn.setEnabled(false);
			} else {
				lockOneDayBtn.setEnabled(true);
				lockOneNightBtn.setEnabled(true);
				lockTwoDayBtn.setEnabled(true);
				lockTwoNightBtn.setEnabled(true);
			}
			// Menu buttons stay disabled while either menu group has both videos missing
			if (((menuOneEmptyLabel.getVisibility() != View.GONE) && 
					(menuOneEmptyLabelTwo.getVisibility() != View.GONE)) ||
				((menuTwoEmptyLabel.getVisibility() != View.GONE) && 
					(menuTwoEmptyLabelTwo.getVisibility() != View.GONE))) {
				menuOneDayBtn.setEnabled(false);
				menuOneNightBtn.setEnabled(false);
				menuTwoDayBtn.setEnabled(false);
				menuTwoNightBtn.setEnabled(false);
			} else {
				menuOneDayBtn.setEnabled(true);
				menuOneNightBtn.setEnabled(true);
				menuTwoDayBtn.setEnabled(true);
				menuTwoNightBtn.setEnabled(true);
			}
		} catch (Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		} finally {
			try {
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				if (debugLogging) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null if inflation fails or photoPaths is null, so callers must check. The tag is the
	 * current list size; if the caller adds the path after this call, the tag equals that path's
	 * index. For example, with 3 paths the icon is tagged 3.
	 */
	ImageView createPhotoIcon(LayoutInflater inflater) {
		ImageView icon = null;
		try {
			icon = (ImageView)inflater.inflate(R.layout.app_icon_view, null);
			icon.setTag(Integer.valueOf(photoPaths.size()));
			icon.setOnClickListener(iconClickListener);
		} catch(Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
			icon = null;
		}
		return icon;
	}

	
	/**
	 * Builds a new focusable popup on every call, centred over rootLayout, and dims the anchor to
	 * 0.4 alpha. The dismiss listener and the delete listener both receive the same anchor view.
	 * iconIndex is not read in this body.
	 */
	void showDeletePopup(int iconIndex, View anchorView) {
		try {
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext()); 
			View popupLayout = inflater.inflate(R.layout.photo_delete_popup, null);
			Button popupCancelBtn = (Button)popupLayout.findViewById(R.id.photoDeletePopupCancelBtn);
			Button popupDeleteBtn = (Button)popupLayout.findViewById(R.id.photoDeletePopupDleteBtn);
			RelativeLayout popupRoot = (RelativeLayout)popupLayout.findViewById(R.id.photoDeletePopupRoot);
			Resources res = getResources();
			int pWidth = res.getDimensionPixelSize(R.dimen.photo_popup_width);
			int pHeight = res.getDimensionPixelSize(R.dimen.photo_popup_height);
			// The last argument makes the popup focusable, so it takes input while it is shown.
			deletePopup = new PopupWindow(popupLayout, pWidth, pHeight, true);		
			deletePopup.setOutsideTouchable(true);
			// On PopupWindow, a background drawable is what lets touches outside the popup dismiss
			// it together with setOutsideTouchable.
			deletePopup.setBackgroundDrawable(new BitmapDrawable());
			popupCancelBtn.setOnClickListener(popupCancelListener);
			popupDeleteBtn.setOnClickListener(new RemoveRowClickListener(this, anchorView));
			deletePopup.setOnDismissListener(new PopupDismissListener(this, anchorView, popupRoot));
			deletePopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);	
			anchorView.setAlpha(0.4f);	
		} catch(Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This reuses the delete popup layout. The cancel button is relabelled as edit and re-picks
	 * media for slotId, and the delete button clears that slot.
	 */
	void showEditPopup(int slotId, View anchorView) {
		try {
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext()); 
			View popupLayout = inflater.inflate(R.layout.photo_delete_popup, null);
			Button popupCancelBtn = (Button)popupLayout.findViewById(R.id.photoDeletePopupCancelBtn);
			Button popupDeleteBtn = (Button)popupLayout.findViewById(R.id.photoDeletePopupDleteBtn);
			TextView popupTitle = (TextView)popupLayout.findViewById(R.id.photoDeletePopupTitle);
			RelativeLayout popupRoot = (RelativeLayout)popupLayout.findViewById(R.id.photoDeletePopupRoot);
			popupCancelBtn.setText(R.string.video_edit);
			// Only the text changes; the view ids stay those of the delete layout, which is why
			// the same lookups work here.
			popupTitle.setText(R.string.video_delete_title);
			Resources res = getResources();
			int pWidth = res.getDimensionPixelSize(R.dimen.photo_popup_width);
			int pHeight = res.getDimensionPixelSize(R.dimen.photo_popup_height);
			deletePopup = new PopupWindow(popupLayout, pWidth, pHeight, true);		
			deletePopup.setOutsideTouchable(true);
			deletePopup.setBackgroundDrawable(new BitmapDrawable());
			// Both listeners get slotId, which is the slot's request code between 10001 and 10006,
			// so each acts on the same slot.
			popupCancelBtn.setOnClickListener(new MediaPickClickListener(this, slotId));
			popupDeleteBtn.setOnClickListener(new SlotClearClickListener(this, slotId));
			deletePopup.setOnDismissListener(new PopupDismissListener(this, anchorView, popupRoot));
			deletePopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);	
			anchorView.setAlpha(0.4f);
		} catch(Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Request codes are the tags of the video slots and the picture button set in onCreate
			if ((requestCode == 10007) ||
				(requestCode == 10001) ||
				(requestCode == 10002)  ||
				(requestCode == 10003) ||
				(requestCode == 10004) ||
				(requestCode == 10005) ||
				(requestCode == 10006)) {
				if (resultCode == RESULT_OK) {
					// The bar is shown before the background work starts. updateButtonStates is
					// one place that hides it again.
					progressBar.setVisibility(View.VISIBLE);
					final Uri videoUri = Uri.parse(data.getDataString());
					// The request code travels with the URI so the task knows which slot, or the
					// picture strip, the result belongs to.
					VideoThumbnailTask thumbTask = new VideoThumbnailTask(this, requestCode, videoUri);
					thumbTask.execute();
				}
			}
		} catch(Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (debugLogging) {
			Log.d("UserVideoSettingActivity", "onCreate");
		}
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.user_video_layout);
			rootLayout = (RelativeLayout)findViewById(R.id.userVideoRoot);
			titleLabel = (TextView)findViewById(R.id.userVideoTitleLabel);
			titleEdit = (EditText)findViewById(R.id.userVideoEditText);
			deleteBtn = (ImageButton)findViewById(R.id.userVideoDeleteBtn);
			cancelBtn = (ImageButton)findViewById(R.id.userVideoCancelBtn);
			saveBtn = (ImageButton)findViewById(R.id.userVideoSaveBtn);
			deleteLabel = (TextView)findViewById(R.id.userVideoDeleteLabel);
			cancelLabel = (TextView)findViewById(R.id.userVideoCancelLabel);
			saveLabel = (TextView)findViewById(R.id.userVideoSaveLabel);
			videoTable = (TableLayout)findViewById(R.id.userVideoTable);
			progressBar = (ProgressBar)findViewById(R.id.userVideoProgressBar);
			// The font is loaded from assets once and reused for every label below.
			typeface = Typeface.createFromAsset(getAssets(), "fonts/NothingYouCouldDo.ttf");
			titleLabel.setTypeface(typeface);
			deleteLabel.setTypeface(typeface);
			saveLabel.setTypeface(typeface);
			cancelLabel.setTypeface(typeface);
			
			lockTitleRow = (TableRow)findViewById(R.id.tableRow1);
			lockContainerRow = (TableRow)findViewById(R.id.tableRow2);
			menuTitleRow = (TableRow)findViewById(R.id.tableRow3);
			menuContainerRow = (TableRow)findViewById(R.id.tableRow4);
			photoTitleRow = (TableRow)findViewById(R.id.tableRow5);
			photoContainerRow = (TableRow)findViewById(R.id.tableRow6);
			
			// All three section rows use the same label id, so each lookup starts from its own
			// section rather than the activity.
			lockTitleSection = (RelativeLayout)lockTitleRow.findViewById(R.id.sectionOne);
			lockTitleLabel = (TextView)lockTitleSection.findViewById(R.id.globalSettingMiscGroupItemLabel);
			lockTitleLabel.setText(R.string.video_for_lock);
			lockTitleLabel.setTypeface(typeface);
			
			lockContainer= (RelativeLayout)lockContainerRow.findViewById(R.id.videoForLockContainer);
			
			// lockOne and lockTwo inflate the same child ids. Lookups are scoped to each container
			// so that each finds its own image, labels and buttons.
			lockOne = (RelativeLayout)lockContainer.findViewById(R.id.lockOne);
			lockOneImage = (ImageView)lockOne.findViewById(R.id.userVideoForLockImageOne);
			lockOneImage.setTag(Integer.valueOf(10001));
			lockOneImage.setOnClickListener(pickClickListener);
			lockOneEmptyLabel = (TextView)lockOne.findViewById(R.id.userVideoForLockEmptyLabelOne);
			lockOneEmptyLabel.setTypeface(typeface);
			lockOneDayBtn = (ImageButton)lockOne.findViewById(R.id.userVideoForLockDayBtn);
			lockOneDayBtn.setOnClickListener(dayNightClickListener);
			// Day/night buttons start selected but disabled until updateButtonStates finds enough
			// slots filled. Tags 1 to 4 go to the lock buttons and 5 to 8 to the menu buttons.
			lockOneDayBtn.setSelected(true);
			lockOneDayBtn.setEnabled(false);
			lockOneDayBtn.setTag(Integer.valueOf(1));		
			lockOneDayLabel = (TextView)lockOne.findViewById(R.id.userVideoForLockDayLabel);
			lockOneDayLabel.setTypeface(typeface);
			lockOneNightBtn = (ImageButton)lockOne.findViewById(R.id.userVideoForLockNightBtn);
			lockOneNightBtn.setOnClickListener(dayNightClickListener);
			lockOneNightBtn.setSelected(true);
			lockOneNightBtn.setEnabled(false);
			lockOneNightBtn.setTag(Integer.valueOf(2));
			lockOneNightLabel = (TextView)lockOne.findViewById(R.id.userVideoForLockNightLabel);
			lockOneNightLabel.setTypeface(typeface);
			
			lockTwo = (RelativeLayout)lockContainer.findViewById(R.id.lockTwo);
			lockTwoImage = (ImageView)lockTwo.findViewById(R.id.userVideoForLockImageOne);
			lockTwoImage.setTag(Integer.valueOf(10002));
			lockTwoImage.setOnClickListener(pickClickListener);
			lockTwoEmptyLabel = (TextView)lockTwo.findViewById(R.id.userVideoForLockEmptyLabelOne);
			lockTwoEmptyLabel.setTypeface(typeface);
			lockTwoDayBtn = (ImageButton)lockTwo.findViewById(R.id.userVideoForLockDayBtn);
			lockTwoDayBtn.setOnClickListener(dayNightClickListener);
			lockTwoDayBtn.setSelected(true);
			lockTwoDayBtn.setEnabled(false);
			lockTwoDayBtn.setTag(Integer.valueOf(3));		
			lockTwoDayLabel = (TextView)lockTwo.findViewById(R.id.userVideoForLockDayLabel);
			lockTwoDayLabel.setTypeface(typeface);
			lockTwoNightBtn = (ImageButton)lockTwo.findViewById(R.id.userVideoForLockNightBtn);
			lockTwoNightBtn.setOnClickListener(dayNightClickListener);
			lockTwoNightBtn.setSelected(true);
			lockTwoNightBtn.setEnabled(false);
			lockTwoNightBtn.setTag(Integer.valueOf(4));
			lockTwoNightLabel = (TextView)lockTwo.findViewById(R.id.userVideoForLockNightLabel);
			lockTwoNightLabel.setTypeface(typeface);
			
			menuTitleSection = (RelativeLayout)menuTitleRow.findViewById(R.id.sectionTwo);
			menuTitleLabel = (TextView)menuTitleSection.findViewById(R.id.globalSettingMiscGroupItemLabel);
			menuTitleLabel.setText(R.string.video_for_menu);
			menuTitleLabel.setTypeface(typeface);
			
			menuContainer= (RelativeLayout)menuContainerRow.findViewById(R.id.videoForMenuContainer);
			// In each menu group, ImageOne is the show slot (10003 or 10005) and ImageTwo the
			// dismiss slot (10004 or 10006). Each has its own empty label, and updateButtonStates
			// checks both.
			menuOne = (LinearLayout)menuContainer.findViewById(R.id.menuOne);
			menuOneShowLabel = (TextView)menuOne.findViewById(R.id.userVideoForMenuShowLabel);
			menuOneShowLabel.setTypeface(typeface);
			menuOneEmptyLabel = (TextView)menuOne.findViewById(R.id.userVideoForMenuEmptyLabelOne);
			menuOneEmptyLabel.setTypeface(typeface);
			menuOneImage = (ImageView)menuOne.findViewById(R.id.userVideoForMenuImageOne);
			menuOneImage.setTag(Integer.valueOf(10003));
			menuOneImage.setOnClickListener(pickClickListener);
			menuOneDismissLabel = (TextView)menuOne.findViewById(R.id.userVideoForMenuDismissLabel);
			menuOneDismissLabel.setTypeface(typeface);
			menuOneEmptyLabelTwo = (TextView)menuOne.findViewById(R.id.userVideoForMenuEmptyLabelTwo);
			menuOneEmptyLabelTwo.setTypeface(typeface);
			menuOneImageTwo = (ImageView)menuOne.findViewById(R.id.userVideoForMenuImageTwo);
			menuOneImageTwo.setTag(Integer.valueOf(10004));
			menuOneImageTwo.setOnClickListener(pickClickListener);
			menuOneDayLabel = (TextView)menuOne.findViewById(R.id.userVideoForMenuDayLabel);
			menuOneDayLabel.setTypeface(typeface);
			menuOneDayBtn = (ImageButton)menuOne.findViewById(R.id.userVideoForMenuDayBtn);
			menuOneDayBtn.setOnClickListener(dayNightClickListener);
			menuOneDayBtn.setSelected(true);
			menuOneDayBtn.setEnabled(false);
			menuOneDayBtn.setTag(Integer.valueOf(5));
			menuOneNightLabel = (TextView)menuOne.findViewById(R.id.userVideoForMenuNightLabel);
			menuOneNightLabel.setTypeface(typeface);
			menuOneNightBtn = (ImageButton)menuOne.findViewById(R.id.userVideoForMenuNightBtn);
			menuOneNightBtn.setOnClickListener(dayNightClickListener);
			menuOneNightBtn.setSelected(true);
			menuOneNightBtn.setEnabled(false);
			menuOneNightBtn.setTag(Integer.valueOf(6));
			
			// Same layout ids as menuOne, so these lookups are scoped to menuTwo.
			menuTwo = (LinearLayout)menuContainer.findViewById(R.id.menuTwo);
			menuTwoShowLabel = (TextView)menuTwo.findViewById(R.id.userVideoForMenuShowLabel);
			menuTwoShowLabel.setTypeface(typeface);
			menuTwoEmptyLabel = (TextView)menuTwo.findViewById(R.id.userVideoForMenuEmptyLabelOne);
			menuTwoEmptyLabel.setTypeface(typeface);
			menuTwoImage = (ImageView)menuTwo.findViewById(R.id.userVideoForMenuImageOne);
			menuTwoImage.setTag(Integer.valueOf(10005));
			menuTwoImage.setOnClickListener(pickClickListener);
			menuTwoDismissLabel = (TextView)menuTwo.findViewById(R.id.userVideoForMenuDismissLabel);
			menuTwoDismissLabel.setTypeface(typeface);
			menuTwoEmptyLabelTwo = (TextView)menuTwo.findViewById(R.id.userVideoForMenuEmptyLabelTwo);
			menuTwoEmptyLabelTwo.setTypeface(typeface);
			menuTwoImageTwo = (ImageView)menuTwo.findViewById(R.id.userVideoForMenuImageTwo);
			menuTwoImageTwo.setTag(Integer.valueOf(10006));
			menuTwoImageTwo.setOnClickListener(pickClickListener);
			menuTwoDayLabel = (TextView)menuTwo.findViewById(R.id.userVideoForMenuDayLabel);
			menuTwoDayLabel.setTypeface(typeface);
			menuTwoDayBtn = (ImageButton)menuTwo.findViewById(R.id.userVideoForMenuDayBtn);	
			menuTwoDayBtn.setSelected(true);
			menuTwoDayBtn.setEnabled(false);
			menuTwoDayBtn.setTag(Integer.valueOf(7));
			menuTwoDayBtn.setOnClickListener(dayNightClickListener);
			menuTwoNightLabel = (TextView)menuTwo.findViewById(R.id.userVideoForMenuNightLabel);
			menuTwoNightLabel.setTypeface(typeface);
			menuTwoNightBtn = (ImageButton)menuTwo.findViewById(R.id.userVideoForMenuNightBtn);
			menuTwoNightBtn.setOnClickListener(dayNightClickListener);
			menuTwoNightBtn.setSelected(true);
			menuTwoNightBtn.setEnabled(false);
			menuTwoNightBtn.setTag(Integer.valueOf(8));
			
			photoTitleSection = (RelativeLayout)photoTitleRow.findViewById(R.id.sectionThree);
			photoTitleLabel = (TextView)photoTitleSection.findViewById(R.id.globalSettingMiscGroupItemLabel);
			photoTitleLabel.setText(R.string.select_pictures);
			photoTitleLabel.setTypeface(typeface);
			
			picsContainer = (RelativeLayout)photoContainerRow.findViewById(R.id.picsContainer);
			photoBtn = (ImageButton)picsContainer.findViewById(R.id.userPhotoBtn);
			// 10007 is handled in onActivityResult exactly like the video slot codes.
			photoBtn.setTag(Integer.valueOf(10007));
			photoBtn.setOnClickListener(pickClickListener);
			photoBtnLabel = (TextView)picsContainer.findViewById(R.id.userPhotoBtnLabel);
			photoBtnLabel.setTypeface(typeface);
			
			photoIconContainer = (LinearLayout)picsContainer.findViewById(R.id.userPhotoIconContainer);
			photoScrollView = (HorizontalScrollView)picsContainer.findViewById(R.id.userPhotoScrollView);
			thumbSize = getResources().getDimensionPixelSize(R.dimen.photo_pic_thumb_size);
						
			cancelBtn.setOnClickListener(cancelClickListener);
			saveBtn.setOnClickListener(saveClickListener);
			deleteBtn.setOnClickListener(deleteClickListener);
			Intent intent = getIntent();
			// Without a "themeID" extra, themeId stays -1 and the screen starts as a new theme
			// with the save label set. Otherwise the bar shows while the stored theme loads.
			themeId = intent.getIntExtra("themeID", -1);
			themeName = intent.getStringExtra("themeName");
			currentUserTheme = intent.getBooleanExtra("currentUserTheme", false);
			if (themeId == -1) {
				saveLabel.setText(R.string.save);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				themeLoadTask = new UserThemeLoadTask(this);
				themeLoadTask.execute();
			}
			// Registered with the application context's LocalBroadcastManager for the lockscreen
			// start action. onDestroy unregisters it through the same manager, and the two calls
			// must stay paired.
			lockscreenReceiver = new LockScreenStartReceiver(this, getApplicationContext());
			IntentFilter filter = new IntentFilter("com.fenlebex.reallocker.lockscreen.start");
			android.support.v4.content.LocalBroadcastManager broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext());
			broadcastManager.registerReceiver(lockscreenReceiver, filter);
		} catch(Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (debugLogging) {
			Log.d("UserVideoSettingActivity", "onDestroy");
		}
		try {
			try {
				// an open delete or edit popup would leak its window
				if (deletePopup != null) {
					deletePopup.dismiss();
				}
			} catch(Exception e) {
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			try {
				if (rootLayout != null) {
					// The field is nulled after release so that a second pass skips the step.
					VLockUtils.releaseViewTree(rootLayout);
					rootLayout = null;
				}
			} catch(Exception e) {
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			try {
				// A load runs on while the screen is stopped (e.g. for the picker) and is
				// cancelled only here. Interrupt true also interrupts a load that is running.
				if (themeLoadTask != null) {
					themeLoadTask.cancel(true);
					themeLoadTask = null;
				}
			} catch(Exception e) {
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			try {
				// Closed and nulled so the helper is not reused after destruction.
				if (themeHelper != null) {
					themeHelper.close();
					themeHelper = null;
				}
			} catch(Exception e) {
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			try {
				// The null check protects against onCreate having failed before registration;
				// unregistering uses the same manager instance that was used to register.
				if (lockscreenReceiver != null) {
					android.support.v4.content.LocalBroadcastManager broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext());
					broadcastManager.unregisterReceiver(lockscreenReceiver);
					lockscreenReceiver = null;
				}
			} catch(Exception e) {
				if (debugLogging) {
					e.printStackTrace();
				}
			}
			// onResume fetches the store again if the activity is ever resumed with this field
			// null.
			settingsStore = null;
		} catch(Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		} finally {
			super.onDestroy();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		if (debugLogging) {
			Log.d("UserVideoSettingActivity", "onPause");
		}
		super.onPause();
		paused = true;
	}
	
	@Override
	protected void onResume() {
		// settingsStore is fetched lazily on resume rather than in onCreate, and only when it is
		// still null.
		super.onResume();
		if (debugLogging) {
			Log.d("UserVideoSettingActivity", "onResume");
		}
		try {
			paused = false;
			if (settingsStore == null) {
				settingsStore = LockSettingsStore.getInstance(getApplicationContext());
			}
		} catch(Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (debugLogging) {
			Log.d("UserVideoSettingActivity", "onStart");
		}
	}
	
	@Override
	protected void onStop() {
		// super.onStop sits inside the try, so an exception from it is logged only when
		// debugLogging is set and otherwise dropped.
		try {
			if (debugLogging) {
				Log.d("UserVideoSettingActivity", "onStop");
			}
			super.onStop();
		} catch(Exception e) {
			if (debugLogging) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Handles the save/apply button of the user theme screen. While saved is false, it checks the
 * activity's photos, lock and menu videos and day/night buttons, and shows every failure in one
 * dialog. If all checks pass, it builds a ThemeData with files for the six video slots and the
 * photos, stores it through themeHelper, records its id, changes the label to apply and starts an
 * ApplyUserThemeTask. Each outcome sends an analytics event, and the progress bar shown for the
 * call is hidden in finally.
 */
package com.fenlebex.reallocker;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The first successful press validates and saves the theme, then sets saved. Every later press only
 * runs the apply task.
 */
class SaveThemeClickListener implements View.OnClickListener
{
	/**
	 * Screen whose fields are read for validation and written back after saving: titleEdit,
	 * mirrored menu paths, themeId, saved and applyTask.
	 */
	final UserVideoSettingActivity activity;
	SaveThemeClickListener(UserVideoSettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Locks on this listener, so two calls through the same instance cannot overlap.
		synchronized(this)
		{			
			try
			{
				// The button stays disabled for the rest of the call. Only the catch below turns
				// it back on.
				activity.saveBtn.setEnabled(false);
				activity.progressBar.setVisibility( View.VISIBLE );					
				// Once the save below succeeds, saved is set and
				// presses go to the else branch.
				if( !activity.saved )
				{
					StringBuilder sb = new StringBuilder();
					// Each failed check appends its own message, so the user sees every missing
					// choice at once, not only the first.
					if( activity.photoPaths == null || activity.photoPaths.size() <= 0 )
					{
						sb.append( activity.getString( R.string.select_at_least_one_photo ) );
					}
							
					if( activity.lockOnePath == null && activity.lockTwoPath == null )
					{
						sb.append( activity.getString( R.string.select_at_least_one_lock_video ) );
					}
						
					// Any one of the four menu slots is enough. A lone show or dismiss video is
					// mirrored into its partner further down.
					if( activity.menuOneShowPath == null && activity.menuOneDismissPath == null && activity.menuTwoShowPath == null && activity.menuTwoDismissPath == null)
					{
						sb.append( activity.getString( R.string.select_at_least_one_menu_video ) );
					}						
						
					// For lock and for menu, slot one or slot two must have its day button
					// selected. The night checks below apply the same rule.
					if ( !activity.lockOneDayBtn.isSelected() && !activity.lockTwoDayBtn.isSelected() )
					{
						sb.append( activity.getString( R.string.video_for_lock ) + ":" ).append( activity.getString( R.string.select_at_least_one_day )).append("\n" );
					}
					if ( !activity.lockOneNightBtn.isSelected() && !activity.lockTwoNightBtn.isSelected() )
					{							
						sb.append( activity.getString( R.string.video_for_lock ) + ":"  ).append(activity.getString( R.string.select_at_least_one_night )).append("\n" );
					}
					if ( !activity.menuOneDayBtn.isSelected() && !activity.menuTwoDayBtn.isSelected() )
					{
						sb.append( activity.getString( R.string.video_for_menu ) + ":"  ).append(activity.getString( R.string.select_at_least_one_day )).append("\n" );
					}
					if ( !activity.menuOneNightBtn.isSelected() && !activity.menuTwoNightBtn.isSelected() )
					{
						sb.append( activity.getString( R.string.video_for_menu ) + ":"  ).append(activity.getString( R.string.select_at_least_one_night )).append("\n" );
					}
						
					String validation = sb.toString();
					// A non-empty message means at least one check failed. The dialog is shown,
					// nothing is built or stored, and saved stays false.
					if( validation != null && validation.length() > 0 )
					{
						VLockUtils.showNeutralDialog( validation, activity );
							
						AnalyticsApp application = (AnalyticsApp)activity.getApplication();
						com.google.android.gms.analytics.Tracker t = application.getTracker( TrackerType.APP_TRACKER );						
						t.setScreenName("User Theme Setting Screen");							
				        t.send( new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				        .setCategory("Custome theme")
				        .setAction("Save")
				        .setLabel("Show Empty item dialog").build());
						// Clearing the screen name keeps it off later hits sent through the same
						// app tracker. The same step follows each event below.
						t.setScreenName(null);
					}
					else
					{						
						ThemeData userTheme = new ThemeData();						
						// The database helper is fetched on the first save and kept on the
						// activity for later saves.
						if( activity.themeHelper == null )
							activity.themeHelper = VlockDbHelper.getInstance( activity.getApplicationContext() );
						
						// A negative themeId marks a new theme. It takes the highest user theme id +
						// 1, e.g. 7 gives id 8; an existing theme keeps its id.
						if( activity.themeId < 0 )
						{
							Cursor latest = LockSettingsStore.getInstance( activity.getApplicationContext() ).getLatestUserOwnThemeCursor();
							// When there are no user theme rows, the cursor is null or empty, so
							// the id falls back to 0 + 1 = 1.
							userTheme.id = ( latest != null && latest.moveToFirst() ? latest.getInt( 0 ) : 0 ) + 1;
							// The cursor is closed here because it serves only this one value.
							if( latest != null )
								latest.close();
						}
						else
							userTheme.id = activity.themeId;
						
						String name = activity.titleEdit.getText().toString();
						// An empty title becomes the custom_theme string with the id appended,
						// e.g. id 8 gives that string followed by 8. The name is then written back
						// to the field.
						if( name.length() == 0 )
							name = activity.getString( R.string.custom_theme ) + userTheme.id;
						activity.titleEdit.setText( name );							
						userTheme.name = name;
						userTheme.files = new ArrayList<ThemeFile>();
						
						// types 0-5 are the video slots, photos follow from 6
						if( activity.lockOnePath != null )
						{
							// Lock videos play in the normal and plug-in states, not on the menu,
							// and are neither looped nor one-shot. Day and night come from that
							// slot's buttons.
							ThemeFile f = new ThemeFile();
							f.videoId = 0;
							f.typeNormal = true;
							f.typePlugIn = true;
							f.typePlugOut = false;
							f.typeShowMenu = false;
							f.isVideo = true;
							f.isLoop = false;
							f.isOneshot = false;
							f.fileName = activity.lockOnePath;
							f.videoHeight = activity.lockOneHeight;
							f.videoWidth = activity.lockOneWidth;
							f.fileSize = activity.lockOneSize;
							f.typeDay = activity.lockOneDayBtn.isSelected();
							f.typeNight = activity.lockOneNightBtn.isSelected();					
							userTheme.files.add(f);
						}
						
						if( activity.lockTwoPath != null )
						{
							ThemeFile f = new ThemeFile();
							f.videoId = 1;
							f.typeNormal = true;
							f.typePlugIn = true;
							f.typePlugOut = false;
							f.typeShowMenu = false;
							f.isVideo = true;
							f.isLoop = false;
							f.isOneshot = false;
							f.fileName = activity.lockTwoPath;
							f.videoHeight = activity.lockTwoHeight;
							f.videoWidth = activity.lockTwoWidth;
							f.fileSize = activity.lockTwoSize;
							f.typeDay = activity.lockTwoDayBtn.isSelected();
							f.typeNight = activity.lockTwoNightBtn.isSelected();					
							userTheme.files.add(f);
						}
						
						// When a menu slot has only one of its show and dismiss videos, that one
						// fills the other: path, height, width and size. This writes into the
						// activity, so the mirrored values remain after saving.
						if( activity.menuOneShowPath != null && activity.menuOneDismissPath == null )
						{							
								activity.menuOneDismissPath = activity.menuOneShowPath;
								activity.menuOneDismissHeight = activity.menuOneShowHeight;
								activity.menuOneDismissWidth = activity.menuOneShowWidth;
								activity.menuOneDismissSize = activity.menuOneShowSize;
						}
						
						if( activity.menuOneShowPath == null && activity.menuOneDismissPath != null )
						{							
								activity.menuOneShowPath = activity.menuOneDismissPath;
								activity.menuOneShowHeight = activity.menuOneDismissHeight;
								activity.menuOneShowWidth = activity.menuOneDismissWidth;
								activity.menuOneShowSize = activity.menuOneDismissSize;
						}
						
						if( activity.menuTwoShowPath != null && activity.menuTwoDismissPath == null )
						{							
								activity.menuTwoDismissPath = activity.menuTwoShowPath;
								activity.menuTwoDismissHeight = activity.menuTwoShowHeight;
								activity.menuTwoDismissWidth = activity.menuTwoShowWidth;
								activity.menuTwoDismissSize = activity.menuTwoShowSize;
						}
						
						if( activity.menuTwoShowPath == null && activity.menuTwoDismissPath != null )
						{							
								activity.menuTwoShowPath = activity.menuTwoDismissPath;
								activity.menuTwoShowHeight = activity.menuTwoDismissHeight;
								activity.menuTwoShowWidth = activity.menuTwoDismissWidth;
								activity.menuTwoShowSize = activity.menuTwoDismissSize;
						}

						
						// Type 2 is the menu video (typeShowMenu), the main one (reverseType 1) of
						// its pair. Its partner, type 3, follows it (reverseType 2, reversePair 2),
						// and is added to files first.
						if( activity.menuOneShowPath != null )
						{
							// Unlike the lock videos, the show video is set for the plug-out and
							// menu states and is flagged loop and one-shot.
							ThemeFile f = new ThemeFile();
							f.videoId = 2;
							f.typeNormal = false;
							f.typePlugIn = false;
							f.typePlugOut = true;
							f.typeShowMenu = true;
							f.isVideo = true;
							f.isLoop = true;
							f.isOneshot = true;
							f.fileName = activity.menuOneShowPath;
							f.videoHeight = activity.menuOneShowHeight;
							f.videoWidth = activity.menuOneShowWidth;
							f.fileSize = activity.menuOneShowSize;
							f.typeDay = activity.menuOneDayBtn.isSelected();
							f.typeNight = activity.menuOneNightBtn.isSelected();							
							f.reverseType = 1;
							f.reversePair = 3;
							
							// After the mirroring above, this holds whenever menuOneShowPath is
							// set, so the pair file is always added in this branch.
							if( activity.menuOneDismissPath != null )
							{
								f.reversePairFilename = activity.menuOneDismissPath;
								
								ThemeFile pairFile = new ThemeFile();
								pairFile.videoId = 3;
								pairFile.typeNormal = true ;
								pairFile.typePlugIn = true ;
								pairFile.typePlugOut = false ;
								pairFile.typeShowMenu = false ;
								pairFile.isVideo = true ;
								pairFile.isLoop = false ;
								pairFile.isOneshot = false ;
								pairFile.fileName = activity.menuOneDismissPath;
								pairFile.videoHeight = activity.menuOneDismissHeight;
								pairFile.videoWidth = activity.menuOneDismissWidth;
								pairFile.fileSize = activity.menuOneDismissSize;
								// Both files of the pair take day and night from the same menu-one
								// buttons.
								pairFile.typeDay = activity.menuOneDayBtn.isSelected();
								pairFile.typeNight = activity.menuOneNightBtn.isSelected();
								pairFile.reverseType = 2;
								pairFile.reversePairFilename = activity.menuOneShowPath;
								pairFile.reversePair = 2;									
								userTheme.files.add(pairFile);
							}
							
							userTheme.files.add(f);
						}
						
						// Same pairing as types 2 and 3. Type 4 chains type 5, and type 5 follows
						// it with reverseType 2 and reversePair 4.
						if( activity.menuTwoShowPath != null )
						{
							ThemeFile f = new ThemeFile();
							f.videoId = 4;
							f.typeNormal = false;
							f.typePlugIn = false;
							f.typePlugOut = true;
							f.typeShowMenu = true;
							f.isVideo = true;
							f.isLoop = true;
							f.isOneshot = true;
							f.fileName = activity.menuTwoShowPath;
							f.videoHeight = activity.menuTwoShowHeight;
							f.videoWidth = activity.menuTwoShowWidth;
							f.fileSize = activity.menuTwoShowSize;
							f.typeDay = activity.menuTwoDayBtn.isSelected();
							f.typeNight = activity.menuTwoNightBtn.isSelected();							
							f.reverseType = 1;
							f.reversePair = 5;
									
							if( activity.menuTwoDismissPath != null )
							{
								f.reversePairFilename = activity.menuTwoDismissPath;
								
								ThemeFile pairFile = new ThemeFile();
								pairFile.videoId = 5;
								pairFile.typeNormal = true ;
								pairFile.typePlugIn = true ;
								pairFile.typePlugOut = false ;
								pairFile.typeShowMenu = false ;
								pairFile.isVideo = true ;
								pairFile.isLoop = false ;
								pairFile.isOneshot = false ;
								pairFile.fileName = activity.menuTwoDismissPath;
								pairFile.videoHeight = activity.menuTwoDismissHeight;
								pairFile.videoWidth = activity.menuTwoDismissWidth;
								pairFile.fileSize = activity.menuTwoDismissSize;
								pairFile.typeDay = activity.menuTwoDayBtn.isSelected();
								pairFile.typeNight = activity.menuTwoNightBtn.isSelected();
								pairFile.reverseType = 2;
								pairFile.reversePairFilename = activity.menuTwoShowPath;								
								pairFile.reversePair = 4;
								userTheme.files.add(pairFile);
							}
							userTheme.files.add(f);
						}						
						
						// photoPaths is non-null and non-empty here because validation required
						// it. Photo j gets type j + 6, e.g. the third photo gets 8, and is always
						// day and night.
						for( int j = 0;j<activity.photoPaths.size();j++ )
						{
							String path = activity.photoPaths.get(j);
							ThemeFile photoFile = new ThemeFile();
							photoFile.videoId = j + 6;
							photoFile.typeNormal = true;
							photoFile.typePlugIn = true;
							photoFile.typePlugOut = true;
							photoFile.typeShowMenu = true;
							photoFile.isVideo = false;
							photoFile.isLoop = true;
							photoFile.isOneshot = true;
							photoFile.fileName = path;
							// Photos carry no dimensions or size, so 0 is stored for all three.
							photoFile.videoHeight = 0;
							photoFile.videoWidth = 0;
							photoFile.fileSize = 0;
							photoFile.typeDay = true;
							photoFile.typeNight = true;
							userTheme.files.add(photoFile);
						}							
						
						// Runs before themeId and saved are updated. If saving throws, saved stays
						// false and the next press repeats the full save.
						activity.themeHelper.saveUserTheme( userTheme );
						// RESULT_OK is set as soon as the theme is stored, before the apply task
						// runs.
						activity.setResult( Activity.RESULT_OK );
						Toast.makeText( activity.getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT ).show();
						// From here themeId is non-negative, so any later full save reuses this id
						// instead of taking a new one.
						activity.themeId = userTheme.id;

						activity.saved = true;
						// The label change goes with saved, since the next press only applies.
						activity.saveLabel.setText( R.string.apply );
						AnalyticsApp application = (AnalyticsApp)activity.getApplication();
						com.google.android.gms.analytics.Tracker t = application.getTracker( TrackerType.APP_TRACKER );
						t.setScreenName("User Theme Setting Screen");														
				        t.send( new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				        .setCategory("Custome theme")
				        .setAction("Save")
				        .setLabel("Save").build());
						t.setScreenName(null);
						// The task takes activity.currentUserTheme and replaces any earlier task
						// held in applyTask.
						activity.applyTask = new ApplyUserThemeTask(activity,activity.currentUserTheme);
						activity.applyTask.execute();
						// The app tracker is fetched again for a separate Apply event, so one
						// successful save press logs both Save and Apply.
						com.google.android.gms.analytics.Tracker applyTracker = application.getTracker( TrackerType.APP_TRACKER );
						applyTracker.setScreenName("User Theme Setting Screen");
						applyTracker.send( new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						.setCategory("Custome theme")
						.setAction("Apply")
						.setLabel("Apply").build());
						applyTracker.setScreenName(null);
					}
				}
				else
				{
					// Already saved: nothing is validated or stored again, and each press starts a
					// new apply task.
					activity.applyTask = new ApplyUserThemeTask(activity,activity.currentUserTheme);
					activity.applyTask.execute();
					AnalyticsApp application = (AnalyticsApp)activity.getApplication();
					com.google.android.gms.analytics.Tracker t = application.getTracker( TrackerType.APP_TRACKER );
					t.setScreenName("User Theme Setting Screen");												
			        t.send( new com.google.android.gms.analytics.HitBuilders.EventBuilder()
			        .setCategory("Custome theme")
			        .setAction("Apply")
			        .setLabel("Apply").build());
					t.setScreenName(null);
				}
			}
			catch( Exception e )
			{
				if( UserVideoSettingActivity.debugLogging )
					e.printStackTrace();
				// A failure in building, storing, starting the apply task or tracking lands here.
				// A save_error toast is shown and the button is re-enabled so the user can retry.
				Toast.makeText( activity.getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT ).show();
				activity.saveBtn.setEnabled(true);
			}
			finally
			{
				try
				{
					// Hidden in finally so it disappears on success, failed validation and error
					// alike. A failure here is only logged.
					activity.progressBar.setVisibility( View.GONE );
				}
				catch(Exception pbe)
				{
					if( UserVideoSettingActivity.debugLogging )
						pbe.printStackTrace();
				}
			}
		}
	}
}

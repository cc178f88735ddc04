package com.fenlebex.reallocker;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The first successful press validates and saves the theme, then sets busy. Every later press only
 * runs the apply task.
 */
class SaveThemeClickListener implements View.OnClickListener
{
	final UserVideoSettingActivity activity;
	SaveThemeClickListener(UserVideoSettingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		synchronized(this)
		{			
			try
			{
				// Disabled before any work, so repeat taps cannot start a second save. This method
				// re-enables it only when an exception is caught.
				activity.saveBtn.setEnabled(false);
				activity.progressBar.setVisibility( View.VISIBLE );					
				// busy false means not saved yet. Once the save below succeeds, busy is set and
				// presses go to the else branch.
				if( !activity.busy )
				{
					// Each failed rule appends its message. An empty builder means every rule
					// passed.
					StringBuilder sb = new StringBuilder();
					if( activity.photoIcons == null || activity.photoIcons.size() <= 0 )
					{
						sb.append( activity.getString( R.string.select_at_least_one_photo ) );
					}
							
					// The lock needs at least one of slots 10001 and 10002 filled. The menu needs
					// at least one of 10003 to 10006 filled.
					if( activity.pendingTitle == null && activity.pendingPath == null )
					{
						sb.append( activity.getString( R.string.select_at_least_one_lock_video ) );
					}
						
					if( activity.cachedPath == null && activity.tempKey == null && activity.lastTitle == null && activity.lastPath == null)
					{
						sb.append( activity.getString( R.string.select_at_least_one_menu_video ) );
					}						
						
					// Each of the lock and menu groups needs at least one day button and one night
					// button selected.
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
					// Never null here. A non-empty string means at least one rule failed: one
					// dialog lists them all and nothing is saved.
					if( validation != null && validation.length() > 0 )
					{
						VLockUtils.showNeutralDialog( validation, activity );
							
						AnalyticsApp application = (AnalyticsApp)activity.getApplication();
						com.google.android.gms.b.l t = application.getTracker( TrackerType.APP_TRACKER );						
						t.a("User Theme Setting Screen");							
				        t.a( new com.google.android.gms.b.g()
				        .a("Custome theme")
				        .b("Save")
				        .c("Show Empty item dialog").a());
						t.a((String) null);
					}
					else
					{						
						ThemeItem userTheme = new ThemeItem();						
						if( activity.themeHelper == null )
							activity.themeHelper = VlockDbHelper.getInstance( activity.getApplicationContext() );
						
						// A negative themeId marks a new theme. It takes getThemeListFetchDate() +
						// 1, e.g. 7 gives id 8; an existing theme keeps its id.
						if( activity.themeId < 0 )
							userTheme.id =activity.themeHelper.getThemeListFetchDate() + 1;
						else
							userTheme.id = activity.themeId;
						
						String name = activity.titleEdit.getText().toString();
						// An empty title becomes the custom_theme text followed by the id, e.g. id
						// 8 appends "8". It is written back to the field.
						if( name.length() == 0 )
							name = activity.getString( R.string.custom_theme ) + userTheme.id;
						activity.titleEdit.setText( name );							
						userTheme.name = name;
						userTheme.items = new ArrayList<ThemeFile>();
						
						// types 0-5 are the video slots, photos follow from 6
						if( activity.pendingTitle != null )
						{
							ThemeFile f = new ThemeFile();
							f.type = 0;
							f.enabled = true;
							f.visible = true;
							f.remote = false;
							f.downloadable = false;
							f.persistent = true;
							f.cached = false;
							f.encrypted = false;
							f.fileName = activity.pendingTitle;
							// In every slot the first pending count goes to countM, the second to
							// countO and the third to countN.
							f.countO = activity.pendingCountM;
							f.countM = activity.pendingCountO;
							f.countN = activity.pendingCountN;
							f.daySelected = activity.lockOneDayBtn.isSelected();
							f.nightSelected = activity.lockOneNightBtn.isSelected();					
							userTheme.items.add(f);
						}
						
						if( activity.pendingPath != null )
						{
							ThemeFile f = new ThemeFile();
							f.type = 1;
							f.enabled = true;
							f.visible = true;
							f.remote = false;
							f.downloadable = false;
							f.persistent = true;
							f.cached = false;
							f.encrypted = false;
							f.fileName = activity.pendingPath;
							f.countO = activity.pendingCountR;
							f.countM = activity.pendingCountQ;
							f.countN = activity.pendingCountS;
							f.daySelected = activity.lockTwoDayBtn.isSelected();
							f.nightSelected = activity.lockTwoNightBtn.isSelected();					
							userTheme.items.add(f);
						}
						
						// For menu pairs 10003/10004 and 10005/10006, a lone filled slot's file
						// and counts are copied into its partner, so both entries of the pair are
						// written.
						if( activity.cachedPath != null && activity.tempKey == null )
						{							
								activity.tempKey = activity.cachedPath;
								activity.pendingCountZ = activity.pendingCountV;
								activity.pendingCountY = activity.pendingCountU;
								activity.pendingCountBa = activity.pendingCountW;
						}
						
						if( activity.cachedPath == null && activity.tempKey != null )
						{							
								activity.cachedPath = activity.tempKey;
								activity.pendingCountV = activity.pendingCountZ;
								activity.pendingCountU = activity.pendingCountY;
								activity.pendingCountW = activity.pendingCountBa;
						}
						
						if( activity.lastTitle != null && activity.lastPath == null )
						{							
								activity.lastPath = activity.lastTitle;
								activity.pendingCountBh = activity.pendingCountBd;
								activity.pendingCountBg = activity.pendingCountBc;
								activity.pendingCountBi = activity.pendingCountBe;
						}
						
						if( activity.lastTitle == null && activity.lastPath != null )
						{							
								activity.lastTitle = activity.lastPath;
								activity.pendingCountBd = activity.pendingCountBh;
								activity.pendingCountBc = activity.pendingCountBg;
								activity.pendingCountBe = activity.pendingCountBi;
						}

						
						// Type 2 is hidden, remote, cached and encrypted. Its partner, type 3,
						// links back with linkType 2 and linkSlot 2, and is added to items first.
						if( activity.cachedPath != null )
						{
							ThemeFile f = new ThemeFile();
							f.type = 2;
							f.enabled = false;
							f.visible = false;
							f.remote = true;
							f.downloadable = true;
							f.persistent = true;
							f.cached = true;
							f.encrypted = true;
							f.fileName = activity.cachedPath;
							f.countO = activity.pendingCountV;
							f.countM = activity.pendingCountU;
							f.countN = activity.pendingCountW;
							f.daySelected = activity.menuOneDayBtn.isSelected();
							f.nightSelected = activity.menuOneNightBtn.isSelected();							
							f.linkType = 3;
							f.linkSlot = 1;
							
							if( activity.tempKey != null )
							{
								f.linkPath = activity.tempKey;
								
								ThemeFile f3 = new ThemeFile();
								f3.type = 3;
								f3.enabled = true ;
								f3.visible = true ;
								f3.remote = false ;
								f3.downloadable = false ;
								f3.persistent = true ;
								f3.cached = false ;
								f3.encrypted = false ;
								f3.fileName = activity.tempKey;
								f3.countO = activity.pendingCountZ;
								f3.countM = activity.pendingCountY;
								f3.countN = activity.pendingCountBa;
								f3.daySelected = activity.lockTwoDayBtn.isSelected();
								f3.nightSelected = activity.lockTwoNightBtn.isSelected();
								f3.linkType = 2;
								f3.linkPath = activity.cachedPath;
								f3.linkSlot = 2;									
								userTheme.items.add(f3);
							}
							
							userTheme.items.add(f);
						}
						
						// Same pairing as types 2 and 3. Type 4 links to type 5, and type 5 links
						// back with linkType 4 and linkSlot 2.
						if( activity.lastTitle != null )
						{
							ThemeFile f = new ThemeFile();
							f.type = 4;
							f.enabled = false;
							f.visible = false;
							f.remote = true;
							f.downloadable = true;
							f.persistent = true;
							f.cached = true;
							f.encrypted = true;
							f.fileName = activity.lastTitle;
							f.countO = activity.pendingCountBd;
							f.countM = activity.pendingCountBc;
							f.countN = activity.pendingCountBe;
							f.daySelected = activity.menuTwoDayBtn.isSelected();
							f.nightSelected = activity.menuTwoNightBtn.isSelected();							
							f.linkType = 5;
							f.linkSlot = 1;
									
							if( activity.lastPath != null )
							{
								f.linkPath = activity.lastPath;
								
								ThemeFile f3 = new ThemeFile();
								f3.type = 5;
								f3.enabled = true ;
								f3.visible = true ;
								f3.remote = false ;
								f3.downloadable = false ;
								f3.persistent = true ;
								f3.cached = false ;
								f3.encrypted = false ;
								f3.fileName = activity.lastPath;
								f3.countO = activity.pendingCountBh;
								f3.countM = activity.pendingCountBg;
								f3.countN = activity.pendingCountBi;
								f3.daySelected = activity.lockTwoDayBtn.isSelected();
								f3.nightSelected = activity.lockTwoNightBtn.isSelected();
								f3.linkType = 4;
								f3.linkPath = activity.lastTitle;								
								f3.linkSlot = 2;
								userTheme.items.add(f3);
							}
							userTheme.items.add(f);
						}						
						
						// photoIcons is non-null and non-empty here because validation required
						// it. Photo j gets type j + 6, e.g. the third photo gets 8, and is always
						// day and night.
						for( int j = 0;j<activity.photoIcons.size();j++ )
						{
							String path = activity.photoIcons.get(j);
							ThemeFile phoFile = new ThemeFile();
							phoFile.type = j + 6;
							phoFile.enabled = true;
							phoFile.visible = true;
							phoFile.remote = true;
							phoFile.downloadable = true;
							phoFile.persistent = false;
							phoFile.cached = true;
							phoFile.encrypted = true;
							phoFile.fileName = path;
							phoFile.countO = 0;
							phoFile.countM = 0;
							phoFile.countN = 0;
							phoFile.daySelected = true;
							phoFile.nightSelected = true;
							userTheme.items.add(phoFile);
						}							
						
						// Runs before themeId and busy are updated. If saving throws, busy stays
						// false and the next press repeats the full save.
						activity.themeHelper.saveThemeItem( userTheme );
						activity.setResult( Activity.RESULT_OK );
						Toast.makeText( activity.getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT ).show();
						activity.themeId = userTheme.id;

						// From here on, presses skip validation and only apply.
						activity.busy = true;
						activity.saveLabel.setText( R.string.apply );
						AnalyticsApp application = (AnalyticsApp)activity.getApplication();
						com.google.android.gms.b.l t = application.getTracker( TrackerType.APP_TRACKER );
						t.a("User Theme Setting Screen");														
				        t.a( new com.google.android.gms.b.g()
				        .a("Custome theme")
				        .b("Save")
				        .c("Save").a());
						t.a((String) null);
						// The task is given activity.currentUserTheme, not the userTheme built
						// above.
						activity.themeInfo = new ApplyThemeTask2(activity,activity.currentUserTheme);
						activity.themeInfo.execute(new Void[0]);
						com.google.android.gms.b.l applyTracker = application.getTracker( TrackerType.APP_TRACKER );
						applyTracker.a("User Theme Setting Screen");
						applyTracker.a( new com.google.android.gms.b.g()
						.a("Custome theme")
						.b("Apply")
						.c("Apply").a());
						applyTracker.a((String) null);
					}
				}
				else
				{
					activity.themeInfo = new ApplyThemeTask2(activity,activity.currentUserTheme);
					activity.themeInfo.execute(new Void[0]);
					AnalyticsApp application = (AnalyticsApp)activity.getApplication();
					com.google.android.gms.b.l t = application.getTracker( TrackerType.APP_TRACKER );
					t.a("User Theme Setting Screen");												
			        t.a( new com.google.android.gms.b.g()
			        .a("Custome theme")
			        .b("Apply")
			        .c("Apply").a());
					t.a((String) null);
				}
			}
			catch( Exception e )
			{
				if( UserVideoSettingActivity.debugLogging )
					e.printStackTrace();
				// Any failure shows save_error and re-enables the button so the user can retry.
				Toast.makeText( activity.getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT ).show();
				activity.saveBtn.setEnabled(true);
			}
			finally
			{
				try
				{
					// Hidden in finally on every path, including a failed validation.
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

/*
 * Hosts the lock screen as an activity that shows itself over the keyguard, draws a swipe
 * challenge over a video or picture background, and finishes itself once unlocked. onCreate builds
 * the views, the media player and background tasks; onStart and onResume set the static
 * lifecycleState to 1 and queue playback, while onPause, onStop and releaseResources undo that and
 * drop threads, receivers and location updates. Playback requests go through msgHandler as message
 * 9, which reaches playMedia, and playMedia picks resumeVideo, the picture path or the fallback
 * path from mediaMode; updateBatteryState moves mediaMode between video and picture. Video files
 * are decrypted by a worker thread into a temporary cache file, while the overlay view transView
 * fades to cover or reveal the TextureView. Media lists, layout sizes and flags survive recreation
 * through matching keys in onSaveInstanceState and onRestoreInstanceState.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.CipherInputStream;

/**
 * Full-screen lock screen. It plays themed videos or pictures behind a swipe challenge, follows
 * power and battery broadcasts, and reports location callbacks and window-size changes back into
 * the media state held below.
 */
public class LockScreenAppActivity extends android.support.v4.app.FragmentActivity implements
                                                    TextureView.SurfaceTextureListener,
                                                    com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks,
                                                    com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener,
                                                    com.google.android.gms.location.LocationListener,
                                                    ProgressCallback
{

    PowerManager powerManager;
    LockImageView lockImage;
    ViewManagerHost viewHost;

    public ArrayList pendingListD;
    public ArrayList pendingListE;
    public ArrayList pendingListF;
    /**
     * Cleared in onCreate and on loss of window focus, and set in finishLockScreen just before
     * finish(); it is also saved and restored with the instance state.
     */
    public boolean canStopActivity;
    public boolean showPatternSecurity;
    public boolean hasCamera;
    LockPagerAdapter pagerAdapter;
    ChallangeViewPager challengePager;

    String []dataSourceArray;
    MyService notificationService;
    
    TextView statusText;

    public ArrayList quickLauncherItems;
    
    ImageView selectedView;

    protected LockCanvasView coverCanvasView;
    FrameLayout lockImageLayout;
    CallStateListener phoneStateListener;
    Thread clockThread;
    ThemeLoadTask themeLoadTask;
    public String timeAndDate[];
    ImageView  launcherDrawerImage;
    ImageView  settingsDrawerImage;
    LinearLayout launcherImageContainer;
    LinearLayout settingImageContainer;
    Thread launcherIconThread;
    Thread settingsIconThread;
    public DraewrHorizontalScrollView launcherScroll;
    public DraewrHorizontalScrollView settingScroll;
    /**
     * Replaced as a whole by refreshNotificationMap with whatever the bound service returns;
     * notificationKeys then holds its keys from largest to smallest.
     */
    public TreeMap<Integer, NotificationInfo> notificationMap;
    public ArrayList notificationKeys;
    public LinearLayout drawerButtonContainer;

    /**
     * Created in onCreate with the prepared, completion and error listeners attached, and released
     * and nulled in onDestroy, so code that can run after onDestroy has to check it for null, as
     * setVolume does.
     */
    TrackedMediaPlayer videoPlayer;
    TextureView videoTexture;

    /**
     * Disconnected and nulled by releaseResources after all three of its listener roles have been
     * removed.
     */
    com.google.android.gms.location.LocationClient locationClient;
    /**
     * Last fix from onLocationChanged; onConnected passes it to GeocodeTask, which gets null when
     * no update has arrived yet.
     */
    Location lastLocation;
    /**
     * Filled by makeFileListByTime, one list per purpose (normal, plug-in, plug-out, menu) for
     * videos and for pictures; one VideoInfo object can sit in several lists, and
     * onSaveInstanceState writes each list out entry by entry.
     */
    ArrayList<VideoInfo> normalVideos;
    ArrayList<VideoInfo> pluginVideos;
    ArrayList<VideoInfo> plugoutVideos;
    ArrayList<VideoInfo> menuVideos;
    ArrayList<VideoInfo> normalPictures;
    ArrayList<VideoInfo> pluginPictures;
    ArrayList<VideoInfo> plugoutPictures;
    ArrayList<VideoInfo> menuPictures;
    /**
     * Media base set by updateVideoSource: a resource URI for theme 0, a fixed local HTTP URL for
     * other themes. Both transition methods call updateVideoSource while it is still null.
     */
    String dirPath;
    String addressPath;
    FastDrawView drawView;
    VlockDbHelper themeManager;
    BlockView coverBlockView;
    /**
     * Set only by startMediaTransition and cleared by playVideoWithListeners, onStop, onResume and
     * the failure paths; while it is non-null startMediaTransition refuses a new transition.
     */
    AnimatorSet videoAnimator;
    /**
     * The counterpart of videoAnimator for playVideoWithListeners: that method refuses to start
     * while this is non-null, and startMediaTransition clears it.
     */
    AnimatorSet pendingAnimator;
    LockCanvasThread canvasThread;
    ImageView  pageDot01;
    ImageView  pageDot02;
    ImageView  pageDot03;
    ImageView  pageDot01Arrow;
    ImageView  pageDot03Arrow;
    
    ImageView  whiteCircleImage;
    /**
     * Only saved and restored here.
     */
    float challengeThreshold;
    /**
     * True from the moment showPatternFragment adds the pattern fragment until
     * dismissPatternFragment removes it; the back key handling uses it to decide whether there is
     * a fragment to remove.
     */
    private boolean isPattern;
    boolean disableKeyGuard;
    boolean showNotification;
    /**
     * Wraps the TextureView's SurfaceTexture; created when the texture becomes available or, if
     * still missing, on a size change, and released when the texture is destroyed.
     */
    Surface surface;
    /**
     * prepareVideo overwrites this, even with null, unless keepCurrentInfo is true;
     * playVideoWithListeners also sets it directly.
     */
    VideoInfo currentVideoInfo = null;
    VideoInfo selectedInfo = null;
    Thread idleCounterThread;
    LocationRequest locationRequest;
    GeocodeTask locationTask;
    
    public Typeface fontNothing;
    public Typeface fontTeko;
    public Typeface fontOregano;
    
    Animation circleAnimation;

    
    Thread threadBk;

    public HandledScrollView videoScrollView;

    FrameLayout videoContainer;

    VideoPrepareTask wallpaperTask;

    /**
     * Fades transView from 0 to 1 alpha over 250 ms; built once by createTransFadeAnimator and
     * ended by each fade method before that method starts its own animator, so two animators never
     * drive the alpha at the same time.
     */
    ObjectAnimator transFadeAnimator;
    Thread surfaceWatchdogThread;
    /**
     * At most one reader thread and one temp file exist: loadVideoSource interrupts and joins the
     * old thread and deletes the old file before making new ones, and releaseTempVideo and onStop
     * clean them up.
     */
    Thread videoReaderThread;
    File tempVideoFile;
    public String addressString;
    boolean lockAfterCall;
    LockSettingsStore settingsStore;

    /**
     * Stores the last level given to setVolume; it is pushed to videoPlayer at once whenever a
     * player exists.
     */
    public float volume = 0.0f;


    private WindowSizeTask layoutTask;
    private ArrayList notifIconTags;
    private RescueDialogFragment rescueDialog;
    DisplayReciever displayReceiver;
    GregorianCalendar calendar;

    /**
     * Zero at start; onHostSizeChanged and onRestoreInstanceState set them. resumeVideo and both
     * transition methods start a layout task when either dimension is not positive, and onResume
     * sizes the new TextureView from them, truncated to int.
     */
    public float windowWidth;
    public float windowHeight;
    /**
     * Reset to 0 by onStart each time media is queued again.
     */
    int videoRetryCount = 0;
    protected int notifIconPadding = 0;
    protected int infoBoxSize = 0;
    protected int notifIconThreshold = 0;
    protected int infoDetailMargin = 0;
    protected int infoDetailBottomSpace = 0;
    /**
     * Gate for the volume-up, volume-down and back combination; when false those keys are still
     * swallowed by dispatchKeyEvent, but their held flags and times are never touched.
     */
    boolean emergencyEnabled = false;
    
    public int mediaMode = 2; // 1=video  2=picture  3=safe mode
    public Camera camera = null;

    /**
     * Guards unbindService so onStop and onDestroy unbind at most once per binding.
     */
    boolean serviceBound = false;
    boolean callInterrupted = false;
    public float scale = 0.0f;
    /**
     * When false, resumeVideo, startMediaTransition and playVideoWithListeners fall back to
     * picture mode (mediaMode 2) instead of playing video.
     */
    boolean batteryOk = true;

    
    /**
     * Negative means not read yet: makeFileListByTime then loads it and userThemeFlag from
     * settings. 0 selects the built-in resources in updateVideoSource and, unless a user theme is
     * active, leaves every media list empty.
     */
    int themeId = -1;

    View  transView = null;
    /**
     * 1 keeps theme files marked for day, 2 those marked for night; with the initial -1
     * makeFileListByTime keeps none. Saved and restored under the key isDay.
     */
    int dayMode = -1;


    /**
     * Only saved and restored here, under the key playMdeiaFired.
     */
    private Boolean playMediaFired = false;
    /**
     * Starts at 2, becomes 0 when onCreate sees a screen-on extra of 1, and goes back to 2 in
     * onNewIntent; onNewIntent also synchronizes on this boxed value.
     */
    Integer  bootState = 2;
    public int menuX = 0;

    public int menuY = 0;

    /**
     * Set to 0 on start, on resume and on battery recovery, 1 by the transition methods, 2 by
     * switchToPictureMode and 3 by switchToMenuMode; saved and restored with the instance state.
     */
    public int videoType = 0;
    boolean isMenuVisible = false;

    public int screenType = 320;

    /**
     * Checked and cleared by onResume, which then shows the pattern fragment and replays media
     * after 500 ms.
     */
    protected boolean returnFromOther = false;
   
    /**
     * Page index that setPageDotsVisible redraws when the dots are shown again; its values match
     * the cases 0 to 2 in updatePageDots.
     */
    int pageDotState = 1;
   

    /**
     * Follows the isPaused argument of setStopScrollAndPause; both transition methods refuse to
     * start while it is true.
     */
    boolean isTransitioning = false;
   
    boolean idleMode = false;
   
    
    int scrollOffsetPixels = 0;
    int lastScrollPosition = 0;
    public boolean fillMode = false;
    public boolean soundControlsEnabled = false;
    /**
     * Passed by resumeVideo to prepareVideo as keepCurrentInfo; onStart sets it to true before its
     * delayed replay so the current video is kept.
     */
    boolean scrollAfterResume = false;
    boolean userThemeFlag = false;
    /**
     * While true, both transition methods skip the video branch and only run the transition.
     */
    boolean preparingVideo = false;
   
    /**
     * Set once onResume has added the TextureView and registered for its surface callbacks.
     */
    public boolean surfaceReady = false;
    public boolean isWide = false;
    public boolean landscapeMarginOn = true;

    /**
     * Posted by applyMediaModePicture; removing it before each post keeps at most one copy queued.
     */
    final Runnable applyPictureRunnable = new ApplyMediaPictureTask(this);
    /**
     * Posted by onStart each time the activity becomes visible.
     */
    final Runnable startRunnable = new StartupTask(this);
    
    final Runnable lockStateRunnable = new LockStateTask( this);
    /**
     * Cleared of all its callbacks and messages in releaseResources.
     */
    final Handler mainHandler = new LockScreenHandler(this, Looper.getMainLooper());
   

    /**
     * Read once when the class loads; logEnabled needs a level above 0 and detailLogging a level
     * above 1, so level 1 turns on logEnabled alone.
     */
    private static boolean isDebugBuild = AppConfig.enabled;
    public static int logLevel=AppConfig.logLevel;
    public static boolean detailLogging = logLevel > 1;
    public static boolean logEnabled = logLevel > 0;
   

    final MediaPlayer.OnPreparedListener preparedListener = new VideoPreparedListener(this);
    final MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(this);
    /**
     * prepareVideo posts videoRunnable here; prepareVideo and cancelPendingTasks empty this queue
     * first, so only the newest preparation waits.
     */
    final Handler videoHandler = new RetryHandler(this);
    final MediaPlayer.OnErrorListener errorListener = new VideoErrorListener(this);
    final Runnable videoRunnable = new VideoPreparer(this);
    /**
     * Message 9 on this handler stands for playMedia; each sender removes queued copies first, so
     * a burst of requests collapses into one.
     */
    final Handler msgHandler = new ActivityMessageHandler(this);
      
    final static String TAG = "VLock Activity";

    static int idleSeconds = 0;
    /**
     * 3 before creation and after onDestroy, 1 from onStart and onResume, 0 after onPause, 2 after
     * onStop. It is static, so every instance of the activity shares one value; prepareVideo and
     * onConnected act only while it is 1.
     */
    protected static   int lifecycleState = 3;	
    
    /**
     * Added in onCreate as layout listeners of the settings and launcher scroll views.
     */
    final View.OnLayoutChangeListener leftLayoutListener = new SettingsLayoutListener(this);
    final View.OnLayoutChangeListener rightLayoutListener = new LauncherLayoutListener(this);
    final android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
    /**
     * Held flags and press times for the emergency key combination; dispatchKeyEvent sets each on
     * a first key-down and clears it on key-up, but only while emergencyEnabled is true.
     */
    boolean volumeUpHeld = false;
    boolean volumeDownHeld = false;


    boolean backHeld = false;
    long volumeUpTime = 0;

   
    long backTime = 0;
    long volumeDownTime = 0;
   
   
    /**
     * Passed to unbindService in onStop and onDestroy while serviceBound is true.
     */
    ServiceConnection serviceConnection = new LockServiceConnection(this);
   
    /**
     * Attached by startMediaTransition to each transition it accepts.
     */
    final Animator.AnimatorListener animatorListener = new AnimationStateListener(this);
    

    boolean pendingFlag = false;
    /**
     * Playback position captured by setStopScrollAndPause when it pauses a playing video;
     * fadeOutAndStartVideo resets it to 0 whether or not its own steps succeed.
     */
    int savedPosition = 0;

    
    /**
     * Restarts video for mediaMode 1. With a low battery it switches to picture mode and requests
     * playMedia again; otherwise it resets the player, starts a layout task when the window size
     * is still unknown, and asks prepareVideo to load again. Exceptions are only logged.
     */
    private void resumeVideo() {
        try {
            if(videoScrollView!=null){           
                videoScrollView.setVisibility(View.VISIBLE);
            }
            // Drops any queued playMedia request so this call is not followed by a duplicate one.
            msgHandler.removeMessages(9);
            if(batteryOk == false){            
                mediaMode = 2;
                msgHandler.removeMessages(9);           
                msgHandler.sendEmptyMessage(9);
            
            } else {
                    videoPlayer.reset();                
             
                    if( windowWidth <= 0 || windowHeight <= 0 ){
                        startLayoutTask();
                    }
                    // Passing scrollAfterResume as keepCurrentInfo means currentVideoInfo is kept
                    // when it is true and cleared to null when it is false.
                    prepareVideo(null, scrollAfterResume);
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }
    
    
    /**
     * Stops and removes the decrypted copy of the current video: the reader thread is interrupted
     * and joined before the file is deleted, so the thread has ended before its file goes. The
     * player is stopped if playing and transView is made fully opaque and visible again.
     */
    private void releaseTempVideo() {
        try {
            
            if(videoReaderThread != null){
                videoReaderThread.interrupt();
                // join blocks the calling thread until the reader exits; an InterruptedException
                // here lands in the catch and skips the rest of the cleanup.
                videoReaderThread.join();
                videoReaderThread = null;
            }
            if(tempVideoFile != null && tempVideoFile.exists()){
                tempVideoFile.delete();
                tempVideoFile = null;
            }
            if(videoPlayer != null){            
                if( videoPlayer.isPlaying() ){
                    videoPlayer.stop();
                }
                videoPlayer.playerIndex = 0;
            }
            if(transView != null){
                transView.setAlpha(1f);
                transView.setVisibility(View.VISIBLE);
            }
            
            
        } catch( Exception e ){
            if(logEnabled) e.printStackTrace();
        }
    }
    
    
    /**
     * Releases the video as releaseTempVideo does, then hides both transView and the scroll view
     * that holds the texture.
     */
    final void hideVideoView() {
          try {            
              releaseTempVideo();

              if(transView != null){
                  transView.setVisibility(View.INVISIBLE);
              }
              if(videoScrollView != null){
                 videoScrollView.setVisibility(View.GONE);
              }
          } catch(Exception e){
              if(logEnabled) e.printStackTrace();
          }
    }


    /**
     * Fades transView in over 250 ms from fully transparent; FadeInEndListener runs when the fade
     * ends. If anything throws, transView is set to full opacity instead.
     */
    final void fadeInTransView() {
        try{
            // Ends the shared fade so its alpha updates cannot fight the new animator.
            if(transFadeAnimator.isStarted()){
                transFadeAnimator.end();
            }
            transView.clearAnimation();
            transView.setAlpha(0.0f);
            transView.setVisibility(View.VISIBLE);
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(transView,"alpha",0f,1f);
            fadeInAnimator.setDuration(250);

            fadeInAnimator.addListener(new FadeInEndListener(this));
            fadeInAnimator.start();

        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
            try {
                if(transView != null){
                    transView.setAlpha(1f);
                }
            } catch(Exception e2){
                e2.printStackTrace();
            }
        }
    }


    /**
     * Starts the player and, in the same step, fades transView out over 250 ms with
     * FadeOutEndHideListener, then scrolls the video view back to its origin. On failure transView
     * is hidden outright so the video area is not left covered, and savedPosition is cleared in
     * every case.
     */
    final void fadeOutAndStartVideo() {
        try {                    
            if(transView != null){            
                if(transFadeAnimator.isStarted()){
                    transFadeAnimator.end();
                }
                transView.clearAnimation();
                transView.setAlpha(1f);
                transView.setVisibility(View.VISIBLE);
                ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(transView,"alpha",1f,0f);
                fadeOutAnimator.setDuration(250);
                fadeOutAnimator.setStartDelay(0);
                fadeOutAnimator.addListener(new FadeOutEndHideListener(this));

                // The player starts before the fade begins, so the first frames play under the
                // fading cover.
                videoPlayer.start();
                fadeOutAnimator.start();
            } else {
                videoPlayer.start();
            }
            videoScrollView.smoothScrollTo(0,0);
               
            if(logEnabled) Log.d(TAG, "videoScrollView width="+videoScrollView.getWidth());
            if(logEnabled) Log.d(TAG, "videoScrollView height="+videoScrollView.getHeight());           
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();

            if(transView != null){
                transView.setAlpha(0f);
                transView.setVisibility(View.INVISIBLE);
            }
        } finally {
            savedPosition = 0;
        }
    }
    
    
    
    /**
     * Same fade-out as fadeOutAndStartVideo but with ViewHideAnimationListener at the end, no
     * scroll reset and savedPosition left as it is; on failure videoAnimator is cleared instead.
     */
    final void fadeOutTransView() {
        try {            
            if(transView != null){            
                if(transFadeAnimator.isStarted()){
                    transFadeAnimator.end();
                }
                transView.clearAnimation();
                transView.setAlpha(1f);
                transView.setVisibility(View.VISIBLE);
                ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(transView,"alpha",1f,0f);
                fadeOutAnimator.setDuration(250);
                fadeOutAnimator.setStartDelay(0);
                fadeOutAnimator.addListener(new ViewHideAnimationListener(this));

                videoPlayer.start();
                fadeOutAnimator.start();
            } else {
                videoPlayer.start();                
            }            
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
            videoAnimator = null;
        } 
    
    }
    

    /**
     * Only starts the player; transView and the animators are left as they are.
     */
    final void startVideoAfterMenuDismiss(){
        if(logEnabled) Log.d(TAG, "doVideoTransitionOffForMenuDismiss");
        videoPlayer.start();
    }


    /**
     * Rebuilds the eight media lists from the current theme and dayMode, then sets isWide from the
     * first normal video and refreshes the media base path. Being synchronized, it never overlaps
     * loadVideoSource, playMedia or the other synchronized methods of this activity. Any
     * exception, including an empty normal-video list at get(0), is logged and leaves the
     * remaining steps undone.
     */
    final synchronized void makeFileListByTime() {
        try {
            if(logEnabled) Log.d(TAG, "makeFileListByTime themeID="+themeId);
            // Existing lists are cleared in place; a list is only created when the field is null.
            if(normalVideos==null){
                normalVideos= new ArrayList();
            } else {
                normalVideos.clear();
            }
            if(pluginVideos==null){
                pluginVideos= new ArrayList();
            } else {
                pluginVideos.clear();
            }
            if(plugoutVideos==null){
                plugoutVideos= new ArrayList();
            } else {
                plugoutVideos.clear();
            }
            if(menuVideos==null){
                menuVideos= new ArrayList();
            } else {
                menuVideos.clear();
            }

            if(normalPictures==null){
                normalPictures= new ArrayList();
            } else {
                normalPictures.clear();
            }
            if(pluginPictures==null){
                pluginPictures= new ArrayList();
            } else {
                pluginPictures.clear();
            }
            if(plugoutPictures==null){
                plugoutPictures= new ArrayList();
            } else {
                plugoutPictures.clear();
            }
            if(menuPictures==null){
                menuPictures= new ArrayList();
            } else {
                menuPictures.clear();
            }
            if(themeManager == null){
                themeManager = VlockDbHelper.getInstance(getApplicationContext());
            }
            // themeId and userThemeFlag are read from settings only while themeId is still
            // negative, so a restored themeId skips this read and keeps userThemeFlag as it is.
            if( themeId<0 ){                
                if(settingsStore == null){
                    settingsStore = LockSettingsStore.getInstance(getApplicationContext());
                }
                themeId = settingsStore.getInt("theme_id", 0);
                userThemeFlag = settingsStore.getBoolean("using_user_theme", false);

            }
            ThemeData theme = null;
            if(userThemeFlag){
                soundControlsEnabled = true;  // we are using user theme set soundControlsEnabled
                theme = themeManager.loadUserTheme(themeId); // load user theme
            } else {
                soundControlsEnabled = themeManager.loadThemeSound(themeId);
                theme = themeManager.loadThemeInfo(themeId);            
            }
            // Theme 0 without a user theme, a missing theme or an empty file list leaves every
            // list empty, and get(0) below then throws.
            if( (themeId != 0 || userThemeFlag) && theme != null && theme.files != null && theme.files.size() > 0 ){

                // Each theme file becomes one VideoInfo copying size, menu position, timing and
                // flags; menuSyncTime goes to startTime, isOneshot to muted and videoId to order.
                for( ThemeFile themeFile : (ArrayList<ThemeFile>) theme.files){
                        VideoInfo mainInfo = new VideoInfo();
                        mainInfo.fileName = themeFile.fileName;
                        mainInfo.videoWidth = themeFile.videoWidth;
                        mainInfo.videoHeight = themeFile.videoHeight;
                        mainInfo.menuX = themeFile.menuX;
                        mainInfo.menuY = themeFile.menuY;
                        mainInfo.startTime = themeFile.menuSyncTime;
                        mainInfo.loop = themeFile.isLoop;
                        mainInfo.muted = themeFile.isOneshot;
                        mainInfo.order = themeFile.videoId;
                        mainInfo.size = themeFile.fileSize;

                        // For reverseType 1 the partner is the first file whose videoId equals
                        // reversePair: its menuSyncTime becomes this entry's durationMs and a copy
                        // of it is chained on; with no match the entry stays unchained. Files of
                        // reverseType 2 are dropped below, so they appear only as the chained
                        // partner of a reverseType 1 file that refers to them.
                        if( themeFile.reverseType == 1 && themeFile.reversePairFilename != null && themeFile.reversePairFilename.length() > 0){
                            // attach the linked file as the follow-up video
                            for( ThemeFile subFile : (ArrayList<ThemeFile>) theme.files){
                                if( subFile.videoId == themeFile.reversePair ){
                                    mainInfo.durationMs = subFile.menuSyncTime;
                                    VideoInfo subInfo = new VideoInfo();
                                    subInfo.fileName = subFile.fileName; 
                                    subInfo.videoWidth = subFile.videoWidth;
                                    subInfo.videoHeight = subFile.videoHeight;
                                    subInfo.menuX = subFile.menuX;
                                    subInfo.menuY = subFile.menuY;
                                    subInfo.startTime = subFile.menuSyncTime;
                                    subInfo.loop = subFile.isLoop;
                                    subInfo.muted = subFile.isOneshot;
                                    subInfo.order = subFile.videoId;
                                    subInfo.size = subFile.fileSize;
                                    mainInfo.chained = subInfo;
                                    break;
                                }
                            }
                        } else if( themeFile.reverseType == 2  ){
                            // ignore it
                            mainInfo = null;
                        }
                        // An entry is kept only when it has a file name and matches dayMode: 1
                        // needs typeDay, 2 needs typeNight. It then goes into every list whose
                        // flag it carries, split by isVideo; for example a day video flagged
                        // normal and plug-in lands in both normalVideos and pluginVideos as the
                        // same object.
                        if(mainInfo !=null && mainInfo.fileName != null && mainInfo.fileName.length() > 0
                                && ( dayMode==1 && themeFile.typeDay ||  dayMode==2 && themeFile.typeNight )){
                            if( themeFile.typeNormal == true && themeFile.isVideo == true){
                                normalVideos.add(mainInfo);
                            }
                            if( themeFile.typePlugIn==true && themeFile.isVideo == true){
                                pluginVideos.add(mainInfo);
                            }
                            if( themeFile.typePlugOut==true && themeFile.isVideo == true){
                                plugoutVideos.add(mainInfo);
                            }
                            if( themeFile.typeShowMenu==true && themeFile.isVideo == true){
                                menuVideos.add(mainInfo);
                            }
                            if( themeFile.typeNormal == true && !(themeFile.isVideo == true) ){
                                normalPictures.add(mainInfo);
                            }
                            if( themeFile.typePlugIn==true && !(themeFile.isVideo == true)){
                                pluginPictures.add(mainInfo);
                            }
                            if( themeFile.typePlugOut==true && !(themeFile.isVideo == true)){
                                plugoutPictures.add(mainInfo);
                            }
                            if( themeFile.typeShowMenu==true && !(themeFile.isVideo == true)){
                                menuPictures.add(mainInfo);
                            }
                        }
                    }

            }
            // isWide is true when the first normal video is wider than tall, for example 1280 by
            // 720; an empty list throws here and skips updateVideoSource.
            VideoInfo info = normalVideos.get(0);
            isWide = info.videoWidth > info.videoHeight;
            updateVideoSource();
    
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }
    

    /**
     * Sets videoType to 2 and queues a single playMedia request; playMedia itself chooses its path
     * by mediaMode, not by videoType.
     */
    final void switchToPictureMode() {
        try { 
            videoType = 2;
            msgHandler.removeMessages(9);
            msgHandler.sendEmptyMessage(9);
           
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        } 

    }


    /**
     * Same as switchToPictureMode, with videoType 3.
     */
    final void switchToMenuMode() {
        try { 
            videoType = 3;            
            msgHandler.removeMessages(9);
            msgHandler.sendEmptyMessage(9);
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }
    
    

    /**
     * True only when the Play services check returns 0, its success code; any exception counts as
     * unavailable.
     */
    final boolean isGooglePlayAvailable() {
      boolean result = false; 
      try {
          if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0) {
              if(logEnabled) Log.d("Location Updates","Google Play services is available.");
              result = true;
          }          
      } catch (Exception e){
          if(logEnabled) e.printStackTrace();
      }
      return result;
    }


    /**
     * Releases the pressed state of the cover and the pager's scroll lock, then falls back to
     * picture mode and queues playMedia.
     */
    final void resetScrollState() {
        try {
            coverBlockView.pressed = false;
            challengePager.setStopScroll(false);
            mediaMode = 2;
            msgHandler.removeMessages(9);
            msgHandler.sendEmptyMessage(9);
        } catch (Exception e) {
            if(logEnabled) e.printStackTrace();
        }
    }
   
    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow(){
        if(logEnabled) Log.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();

    }
	
    /**
     * Undoes what onStart and the transitions set up. Each step has its own try, so one failure
     * does not skip the rest. The clock and idle counter threads are nulled so onStart starts
     * fresh ones. The settings and launcher icon threads are only interrupted.
     */
    final void releaseResources() {
    	 // Listening again with LISTEN_NONE stops all phone state callbacks to this listener
    	 // before the field is dropped.
    	 try {
	         if ( phoneStateListener != null ) {
	             TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);       
	             tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	             phoneStateListener = null;
	         }
    	 } catch(Exception e){
    		 if(logEnabled) e.printStackTrace();
    	 }

    	 try {
        	 if ( locationClient != null) {
        		 // All three listener roles are removed before the client is shut down, so no
        		 // callback reaches this activity after disconnect().
        		 locationClient.removeLocationUpdates(this);
        		 locationClient.unregisterConnectionCallbacks(this);
        		 locationClient.unregisterConnectionFailedListener(this);
        		 locationClient.disconnect();
        		 locationClient = null;
     		}
    	 } catch(Exception e){
    		 if(logEnabled) e.printStackTrace();
    	 }
         // registerReceivers registers displayReceiver both with the context and with
         // LocalBroadcastManager, so it is removed from both; nulling it lets registerReceivers
         // register it again later. If the first unregister throws, the second is skipped and the
         // field stays set.
         try {
             if ( displayReceiver != null ) {
                 unregisterReceiver(displayReceiver);
                 android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(displayReceiver);
                 displayReceiver = null;
             }
         } catch (Exception e ) {
        	 if(logEnabled) e.printStackTrace();
         }

   
         try {
            
              if ( clockThread != null  && clockThread.isAlive() ) {                
                 try {
                      clockThread.interrupt();
                 } catch (Exception e) {
                     if(logEnabled) e.printStackTrace();
                 }
             }
             clockThread = null;
         } catch ( Exception e ) {
             if(logEnabled) e.printStackTrace();
         }

         try {
             if (  idleCounterThread != null && idleCounterThread.isAlive() ) {
                 try {
                      idleCounterThread.interrupt();
                 } catch (Exception e) {
                     if(logEnabled) e.printStackTrace();
                 }
             }
             idleCounterThread = null;
         } catch ( Exception e ) {
             if(logEnabled) e.printStackTrace();
         }
         try {
             if (  settingsIconThread != null && settingsIconThread.isAlive() ) {
                 try {
                      settingsIconThread.interrupt();
                 } catch (Exception ee) {
                     if(logEnabled) ee.printStackTrace();
                 }
             }
         } catch ( Exception e ) {
             if(logEnabled) e.printStackTrace();
         }
         try {                  
             if ( launcherIconThread != null && launcherIconThread.isAlive() ) {
                  try {
                      launcherIconThread.interrupt();
                  } catch ( Exception ee) {
                      if(logEnabled) ee.printStackTrace();
                  }
             }
         } catch ( Exception e) {
             if(logEnabled) e.printStackTrace();
         }
         try {
             if(wallpaperTask != null) {
                 wallpaperTask.cancel(true);
                 wallpaperTask = null;
             }
         } catch ( Exception e) {
             e.printStackTrace();
         }
         // hideVideoView also stops the reader thread, deletes the temp file and stops the player.
         try {
             hideVideoView();
         } catch ( Exception e) {
             e.printStackTrace();
         }

        
         // The canvas thread is told to stop and both of its effects are switched off with zeroed
         // arguments, so neither effect stays set on it.
         try {
             if(coverCanvasView!=null){
                 LockCanvasThread thread = coverCanvasView.getThread();
                 if(thread != null){
                     thread.setRunning(false);
                     thread.setPulseBitmap(false, 0, 0, null);
                     thread.setDropCircle(false, 0, 0, 0, 0.0f, 0, 0.0f, 0);
                 }
             }
         } catch (Exception e) {
             if(logEnabled) e.printStackTrace();
         }
         // Passing null removes every queued callback and message on mainHandler, whatever its
         // token.
         try{
        	 mainHandler.removeCallbacksAndMessages(null);
         } catch ( Exception e ) {
             if(logEnabled) e.printStackTrace();
         }
         
         try{
             if( locationTask != null){
            	 locationTask.cancel(true);
             }
             locationTask = null;
         } catch ( Exception e ) {
             if(logEnabled) e.printStackTrace();
         }

         // cancelPendingTasks also empties the video handler queue, so no preparation that is
         // still queued runs after this point.
         try {
             cancelPendingTasks();
         } catch (Exception e) { if(logEnabled) e.printStackTrace(); }
        
         // Cancelling and nulling the layout task lets startLayoutTask create a fresh one later.
         try {
             if ( layoutTask != null) { 
                 layoutTask.cancel(true);
             } 
             layoutTask = null;
         } catch ( Exception e ) {
             if(logEnabled) e.printStackTrace();
         }
    }
   
    
    /**
     * Queues videoRunnable on videoHandler after cancelling any wallpaper task and removing
     * earlier posts, so only the newest request waits. Nothing is queued unless lifecycleState is
     * 1, that is, between onStart or onResume and the next onPause.
     */
    private  void prepareVideo(VideoInfo info,  boolean keepCurrentInfo){
        try{
            // When keepCurrentInfo is false, currentVideoInfo is replaced, even by null.
            if(keepCurrentInfo != true ){
                currentVideoInfo = info;
            }
            if(wallpaperTask != null){
                wallpaperTask.cancel(true);
                wallpaperTask = null;
            }

            videoHandler.removeCallbacksAndMessages(null);
            if(lifecycleState == 1 ){
                videoHandler.post(videoRunnable);             
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
        return;
    }
    


    /**
     * Returns level divided by scale from a battery broadcast; for example level 45 with scale 100
     * gives 0.45. Missing extras both default to -1, which gives 1.0, and a scale of 0 gives a
     * float Infinity or NaN rather than an exception, so only a null intent reaches the catch,
     * which returns 1.
     */
    float getBatteryLevel( Intent batteryIntent ) {
        float batteryLevel = 1;
        try{
            int level = batteryIntent.getIntExtra("level", -1);
            int scale = batteryIntent.getIntExtra("scale", -1);
            batteryLevel = ( float )level / scale;
           
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
            batteryLevel = 1f;
        }
        return batteryLevel;
    }
    
    /**
     * Starts decrypting filename into a fresh temp file in the cache directory on a new
     * VideoDecryptWorker thread, but only while the player is not playing; otherwise the call does
     * nothing. The old reader thread is interrupted and joined first and the previous temp file
     * deleted. The file name is the temp-file prefix, and File.createTempFile rejects prefixes
     * shorter than three characters with IllegalArgumentException, which the catch only logs, so
     * no worker starts in that case.
     */
    synchronized void loadVideoSource(String filename){
        try{
            if(logEnabled) Log.d(TAG, "setDatasource filename="+filename);
            if(videoPlayer.isPlaying() != true){
                if(videoReaderThread != null){
                    videoReaderThread.interrupt();
                    videoReaderThread.join();
                    videoReaderThread = null;
                }
                
                CipherInputStream is = VLockUtils.getCipherInputStream(getApplicationContext(),filename);
                // A 96 KiB (98,304-byte) buffer sits between the cipher stream and the worker.
                BufferedInputStream bufferIs = new BufferedInputStream(is, 96 * 1024);
             
                // release previous file 
                if(tempVideoFile != null && tempVideoFile.exists()){
                    tempVideoFile.delete();
                }
                // create new video file
                tempVideoFile = File.createTempFile( filename, null, getApplicationContext().getCacheDir());
                
                VideoDecryptWorker videoDecryptWorker = new VideoDecryptWorker( this,bufferIs);
                videoReaderThread = new Thread( videoDecryptWorker );
                videoReaderThread.start();
            }
        } catch ( Exception e ) {
            if(logEnabled) e.printStackTrace();
        }
    }

    
    /**
     * Brings mediaMode in line with batteryOk. Battery fine and not in video mode: the status text
     * is hidden and mediaMode becomes 1, and with runTransitions videoType is reset to 0 and
     * playMedia is queued. Battery low and not in picture mode: the low-battery text is shown and
     * mediaMode becomes 2, queueing playMedia when runTransitions is set. If the mode already
     * matches, nothing changes; mediaMode 3 with a good battery moves to 1.
     */
    final void updateBatteryState(boolean runTransitions ){
        try{
            if( batteryOk && mediaMode != 1 ){
                if(statusText!=null){
                    runOnUiThread(new HideStatusTask(this));
                }
                // The mediaMode check repeats the outer one, so runTransitions alone decides
                // between queueing playback and a silent change of mode.
                if(runTransitions && mediaMode != 1 ){
                    mediaMode = 1;
                    videoType = 0;
                    msgHandler.removeMessages(9);
                    msgHandler.sendEmptyMessage(9);
                    
                } else {
                    mediaMode = 1;
                }
            } else if( batteryOk != true && mediaMode != 2 ) {
                if(statusText!=null && viewHost != null){
                    runOnUiThread(new ShowBatteryLowTask(this));
                }
                if( runTransitions && mediaMode != 2 ){
                    mediaMode = 2;
                    msgHandler.removeMessages(9);
                    msgHandler.sendEmptyMessage(9);
                }else {
                    mediaMode = 2;
                }
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        } 
    }
    
  
	/**
	 * Builds the shared 0-to-1 fade for transView, so transView must already be found; onCreate
	 * calls this after findViewById, and startMediaTransition rebuilds it only when it is null.
	 */
	private void createTransFadeAnimator() {
        try{
            transFadeAnimator = ObjectAnimator.ofFloat(transView,"alpha",0f,1f);
            transFadeAnimator.setDuration(250);
        }catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
	}
   
    

    /**
     * Started only while surfaceWatchdogThread is null. DelayedStartTask clears it when it ends.
     */
    private synchronized void startSurfaceWatchdog() {
        try {
            if(surfaceWatchdogThread == null){  
                surfaceWatchdogThread = new Thread(new DelayedStartTask(this));
                surfaceWatchdogThread.start();
            }
        } catch( Exception e ) {
            if(logEnabled) e.printStackTrace();
        }
    }


    /**
     * Replaces clockThread with a newly started thread without stopping the old one; onStart only
     * calls this while the field is null.
     */
    private synchronized void startClockThread() {
        try {
            clockThread = new Thread(new ClockUpdateTask(this));
            clockThread.start();
        } catch ( Exception e ) {
            if(logEnabled) e.printStackTrace();
        }
    }


    /**
     * Same as startClockThread, for the idle counter.
     */
    private synchronized void startIdleCounterThread() {
        try {
            idleCounterThread = new Thread(new IdleCounterTask(this));
            idleCounterThread.start();
        } catch ( Exception e ) {
            if(logEnabled) e.printStackTrace();
        }
    }


    /**
     * Chooses where media are read from: for theme 0 both paths become the android.resource URI of
     * this package; for any other theme addressPath becomes the private directory and dirPath a
     * fixed local HTTP URL. If the private directory is null, addressPath keeps its old value.
     */
    final void updateVideoSource() {
        try{
            if( themeId==0){
                dirPath = "android.resource://" + getPackageName();
                addressPath = dirPath;
            } else {
                File dir = VLockUtils.getPrivateDir(getApplicationContext());
                if (dir != null) {
                    addressPath = dir.getAbsolutePath();
                }
                dirPath  = "http://localhost:8889/";
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }
    
   
    /**
     * Removes and re-adds videoTexture so it becomes the last child of videoContainer and is drawn
     * above its siblings; the view keeps its own layout params when added back.
     */
    private void resetVideoOrder(){
        try{
            if(logEnabled) Log.d(TAG, "resetVideoOrderWithoutStopVideo");           
            videoContainer.removeView(videoTexture);
            videoContainer.addView(videoTexture);
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }
    


    /**
     * Registers displayReceiver once: system power and battery broadcasts go through the context,
     * and the app's own missed-call, notification, SMS and finish actions through
     * LocalBroadcastManager. It does nothing while displayReceiver is set; releaseResources clears
     * it for the next call.
     */
    final void registerReceivers() {
        if ( displayReceiver == null ) {
            displayReceiver = new DisplayReciever(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            filter.addAction(Intent.ACTION_BATTERY_OKAY);
           
            registerReceiver(displayReceiver, filter);           
            
            
            filter  = new IntentFilter( "com.fenlebex.reallocker.call.missed.data" );
            filter.addAction("com.fenlebex.reallocker.notif.data");
            filter.addAction("com.fenlebex.reallocker.sms.data");
            filter.addAction("com.fenlebex.reallocker.lockscreen.finish");
           
            android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(displayReceiver, filter);
        }
    }

    /**
     * Stops background work tied to a pending media change: interrupts threadBk unless it is
     * already interrupted, cancels the wallpaper task and empties the video handler queue. Each
     * step has its own try, so a failure in one still lets the others run.
     */
    private void cancelPendingTasks() {
        try {
            if( threadBk != null  &&  threadBk.isInterrupted() != true ) {
                 try {
                      threadBk.interrupt();
                } catch (Exception e) {
                    if(logEnabled) e.printStackTrace();
                }
               
            }
        } catch ( Exception e) {
            if(logEnabled) e.printStackTrace();
        }
        try {
           
            if(wallpaperTask != null) {               
                wallpaperTask.cancel(true);
                wallpaperTask = null;
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
        try {
            if(videoHandler != null){
                videoHandler.removeCallbacksAndMessages(null);                
            } 
        } catch ( Exception e ) {
            if(logEnabled) e.printStackTrace();
        }
    }

    // fires when volume up, volume down and back are held together
    private synchronized void handleEmergencyKeyCombo() {
        if(logEnabled) Log.d(TAG,"checkEmergencyKey");
        try{
            // Only when all three keys are held is KeyComboChecker scheduled 1500 ms later; each
            // qualifying key-down while the other two are held posts another check.
            if( emergencyEnabled && volumeUpHeld && volumeDownHeld && backHeld ){
                msgHandler.postDelayed(new KeyComboChecker(this), 1500);
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }
    
    /**
     * Removes the pattern fragment if present, then shows the challenge again and animates the
     * pager to page 1. With no fragment, isPattern and the pager are left as they are.
     */
    private void dismissPatternFragment() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment patternFragment = fragmentManager.findFragmentByTag( "pattern_fragment" );
            if(patternFragment!=null){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove( patternFragment ); 
                transaction.commit();
                isPattern =false;
                setChallengeVisible(true);
                challengePager.setCurrentItem(1, true);
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }

    }
    
    /**
     * Shows the reset-failed message; the OK button is handled by UnlockDialogClickListener.
     */
    private void showResetFailedDialog(){
        try{
    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);        
    		builder.setMessage(R.string.pattern_reset_failed_message)
    			.setTitle(R.string.dialog_title_sorry);
    		builder.setPositiveButton(R.string.ok, new UnlockDialogClickListener(this));
    		AlertDialog dialog = builder.create();
    		dialog.show();
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }
        
    
    /**
     * Empty, so the default back handling, which would finish the activity, never runs.
     */
    @Override
    public void onBackPressed() {
    }
    

    // message 9 = play media for the current media mode
    final synchronized void playMedia() {
        try {

            if(logEnabled) Log.d(TAG, "playMedia");
            // Removes any further queued copy so one request gives one playback attempt.
            msgHandler.removeMessages(9);
            // mediaMode 1 goes to resumeVideo, 2 to the picture path, 3 to the fallback path; any
            // other value does nothing.
            switch( mediaMode ){
                case 1: 
                    resumeVideo();
                    break;                
                case 2:
                    applyMediaModePicture();
                    break; 
                case 3:
                    applyMediaModeFallback();
                    break; 
                default:
                    break;                
            }            
           
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();          
        }
    
    }
    
    
    /**
     * Drops queued playMedia requests and runs the fallback path whatever mediaMode is.
     */
    final void applyMediaMode() {
        try {
            if ( msgHandler != null ) {
                msgHandler.removeMessages(9);
            }
            applyMediaModeFallback();
           
        } catch (Exception e) {
            if(logEnabled) e.printStackTrace();
        }
    }
    
    
    /**
     * Resets the menu position to 0,0 and runs RefreshTask on the UI thread.
     */
    private void applyMediaModeFallback() {
        try {
            if(logEnabled) Log.d(TAG, "applyMediaModeSafe");
            if ( msgHandler != null ) {
                msgHandler.removeMessages(9);
            }
            menuX = 0;
            menuY = 0;
            runOnUiThread( new RefreshTask(this));
        } catch (Exception e) {
            if(logEnabled) e.printStackTrace();
        }
    
    }
    /**
     * Queues applyPictureRunnable on msgHandler instead of running it inline, after removing a
     * queued copy, so repeated calls collapse into one.
     */
    final void applyMediaModePicture() {
        try {
            if(logEnabled) Log.d(TAG, "applyMediaModePicture");
            
            msgHandler.removeMessages(9);
            msgHandler.removeCallbacks(applyPictureRunnable );
            msgHandler.post( applyPictureRunnable );
           
        } catch (Exception e) {
            if(logEnabled) e.printStackTrace();
        }
    
    }


    /**
     * Picks a power-of-two inSampleSize for BitmapFactory from the measured outWidth and
     * outHeight; images that already fit give 1. Example: an image 2000 high and 1000 wide,
     * requested at height 400 and width 200, tries 1 (1000>400, 500>200), 2 (500>400, 250>200) and
     * stops at 4 (250 is not above 400), so decoding yields 500 by 250, still at least the
     * requested size.
     */
    public int  calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int  inSampleSize = 1;
        try {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Largest power of two that keeps both halves above the requested size
                int sampleSize;
                for (sampleSize = 1; halfHeight / sampleSize > reqHeight && halfWidth / sampleSize > reqWidth; sampleSize *= 2) {
                }
                inSampleSize = sampleSize;
            }
        } catch (Exception e ) {
            if (logEnabled) e.printStackTrace();
        }
        return inSampleSize;
    }
   
   
    /**
     * Cancels any running geocoding when the location client disconnects.
     */
    @Override
    public void onDisconnected() {
        try {
            if(logEnabled) Log.e(TAG, "IO Exception onDisconnected()");
            if( locationTask != null){
                locationTask.cancel(true);
                locationTask=null;
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }

                   
    /**
     * The level goes to both channels of the current player only.
     */
    public void setVolume(float v){
        try {
            this.volume = v;
            if(videoPlayer != null){
                videoPlayer.setVolume(volume, volume);
            }            
        } catch( Exception e ){
            if(logEnabled) e.printStackTrace();
        }  
     }


    /**
     * width and height are taken as the window width and height, and layout is recomputed for
     * them.
     */
    @Override
    public void onHostSizeChanged(int width, int height) {
        try { 
            if(logEnabled)  Log.d(TAG, "onSizeChangeListener  width = "+ width);
            if(logEnabled)  Log.d(TAG, "onSizeChangeListener  height = "+ height);
            windowWidth = width;
            windowHeight = height;
            startLayoutTask();
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }        
    }
    


    /**
     * Starts transition and, when video can play, swaps to the video in info behind a fade of
     * transView. It refuses, hiding the quick boxes and leaving the transition unstarted, while
     * isTransitioning, outside video mode or while its own videoAnimator is still set. A low
     * battery starts the transition in picture mode; a usable info with no preparation in progress
     * becomes currentVideoInfo through prepareVideo. A null transition only resets the touch and
     * scroll state.
     */
    public void startMediaTransition(AnimatorSet transition, VideoInfo info) {
        try {
            
             if(transition != null){            
                 pendingAnimator = null;
                 if( isTransitioning || mediaMode != 1 || videoAnimator != null  ){
                     if(pagerAdapter != null && pagerAdapter.listFragment != null ){
                         pagerAdapter.listFragment.hideQuickBoxes();
                     }
                     return;
                 }
                 // isMenuVisible is set before info is checked, so a null info still leaves it
                 // true even though the transition is not started.
                 isMenuVisible = true;
                 // The cover takes no touches while the transition runs.
                 transition.addListener(animatorListener);
                           
                 if(info != null){
                     // The timing fields are zeroed on the caller's object, so any other holder of
                     // the same VideoInfo sees zero too.
                     info.durationMs = 0;
                     info.startTime = 0;
                     if( batteryOk != true  ){
                         mediaMode = 2;
                         transition.start();
                         return;
                     }
                     
                     // The previous decrypted copy and reader thread go before a new video is
                     // prepared.
                     releaseTempVideo();
                     
                     if( windowWidth <= 0 || windowHeight <= 0 ){
                         startLayoutTask();
                     }               
                   
                     if( info != null && info.fileName != null && info.fileName.length() > 0 && preparingVideo != true ){
                         if( dirPath == null ){
                             updateVideoSource();
                         }
                   
                         videoAnimator = transition;                        
                         videoType = 1;
                         cancelPendingTasks();
                         if(transFadeAnimator == null ){
                             createTransFadeAnimator();
                         }
                         // The cover fades in while the transition runs, hiding the change of
                         // video; prepareVideo then cancels the wallpaper task and queues the new
                         // preparation.
                         transFadeAnimator.start();
                         videoAnimator.start();
                        
                         prepareVideo( info, false);
                         
                         return;
                     }
                     if(logEnabled) Log.d(TAG, "no video info");
                     transition.start();
                 }
                 return;
            } else {
                 pendingAnimator = null;
                 videoAnimator = null;
                 coverBlockView.pressed = false;
                 challengePager.setStopScroll(false);
                 if(pagerAdapter != null && pagerAdapter.listFragment != null ){
                     pagerAdapter.listFragment.hideQuickBoxes();
                 }
                 return;
            }
        } catch (Exception e) {
            if(logEnabled) e.printStackTrace();
        }
        // Reached only after an exception, since every path through the try returns: it resets
        // both animators, the touch and scroll locks and the quick boxes.
        try {
            pendingAnimator = null;
            videoAnimator = null;
            coverBlockView.pressed = false;
            challengePager.setStopScroll(false);                
            if(pagerAdapter != null && pagerAdapter.listFragment != null ){
                pagerAdapter.listFragment.hideQuickBoxes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
       
    }


    /**
     * Variant of startMediaTransition for callers that supply listeners: listener is attached only
     * when a video will be prepared, endListener only when the transition runs without video. It
     * refuses while isTransitioning, outside video mode or while pendingAnimator is set, and
     * clears isMenuVisible and videoAnimator on every path.
     */
    public void playVideoWithListeners(AnimatorSet transition,  VideoInfo info, Animator.AnimatorListener listener , Animator.AnimatorListener endListener){
        isMenuVisible = false;
        try {
            
            if(transition != null){            
                videoAnimator = null;
                if( isTransitioning || mediaMode != 1 || pendingAnimator != null  ){
                    pendingAnimator = null;
                    videoAnimator = null;
                    if(pagerAdapter != null && pagerAdapter.listFragment != null ){
                        pagerAdapter.listFragment.hideQuickBoxes();
                    }
                    return;
                }
                      
                if(info != null){
                    info.durationMs = 0;
                    info.startTime = 0;
                    
                    if( batteryOk != true  ){
                        mediaMode = 2;
                        if(endListener != null){
                            transition.addListener(endListener);
                        }
                        transition.start();
                        return;
                    }
                    
                    // Only stops the player; unlike startMediaTransition it keeps the decrypted
                    // temp file and the reader thread.
                    if(videoPlayer.isPlaying() ){
                        videoPlayer.stop();
                    }
                    
                    if( windowWidth <= 0 || windowHeight <= 0 ){
                        startLayoutTask();
                    }               
                   
                    if( info != null && info.fileName != null && info.fileName.length() > 0 && preparingVideo != true ){
                        currentVideoInfo = info;
                        if( dirPath == null ){
                             updateVideoSource();
                        }
                        
                        if( listener != null){
                            transition.addListener(listener);
                        }
                        pendingAnimator = transition;                        
                        videoType = 1;
                        cancelPendingTasks();
                       
                        // The transition starts at once, before preparation is queued; no cover
                        // fade is used on this path.
                        pendingAnimator.start();
                        prepareVideo( info, false);
                        return;
                    }
                    if(logEnabled)  Log.d(TAG, "playVideo fail safe: applyMediaModePicture()");
                    if(endListener != null){
                        transition.addListener(endListener);
                    }
                    transition.start();
                    pendingAnimator = null;
                    videoAnimator = null;
                    return;
                }
                // A null info runs the transition without video, with endListener attached.
                if(endListener != null){
                    transition.addListener(endListener);
                }
                transition.start();
                pendingAnimator = null;
                videoAnimator = null;
                return;
                
            } else {
                pendingAnimator = null;
                videoAnimator = null;
                coverBlockView.pressed = false;
                challengePager.setStopScroll(false);
                if(pagerAdapter != null && pagerAdapter.listFragment != null ){
                    pagerAdapter.listFragment.hideQuickBoxes();
                }
                return;
            }
            
        } catch (Exception e) {
            if(logEnabled) e.printStackTrace();
        }
        
        // Reached only when the try threw; performs the same reset as the recovery block of
        // startMediaTransition.
        try {
            pendingAnimator = null;
            videoAnimator = null;
            coverBlockView.pressed = false;
            challengePager.setStopScroll(false);                
            if(pagerAdapter != null && pagerAdapter.listFragment != null ){
                pagerAdapter.listFragment.hideQuickBoxes();
            }
        } catch (Exception e) {
            if(logEnabled) e.printStackTrace();
        }
    
       
    }
    
    /**
     * Hides the challenge, then either adds the pattern fragment under the tag pattern_fragment,
     * which dismissPatternFragment and showRescueDialog look up, or finishes the lock screen at
     * once when pattern security is off. Any exception also finishes the lock screen. onResume
     * passes a null intent.
     */
    public void showPatternFragment(Intent intent){
        try {
            setChallengeVisible(false);
            if(showPatternSecurity){
               
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.viewHost, SecurityLockFragment.newInstance(false,intent),"pattern_fragment");
                transaction.commit();
                isPattern = true;
            } else {
                finishLockScreen();
            }
        } catch(Exception e) {
            if(logEnabled) e.printStackTrace();
            try {
                finishLockScreen();
            } catch(Exception e2) {
                if(logEnabled) e2.printStackTrace();
            }
        }
    }


    /**
     * Runs a fresh GeocodeTask on lastLocation once the client connects, cancelling any earlier
     * one, but only while lifecycleState is 1.
     */
    @Override
    public void onConnected(Bundle arg0) {
        try {
            if(logEnabled) Log.e(TAG, "IO onConnected()");
            if( lifecycleState == 1 ){
                if(locationTask != null){
                    locationTask.cancel(true);
                    this.locationTask = null;
                }
                this.locationTask = new GeocodeTask(this, this);
                locationTask.execute(lastLocation);
           }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }


    /**
     * Cancels geocoding on a failed connection; no retry is made here.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        try {
            if( locationTask != null){
                locationTask.cancel(true);
                locationTask = null;
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }

    /**
     * Only records the fix; geocoding uses it at the next onConnected.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }
    
    
    /**
     * Moves the lock icon with the drag position x. Below the lock image's width the layout slides
     * so its right edge sits at x, e.g. x 120 with a 300-pixel layout gives setX(-180), the unlock
     * state is off and the pulse is stopped. At or past that width the layout is pinned at 0, the
     * unlock state is on and the pulse starts; visible false hides the layout.
     */
    public void updateLockImage(boolean visible,float x,boolean unlock){
        try {
            if( visible && x < lockImage.getWidth()){                   
                   lockImageLayout.setVisibility(View.VISIBLE);
                   lockImageLayout.setX(  x - lockImageLayout.getWidth() ); 
                   lockImageLayout.requestLayout();                                        
                   lockImage.setUnlock(false);    
                   whiteCircleImage.clearAnimation();
                   whiteCircleImage.setVisibility(View.INVISIBLE);
            } else if(visible && x >= lockImage.getWidth()){               
                   lockImageLayout.setVisibility(View.VISIBLE);
                   lockImageLayout.setX( 0 );
                   lockImageLayout.requestLayout();                   
                   lockImage.setUnlock(true);
                   // The pulse is started only when none is running, so repeated moves past the
                   // threshold do not restart it.
                   if(whiteCircleImage.getAnimation() == null){
                       if(circleAnimation == null){
                           circleAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_scale);
                           circleAnimation.setRepeatMode(Animation.RESTART);
                           circleAnimation.setRepeatCount(Animation.INFINITE);
                       }
                       whiteCircleImage.setVisibility(View.VISIBLE);                 
                       whiteCircleImage.startAnimation(circleAnimation);
                   }
            } else if(!visible) {
                lockImageLayout.setVisibility(View.INVISIBLE);
            }
            
        } catch(Resources.NotFoundException e){
            if(logEnabled) e.printStackTrace();
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }

    /**
     * Pauses or resumes the video around a pager scroll. A pause is acted on only while the video
     * scroll view is visible, and nothing happens outside video mode. In video mode it locks or
     * frees pager scrolling, pauses the player if it is playing (for either value of isPaused) and
     * records its position, switches the window flags and queues playMedia, which runs resumeVideo
     * with scrollAfterResume as keepCurrentInfo. On failure pager scrolling is freed.
     */
    public void setStopScrollAndPause(boolean isPaused,boolean scrollAfterResume){
        try {
            if(isPaused != true || videoScrollView.getVisibility() == View.VISIBLE){
                isTransitioning =  isPaused;
                if( mediaMode == 1 ){                
                    challengePager.setStopScroll(isPaused);
                    if(videoPlayer.isPlaying()){
                        videoPlayer.pause();
                        savedPosition = videoPlayer.getCurrentPosition();
                    } else {
                        savedPosition = 0;
                    }
                    setFullscreenFlags(isPaused);
                    this.scrollAfterResume = scrollAfterResume;
                    msgHandler.removeMessages(9);
                    msgHandler.sendEmptyMessage(9);
                }
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
            try {
                challengePager.setStopScroll(false);
            } catch(Exception e2){
                if(logEnabled) e2.printStackTrace();
            }
        }
    }

    /**
     * Hiding affects all five dot views; showing redraws them from pageDotState rather than
     * showing all of them.
     */
    public void setPageDotsVisible(boolean visible){
        try {
            if(visible != true){
                pageDot01.setVisibility(View.GONE);
                pageDot02.setVisibility(View.GONE);
                pageDot03.setVisibility(View.GONE);
                pageDot01Arrow.setVisibility(View.GONE);
                pageDot03Arrow.setVisibility(View.GONE);
            
            } else {
                updatePageDots(pageDotState);
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }

    /**
     * Position 0 shows only the third dot, selected, with its arrow; 1 shows all three with the
     * middle one selected and both arrows; 2 shows the first two with the first selected and the
     * left arrow. Other values leave the dots unchanged.
     */
    void updatePageDots( int position ){
        try {
            switch( position ){
                case 0:
                    pageDot01.setVisibility(View.GONE);
                    pageDot02.setVisibility(View.GONE);
                    pageDot03.setVisibility(View.VISIBLE);
                    pageDot03.setImageResource(R.drawable.page_dot_selected);
                    pageDot01Arrow.setVisibility(View.GONE);
                    pageDot03Arrow.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    pageDot01.setVisibility(View.VISIBLE);
                    pageDot01.setImageResource(R.drawable.unlock_paging_icon);
                    pageDot02.setVisibility(View.VISIBLE);
                    pageDot02.setImageResource(R.drawable.page_dot_selected);
                    pageDot03.setVisibility(View.VISIBLE);
                    pageDot03.setImageResource(R.drawable.movie_paging_icon);
                    pageDot01Arrow.setVisibility(View.VISIBLE);
                    pageDot03Arrow.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    pageDot01.setVisibility(View.VISIBLE);
                    pageDot01.setImageResource(R.drawable.page_dot_selected);
                    pageDot02.setVisibility(View.VISIBLE);
                    pageDot02.setImageResource(R.drawable.movie_paging_icon);
                    pageDot03.setVisibility(View.GONE);
                    pageDot01Arrow.setVisibility(View.VISIBLE);
                    pageDot03Arrow.setVisibility(View.GONE);
                    break;
            }
           
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }
    

    /**
     * Has no try, so calling it before onCreate has found challengePager and lockImage throws to
     * the caller.
     */
    public void setChallengeVisible(boolean visible){
        challengePager.setEnabled(visible);      
        challengePager.setVisibility(visible?View.VISIBLE:View.GONE);        
        lockImage.setVisibility(visible?View.VISIBLE:View.GONE);
    }


    public void setDrawerVisible(boolean visible){
        try {
            drawerButtonContainer.setVisibility( visible?View.VISIBLE:View.GONE );
            settingScroll.setVisibility( visible?View.VISIBLE:View.GONE );
            settingScroll.setScrollAble(visible);
            launcherScroll.setVisibility( visible?View.VISIBLE:View.GONE );
            launcherScroll.setScrollAble(visible);
        } catch(Exception e){
           if(logEnabled) e.printStackTrace();
        }
    }
   


    /**
     * Intercepts keys before the default dispatch. Key-down and key-up of back, volume up, volume
     * down and menu are consumed by returning true, so they skip the default handling, including
     * volume changes; all other keys go to super. With emergencyEnabled, a first key-down (repeat
     * count 0) marks the key held with its time and checks the combination, and key-up clears the
     * key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getRepeatCount() == 0 && emergencyEnabled ) {
                            if(logEnabled) Log.d(TAG,"dispatchKeyEvent ACTION_DOWN KEYCODE_BACK");
                            backTime = new Date().getTime();
                            backHeld = true;
                            handleEmergencyKeyCombo();
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_UP:               
                        if (event.getRepeatCount() == 0 && emergencyEnabled) {
                            if(logEnabled) Log.d(TAG,"dispatchKeyEvent ACTION_DOWN KEYCODE_VOLUME_UP");
                            volumeUpTime = new Date().getTime();
                            volumeUpHeld = true;
                            handleEmergencyKeyCombo();
                        }
                        return true;                   
                   
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (event.getRepeatCount() == 0 && emergencyEnabled) {
                            if(logEnabled) Log.d(TAG,"dispatchKeyEvent ACTION_DOWN KEYCODE_VOLUME_DOWN");
                            volumeDownTime = new Date().getTime();
                            volumeDownHeld = true;
                            handleEmergencyKeyCombo();  
                        }                       
                         return true;
                    case KeyEvent.KEYCODE_MENU:
                        return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                 switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        if(logEnabled) Log.d(TAG,"dispatchKeyEvent ACTION_UP KEYCODE_BACK");                      
                        if (emergencyEnabled) {
                            backTime = 0;
                            backHeld = false;
                        }
                        // Back key-up removes the pattern fragment unless the press was cancelled.
                        if (event.isCanceled()==false && isPattern) {
                            dismissPatternFragment();
                        }
                   
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if(logEnabled) Log.d(TAG,"dispatchKeyEvent ACTION_UP KEYCODE_VOLUME_UP");
                        
                        if (emergencyEnabled) {
                            volumeUpTime = 0;
                            volumeUpHeld = false;
                        }
                        event.isCanceled();
                        return true;
                  
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if(logEnabled) Log.d(TAG,"dispatchKeyEvent ACTION_UP KEYCODE_VOLUME_DOWN");
                        
                        if (emergencyEnabled) {
                            volumeDownTime = 0;
                            volumeDownHeld = false;
                        }  
                         return true;
                        
                    case KeyEvent.KEYCODE_MENU:
                        event.isCanceled();
                        return true;
                   }
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * isMenu true makes the window fullscreen and keeps the screen on; false reverses both and
     * forces the non-fullscreen mode. The opposing flag is cleared first in each branch so the two
     * never stand together.
     */
    public  void setFullscreenFlags(boolean isMenu){
        if (isMenu) {            
        	getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        	
        	getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {        	
        	getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	
        	getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

        public void setKeepScreenOn(boolean keepOn) {
            if (keepOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }


	
    /**
     * Replaces any running WindowSizeTask by cancelling it, so the newest task is the one left
     * running.
     */
    public void startLayoutTask(){
        try{
            if(layoutTask != null){
                layoutTask.cancel(true);
            }
            layoutTask = new WindowSizeTask(this);
            layoutTask.execute( new Context[0] );
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }
    

    /**
     * Deletes the decrypted video, marks the activity as allowed to stop, turns the lock screen
     * setting off through VLockUtils and finishes; System.gc is requested even when a step throws.
     */
    public void finishLockScreen(){
        try {
            releaseTempVideo();
            canStopActivity = true;
            VLockUtils.setLockScreenEnabled(getApplicationContext(), false);
            finish();
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        } finally {
            System.gc();
        }
    }
    
    
    
    /**
     * The transaction is committed only when the pattern fragment exists. Then the challenge
     * returns to page 1 and the rescue dialog opens.
     */
    public  void showRescueDialog() {
        try{
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();                   
            Fragment patternFragment = fragmentManager.findFragmentByTag( "pattern_fragment" );

            if(patternFragment != null){
                transaction.remove( patternFragment );
                transaction.commit();
            }
            setChallengeVisible(true);
            challengePager.setCurrentItem(1);
            rescueDialog = new RescueDialogFragment();
            // The dialog goes through the support FragmentManager, while the pattern fragment
            // lives in the platform one.
            rescueDialog.show(getSupportFragmentManager(),"RescueDialog");
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }


    public void onPatternUnlocked() {
    	try {
    		// keeps the RemoteException handler below valid
    		if (false) {
    			throw (RemoteException) null;
    		}
    		if(settingsStore == null ){
    			settingsStore = LockSettingsStore.getInstance(getApplicationContext());
    		}
    		// The flag is written before the dialog closes and the activity finishes; only a
    		// RemoteException reaches the handler below, and any other exception goes to the
    		// caller.
    		settingsStore.putBoolean("column_pattern", false);

    		if (rescueDialog != null){
    			rescueDialog.dismiss();
    		}
    		finishLockScreen();
    	} catch (RemoteException e) {
    		if (logEnabled) e.printStackTrace();
    		if (logEnabled) Log.d(TAG,  e.getLocalizedMessage());
    		if (rescueDialog != null) {
    			rescueDialog.dismiss();   			
    			showResetFailedDialog();
    		}
    	} 
    }
    

    /**
     * Replaces notificationMap with the service's current items and rebuilds notificationKeys from
     * them in descending key order, so keys 3, 7 and 5 become [7, 5, 3]. A null map from the
     * service also nulls the keys; with no bound service both stay as they were.
     */
    protected synchronized void refreshNotificationMap(){
        try{
            if(logEnabled) Log.d(TAG, "refreshNotificationMap");
            if(notificationService!=null){
                if(notificationMap != null){
                    notificationMap.clear();                }
                notificationMap = null;
                notificationMap = notificationService.getNotifItems();
                if(notificationMap == null){
                    if(logEnabled) Log.d(TAG, "refreshNotificationMap notificationSortedMap null");
                    notificationKeys = null;
                } else {
                    if(logEnabled) Log.d(TAG, "refreshNotificationMap notificationSortedMap has notif "+notificationMap.size());
                    if(notificationKeys != null){
                        notificationKeys.clear();              
                    }
                    notificationKeys = null;
                    notificationKeys = new ArrayList(notificationMap.descendingKeySet());
                   
                }
            }
            
        } catch(Exception e){            
            if(logEnabled) e.printStackTrace();
        }
    }

    /**
     * Sets up the lock screen. Some launch intents finish it at once: a kill extra of 1, the
     * choose-app extras (which open ThemeGridActivity first) or unmounted external storage.
     * Otherwise it reads sizes, marks the window to show over the keyguard, finds every view,
     * builds the media player and starts the quick-launcher and theme loading tasks. A non-numeric
     * screen_type string stops setup at that point without finishing; a missing resource finishes
     * the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        if (logEnabled) Log.e(TAG,"onCreate");
        try{            
            // The watchdog is started before any early return, so even a launch that finishes at
            // once starts it.
            startSurfaceWatchdog();
            
            Intent intent = getIntent();

            if( intent != null && intent.hasExtra("kill") && intent.getExtras().getInt("kill") == 1 ) {
    			finishLockScreen();
                return;
            }
            boolean isForChooseApp = intent.getBooleanExtra("for_choose_app", false);
            boolean isForChooseApp2 = intent.getBooleanExtra("for_choose_app2", false);
            if( isForChooseApp || isForChooseApp2 ) {
                setResult(Activity.RESULT_OK);
                Intent themeGridIntent = new Intent(this, ThemeGridActivity.class);
                themeGridIntent.putExtra ("for_choose_app", isForChooseApp );
                themeGridIntent.putExtra ("for_choose_app2", isForChooseApp2 );
                startActivity(themeGridIntent);
                finishLockScreen();
                return;               
            }
            
            if(VLockUtils.isExternalStorageMounted() != true) {
                finishLockScreen();
                return;               
	        }
           
            String type = getString(R.string.screen_type);
            if(type!=null){
                // The screen_type string is parsed as an int; "320" gives 320, the field's
                // default.
                screenType = Integer.valueOf(type);
            }
            if(logEnabled) Log.d(TAG,"screenType = "+screenType);
            
            // A screen-on extra of 1 sets bootState to 0; any other value leaves it at 2.
            int screenOnExtra = intent.getIntExtra("intent_screen_on",-1);
            if( screenOnExtra==1){
                bootState = 0;
            }
            canStopActivity = false;
          
            Resources res = getResources();
            scale = res.getDisplayMetrics().density;
          
            infoBoxSize = res.getDimensionPixelSize(R.dimen.quick_btn_size);
            infoDetailMargin = res.getDimensionPixelSize(R.dimen.info_icon_margin);
            infoDetailBottomSpace = res.getDimensionPixelSize(R.dimen.info_icons_bottom_space);

            // FLAG_SHOW_WHEN_LOCKED lets the window appear above the keyguard.
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
            getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            setContentView(R.layout.fastdraw_layout);
            statusText = (TextView) findViewById(R.id.statusTxtView);
            statusText.setText(R.string.status_initializing);
            viewHost = (ViewManagerHost)findViewById(R.id.viewHost);            
            drawView = (FastDrawView) findViewById(R.id.fastDrawView);
            Drawable screenBackDrawable = getResources().getDrawable(R.drawable.screen);
            drawView.setCustomBackground(screenBackDrawable);
                       
            viewHost.setListener(this);           
            coverCanvasView = (LockCanvasView)findViewById(R.id.coverSurfaceV); 
            canvasThread = coverCanvasView.getThread();                        
            videoContainer = (FrameLayout)findViewById(R.id.videoSurfaceContainer);
            videoScrollView = (HandledScrollView) findViewById(R.id.videoSurfaceScrollView);
            videoScrollView.interceptEnabled = false; 
            
            lockImage = (LockImageView) findViewById(R.id.challangeImg);
            transView = findViewById(R.id.transView);
          
            pageDot01 = (ImageView) findViewById(R.id.pageDot01);
            pageDot02 = (ImageView) findViewById(R.id.pageDot02);
            pageDot03 = (ImageView) findViewById(R.id.pageDot03);

            pageDot01Arrow = (ImageView) findViewById(R.id.pageDot01Arrow);
            pageDot03Arrow = (ImageView) findViewById(R.id.pageDot03Arrow);

            whiteCircleImage = (ImageView) findViewById(R.id.whiteCircleImg);
            

            lockImageLayout = (FrameLayout) findViewById(R.id.lockImageLayout);
            lockImageLayout.setVisibility(View.INVISIBLE);

            launcherScroll = (DraewrHorizontalScrollView) findViewById(R.id.luncherScrollView);
            settingScroll = (DraewrHorizontalScrollView) findViewById(R.id.settingScrollView);
            launcherImageContainer = (LinearLayout) findViewById(R.id.luncherImageViewContainer);
            settingImageContainer = (LinearLayout) findViewById(R.id.settingImageViewContainer);
            drawerButtonContainer = (LinearLayout) findViewById(R.id.drawerBtnContainer);
            
            // Needs transView, found above, because the animator targets it.
            createTransFadeAnimator();   
            
            settingScroll.addOnLayoutChangeListener(this.leftLayoutListener);  
            launcherScroll.addOnLayoutChangeListener(this.rightLayoutListener);
            
            pagerAdapter = new LockPagerAdapter(getFragmentManager(),this);
            challengePager = (ChallangeViewPager) findViewById(R.id.pager);
            challengePager.setAdapter(pagerAdapter);
            challengePager.setOnPageChangeListener(pageChangeListener);            
            challengePager.lockScreen = this;              
         
			coverBlockView = (BlockView)findViewById(R.id.coverBlockView); 
			coverBlockView.setOnTouchListener(new LockTouchListener(this));
            videoType = 0;
            // Page 1 is the middle page, matching the default pageDotState of 1.
            challengePager.setCurrentItem(1);
            statusText.setVisibility(View.GONE);
            updateVideoSource();            
            // The listeners are attached before any source is given to the player.
            videoPlayer = new TrackedMediaPlayer();
            videoPlayer.setOnPreparedListener(preparedListener);
            videoPlayer.setOnCompletionListener(completionListener);
            videoPlayer.setOnErrorListener(errorListener);
            QuickLauncherListTask quickLauncherListTask = new QuickLauncherListTask(this);
            quickLauncherListTask.execute();            
            circleAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_scale);
            circleAnimation.setRepeatMode(Animation.RESTART);
            circleAnimation.setRepeatCount(Animation.INFINITE);

            themeLoadTask = new ThemeLoadTask(this);
            themeLoadTask.execute(getApplicationContext());

            if(fontNothing == null){
                fontNothing = Typeface.createFromAsset(getAssets(), "fonts/NothingYouCouldDo.ttf");
            }
            if(fontTeko == null){
                fontTeko = Typeface.createFromAsset(getAssets(), "fonts/Teko-Light.ttf");
            }
            if(fontOregano == null){
                fontOregano = Typeface.createFromAsset(getAssets(), "fonts/Oregano-Regular.ttf");
            }

        } catch (NumberFormatException e) {
            if(logEnabled) e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            if(logEnabled) e.printStackTrace();
            finishLockScreen();
            return;
        } catch (Exception e) {
            if(logEnabled) e.printStackTrace();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);   
        return true;
    }
        
    
    /**
     * Sets lifecycleState to 3 first so prepareVideo and onConnected stop acting, then releases
     * the camera, the service binding, both databases, the view tree and the player, each in its
     * own try, and drops references before calling super.
     */
    @Override
    public void onDestroy() {
        if ( logEnabled ) Log.d(TAG, "onDestroy");
        try {
            lifecycleState = 3;
            
            try {
                if(camera != null) {
                    camera.release();
                    camera = null;
                }
            } catch(Exception e){
                if(logEnabled) e.printStackTrace();
            }
            try{
                if(serviceBound) {
                    unbindService(serviceConnection);
                    serviceBound = false;
                }
            } catch(Exception e){
                if(logEnabled) e.printStackTrace(); 
            }

            try{
                if( settingsStore != null){
                    settingsStore.releaseDb();
                }
            } catch(Exception e){
            	if(logEnabled) e.printStackTrace(); 
            }
            
            try {
                if(themeManager != null){
                    themeManager.close();
                    themeManager = null;
                }
            } catch(Exception e){
                if(logEnabled) e.printStackTrace(); 
            }

			try {
				VLockUtils.releaseViewTree(viewHost);
			} catch(Exception e){
				if(logEnabled) e.printStackTrace();
			}

			try {
				if(videoPlayer != null){
					videoPlayer.release();
					videoPlayer = null;
				}
			} catch(Exception e){
				if(logEnabled) e.printStackTrace();
			}
       
            displayReceiver = null;
            calendar = null;
            powerManager = null;
            lockImage = null;
            viewHost = null;
            pendingListD = null;
            pendingListE = null;
            pendingListF = null;
            camera = null;
            pagerAdapter = null;
            challengePager = null;
            dataSourceArray = null;
            settingsStore = null;
            notificationService = null;
            rescueDialog = null;
            notifIconTags = null;
            statusText = null;
            quickLauncherItems = null;
            transView = null;
            selectedView = null;
            coverCanvasView = null;
            normalVideos = null;
            pluginVideos = null;
            plugoutVideos = null;
            menuVideos = null;
            normalPictures = null;
            pluginPictures = null;
            plugoutPictures = null;
            menuPictures = null;
            drawView = null;
           
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        } 
		super.onDestroy();
		if ( logEnabled ) Log.d(TAG, "onDestroy END");
    }   
 
  
    /**
     * Back is consumed even with no pattern fragment; every other key returns false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode ) {
            case KeyEvent.KEYCODE_BACK:
                try {
                    if (!event.isCanceled() && isPattern) {
                        dismissPatternFragment();
                    }
                    return true;
                } catch (Exception e) {
                    if(logEnabled) e.printStackTrace();
                }
                break;
        }
        return false;
    }
    

    
    /**
     * On a new launch intent, a screen-on extra of 0 resets bootState to 2 whatever it was; the
     * two branches differ only in their log line. Unless the intent is exactly MAIN with the
     * single HOME category, the video texture is moved back to the top. Any exception, such as a
     * null action making equals throw, finishes the lock screen.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
		if( logEnabled ) Log.e(TAG, "onNewIntent");
        try {       
            synchronized (bootState) {
                int screenOnExtra = intent.getIntExtra("intent_screen_on",-1);
                if( screenOnExtra==0 && bootState.intValue() == 3 ){
                    if(logEnabled) Log.d(TAG, "_bootState = SCREEN_STATE_ON. bootState == BOOT_STATE_READY");
                    bootState = 2;
                } else if( screenOnExtra==0 && bootState.intValue() != 3 ){
                    if(logEnabled) Log.d(TAG, "_bootState = SCREEN_STATE_ON. bootState != BOOT_STATE_READY");
                    bootState = 2;
                }
            }              
            Set<String> categories = intent.getCategories();
            if ( !intent.getAction().equals(Intent.ACTION_MAIN) || categories == null 
                        || categories.size() != 1 || !categories.contains(Intent.CATEGORY_HOME ) ) {
                resetVideoOrder();
            }
        } catch (Exception e) {                            
            if(logEnabled) e.printStackTrace();
            finishLockScreen();
        }
    }
	
	/**
	 * lifecycleState 0 stops prepareVideo and onConnected from acting; an open pattern fragment is
	 * removed so the challenge shows again on return.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if( logEnabled ) Log.e(TAG, "onPause");

        try {
            lifecycleState = 0;
            dismissPatternFragment();
        } catch (Exception e) {                            
            if(logEnabled) e.printStackTrace();
        }

        if( logEnabled ) Log.e(TAG, "onPause end");
     }
    
    
    /**
     * Reads back what onSaveInstanceState wrote, using the same keys with their exact spellings. A
     * media list is rebuilt only when its count key is above 0, otherwise the field keeps its
     * value; empty or missing JSON entries are skipped, so a list can end up shorter than its
     * count.
     */
    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState(savedInstanceState);
        if (logEnabled) Log.d( TAG, "onRestoreInstanceState");
        try {
            notifIconPadding = savedInstanceState.getInt("notifIconPadding" );
            infoBoxSize = savedInstanceState.getInt( "infoBoxSize" );
            notifIconThreshold = savedInstanceState.getInt("notifIconThreshord");
            infoDetailMargin = savedInstanceState.getInt( "infoDetailMargin" );
            infoDetailBottomSpace = savedInstanceState.getInt("infoDetailBottomSpace" );
            this.challengeThreshold = savedInstanceState.getFloat( "mChallangeThreshold" );

            windowWidth = savedInstanceState.getFloat( "mWindowWidth" );
            windowHeight = savedInstanceState.getFloat( "mWindowHeight" );
            isPattern = savedInstanceState.getBoolean( "isPattarn" );

            canStopActivity = savedInstanceState.getBoolean( "canStopActivity" );
            disableKeyGuard = savedInstanceState.getBoolean( "disableKeyGuard" );
            showNotification = savedInstanceState.getBoolean( "showNotification" );
            showPatternSecurity = savedInstanceState.getBoolean( "showPatternSecurity" );
            lockAfterCall = savedInstanceState.getBoolean("lockAfterCall" );
            hasCamera = savedInstanceState.getBoolean( "hasCamera" );
            mediaMode = savedInstanceState.getInt("mMediaMode" );
            scale = savedInstanceState.getFloat("scale" );
            batteryOk = savedInstanceState.getBoolean("isBatteryOK");
            notifIconTags = savedInstanceState.getStringArrayList("notifIconTags" );
            themeId = savedInstanceState.getInt("themeID" );
            isWide = savedInstanceState.getBoolean( "isWide" );

            addressString = savedInstanceState.getString("addressString");

           // A count of 2 reads normalVideoList0 and normalVideoList1 and parses each with
           // VideoInfo.parse.
           int normalVideoCount = savedInstanceState.getInt("normalVideoListCount",0);
            if(normalVideoCount >0){
            	normalVideos = new ArrayList();
             for(int i = 0 ; i < normalVideoCount; i++){
                 String jsonString = savedInstanceState.getString("normalVideoList"+i);
                 if(jsonString != null && jsonString.length() > 0 ){                  
                     VideoInfo info = VideoInfo.parse(jsonString);                   
                     normalVideos.add(info);
                 }
             }
            }
            int pluginVideoCount = savedInstanceState.getInt("pluginVideoListCount",0);
            if(pluginVideoCount >0){
                pluginVideos = new ArrayList();
             for(int i = 0 ; i < pluginVideoCount; i++){
                 String jsonString = savedInstanceState.getString("pluginVideoList"+i);
                 if(jsonString != null && jsonString.length() > 0 ){                  
                     VideoInfo info = VideoInfo.parse(jsonString);                                 
                     pluginVideos.add(info);
                 }
             }
            }
            int plugoutVideoCount = savedInstanceState.getInt("plugoutVideoListCount",0);
            if(plugoutVideoCount >0){
                plugoutVideos = new ArrayList();
             for(int i = 0 ; i < plugoutVideoCount; i++){
                 String jsonString = savedInstanceState.getString("plugoutVideoList"+i);
                 if(jsonString != null && jsonString.length() > 0 ){                   
                     VideoInfo info = VideoInfo.parse(jsonString);
                     
                     plugoutVideos.add(info);
                 }
             }
            }
            int menuVideoCount = savedInstanceState.getInt("menuVideoListCount",0);
            if(menuVideoCount >0){
             menuVideos = new ArrayList();
             for(int i = 0 ; i < menuVideoCount; i++){
                 String jsonString = savedInstanceState.getString("menuVideoList"+i);
                 if(jsonString != null && jsonString.length() > 0 ){                  
                     VideoInfo info = VideoInfo.parse(jsonString);                    
                     menuVideos.add(info);
                 }
             }
            }

            int normalPictureCount = savedInstanceState.getInt("normalPictureListCount",0);
            if(normalPictureCount >0){
            	normalPictures = new ArrayList();
             for(int i = 0 ; i < normalPictureCount; i++){
                 String jsonString = savedInstanceState.getString("normalPictureList"+i);
                 if(jsonString != null && jsonString.length() > 0 ){                    
                     VideoInfo info = VideoInfo.parse(jsonString);
                     normalPictures.add(info);
                 }
             }
            }
            int pluginPictureCount = savedInstanceState.getInt("pluginPictureListCount",0);
            if(pluginPictureCount >0){
                pluginPictures = new ArrayList();
             for(int i = 0 ; i < pluginPictureCount; i++){
                 String jsonString = savedInstanceState.getString("pluginPictureList"+i);
                 if(jsonString != null && jsonString.length() > 0 ){                   
                     VideoInfo info = VideoInfo.parse(jsonString);
                     
                     pluginPictures.add(info);
                 }
             }
            }
            int plugoutPictureCount = savedInstanceState.getInt("plugoutPictureListCount",0);
            if(plugoutPictureCount >0){
                plugoutPictures = new ArrayList();
             for(int i = 0 ; i < plugoutPictureCount; i++){
                 String jsonString = savedInstanceState.getString("plugoutPictureList"+i);
                 if(jsonString != null && jsonString.length() > 0 ){                   
                     VideoInfo info = VideoInfo.parse(jsonString);
                     plugoutPictures.add(info);
                 }
             }
            }
            int menuPictureCount = savedInstanceState.getInt("menuPictureListCount",0);
            if(menuPictureCount >0){
                menuPictures = new ArrayList();
            for(int i = 0 ; i < menuPictureCount; i++){
                 String jsonString = savedInstanceState.getString("menuPictureList"+i);
                 if(jsonString != null && jsonString.length() > 0 ){                   
                     VideoInfo info = VideoInfo.parse(jsonString);                 
                     menuPictures.add(info);
                 }
             }
            }
            dirPath = savedInstanceState.getString("dirPath");
            playMediaFired = savedInstanceState.getBoolean("playMdeiaFired");
            // bootState falls back to 2 when the key is missing.
            bootState = savedInstanceState.getInt("bootState", 2 );
            dayMode = savedInstanceState.getInt("isDay" );

            menuX = savedInstanceState.getInt("menuX",0);
            menuY = savedInstanceState.getInt("menuY",0);
            videoType = savedInstanceState.getInt("videoType",0);
        } catch ( Exception e ) {
            if(logEnabled) e.printStackTrace();
        }  
    }
    
	
	/**
	 * On the first resume creates the TextureView at the current window size (0 by 0 if none is
	 * known yet), registers for its surface callbacks and switches the pager adapter to split
	 * mode. When returnFromOther is set it shows the pattern fragment and replays media after 500
	 * ms; otherwise pager scrolling is freed and message 3 is queued, replacing any queued copy.
	 * Any failure finishes the lock screen.
	 */
	@Override
    protected void onResume() {
		super.onResume();
		try {
			if( logEnabled ) Log.e(TAG, "onResume");
			lifecycleState = 1;	        
            if(videoTexture == null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(( int ) windowWidth, ( int ) windowHeight);
                videoTexture = new TextureView(getApplicationContext());
                videoTexture.setFocusable(true);
                videoContainer.addView(videoTexture,layoutParams);
                videoTexture.setSurfaceTextureListener(this);
                pagerAdapter.splitMode = true;
                pagerAdapter.refreshPages();
                surfaceReady = true;
            }
            if(returnFromOther && challengePager != null){
                returnFromOther = false;
                pendingAnimator = null;
                videoAnimator = null;
                resetVideoOrder();
                showPatternFragment(null);
                videoType = 0;
                msgHandler.sendEmptyMessageDelayed( 9, 500 );
            } else if( challengePager != null  ){         
            	if( logEnabled ) Log.e(TAG, "mViewPager != null");
                videoTexture.setSurfaceTextureListener(this);            
                challengePager.setStopScroll(false);
                msgHandler.removeMessages( 3 );
                msgHandler.sendEmptyMessage( 3 );
            }   
            if(logEnabled) Log.d(TAG, "mViewHost.getVisibility = "+viewHost.getVisibility());     
            if(logEnabled) Log.d(TAG, "mViewHost.getX = "+viewHost.getX());     
            if(logEnabled) Log.d(TAG, "mViewHost.getY = "+viewHost.getY());     
            if(logEnabled) Log.d(TAG, "mViewHost.getWidth = "+viewHost.getWidth());
            if(logEnabled) Log.d(TAG, "mViewHost.getHeight = "+viewHost.getHeight()); 
           
            if(logEnabled) Log.d(TAG, "lockCanvasV.getVisibility = "+coverCanvasView.getVisibility());     
            if(logEnabled) Log.d(TAG, "mViewHost.getX = "+coverCanvasView.getX());     
            if(logEnabled) Log.d(TAG, "mViewHost.getY = "+coverCanvasView.getY());     
            if(logEnabled) Log.d(TAG, "mViewHost.getWidth = "+coverCanvasView.getWidth());
            if(logEnabled) Log.d(TAG, "mViewHost.getHeight = "+coverCanvasView.getHeight());    
            
        } catch (Exception e) {
            if(logEnabled) e.printStackTrace();
            finishLockScreen();
        } 
	}
	
	/**
	 * Writes each field under a fixed key and each non-empty media list as one serialized string
	 * per entry (prefix plus index) followed by its count; empty or null lists write no count,
	 * which onRestoreInstanceState reads as 0. super is called last, after every entry is in.
	 */
	@Override
	protected void onSaveInstanceState( Bundle savedInstanceState ) {

		try{
			if(logEnabled) Log.d(TAG, "onSaveInstanceState");

			savedInstanceState.putInt( "notifIconPadding", this.notifIconPadding );
			savedInstanceState.putInt( "infoBoxSize", this.infoBoxSize );
			savedInstanceState.putInt( "notifIconThreshord", this.notifIconThreshold );
			savedInstanceState.putInt( "infoDetailMargin", this.infoDetailMargin );
			savedInstanceState.putInt( "infoDetailBottomSpace", this.infoDetailBottomSpace );
			savedInstanceState.putFloat( "mChallangeThreshold", this.challengeThreshold );
			savedInstanceState.putFloat( "mWindowWidth", this.windowWidth );
			savedInstanceState.putFloat( "mWindowHeight", this.windowHeight );
			savedInstanceState.putBoolean( "isPattarn", this.isPattern );
			savedInstanceState.putBoolean( "canStopActivity", this.canStopActivity );
			savedInstanceState.putBoolean( "disableKeyGuard", this.disableKeyGuard );
			savedInstanceState.putBoolean( "showNotification", this.showNotification );
			savedInstanceState.putBoolean( "showPatternSecurity", this.showPatternSecurity );
			savedInstanceState.putBoolean("lockAfterCall", this.lockAfterCall );
			savedInstanceState.putBoolean( "hasCamera", this.hasCamera );
			savedInstanceState.putInt("mMediaMode", this.mediaMode );
			savedInstanceState.putFloat("scale", this.scale );
			savedInstanceState.putBoolean("isBatteryOK", this.batteryOk );
			savedInstanceState.putBoolean( "isWide", this.isWide );
			savedInstanceState.putStringArrayList( "notifIconTags",this.notifIconTags );
			savedInstanceState.putInt("themeID", this.themeId );

			if( addressString != null ) {
				savedInstanceState.putString("addressString" ,this.addressString );
			}
			// length serves as the next index and, after the loop, as the count; three normal
			// videos give normalVideoList0 to normalVideoList2 and a count of 3.
			int length = 0;
			if(normalVideos != null && normalVideos.size() > 0){
				for (Object object : normalVideos) {
					VideoInfo info = (VideoInfo)object;
					String jsonString = info.serialize();

					savedInstanceState.putString("normalVideoList"+length,jsonString);
					length++;
				}
				savedInstanceState.putInt("normalVideoListCount",length);
			}
			length = 0;
			if(pluginVideos != null && pluginVideos.size() > 0){
				for (Object object : pluginVideos) {
					VideoInfo info = (VideoInfo)object;
					String jsonString = info.serialize();

					savedInstanceState.putString("pluginVideoList"+length,jsonString);
					length++;
				}
				savedInstanceState.putInt("pluginVideoListCount",length);
			}
			length = 0;
			if(plugoutVideos != null && plugoutVideos.size() > 0){
				for (Object object : plugoutVideos) {
					VideoInfo info = (VideoInfo)object;
					String jsonString = info.serialize();

					savedInstanceState.putString("plugoutVideoList"+length,jsonString);
					length++;
				}
				savedInstanceState.putInt("plugoutVideoListCount",length);
			}
			length = 0;
			if( menuVideos != null && menuVideos.size() > 0){
				for (Object object : menuVideos) {
					VideoInfo info = (VideoInfo)object;
					String jsonString = info.serialize();

					savedInstanceState.putString("menuVideoList"+length,jsonString);
					length++;
				}
				savedInstanceState.putInt("menuVideoListCount",length);
			}
			length = 0;
			if(normalPictures != null && this.normalPictures.size() > 0){
				for (Object object : normalPictures) {
					VideoInfo info = (VideoInfo)object;
					String jsonString = info.serialize();

					savedInstanceState.putString("normalPictureList"+length,jsonString);
					length++;
				}
				savedInstanceState.putInt("normalPictureListCount",length);
			}
			length = 0;
			if(pluginPictures != null && pluginPictures.size() > 0){
				for (Object object : pluginPictures) {
					VideoInfo info = (VideoInfo)object;
					String jsonString = info.serialize();

					savedInstanceState.putString("pluginPictureList"+length,jsonString);
					length++;
				}
				savedInstanceState.putInt("pluginPictureListCount",length);
			}
			length = 0;
			if( plugoutPictures != null && plugoutPictures.size() > 0){
				for (Object object : plugoutPictures) {
					VideoInfo info = (VideoInfo)object;
					String jsonString = info.serialize();

					savedInstanceState.putString("plugoutPictureList"+length,jsonString);
					length++;
				}
				savedInstanceState.putInt("plugoutPictureListCount",length);
			}
			length = 0;
			if( menuPictures != null && menuPictures.size() > 0){
				for (Object object : menuPictures) {
					VideoInfo info = (VideoInfo)object;
					String jsonString = info.serialize();

					savedInstanceState.putString("menuPictureList"+length,jsonString);
					length++;
				}           
				savedInstanceState.putInt("menuPictureListCount",length);
			}

			savedInstanceState.putString("dirPath", this.dirPath );
			savedInstanceState.putBoolean("playMdeiaFired", this.playMediaFired );
			savedInstanceState.putInt("bootState", this.bootState );
			savedInstanceState.putInt("isDay", this.dayMode );

			savedInstanceState.putInt("menuX", this.menuX );
			savedInstanceState.putInt("menuY", this.menuY );
			savedInstanceState.putInt("videoType", this.videoType );
		} catch(Exception e){
			if(logEnabled) e.printStackTrace();
		} 
		super.onSaveInstanceState(savedInstanceState);
	}


	/**
	 * Marks the activity started, starts the clock and idle threads if releaseResources cleared
	 * them, and posts startRunnable. Once the TextureView exists it shows the cover canvas, resets
	 * the retry count, makes transView opaque, raises the texture and queues playMedia 700 ms
	 * later with the current video kept. The settings store and theme database are reopened if
	 * onStop closed them.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if( logEnabled ) Log.e(TAG, "onStart");
		
		try {
			lifecycleState = 1;
           
			if( this.clockThread == null ){
				startClockThread();
			}
			if( this.idleCounterThread == null ){
				startIdleCounterThread();
			}
			msgHandler.post(startRunnable);
			if( challengePager != null ){
				try{
	                if( videoTexture != null ){
	                    if(coverCanvasView != null){
							coverCanvasView.setVisibility(View.VISIBLE);
						}
						this.videoRetryCount = 0;
						if( transView != null ){
							transView.setAlpha(1f);
		                    transView.setVisibility(View.VISIBLE);
						}
	                    resetVideoOrder();           
	                    this.scrollAfterResume = true;
	                    videoType = 0;            
	                    msgHandler.removeMessages( 9 );
	                    msgHandler.sendEmptyMessageDelayed( 9, 700 );
	                }
					try {
						if( settingsStore  == null ){
							settingsStore = LockSettingsStore.getInstance(getApplicationContext());							
						}
					} catch(Exception e){
						if(logEnabled) e.printStackTrace();
					}
					if( themeManager == null ){
		                try{
		                    themeManager = VlockDbHelper.getInstance(getApplicationContext());
		                } catch(Exception e){
		                	if(logEnabled) e.printStackTrace();
		                }
		            }  
	            } catch(Exception e){
					if(logEnabled) e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if(logEnabled) e.printStackTrace();
		}	
		if( logEnabled ) Log.e(TAG, "onStart END");
	}


	/**
	 * Sets lifecycleState to 2 before anything else, drops all msgHandler work, deletes the temp
	 * video, runs releaseResources and clears both animators. It then releases the camera, the
	 * service binding and both databases, nulling the databases so onStart reopens them;
	 * super.onStop runs last.
	 */
	@Override
	protected void onStop() {
		lifecycleState = 2;
		if( logEnabled ) Log.e(TAG, "onStop");
		try {	
			
			try {
				if(msgHandler != null){
					msgHandler.removeCallbacksAndMessages(null);
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			try {
				if( tempVideoFile != null && tempVideoFile.exists() ){
					tempVideoFile.delete();
	              	tempVideoFile = null;
				}
				releaseResources();
				pendingAnimator = null;
				videoAnimator = null;
                try {
                    if(camera != null) {
                        camera.release();
                        camera = null;
                    }
                } catch(Exception e){
                    if(logEnabled) e.printStackTrace();
                }
                try{
	                if( serviceBound ) {
	                    unbindService( serviceConnection );
	                    serviceBound = false;
	                    // The service's screen receiver is switched off only when a binding was
	                    // actually undone.
	                    notificationService.screenReceiver.enabled = false;
	                }
	            } catch(Exception e){
	               if(logEnabled) e.printStackTrace();
	            }	
				try {
					if(settingsStore != null){
						settingsStore.releaseDb();
						settingsStore = null;
					}
				} catch(Exception e){
					if(logEnabled) e.printStackTrace();
				}
				try {
					if(themeManager != null){
						themeManager.close();
						themeManager = null;
					}
				} catch(Exception e){
					if(logEnabled) e.printStackTrace();
				}	
				
			} catch	( Exception e	)	{
				if(logEnabled) e.printStackTrace();
			}	
			
			
		} catch(Exception e){
			 if(logEnabled) e.printStackTrace();
		}	
		if( logEnabled ) Log.e(TAG, "onStop END");
		super.onStop();
	}



    /**
     * Wraps the available texture in a Surface kept in surface.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if(logEnabled) Log.d(TAG, "onSurfaceTextureAvailable");
        try {
            this.surface = new Surface(surfaceTexture);
        } catch( Exception e ) {
            if ( logEnabled ) e.printStackTrace();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets TextureView release the SurfaceTexture itself.
        boolean destroyed = true;
        if (logEnabled) Log.d(TAG, "onSurfaceTextureDestroyed");
        try {                
            // The player is detached from the surface before the surface is released, so it is not
            // left holding a released Surface.
            if(surface != null) {
                if(videoPlayer != null){                
                   videoPlayer.setSurface(null);
                }
                surface.release();
                surface = null;
            }
        } catch(Exception e){
            if(logEnabled) e.printStackTrace(); 
        }
        return destroyed;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (logEnabled) Log.d(TAG, "onSurfaceTextureSizeChanged");
        try {
            // The texture is the same at every size change, so the Surface around it is kept.
            if (this.surface == null) this.surface = new Surface(surfaceTexture);
        } catch(Exception e){
            if(logEnabled) e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {        
     
    } 

    /**
     * Gaining focus posts BackgroundServiceStarter on msgHandler; losing focus calls
     * updateNotifService(false) on the bound service and clears canStopActivity.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(logEnabled) Log.d(TAG, "onWindowFocusChanged : hasFocus="+hasFocus);
		if (hasFocus) {
			try {
				if(msgHandler != null){
					msgHandler.post(new BackgroundServiceStarter(this));
				}
			} catch (Exception e) {
				if(logEnabled) e.printStackTrace();
			}  
		} else {
			try {
				if(notificationService != null){
					notificationService.updateNotifService(false);
				}
				this.canStopActivity = false;
			} catch(Exception e){
				if(logEnabled) e.printStackTrace();
			}
		}
    }
    
   

}

/*
 * A launcher page inside LockScreenAppActivity that reacts to taps from its HandleGestureView. On
 * a wide screen a single tap enters a cinema mode and later taps toggle the fullscreen text,
 * button and sound drawer; on a narrow screen taps toggle a fade of the whole page that also
 * blocks pager scrolling and the cover view. A double tap leaves cinema mode and restores the
 * normal layout. The animating flag gates both handlers so a tap is ignored while it is set; the
 * handlers clear it themselves only on paths that start no animator set. A background thread
 * running CinemaAnimMakeRunnable is created in onCreate or onCreateView and started in
 * onViewCreated; onStop interrupts it and restores the saved ringer mode and music volume.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class QuickLauncherFragment extends Fragment implements GestureActionListener
{
    TextView tapText;
    TextView fullscreenText;
    RelativeLayout soundDrawer;
    Button soundOffButton;
    Button soundOnButton;
    RelativeLayout root;
    SeekBar volumeSeekbar;
    TextView volumeZeroText;
    TextView volumeMaxText;
    Button soundHandleButton;
    View headerBg;
    LockScreenAppActivity activity;
    /**
     * Boxed so the tap handlers can synchronize on it; onCreate sets it to false, and it must be
     * non-null before any tap or the handlers throw.
     */
    Boolean animating;
    HandleGestureView gestureView;
    AudioManager audioManager;
    Thread backgroundThread;
    ValueAnimator drawerDismissAnimator;
    ValueAnimator drawerShowAnimator;
    Button fullscreenButton;

    Boolean drawerShown = false;
    /**
     * Set by onSingleTap and cleared by onDoubleTap; on a narrow screen it only means the page is
     * faded, not that any cinema set ran.
     */
    Boolean cinemaMode = false;
    boolean soundEnabled = false;
    /**
     * Restored together with savedStreamVolume in onStop, but only when audioManager is non-null.
     */
    int savedRingerMode = AudioManager.RINGER_MODE_VIBRATE;
    boolean fillMode = false;
    int savedStreamVolume = 0;
    AnimatorSet cinemaDismissSet;
    AnimatorSet cinemaEnterSet;
    AnimatorSet fullscreenArrowSequence;
    AnimatorSet cinemaDismissFullscreenSet;
    AnimatorSet fullscreenShowSet;
    AnimatorSet fullscreenHideSet;
    AnimatorSet fadeOutSet;

    /**
     * Receives message 1 queued from onCreate.
     */
    final Handler handler = new AudioStateHandler(this);

    final View.OnClickListener fullscreenClickListener = new FullscreenToggleClickListener(this);

    final SeekBar.OnSeekBarChangeListener volumeChangeListener = new VolumeSeekBarListener(this);

    final View.OnClickListener soundOffClickListener = new MuteClickListener(this);
    final View.OnClickListener soundOnClickListener = new UnmuteClickListener(this);
    final View.OnClickListener soundHandleClickListener = new SoundHandlerClickListener(this);

    final Animator.AnimatorListener drawerDismissListener = new DrawerDismissAnimListener(this);

    final Animator.AnimatorListener drawerShowListener = new DrawerShowAnimListener(this);

    final Animator.AnimatorListener fullscreenArrowListener = new FullscreenArrowAnimListener(this);

    final Animator.AnimatorListener cinemaDismissListener = new DismissCinemeListener(this);

    final Animator.AnimatorListener cinemaDismissFullscreenListener = new DismissCinemeOrderedListener(this);

    final Animator.AnimatorListener cinemaEnterListener = new EnterCinemeListener(this);

    final Animator.AnimatorListener fullscreenHideListener = new EnterCinemeHideAllListener(this);

    final Animator.AnimatorListener fullscreenShowListener = new EnterCinemeMinimalListener(this);

    /**
     * Turns the drawer's labels and buttons to 90 degrees for cinema mode or back to 0, and swaps
     * the drawer background to the matching resource; does nothing while sound controls are off.
     */
    private void rotateSoundDrawer(boolean rotated)
    {
        try
        {
            if (activity.soundControlsEnabled)
            {
                int r = 0;
                if (rotated)
                {
                    r = 90;
                }
                volumeZeroText.setRotation(r);
                volumeMaxText.setRotation(r);
                soundOffButton.setRotation(r);
                soundOnButton.setRotation(r);

                VLockUtils.releaseView(soundDrawer);
                if (rotated)
                {
                    soundDrawer.setBackgroundResource(R.drawable.sound_drawer_bg_rotated);
                }
                else
                {
                    soundDrawer.setBackgroundResource(R.drawable.sound_drawer_bg);
                }

                // Each changed view is invalidated so it redraws with its new rotation and
                // background.
                volumeZeroText.invalidate();
                volumeMaxText.invalidate();
                soundOffButton.invalidate();
                soundOnButton.invalidate();

                soundDrawer.invalidate();
            }

        }
        catch (Exception e)
        {
            if (isDebug) e.printStackTrace();
        }
    }

    public static QuickLauncherFragment newInstance()
    {

        return new QuickLauncherFragment();
    }


    /**
     * Only builds the thread; onViewCreated starts it. If construction throws, backgroundThread
     * keeps its previous value.
     */
    private void createCinemaAnimThread()
    {
        try
        {
            Runnable task = new CinemaAnimMakeRunnable(QuickLauncherFragment.this);
            backgroundThread = new Thread(task);
        }
        catch (Exception e)
        {
            if (isDebug) e.printStackTrace();
        }

    }

    /**
     * Builds the drawer slide animators and the fullscreen arrow blink; needs activity and the
     * views from onCreateView, and a failure partway leaves the later animators null.
     */
    final void prepareDrawerAnimations()
    {
        try
        {
            // Dismiss slides from -(drawer height - icon height) to 0. With a 200 px drawer and a 40
            // px icon that is -160 to 0, so only the icon strip shows when closed.
            drawerDismissAnimator = ObjectAnimator.ofFloat(soundDrawer, "translationY",
                                 ((activity.getResources().getDimension(R.dimen.soundDrawerHeight) - activity.getResources().getDimension(R.dimen.soundDrawerIconHeight)) * -1), 0f);
            drawerDismissAnimator.setDuration(400);
            drawerDismissAnimator.addListener(drawerDismissListener);

            // The reverse of dismiss: from 0 to the same negative offset, so the drawer slides up
            // by, for example, 160 px.
            drawerShowAnimator = ObjectAnimator.ofFloat(soundDrawer, "translationY", 0f,
                                  ((activity.getResources().getDimension(R.dimen.soundDrawerHeight) - activity.getResources().getDimension(R.dimen.soundDrawerIconHeight)) ) * -1);
            drawerShowAnimator.setDuration(400);
            drawerShowAnimator.addListener(drawerShowListener);

            AnimatorSet arrowFadeIn = ((AnimatorSet) AnimatorInflater.loadAnimator(activity.getApplicationContext(),
                                     R.animator.fade_in_animator));
            arrowFadeIn.setTarget(fullscreenButton);

            AnimatorSet arrowFadeOut = ((AnimatorSet) AnimatorInflater.loadAnimator(activity.getApplicationContext(),
                                      R.animator.fade_out_animator));
            arrowFadeOut.setTarget(fullscreenButton);
            // The listener is attached only to the fade-out half, so it fires around that half and
            // not the fade-in.
            arrowFadeOut.addListener(fullscreenArrowListener);

            fullscreenArrowSequence = new AnimatorSet();
            // The button fades out, then back in, as one sequence.
            fullscreenArrowSequence.playSequentially(arrowFadeOut, arrowFadeIn);
        }
        catch (Exception e)
        {
            if (isDebug) e.printStackTrace();
        }

    }

    @Override
    public void onDoubleTap()
    {

        try
        {
            // The check and the set happen under one lock, so a second tap during a transition
            // sees true and is ignored.
            synchronized (animating)
            {
                if (!animating)
                {
                    animating = true;
                    gestureView.leftSwipeFlag = false;
                    gestureView.rightSwipeFlag = false;

                    // There are three exits: animate with the fullscreen text shown, animate with
                    // it hidden, or restore the views directly when neither set applies. Outside
                    // cinema mode nothing animates, so the gate is cleared again.
                    if (cinemaMode && cinemaDismissSet != null
                            && !cinemaDismissSet.isStarted() &&
                            fullscreenText.getVisibility() == View.VISIBLE)
                    {
                        if (isDebug) Log.d("QuickLuncherFragment", "cinemaBtnClickListener dismissCinemeAnimatorSet start");
                        cinemaDismissSet.start();
                        // All three cinema branches hide the page dots; only the non-cinema path
                        // leaves them alone.
                        activity.setPageDotsVisible(false);
                    }
                    else if (cinemaMode && cinemaDismissFullscreenSet != null
                             && !cinemaDismissFullscreenSet.isStarted() &&
                             fullscreenText.getVisibility() != View.VISIBLE)
                    {
                        if (isDebug) Log.d("QuickLuncherFragment", "cinemaBtnClickListener dismissCinemeAnimatorSet start");
                        cinemaDismissFullscreenSet.start();
                        activity.setPageDotsVisible(false);
                    }
                    else if (cinemaMode)
                    {
                        headerBg.setVisibility(View.VISIBLE);
                        tapText.setVisibility(View.VISIBLE);
                        fullscreenText.setVisibility(View.GONE);
                        fullscreenButton.setVisibility(View.GONE);
                        animating = false;

                        if (activity.soundControlsEnabled)
                        {
                            soundDrawer.setVisibility(View.VISIBLE);
                        }
                        activity.setPageDotsVisible(false);
                    }
                    else
                    {
                        animating = false;
                    }
                    // On a narrow screen entering faded the page and blocked the cover and the
                    // pager; leaving undoes that as the single tap does.
                    if (cinemaMode && !activity.isWide)
                    {
                        activity.challengePager.setStopScroll(false);
                        activity.setKeepScreenOn(false);
                        finishFadeOut();
                        activity.coverBlockView.enabled = true;
                    }
                    // Cleared only after the branches, so the conditions above still read the old
                    // mode.
                    cinemaMode = false;
                    rotateSoundDrawer(false); //rotate 0
                    activity.setStopScrollAndPause(false,true);
                }
            }
        }
        catch (Exception e)
        {
            if (isDebug) e.printStackTrace();
        }
    }

    @Override
    public void onFlingVelocity(float velocityX)
    {
        try
        {
            // Fling speed is truncated to an int before it reaches the video scroll view.
            activity.videoScrollView.fling((int) velocityX);
        }
        catch (Exception e)
        {
            if (isDebug) e.printStackTrace();
        }
    }

    @Override
    public void onScrollDelta(float diffX, float diffY)
    {
        try
        {
            // Deltas are truncated, so movements under one pixel, such as 0.7, scroll nothing.
            activity.videoScrollView.smoothScrollBy((int) diffX, (int) diffY);
        }
        catch (Exception e)
        {
            if (isDebug) e.printStackTrace();
        }

    }

    /**
     * Picks one branch by cinemaMode, isWide and the fullscreen text's visibility: on a wide
     * screen the first tap enters cinema mode and later taps hide or show the fullscreen controls,
     * while on a narrow screen taps toggle the page fade.
     */
    @Override
    public void onSingleTap()
    {
        try
        {
            synchronized (animating)
            {
                if (!animating)
                {
                    animating = true;
                    gestureView.leftSwipeFlag = false; // stop swipe when animating
                    // Entering with animation needs both the dismiss and enter sets built and
                    // idle; animating stays true afterwards, and the sound handle is disabled
                    // until onResume enables it again.
                    if (!cinemaMode && cinemaDismissSet != null
                            && !cinemaDismissSet.isStarted() && cinemaEnterSet != null &&
                            !cinemaEnterSet.isStarted() &&
                            activity.isWide)
                    {
                        if (isDebug) Log.d("QuickLuncherFragment", "cinemaBtnClickListener enterCinemeAnimatorSet start");
                        cinemaMode = true;
                        soundHandleButton.setEnabled(false);
                        cinemaEnterSet.start();
                        activity.setPageDotsVisible(true);
                        activity.setStopScrollAndPause(true,true);
                        gestureView.rightSwipeFlag = true;
                        rotateSoundDrawer(true);
                    }
                    else if (!cinemaMode && activity.isWide)
                    {
                        // Fallback when either set is missing or busy: the mode changes without
                        // animation and animating is cleared at once.
                        if (isDebug) Log.d("QuickLuncherFragment", "cinemaBtnClickListener do nothing");
                        cinemaMode = true;
                        gestureView.leftSwipeFlag = true;
                        animating = false;
                        activity.setPageDotsVisible(true);
                        activity.setStopScrollAndPause(true,true);
                        gestureView.rightSwipeFlag = true;
                        rotateSoundDrawer(true);
                    }
                    else if (cinemaMode && fullscreenText.getVisibility() == View.VISIBLE
                             && fullscreenHideSet != null && activity.isWide)
                    {
                        // For example, a wide screen with the text VISIBLE and the hide set built
                        // starts the set and leaves animating true.
                        fullscreenHideSet.start();
                        activity.setPageDotsVisible(true);
                    }
                    else if (cinemaMode && fullscreenText.getVisibility() == View.VISIBLE
                             && fullscreenHideSet == null && activity.isWide)
                    {
                        // With no hide set built, the controls are hidden directly and the gate is
                        // cleared.
                        fullscreenText.setVisibility(View.GONE);
                        fullscreenButton.setVisibility(View.GONE);
                        soundDrawer.setVisibility(View.GONE);
                        activity.setPageDotsVisible(true);
                        animating = false;
                    }
                    else if (cinemaMode && fullscreenText.getVisibility() == View.GONE
                             && fullscreenShowSet != null && activity.isWide)
                    {
                        // Mirrors the hide path: the text is GONE, so the show set brings the
                        // controls back, leaving animating true.
                        fullscreenShowSet.start();
                        activity.setPageDotsVisible(true);
                    }
                    else if (cinemaMode && fullscreenText.getVisibility() == View.GONE
                             && fullscreenShowSet == null && activity.isWide)
                    {
                        fullscreenText.setVisibility(View.VISIBLE);
                        if(activity.isWide) fullscreenButton.setVisibility(View.VISIBLE);
                        if (activity.soundControlsEnabled) soundDrawer.setVisibility(View.VISIBLE);
                        animating = false;
                    }
                    else if (cinemaMode && !activity.isWide)
                    {
                        // Narrow screen leaving: undoes the fade and re-enables the cover and
                        // pager, mirroring the branch below.
                        cinemaMode = false;
                        activity.challengePager.setStopScroll(false);
                        activity.setKeepScreenOn(false);
                        finishFadeOut();
                        activity.setPageDotsVisible(false);
                        activity.coverBlockView.enabled = true;
                        animating = false;
                        gestureView.leftSwipeFlag = true;

                    }
                    else if (!cinemaMode && !activity.isWide)
                    {
                        // Narrow screen entering: disables the cover view and pager scrolling,
                        // keeps the screen on and fades the page out.
                        cinemaMode = true;
                        activity.coverBlockView.enabled = false;
                        activity.challengePager.setStopScroll(true);
                        activity.setKeepScreenOn(true);
                        startFadeOut();
                        activity.setPageDotsVisible(true);
                        animating = false;
                        gestureView.leftSwipeFlag = true;
                    }
                }
            }

        }
        catch (Exception e)
        {   if(isDebug)
            e.printStackTrace();
        }
    }


    /**
     * Builds the fade-out set on first use from the fade_out_animator resource, aimed at the page
     * root, and reuses it on later calls.
     */
    public void startFadeOut()
    {
        try
        {
            if (fadeOutSet == null)
            {
                fadeOutSet = ((AnimatorSet) AnimatorInflater.loadAnimator(activity.getApplicationContext(),
                                                                          R.animator.fade_out_animator));
                fadeOutSet.setTarget(root);
            }
            // Starting an already finished set plays it again from its beginning.
            fadeOutSet.start();

        }
        catch (Exception e)
        {
            if (isDebug) e.printStackTrace();
        }

    }



    public void finishFadeOut()
    {
        try
        {
            if (fadeOutSet != null)
            {
                // end() jumps the set to its final, faded values.
                fadeOutSet.end();
            }
            // Alpha is forced back to 1 after end(), and also when no fade was ever built.
            root.setAlpha(1f);

        }
        catch (Exception e)
        {
            if (isDebug) e.printStackTrace();
        }


    }




    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {

            activity = ((LockScreenAppActivity) getActivity());
            // Set before any tap can arrive, since the handlers unbox and lock on this object.
            animating = false;

            createCinemaAnimThread();
            // Queues message 1 to the handler instead of handling it inline.
            handler.sendEmptyMessage(1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Returns null if inflation or any view lookup throws; the exception is dropped without
     * logging.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup root,
                             final Bundle savedInstance)
    {
        try
        {
            View v = layoutInflater.inflate(R.layout.fragment_section_launcher, root, false);
            // This root is the page's RelativeLayout, not the container parameter of the same
            // name.
            this.root = (RelativeLayout) v.findViewById(R.id.sectionLauncherRoot);

            tapText = (TextView) v.findViewById(R.id.sectionLauncherTapText);
            soundDrawer = (RelativeLayout) v.findViewById(R.id.sectionLauncherSoundDrawer);
            soundOffButton = (Button) v.findViewById(R.id.sectionLauncherSoundOff);
            soundOnButton = (Button) v.findViewById(R.id.sectionLauncherSoundOn);

            volumeSeekbar = (SeekBar) v.findViewById(R.id.sectionLauncherVolumeSeekbar);

            volumeZeroText = (TextView) v.findViewById(R.id.sectionLauncherVolumeZero);
            volumeMaxText = (TextView) v.findViewById(R.id.sectionLauncherVolumeMax);
            soundHandleButton = (Button) v.findViewById(R.id.sectionLauncherSoundHandleBtn);
            fullscreenText = (TextView) v.findViewById(R.id.sectionLauncherFullscreenText);
            gestureView = (HandleGestureView) v.findViewById(R.id.sectionLauncherGestureView);
            gestureView.setListener(this);

            headerBg = v.findViewById(R.id.sectionLauncherHeaderBG);
            fullscreenButton = (Button) v.findViewById(R.id.sectionLauncherFullscreenBtn);
            fullscreenButton.setOnClickListener(fullscreenClickListener);

            tapText.setTypeface(activity.fontNothing);
            volumeZeroText.setTypeface(activity.fontNothing);
            volumeMaxText.setTypeface(activity.fontNothing);


            // A new view needs a new build, and a thread already started cannot start again.
            if (backgroundThread == null || backgroundThread.getState() != Thread.State.NEW)
                createCinemaAnimThread();


            soundHandleButton.setOnClickListener(soundHandleClickListener);
            soundOffButton.setEnabled(false);
            soundOnButton.setEnabled(false);
            soundOnButton.setOnClickListener(soundOnClickListener);
            soundOffButton.setOnClickListener(soundOffClickListener);

            volumeSeekbar.setOnSeekBarChangeListener(volumeChangeListener);
            gestureView.leftSwipeFlag = true;
            gestureView.rightSwipeFlag = false;

            // On a narrow screen the fullscreen button is disabled and hidden; onSingleTap uses
            // the page fade there instead.
            if(!activity.isWide)
             {
                fullscreenButton.setEnabled(false);
                fullscreenButton.setVisibility(View.GONE);
             }
            else 
            {
                fullscreenButton.setEnabled(true);
                
            }
            
            return v;
            
        }
        catch (Resources.NotFoundException e)
        {
        }
        catch (Exception e)
        {
        }


        return null;
    }


    @Override
    public void onDestroy()
    {
        if(isDebug) Log.d("QuickLuncherFragment", "QuickLuncherFragment onDestroy");
        try
        {
            // Skipped when onCreateView never got far enough to set root.
            if(root != null)
                VLockUtils.releaseViewTree(root);
        }
        catch (Exception e)
        {
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(isDebug) Log.d("QuickLuncherFragment", "QuickLuncherFragment onResume");
        try
        {
            // Re-read on every resume, so a change to soundControlsEnabled applies when the page
            // returns.
            if (activity.soundControlsEnabled)
            {
                soundHandleButton.setEnabled(true);
                soundDrawer.setEnabled(true);
                soundHandleButton.setVisibility(View.VISIBLE);
                soundDrawer.setVisibility(View.VISIBLE);
            }
            else
            {
                soundHandleButton.setEnabled(false);
                soundDrawer.setEnabled(false);
                soundHandleButton.setVisibility(View.GONE);
                soundDrawer.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop()
    {
        try
        {
            if (backgroundThread != null)
            {
                // Interrupting stops the thread only if its task checks for interruption or is
                // blocked in a call that responds to it.
                backgroundThread.interrupt();
            }



            if (audioManager != null)
            {
                // Skipped when no AudioManager was obtained; otherwise the saved ringer mode and
                // music volume are put back.
                audioManager.setRingerMode(savedRingerMode);
                // The flags value 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedStreamVolume, 0);
            }
        }
        catch (Exception e)
        {
            if (isDebug)
                e.printStackTrace();
        }
        super.onStop();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            // Starts the thread built in onCreate or onCreateView; a thread already started would
            // throw here, and the catch swallows it.
            if (backgroundThread != null)
                backgroundThread.start();
            // The volume seekbar starts at 0 on a 0 to 100 scale, with sound off selected and the
            // seekbar disabled.
            volumeSeekbar.setMax(100);
            volumeSeekbar.setProgress(0);
            soundOnButton.setSelected(false);
            soundOffButton.setSelected(true);
            volumeSeekbar.setEnabled(false);

        }
        catch (Exception e)
        {
            if (isDebug)
                e.printStackTrace();
        }
    }

    /**
     * Debug logging and stack traces need a level above 0, verbose above 1.
     */
    public static int logLevel = AppConfig.logLevel;
    public static boolean isVerbose = logLevel > 1;
    public static boolean isDebug = logLevel > 0;

}

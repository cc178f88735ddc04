/*
 * Drives one lock-screen page that lists current notifications, auto-scrolls and marquees their
 * text, and shows two groups of quick boxes: four device toggles and one box per quick-launcher
 * app. onCreate must run first, because it takes the hosting LockScreenAppActivity and builds both
 * adapters, which onCreateView then wires to the list and buttons it inflates. The fragment passes
 * itself to many small listener, task and runnable objects, which can then reach its
 * package-private state such as lock, leftShown, rightShown, removing, scrollLock and the animator
 * sets. onFireLeft and onFireRight start showing a group under the shared lock flag, and
 * hideQuickBoxes removes whichever group is up and restores the header, list and drawer. UI work
 * is posted through mainHandler on the main looper, while several tasks run on newly started
 * threads.
 */
package com.fenlebex.reallocker;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Fragment that shows incoming notifications.
 * A notification item can be removed by swiping, and clicked to open its app.
 *
 */
public class MainSectionFragment extends Fragment implements ExpandItemListener, StatusListener{

    // Static values and flags
    public static int logLevel = AppConfig.logLevel;
    /**
     * Both flags are computed once when the class loads, so changing logLevel later leaves verbose
     * and debug as they were. debug gates every log call and stack trace in this class.
     */
    public static boolean verbose = logLevel > 1;
    public static boolean debug = logLevel > 0;

    // Layouts and views
    ListView infoList;
    TextView timeText;
    TextView dateText;
    Button closeButton;
    TextView locationText;
    TextView functionLabel;
    RelativeLayout rootLayout;
    View headerBackground;
    /**
     * The four toggle boxes are inflated in onCreateView from the shared lunch_button layout
     * without being attached to the page. checkQuickLunchBtns and hideQuickBoxes detach them from
     * rootLayout again.
     */
    private FrameLayout wifiBox;
    private FrameLayout bluetoothBox;
    private FrameLayout vibrateBox;
    private FrameLayout flashlightBox;

    private ImageButton wifiButton;
    private ImageButton bluetoothButton;
    ImageButton vibrateButton;
    private ImageButton flashlightButton;
    /**
     * Holds one box per non-null entry of activity.quickLauncherItems. createLuncherBoxes appends
     * to it, and checkQuickLunchBtns empties it when its size no longer equals the item count.
     */
    ArrayList<FrameLayout> luncherBoxes;

    /**
     * Loaded on the first swipe removal and then reused. Each removal replaces its listener, so
     * only the most recently swiped view gets the end callback.
     */
    Animation shrinkAnimation;
    LinearLayout drawerContainer;

    // Activity references
    LockScreenAppActivity activity;

    /**
     * Set only through newInstance. onCreateView reads entry 0 as the time text and entry 1 as the
     * date text, and ignores the array unless it has exactly two entries.
     */
    String[] titleTexts;
    /**
     * Filled by fillFunctionBoxes in the fixed order wifi, bluetooth, vibrate, flashlight.
     */
    ArrayList<FrameLayout> functionBoxes;

    InfoListAdapter infoAdapter;
    InfoExpandListAdapter listAdapter;

    /**
     * Maps a box's quick_btn_id tag to a pair {AnimatorSet, AnimationSet}.
     * prepareLuncherAnimations and prepareFunctionAnimations each clear it first, so it holds
     * entries only for the group prepared last.
     */
    HashMap<Integer, Object[]> animeMap;

    // Animators
    AnimatorSet fadeOutAnimator;
    /**
     * showAnimator fades the drawer buttons, header and list out. hideInfoAnimator fades the close
     * button and list out on the way back. Both are built in makeInfoListAnimations, and
     * setNotificationInfos starts the load thread while either is still null.
     */
    AnimatorSet showAnimator;
    AnimatorSet hideInfoAnimator;
    /**
     * When this is null, runOpenAnimation hides the quick boxes right after playing.
     */
    AnimatorSet openAnimator;
    /**
     * buildBoxesAnimator plays this set together with every box animator it builds.
     */
    AnimatorSet hideAnimator;
    AnimatorSet slideAnimator;

    /**
     * Both are set in makeInfoListAnimations. listParams is the list's current layout params, and
     * topParams spans the window width above the drawer button area.
     */
    RelativeLayout.LayoutParams listParams;
    RelativeLayout.LayoutParams topParams;

    Boolean running = false;
    /**
     * Together these give the rows whose text views stopMarquee selects or deselects: indexes
     * firstVisibleIndex up to firstVisibleIndex + visibleCount - 1.
     */
    int firstVisibleIndex = 0;
    int visibleCount = 0;
    LayoutInflater inflater;
    boolean stopped = false;
    int clickedPosition = 0;
    /**
     * True while an item is pressed (from onItemDown to onItemRelease), during onItemClick, and
     * from the start of a swipe removal. onItemClick's finally block and hideQuickBoxes clear it.
     */
    boolean removing = false;
    /**
     * While this is true, neither makeInfoListAnimations nor setNotificationInfos posts
     * marqueeTask.
     */
    boolean paused = false;
    /**
     * Read from the quick_btn_size dimension in onCreateView. boxSize starts equal to it and is
     * used as both width and height of each launcher box's layout params.
     */
    private int defaultBoxSize = 0;
    int boxSize = 0;
    /**
     * runOpenAnimation anchors on sectionInfo.chained when it is set, and on sectionInfo itself
     * otherwise.
     */
    VideoInfo sectionInfo = null;
    /**
     * True from the moment onFireLeft or onFireRight wins until hideQuickBoxes resets it, or until
     * the firing call throws. The same Boolean field is also the monitor for those blocks.
     */
    Boolean lock = false;
    /**
     * Cleared by hideQuickBoxes together with the show flags.
     */
    boolean fired = false;
    /**
     * leftShown marks the function group as shown, and rightShown marks the launcher group.
     * hideQuickBoxes checks rightShown first, so if both are set only the launcher boxes are
     * detached.
     */
    boolean leftShown = false;
    boolean rightShown = false;
    /**
     * Set to true when a swipe removal starts. While it is true, onItemScroll ignores every scroll
     * event.
     */
    Boolean scrollLock = false;
    /**
     * The minimum distanceX for a swipe to start a removal. 20 is only the default, because
     * onCreate sets it to 20 * scale * 0.5; for example, scale 3.0 gives 30.
     */
    int swipeThreshold = 20;
    /**
     * Keyed by listAdapter item id, this holds the top of each visible row other than the removed
     * one, taken just before a removal. animateItemRemoval fills it before installing its pre-draw
     * listener.
     */
    HashMap<Long, Integer> itemTops = new HashMap<Long, Integer>();

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread even when posted
     * from a background thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Click and scroll listeners
    final View.OnTouchListener touchListener = new ListViewTouchListener(this);
    /**
     * marqueeTask is posted one second after the list or its animators are ready. scrollTask is
     * scheduled by resetScrollTimer and removed by stopMarquee(true).
     */
    final Runnable marqueeTask = new SelectTaggedTextViewsTask(this);

    final Runnable scrollTask = new AutoScrollRunnable(this);

	/**
	 * Registered on infoAdapter in onCreate. listAdapter gets no observer here.
	 */
	final DataSetObserver dataObserver = new AdapterDataObserver(this);
    final AbsListView.OnScrollListener scrollListener = new MarqueeScrollListener(this);

    final View.OnClickListener closeClickListener = new AnimationStartClickListener(this);

    final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    final View.OnClickListener bluetoothClickListener = new BluetoothToggleClickListener(this);

    final View.OnClickListener wifiClickListener = new WifiToggleClickListener(this);

    final View.OnClickListener vibrateClickListener = new RingerModeClickListener(this);

    final View.OnClickListener flashlightClickListener = new FlashlightClickListener(this);

    // Animation listeners
    final Animator.AnimatorListener boxesHideListener = new FragmentAnimatorListener(this);
    final Animator.AnimatorListener boxesShowListener = new ButtonAnimatorListener(this);

    /**
     * Builds the fly-out for one box: it moves from its target_x/target_y tags to the bottom
     * centre of the window (x = windowWidth / 2, y = windowHeight) while fading out. Returns null
     * when either tag is missing or anything throws, for example when a tag is not an Integer.
     */
    private AnimatorSet buildItemAnimator(final View child, final RelativeLayout boxLayout){

        AnimatorSet drawAnimator = null;

        try {

            Object txObj = child.getTag(R.id.target_x);
            Object tyObj = child.getTag(R.id.target_y);

            if(txObj != null && tyObj != null) {

                final int tx = (Integer)txObj;
                final int ty = (Integer)tyObj;

                // Build move animation
                ValueAnimator animX = ObjectAnimator.ofFloat(child, "x",tx, activity.windowWidth / 2f);
                ValueAnimator animY = ObjectAnimator.ofFloat(child, "y",ty, activity.windowHeight);
                ValueAnimator animA = ObjectAnimator.ofFloat(child,"alpha",1f,0f);

                // The duration is the fraction of the window height still below the box, scaled to
                // one second. With windowHeight 1920 and ty 480, (1920 - 480) / 1920 * 1000 gives
                // 750 ms.
                int animDuration = (int)((activity.windowHeight * 1.0f - ty) / activity.windowHeight * 1000f);

                int animFadeDuration = animDuration;
                int animFadeDelay = 0;

                // Longer moves keep a 700 ms fade and delay its start so that it ends with the
                // move. For 750 ms the fade starts after 50 ms; for ty 960 the move lasts 500 ms
                // and the fade runs the whole time with no delay.
                if (animDuration > 700) {
                    animFadeDuration = 700;
                    animFadeDelay = animDuration - animFadeDuration > 0 ? animDuration - animFadeDuration : 0;
                }

                animX.setDuration(animDuration);
                animY.setDuration(animDuration);
                animA.setDuration(animFadeDuration);
                animA.setStartDelay(animFadeDelay);

                drawAnimator = new AnimatorSet();
                drawAnimator.play(animX).with(animY);
                // play(animA).with(animX) ties the fade to the same start as the two moves, and
                // its own start delay still applies.
                drawAnimator.play(animA).with(animX);

                // Remove child after animation
                drawAnimator.addListener(new RemoveViewOnEndListener(this, boxLayout, child));

            }

        } catch (Exception e) {

            // A null result makes buildBoxesAnimator skip this box instead of failing the whole
            // set.
            if(debug) e.printStackTrace();

            drawAnimator = null;

        }

        return drawAnimator;

    }

    /**
     * A mode of 1 selects functionBoxes. Any other value selects luncherBoxes. Boxes without
     * target tags add nothing. Returns null if building fails.
     */
    AnimatorSet buildBoxesAnimator(final RelativeLayout boxLayout, final VideoInfo info, final int mode){

        try {

            // Initialize animation set
            AnimatorSet animatorSet = new AnimatorSet();

            // Play every box's animator together
            ArrayList<FrameLayout> boxes = mode == 1 ? functionBoxes : luncherBoxes;

            // If the selected list is null, the loop throws, the catch logs it, and the method
            // returns null.
            for(FrameLayout child : boxes) {

                AnimatorSet itemAnimator = buildItemAnimator(child, boxLayout);

                if(itemAnimator != null) {

                    // Each playTogether call adds one item set with no ordering between them, so
                    // all boxes start at once.
                    animatorSet.playTogether(itemAnimator);

                }

            }

            // hideAnimator runs alongside the box animators, and boxesHideListener is notified for the
            // whole set.
            animatorSet.playTogether(hideAnimator);
            animatorSet.addListener(boxesHideListener);

            return animatorSet;

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

        return null;

    }

    /**
     * Loads the circle_scale set, makes it repeat forever in reverse with a 2000 ms duration, and
     * attaches one ColorFadeAnimationListener bound to ringImageView. Returns null only when the
     * resource is missing; a failed cast propagates to the caller's catch.
     */
    private AnimationSet buildRingAnimation(final ImageView ringImageView){

        AnimationSet rippleAnimation = null;

        try {

            rippleAnimation = (AnimationSet)AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.circle_scale);

            rippleAnimation.setRepeatMode(Animation.REVERSE);
            rippleAnimation.setRepeatCount(Animation.INFINITE);
            rippleAnimation.setDuration(2000);

            ColorFadeAnimationListener listener = new ColorFadeAnimationListener(this);

            // Apply listener
            listener.imageView = ringImageView;

            List<Animation> list = rippleAnimation.getAnimations();

            // Only the first child animation gets the listener, and the set itself gets the same
            // instance, so that one listener can be called for both.
            if(list != null && list.size() > 0) {

                Animation animation = list.get(0);
                animation.setAnimationListener(listener);

            }

            rippleAnimation.setAnimationListener(listener);

        } catch (Resources.NotFoundException e) {

            if(debug) {

                e.printStackTrace();

            }

            rippleAnimation = null;

        }

        return rippleAnimation;

    }

    /**
     * The titles are stored straight into the field rather than into an arguments Bundle; pass
     * them as {time, date}.
     */
    public static MainSectionFragment newInstance(String[] info) {

        MainSectionFragment instance = new MainSectionFragment();

        instance.titleTexts = info;

        return instance;

    }

    /**
     * Snapshots the top of every visible row except targetView, keyed by the item id at
     * firstVisiblePosition + i, then removes target through the notification service and refreshes
     * the data. The snapshot has to come first, because after notifyDataSetChanged the rows can be
     * rebound to different items on the next layout.
     */
    void animateItemRemoval(ListView listView, View targetView, NotificationInfo target){

        try {

            int firstVisiblePosition = listView.getFirstVisiblePosition();

            for (int i = 0; i < listView.getChildCount(); ++i) {
                View child = listView.getChildAt(i);

                if(child != targetView){

                    int position = firstVisiblePosition + i;

                    long itemId = listAdapter.getItemId(position);

                    if(debug) Log.d("MainSectionFragment", "position=" + position);
                    if(debug) Log.d("MainSectionFragment", "itemID=" + itemId);
                    if(debug) Log.d("MainSectionFragment", "child.getTop()=" + child.getTop());

                    itemTops.put(itemId, child.getTop());

                }

            }

            // Remove target and refresh map
            if(activity.notificationService != null) {

                activity.notificationService.removeNotifItem(target);

                if(debug) Log.d("MainSectionFragment", "removeNotifItem");

                activity.refreshNotificationMap();

                listAdapter.notifyDataSetChanged();

            }

            // When there is no notification service nothing is removed, but the pre-draw listener
            // below is still added.
            final ViewTreeObserver viewTreeObserver = listView.getViewTreeObserver();

            // The listener is added after the data change, so its callback comes once the list has
            // laid out the new data while itemTops still holds the old tops.
            viewTreeObserver.addOnPreDrawListener(new RemovalPreDrawListener(this, viewTreeObserver, listView));

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * clear() before the adds keeps repeated calls from duplicating entries. Boxes not yet
     * inflated are added as null.
     */
    private void fillFunctionBoxes(){

        if (functionBoxes == null) {

            functionBoxes = new ArrayList<FrameLayout>();

        }

        functionBoxes.clear();

        functionBoxes.add(wifiBox);
        functionBoxes.add(bluetoothBox);
        functionBoxes.add(vibrateBox);
        functionBoxes.add(flashlightBox);

    }

    /**
     * removeCallbacks drops any earlier post of scrollTask, so each call pushes the auto-scroll
     * 3000 ms past the latest call, and steady calls keep postponing it.
     */
    final void resetScrollTimer(){

        try {

            mainHandler.removeCallbacks(scrollTask);
            mainHandler.postDelayed(scrollTask, 3000);

        } catch (Exception e) {

            if(debug) {

                e.printStackTrace();

            }

        }

    }

    /**
     * Each call starts a separate new thread for InfoListAnimationTask. onCreateView and
     * setNotificationInfos both call it.
     */
    private void startLoadThread(){

        Thread t = new Thread(new InfoListAnimationTask(this));

        t.start();

    }

    /**
     * For each launcher box, this clears its view animation and replaces its plain tag with
     * "quick_luncher_btn" while keyed tags stay. It then builds the ring ripple and creates an
     * empty AnimatorSet whose ShowLayoutOnStartListener holds the ring, the ripple and the box.
     * The pair is stored in animeMap under the box's quick_btn_id tag, which createLuncherBoxes
     * set to the AppInfo hash code; boxes with equal tags share one entry, and the later box wins.
     */
    final void prepareLuncherAnimations(){

        try {

            int mBoxWidth = boxSize;
            int mBoxHeight = boxSize;

            if(animeMap == null) {

                animeMap = new HashMap<Integer, Object[]>();

            }

            // Clearing here drops the function-box entries, so only one group's animators are
            // mapped at a time.
            animeMap.clear();

            if(luncherBoxes != null && luncherBoxes.size() > 0){

                for (int i = 0; i < luncherBoxes.size(); ++i) {

                    FrameLayout child = luncherBoxes.get(i);

                    child.clearAnimation();

                    if(debug) Log.d("MainSectionFragment", "mBoxWidth=" + mBoxWidth);
                    if(debug) Log.d("MainSectionFragment", "mBoxHeight=" + mBoxHeight);

                    AnimatorSet childAnimator = new AnimatorSet();

                    child.setDrawingCacheEnabled(true);

                    child.setTag("quick_luncher_btn");

                    ImageView ringImage = (ImageView)child.findViewById(R.id.lunchRing);

                    AnimationSet rippleAnimation = buildRingAnimation(ringImage);

                    ShowLayoutOnStartListener listener = new ShowLayoutOnStartListener(this, ringImage, rippleAnimation, child);

                    childAnimator.addListener(listener);

                    Object tag = child.getTag(R.id.quick_btn_id);

                    // A box without an Integer quick_btn_id still gets its animator and listener,
                    // but nothing can look them up.
                    if(tag != null && tag instanceof Integer) {

                        if(debug) Log.d("MainSectionFragment", "quickBtnDefaultAnimeMap.put tag=" + tag);

                        Object[] tuple = new Object[]{childAnimator, rippleAnimation};

                        animeMap.put((Integer)tag, tuple);

                    }

                }

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Follows the same steps as prepareLuncherAnimations for the four toggle boxes, except that
     * the listener is a ShowCellOnStartListener. It also clears animeMap first. Toggle boxes are
     * keyed by their own hashCode, set in onCreateView.
     */
    final void prepareFunctionAnimations(){

        try {

            int mBoxWidth = boxSize;
            int mBoxHeight = boxSize;

            if(animeMap == null) {

                animeMap = new HashMap<Integer, Object[]>();

            }

            animeMap.clear();

            if(functionBoxes != null && functionBoxes.size() > 0){

                mBoxWidth = (int)(mBoxWidth * 1.4f);
                mBoxHeight = (int)(mBoxHeight * 1.4f);

                for (int i = 0; i < functionBoxes.size(); ++i) {

                    FrameLayout child = functionBoxes.get(i);

                    child.clearAnimation();

                    if(debug) Log.d("MainSectionFragment", "mBoxWidth=" + mBoxWidth);
                    if(debug) Log.d("MainSectionFragment", "mBoxHeight=" + mBoxHeight);

                    AnimatorSet childAnimator = new AnimatorSet();

                    child.setDrawingCacheEnabled(true);

                    child.setTag("quick_luncher_btn");

                    ImageView ringImage = (ImageView)child.findViewById(R.id.lunchRing);

                    AnimationSet rippleAnimation = buildRingAnimation(ringImage);

                    ShowCellOnStartListener listener = new ShowCellOnStartListener(this, ringImage, rippleAnimation, child);

                    childAnimator.addListener(listener);

                    Object tag = child.getTag(R.id.quick_btn_id);

                    if(tag != null && tag instanceof Integer) {

                        if(debug) Log.d("MainSectionFragment", "quickBtnDefaultAnimeMap.put tag=" + tag);

                        Object[] tuple = new Object[]{childAnimator, rippleAnimation};

                        animeMap.put((Integer)tag, tuple);

                    }

                }

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Each call starts its own thread for LoadFadeAnimatorsTask. onCreateView and onViewCreated
     * both call it, so creating the view starts two.
     */
    private void startBackgroundTask(){

        try {

            Thread t = new Thread(new LoadFadeAnimatorsTask(this));

            t.start();

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Plays openAnimator against the chained info when there is one. With no open animator the
     * quick boxes are hidden right after the call. A null sectionInfo throws and is only logged.
     */
    final void runOpenAnimation(){

        try {

            VideoInfo anchor = sectionInfo.chained != null ? sectionInfo.chained : sectionInfo;

            activity.playVideoWithListeners(openAnimator, anchor, null, null);

            if(openAnimator == null){

                hideQuickBoxes();

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Inflates one lunch_button per non-null AppInfo, using rootLayout only for layout params
     * without attaching, and appends it to luncherBoxes without clearing, so callers must empty
     * the list first. The AppInfo is tagged on the inner button under luncher_target, and its hash
     * code goes on the box as the animeMap key. An exception stops the loop and leaves the boxes
     * built so far.
     */
    final void createLuncherBoxes(){

        try {

            LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());

            for (int i = 0; i < activity.quickLauncherItems.size(); ++i) {

                AppInfo info = (AppInfo) activity.quickLauncherItems.get(i);

                // Null items are skipped, so luncherBoxes can end up shorter than quickLauncherItems.
                if(info != null) {

                    // A button layout instance
                    FrameLayout appButton = (FrameLayout) inflater.inflate(R.layout.lunch_button, rootLayout, false);

                    ImageButton btn = (ImageButton) appButton.findViewById(R.id.imageButton);
                    btn.setImageDrawable(info.icon);
                    btn.setTag(R.id.luncher_target, info);

                    // Add tag for animator mapping
                    appButton.setTag(R.id.quick_btn_id, info.hashCode());
                    appButton.setVisibility(View.VISIBLE);

                    btn.setOnClickListener(new LauncherClickListener(this));
                    appButton.setLayoutParams(new RelativeLayout.LayoutParams(boxSize, boxSize));

                    luncherBoxes.add(appButton);

                }

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Builds the animators that swap the header for the expanded list and back again. marqueeTask
     * is scheduled when they are ready.
     */
    final void makeInfoListAnimations(){

        try {

            listParams = (RelativeLayout.LayoutParams)infoList.getLayoutParams();

            // The top area ends at the drawer buttons plus one page dot's height; for example, a
            // top of 300 and a dot height of 20 give 320.
            int topMargin = activity.drawerButtonContainer.getTop() + activity.pageDot02.getHeight();

            // 20 * scale + 0.5 rounds 20 dp to pixels: at scale 2.0 that is 40. With 320 from
            // above, the params are 280 high with a 40 top margin and span the full window width.
            topParams = new RelativeLayout.LayoutParams((int)activity.windowWidth, topMargin - (int)(20 * activity.scale + 0.5f));

            topParams.topMargin = (int)(20 * activity.scale + 0.5f);

            // Each loadAnimator call inflates a fresh AnimatorSet, so every target below gets its
            // own instance before setTarget.
            AnimatorSet drawerItemAnime = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_out_animator);

            drawerItemAnime.setTarget(activity.drawerButtonContainer);

            AnimatorSet headerBgAnime = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(),R.animator.fade_out_animator);
            headerBgAnime.setTarget(headerBackground);

            AnimatorSet textDateAnime = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_out_animator);

            textDateAnime.setTarget(dateText);

            AnimatorSet textTimeAnime = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_out_animator);

            textTimeAnime.setTarget(timeText);

            AnimatorSet textLocationAnime = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_out_animator);

            textLocationAnime.setTarget(locationText);

            AnimatorSet closeButtonAnime = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_in_animator);

            closeButtonAnime.setTarget(closeButton);

            AnimatorSet infoListOut = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_out_animator);

            infoListOut.setTarget(infoList);

            showAnimator = new AnimatorSet();

            // The close button is not in this set; it fades in as part of infoListIn.
            showAnimator.playTogether(drawerItemAnime, headerBgAnime, textDateAnime, textTimeAnime, textLocationAnime, infoListOut);

            AnimatorSet infoListIn = new AnimatorSet();

            AnimatorSet infoListFadeIn = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_in_animator);

            infoListFadeIn.setTarget(infoList);

            infoListIn.playTogether(closeButtonAnime, infoListFadeIn);

            infoListIn.addListener(new HideViewsOnFinishListener(this));

            // showAnimator's listener receives infoListIn, the set that fades the close button and
            // the list back in.
            showAnimator.addListener(new RestoreListAnimatorListener(this, infoListIn));

            AnimatorSet drawerItemAnimeBack = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_in_animator);

            drawerItemAnimeBack.setTarget(activity.drawerButtonContainer);

            AnimatorSet headerBgAnimeBack = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(),R.animator.fade_in_animator);
            headerBgAnimeBack.setTarget(headerBackground);

            AnimatorSet textDateAnimeBack = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_in_animator);

            textDateAnimeBack.setTarget(dateText);

            AnimatorSet textTimeAnimeBack = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_in_animator);

            textTimeAnimeBack.setTarget(timeText);

            AnimatorSet textLocationAnimeBack = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_in_animator);

            textLocationAnimeBack.setTarget(locationText);

            AnimatorSet closeButtonAnimeBack = (AnimatorSet)AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_out_animator);

            closeButtonAnimeBack.setTarget(closeButton);

            hideInfoAnimator = new AnimatorSet();

            // infoListOut is also part of showAnimator, and infoListFadeIn is also part of
            // infoListIn. These are shared instances, so each set drives the same child animator.
            hideInfoAnimator.playTogether(closeButtonAnimeBack, infoListOut);

            AnimatorSet headerBackAnimator = new AnimatorSet();

            // This is the reverse path. hideInfoAnimator fades the close button and list out, and
            // its listener receives headerBackAnimator, which fades the drawer, header texts,
            // header background and list back in.
            headerBackAnimator.playTogether(drawerItemAnimeBack, headerBgAnimeBack, textDateAnimeBack, textTimeAnimeBack, textLocationAnimeBack, infoListFadeIn);
            headerBackAnimator.addListener(new ShowTitleOnFinishListener(this));

            hideInfoAnimator.addListener(new RestoreAdapterAnimatorListener(this, headerBackAnimator));

            if(debug) Log.d("MainSectionFragment", "makeInfoListAnimations finish");

            // While paused, marqueeTask is not posted. setNotificationInfos posts it again on
            // resume.
            if(!paused) {

                mainHandler.postDelayed(marqueeTask, 1000);

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Only the first of onFireLeft or onFireRight proceeds. lock stays true until hideQuickBoxes clears
     * it.
     */
    @Override
    public void onFireLeft(){

        if(debug) Log.d("MainSectionFragment", "onFireLeft");

        try {

            synchronized (lock){

                if(!lock) {

                    lock = true;

                    showFunctionBoxes();

                }

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

            // Resetting lock lets a later fire try again after a failure.
            lock = false;
            leftShown = false;

        }

    }

    @Override
    public void onItemLongPress(View item) {

    }

    @Override
    public void onItemScroll(View viewTouched, float distanceX, float distanceY) {

        try {

            // The check and the flag both use scrollLock. viewTouched is locked as well, so a
            // click on the same view cannot interleave with starting its removal.
            synchronized (scrollLock){

                if(!scrollLock) {

                    synchronized (viewTouched) {

                        if(debug) Log.d("MainSectionFragment", "onScroll distanceX=" + distanceX);

                        // Only a distanceX above swipeThreshold counts, so negative or small
                        // movements never start a removal.
                        if(distanceX > swipeThreshold){

                            // Remove self
                            Object tag = viewTouched.getTag(R.id.removing);
                            // The removing tag must already exist as a Boolean. Rows without it
                            // are never removed, and a true value means the row is already
                            // shrinking.
                            if(tag != null && tag instanceof Boolean){

                                if(!(Boolean)tag) {

                                    if(debug) Log.d("MainSectionFragment", "onScroll fire remove");

                                    scrollLock = true;

                                    if(shrinkAnimation == null){

                                        shrinkAnimation = AnimationUtils.loadAnimation(activity, R.anim.shrink_scale);

                                    }

                                    Object idObj = viewTouched.getTag();

                                    Integer id = null;

                                    if(idObj != null && idObj instanceof Integer){

                                        id = (Integer)idObj;

                                    }

                                    // When the row has no Integer id, the listener gets a null
                                    // target.
                                    NotificationInfo target = id == null ? null : activity.notificationMap.get(id);

                                    shrinkAnimation.setAnimationListener(new ButtonAnimationEndListener(this, viewTouched, target));

                                    // removing and the row's tag are set before the animation
                                    // starts, so later scroll events and clicks on that row are
                                    // ignored from here on.
                                    removing = true;

                                    viewTouched.setTag(R.id.removing, true);

                                    viewTouched.startAnimation(shrinkAnimation);

                                }

                            }

                        }

                    }

                }

            }

        } catch (Exception e) {

            if(debug) {

                e.printStackTrace();

            }

        }

    }

    /**
     * Any failure, such as locationText still being null before onCreateView, is caught and only
     * logged.
     */
    public void setLocationText(String text) {

        try {

            locationText.setText(text);

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Sets the selected state of the text views in visible rows, which is what lets a TextView
     * with marquee ellipsizing scroll. It then either restarts the auto-scroll timer or cancels it
     * and scrolls back. The list tag picks the row layout: 1 means expanded rows with three text
     * views each, and anything else means one text view per row.
     */
    public void stopMarquee(boolean stop){

        if(debug) Log.d("MainSectionFragment", "stopMarqee stop=" + stop);

        try {

            stopped = stop;

            Object tag = infoList.getTag();

            boolean isNormalList = true;

            // A non-Integer tag throws here and ends the call through the catch. onCreateView sets
            // the tag to 2, the normal layout.
            if(tag != null && (Integer)tag == 1){

                isNormalList = false;

            }

            // Returns early without touching views or the timer when there are no notifications or
            // the matching adapter is missing. stopped has already been updated above.
            if(activity.notificationMap == null || activity.notificationMap.size() < 1 || (isNormalList && infoAdapter == null) || (!isNormalList && listAdapter == null))
                return;

            if(debug) Log.d("MainSectionFragment", "stopMarqee stop=" + stop + " isNormalList=" + isNormalList);

            // For firstVisibleIndex 3 and visibleCount 4 this looks up rows 3 to 6, using tags
            // such as "text3" through "text6".
            for(int i = firstVisibleIndex; i < firstVisibleIndex + visibleCount; ++i){

                if(isNormalList) {

                    View view = infoList.findViewWithTag("text" + i);

                    if (view != null) {

                        view.setSelected(stop ? false : true);

                    }

                }else{

                    View itemView = infoList.findViewWithTag("appText" + i);

                    if(itemView != null){

                        itemView.setSelected(stop ? false : true);

                    }

                    itemView = infoList.findViewWithTag("titleText" + i);

                    if(itemView != null){

                        itemView.setSelected(stop ? false : true);

                    }

                    itemView = infoList.findViewWithTag("contentText" + i);

                    if(itemView != null){

                        itemView.setSelected(stop ? false : true);

                    }

                }

            }

            if(!stop) {

                resetScrollTimer();

            }else{

                if(scrollTask != null){

                    if(mainHandler != null) mainHandler.removeCallbacks(scrollTask);

                    // Puts row firstVisibleIndex back at the top of the list after the timer is
                    // cancelled.
                    infoList.smoothScrollToPositionFromTop(firstVisibleIndex, 0);

                }

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * The right-side counterpart of onFireLeft. It shares lock with it.
     */
    @Override
    public void onFireRight() {

        if(debug) Log.d("MainSectionFragment", "onFireRight");

        try {

            synchronized (lock) {

                if(!lock) {

                    lock = true;
                    showLuncherBoxes();

                }

            }

        } catch (Exception e) {


            if(debug) e.printStackTrace();

            lock = false;
            rightShown = false;

        }

    }

    @Override
    public void onItemSwipe(View viewTouched) {

    }


    /**
     * Only a two-entry array is applied, entry 0 to the time and entry 1 to the date. Any other
     * length, or views not yet created, leaves the texts unchanged.
     */
    public void setTimeAndDate(String[] timeAndDate){

        try {

            if(timeAndDate != null && timeAndDate.length == 2){

                if(timeText != null && dateText != null){

                    timeText.setText(timeAndDate[0]);
                    dateText.setText(timeAndDate[1]);

                }

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Synchronized on the fragment. With at least one notification it shows the list, attaches
     * infoAdapter if no adapter is set, and refreshes both adapters. An empty or null map hides
     * the list and makes it unfocusable.
     */
    synchronized public void setNotificationInfos(){

        if(debug) Log.d("MainSectionFragment", "setNotificationInfos");

        try {

            if(activity != null && activity.notificationMap != null && activity.notificationMap.size() > 0){

                if(debug) Log.d("MainSectionFragment", "setNotificationInfos notif exist");

                infoList.setFocusable(true);
                infoList.setVisibility(View.VISIBLE);

                if(infoList.getAdapter() == null) {

                    infoList.setAdapter(infoAdapter);

                }

                infoAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();

                // Make list's animation
                if(showAnimator != null && hideInfoAnimator != null){

                    if(!paused) {
                        mainHandler.postDelayed(marqueeTask, 1000);

                    }

                }else{

                    // Without both animators, the load thread is started instead of posting the
                    // marquee.
                    startLoadThread();

                }

            }else{

                if(debug) Log.d("MainSectionFragment", "setNotificationInfos notif not exist");

                infoList.setFocusable(false);
                infoList.setVisibility(View.GONE);

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Undoes onItemDown: clears removing and lets the pager scroll again.
     */
    @Override
    public void onItemRelease(View viewTouched) {

        try {

            removing = false;

            activity.challengePager.setStopScroll(false);

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * The method lock covers only starting the thread; RebuildQuickLunchButtonsTask itself runs
     * outside it.
     */
    synchronized public void makeQuickLunchBtns() {

        if(debug) Log.d("MainSectionFragment", "makeQuickLunchBtns");

        Thread t = new Thread(new RebuildQuickLunchButtonsTask(this));

        t.start();

    }

    /**
     * While an item is held, removing stays true and the pager is told to stop scrolling until
     * onItemRelease.
     */
    @Override
    public void onItemDown(View viewTouched) {

        try {

            removing = true;

            activity.challengePager.setStopScroll(true);

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Opens the notification's content intent for a row whose removing tag is false and whose
     * plain tag is an Integer id found in notificationMap. Locking viewTouched matches
     * onItemScroll, so a tap and a swipe removal on the same row run one after the other.
     */
    @Override
    public void onItemClick(View viewTouched) {

        synchronized (viewTouched) {

            try {

                removing = true;

                if(debug) Log.d("MainSectionFragment", "onSingleTapConfirmed");

                // Ignore items that are being removed
                Object rTag = viewTouched.getTag(R.id.removing);
                if (rTag != null && rTag instanceof Boolean) {

                    if (!(Boolean) rTag) {

                        Object idObj = viewTouched.getTag();

                        if(idObj != null && idObj instanceof Integer) {

                            Integer id = (Integer) idObj;

                            NotificationInfo target = activity.notificationMap.get(id);

                            if (target != null && target.notification != null && target.notification.contentIntent != null) {

                                try {

                                    if(debug) Log.d("MainSectionFragment", "send contentIntent");

                                    // The lock screen is finished before the intent is sent. A
                                    // cancelled PendingIntent is only logged, and the lock screen
                                    // stays finished.
                                    activity.finishLockScreen();
                                    target.notification.contentIntent.send();

                                } catch (PendingIntent.CanceledException e) {

                                    if(debug) Log.d("MainSectionFragment", e.getLocalizedMessage());

                                }

                            }

                        }

                    }

                }

            } catch (Exception e) {

                if(debug) e.printStackTrace();

            } finally {

                // removing ends false here even if onItemDown set it and the row is still held.
                removing = false;

            }

        }

    }

    /**
     * Detaches every launcher box from rootLayout and resets its position to (0, 0), then applies
     * the count check below; for example, 4 boxes for 5 items returns false. When the boxes are
     * kept, the function boxes are detached the same way and true is returned. Any exception also
     * returns false.
     */
    synchronized public boolean checkQuickLunchBtns() {

        if(debug) Log.d("MainSectionFragment", "checkQuickLunchBtns");

        boolean result = true;

        try {

            if(activity != null && activity.quickLauncherItems != null) {

                if(luncherBoxes != null && luncherBoxes.size() > 0){

                    if(debug) Log.d("MainSectionFragment", "checkQuickLunchBtns remove views");

                    for(FrameLayout child : luncherBoxes){

                        child.clearAnimation();
                        rootLayout.removeView(child);
                        child.setX(0f);
                        child.setY(0f);

                    }

                }

                // A count that differs from quickLauncherItems means the items changed. The old views are
                // released and the list is emptied, so the caller has to recreate them.
                if(luncherBoxes.size() != activity.quickLauncherItems.size()){

                    if(debug) Log.d("MainSectionFragment", "checkQuickLunchBtns recreate views");

                    for(FrameLayout child : luncherBoxes){

                        VLockUtils.releaseViewTree(child);

                    }

                    luncherBoxes.clear();

                    return false;

                }

            }

            // This is reached only when the launcher boxes were kept or quickLauncherItems is null.
            if(functionBoxes != null && functionBoxes.size() > 0){

                if(debug) Log.d("MainSectionFragment", "checkQuickLunchBtns remove views");

                for(FrameLayout child : functionBoxes){

                    child.clearAnimation();
                    rootLayout.removeView(child);
                    child.setX(0f);
                    child.setY(0f);

                }

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

            result = false;

        }

        return result;

    }

    /**
     * Sets leftShown, fills functionBoxes if it is empty, then runs a QuickLauncherTask with
     * {this, 1}; 1 is the mode that buildBoxesAnimator maps to functionBoxes. A failure clears
     * leftShown.
     */
    public void showFunctionBoxes(){

        if(debug) Log.d("MainSectionFragment", "SHOW QUICK LUNCHERS FIRE");

        try {

            leftShown = true;

            Object[] args = new Object[]{this, 1};

            if(functionBoxes == null || functionBoxes.size() <= 0){

                fillFunctionBoxes();

            }

            new QuickLauncherTask(this).execute(args);

        } catch (Exception e) {

            if(debug) e.printStackTrace();

            leftShown = false;

        }

    }

    /**
     * Clears animations and moves every launcher box back to (0, 0) before the task starts. It
     * then runs QuickLauncherTask with 0, a mode that buildBoxesAnimator treats as luncherBoxes. A
     * failure clears rightShown.
     */
    public void showLuncherBoxes(){

        if(debug) Log.d("MainSectionFragment", "SHOW QUICK FUNCTIONs FIRE");

        try {

            rightShown = true;

            for(int i = 0; i < luncherBoxes.size(); ++i){

                FrameLayout child = luncherBoxes.get(i);

                child.clearAnimation();

                child.setX(0f);
                child.setY(0f);

            }

            // The second argument is 0 here and 1 in showFunctionBoxes.
            Object[] args = new Object[]{this, 0};

            new QuickLauncherTask(this).execute(args);

        } catch (Exception e) {

            if(debug) e.printStackTrace();

            rightShown = false;

        }

    }

    /**
     * Detaches the visible group from rootLayout, resets lock and the show flags, and restores
     * full alpha and visibility on the header texts, list and header background, which
     * showAnimator fades. It then restarts the marquee and auto-scroll through stopMarquee(false),
     * clears removing, and shows the drawer again.
     */
    public void hideQuickBoxes(){

        try {

            synchronized (lock){

                if(rightShown){

                    for(FrameLayout child : luncherBoxes){

                        rootLayout.removeView(child);

                    }

                }else if(leftShown){

                    for(FrameLayout child : functionBoxes){

                        rootLayout.removeView(child);

                    }

                }

                rightShown = false;
                leftShown = false;

                lock = false;
                leftShown = false;
                fired = false;

                // Restore views
                timeText.setAlpha(1f);
                dateText.setAlpha(1f);
                locationText.setAlpha(1f);
                infoList.setAlpha(1f);
                headerBackground.setAlpha(1f);

                // Restore views
                timeText.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.VISIBLE);
                locationText.setVisibility(View.VISIBLE);
                infoList.setVisibility(View.VISIBLE);
                headerBackground.setVisibility(View.VISIBLE);

                stopMarquee(false);

                removing = false;

                activity.setDrawerVisible(true);

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * The fade is inflated once and reused, and each call starts it on rootLayout.
     */
    public void fadeOutContent(){

        try {

            if(fadeOutAnimator == null) {

                fadeOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity.getApplicationContext(), R.animator.fade_out_animator);
                fadeOutAnimator.setTarget(rootLayout);

            }

            fadeOutAnimator.start();

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    public void fadeInContent(){

        try {

            // end() first jumps a running fade to its final values. Setting alpha afterwards keeps
            // that jump from overwriting the restored 1.
            if(fadeOutAnimator != null) {
                fadeOutAnimator.end();
            }

            rootLayout.setAlpha(1f);

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Runs before onCreateView, which relies on activity and on both adapters built here.
     * swipeThreshold scales with density: at scale 2.0, 20 * 2.0 * 0.5 gives 20. A host that is
     * not a LockScreenAppActivity leaves activity null, and the failure is only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            activity = (LockScreenAppActivity)getActivity();

            swipeThreshold = (int)(20 * activity.scale * 0.5f);

            infoAdapter = new InfoListAdapter(this, activity.fontTeko);

            listAdapter = new InfoExpandListAdapter(this, activity.fontTeko);

            animeMap = new HashMap<Integer, Object[]>();

            infoAdapter.registerDataSetObserver(dataObserver);

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    /**
     * Inflates the page, applies fonts and title texts, wires the list and close button, and
     * builds the four toggle boxes with icons that match the current device state. Returns null if
     * any step throws, because result is set only near the end.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if(debug) Log.d("MainSectionFragment","MainSectionFragment onCreateView");

        View result = null;

        try {

            this.inflater = inflater;

            // Layout for main page
            View mainPageLayout = inflater.inflate(R.layout.fragment_section_main, container, false);

            timeText = (TextView)mainPageLayout.findViewById(R.id.textTime);
            dateText = (TextView)mainPageLayout.findViewById(R.id.textDate);
            locationText = (TextView)mainPageLayout.findViewById(R.id.textLocation);
            drawerContainer = (LinearLayout)mainPageLayout.findViewById(R.id.drawerBtnContainer);
            infoList = (ListView)mainPageLayout.findViewById(R.id.infoListView);
            closeButton = (Button)mainPageLayout.findViewById(R.id.closeBtn);
            rootLayout = (RelativeLayout)mainPageLayout.findViewById(R.id.sectionRootLayout);
            headerBackground = mainPageLayout.findViewById(R.id.sectionMainHeaderBG);
            functionLabel = (TextView)mainPageLayout.findViewById(R.id.mainFragmentFunctionLabel);

            // Apply common fonts
            timeText.setTypeface(activity.fontNothing);
            dateText.setTypeface(activity.fontNothing);
            locationText.setTypeface(activity.fontTeko);
            functionLabel.setTypeface(activity.fontTeko);

            if(titleTexts != null && titleTexts.length == 2){

                timeText.setText(titleTexts[0]);
                dateText.setText(titleTexts[1]);

            }

            if(activity.notificationMap != null && activity.notificationMap.size() > 0){

                // The adapter is attached here only when notifications already exist; otherwise
                // setNotificationInfos attaches it later.
                infoList.setAdapter(infoAdapter);

                startLoadThread();

            }

            // Tag 2 makes stopMarquee treat the list as the normal one-text-per-row layout.
            infoList.setTag(2);

            infoList.setOnItemClickListener(itemClickListener);
            infoList.setOnScrollListener(scrollListener);

            infoList.setOnTouchListener(touchListener);

            closeButton.setOnClickListener(closeClickListener);

            // A button layout instance
            wifiBox = (FrameLayout)inflater.inflate(R.layout.lunch_button, (ViewGroup)mainPageLayout, false);

            // Add tag for animator mapping
            wifiBox.setTag(R.id.quick_btn_id, wifiBox.hashCode());

            // Get button object
            wifiButton = (ImageButton)wifiBox.findViewById(R.id.imageButton);

            // Update button icon
            wifiButton.setImageResource(R.drawable.wifi_btn);

            // A button layout instance
            bluetoothBox = (FrameLayout)inflater.inflate(R.layout.lunch_button, (ViewGroup)mainPageLayout, false);

            // Add tag for animator mapping
            bluetoothBox.setTag(R.id.quick_btn_id, bluetoothBox.hashCode());

            // Get button object
            bluetoothButton = (ImageButton)bluetoothBox.findViewById(R.id.imageButton);

            // Update button icon
            bluetoothButton.setImageResource(R.drawable.bluetooth_btn);

            // A button layout instance
            vibrateBox = (FrameLayout)inflater.inflate(R.layout.lunch_button, (ViewGroup)mainPageLayout, false);

            // Add tag for animator mapping
            vibrateBox.setTag(R.id.quick_btn_id, vibrateBox.hashCode());

            // Get button object
            vibrateButton = (ImageButton)vibrateBox.findViewById(R.id.imageButton);

            // Update button icon
            vibrateButton.setImageResource(R.drawable.vibrate);

            // A button layout instance
            flashlightBox = (FrameLayout)inflater.inflate(R.layout.lunch_button, (ViewGroup)mainPageLayout, false);

            // Add tag for animator mapping
            flashlightBox.setTag(R.id.quick_btn_id, flashlightBox.hashCode());

            // Get button object
            flashlightButton = (ImageButton)flashlightBox.findViewById(R.id.imageButton);

            // Update button icon
            flashlightButton.setImageResource(R.drawable.flashlight_btn);

            // Initialize data structures for luncher buttons
            luncherBoxes = new ArrayList<FrameLayout>();
            functionBoxes = new ArrayList<FrameLayout>();

            bluetoothButton.setOnClickListener(bluetoothClickListener);

            wifiButton.setOnClickListener(wifiClickListener);

            vibrateButton.setOnClickListener(vibrateClickListener);

            flashlightButton.setOnClickListener(flashlightClickListener);

            // Check on off status
            boolean wifiOn = VLockUtils.isWifiEnabled(getActivity().getApplicationContext());
            boolean bluetoothOn = VLockUtils.isBluetoothEnabled(getActivity().getApplicationContext());

            // Update icons
            wifiButton.setSelected(wifiOn);
            bluetoothButton.setSelected(bluetoothOn);

            int ringerMode = VLockUtils.getRingerMode(activity.getApplicationContext());

            vibrateButton.setTag(R.id.ringer_mode, ringerMode);

            flashlightButton.setTag(R.id.flash_light_on, 1);

            // An unknown ringer mode keeps the vibrate icon set above.
            switch(ringerMode){

                case AudioManager.RINGER_MODE_SILENT:

                    vibrateButton.setImageResource(R.drawable.ring_off);

                    break;

                case AudioManager.RINGER_MODE_VIBRATE:

                    vibrateButton.setImageResource(R.drawable.vibrate);

                    break;

                case AudioManager.RINGER_MODE_NORMAL:

                    vibrateButton.setImageResource(R.drawable.ring_on);

                    break;

                default:

                    break;
            }


            if(activity.hasCamera){

                flashlightButton.setEnabled(true);

            }else{

                flashlightButton.setEnabled(false);

            }

            // Fill functions data structure from layout objects
            fillFunctionBoxes();

            if(debug) Log.d("MainSectionFragment", "parent.screenType = " + activity.screenType);
            if(debug) Log.d("MainSectionFragment", "parent.scale = " + activity.scale);

            // boxSize is reset to this dimension each time the view is created.
            defaultBoxSize = activity.getResources().getDimensionPixelSize(R.dimen.quick_btn_size);

            boxSize = defaultBoxSize;

            result = mainPageLayout;

            startBackgroundTask();

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

        return result;

    }

    /**
     * The whole page tree is released before the fragment is destroyed. A null rootLayout, left by
     * a failed onCreateView, is skipped.
     */
    @Override
    public void onDestroy() {

        if(debug) Log.d("MainSectionFragment", "MainSectionFragment onDestroy");

        try {

            // Clear views
            if(rootLayout != null) VLockUtils.releaseViewTree(rootLayout);

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

        super.onDestroy();

    }

    /**
     * Each resume refreshes the list from notificationMap and reapplies the activity's address
     * text when it has one.
     */
    @Override
    public void onResume() {

        super.onResume();

        if(debug) Log.d("MainSectionFragment", "MainSectionFragment onResume");

        try {

            setNotificationInfos();

            if(activity.addressString != null){

                setLocationText(activity.addressString);

            }

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {

        super.onSaveInstanceState(saveInstance);

    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        try {

            if(debug) Log.d("MainSectionFragment", "MainSectionFragment onStop");

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

        super.onStop();

    }

    /**
     * Registers this fragment as the listener of both scroll views, then starts the quick-button
     * rebuild thread and a second LoadFadeAnimatorsTask thread.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        try {

            activity.settingScroll.setListener(this);
            activity.launcherScroll.setListener(this);

            makeQuickLunchBtns();

            startBackgroundTask();

        } catch (Exception e) {

            if(debug) e.printStackTrace();

        }

    }
}

/*
 * Picks a random menu video or picture and builds the animation that fans quick-launch boxes out
 * from that entry's menu point on screen. onPreExecute, on the main thread, checks whether the
 * launcher boxes still exist and clears the previous selection. doInBackground maps the menu point
 * into screen pixels, works out how many box columns and rows fit around it, and chains per-box
 * animators into one AnimatorSet. onPostExecute adds the positioned boxes to the root layout and
 * hands the set and the chosen entry to the activity's media transition; a null set or an
 * exception instead re-enables pager scrolling and clears leftShown and lock.
 */
package com.fenlebex.reallocker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

class QuickLauncherTask extends AsyncTask<Object, Void, AnimatorSet> {
    /**
     * Taken from params[0] when it is a MainSectionFragment; it supplies boxSize and receives
     * openAnimator and sectionInfo. Otherwise it stays null, and reading boxSize throws into the
     * catch, giving a null set.
     */
    MainSectionFragment parent;
    /**
     * picked is the menu entry as the list holds it, and is what plays; target is its copy with
     * the menu point mapped to the screen, for placing the boxes.
     */
    VideoInfo picked;
    VideoInfo target;
    ArrayList<FrameLayout> layouts;
    /**
     * From params[1]: 1 selects the function boxes and their label, and any other value selects
     * the launcher boxes.
     */
    int mode = 0;
    /**
     * Boxes are square: parent.boxSize, or (int)(boxSize * 1.4) in mode 1, so 150 becomes 210;
     * playShowAnimation sizes the added views with the same values.
     */
    int boxWidth = 0;
    int boxHeight = 0;
    /**
     * One entry per box that was given a position; boxes skipped for lack of room get none and are
     * not added to the root layout.
     */
    ArrayList<QuickLauncherItem> holders;
    /**
     * Set in onPreExecute from checkQuickLunchBtns; false makes the background step recreate the
     * launcher boxes. Mode 1 ignores it.
     */
    boolean boxesKept = true;
    final MainSectionFragment fragment;

    QuickLauncherTask(final MainSectionFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Expects params[0] to be the parent fragment and params[1] an Integer mode. Returns null when
     * no entry can be picked, there are no boxes, a box lacks its animator pair, or anything
     * throws.
     */
    protected AnimatorSet createShowAnimation(Object... params) {
        if (MainSectionFragment.debug) Log.d("MainSectionFragment", "ShowQuickLuncherTask");
        AnimatorSet animatorSet = null;
        try {
            Object parentParam = params[0];
            mode = (Integer) params[1];
            if (parentParam != null && parentParam instanceof MainSectionFragment) {
                parent = (MainSectionFragment) parentParam;
            }
            target = null;
            // mediaMode 1 draws from menuVideos and 2 from menuPictures, at index (int)(random *
            // size), which is 0..size-1. Any other mode, or an empty list, leaves target null and
            // yields a null set.
            if (fragment.activity.mediaMode == 1) {
                if (fragment.activity.menuVideos != null && fragment.activity.menuVideos.size() > 0) {
                    target = fragment.activity.menuVideos.get((int) ((Math.random()) * fragment.activity.menuVideos.size()));
                }
            } else if (fragment.activity.mediaMode == 2) {
                if (fragment.activity.menuPictures != null && fragment.activity.menuPictures.size() > 0) {
                    target = fragment.activity.menuPictures.get((int) ((Math.random()) * fragment.activity.menuPictures.size()));
                }
            }
            if (target == null) {
                return animatorSet;
            }
            // The menu point is mapped below on a copy, so the entry keeps its video coordinates
            // for playing and for the next open.
            picked = target;
            target = VideoInfo.parse(picked.serialize());
            if (MainSectionFragment.debug)
                Log.d("MainSectionFragment", "info.menu_x=" + target.menuX);

            if (MainSectionFragment.debug)
                Log.d("MainSectionFragment", "info.menu_y=" + target.menuY);

            if (MainSectionFragment.debug)
                Log.d("MainSectionFragment", "info.width=" + target.videoWidth);

            if (MainSectionFragment.debug)
                Log.d("MainSectionFragment", "info.height=" + target.videoHeight);

            if (MainSectionFragment.debug)
                Log.d("MainSectionFragment", "mParent.mWindowWidth=" + fragment.activity.windowWidth);

            if (MainSectionFragment.debug)
                Log.d("MainSectionFragment", "mParent.mWindowHeight=" + fragment.activity.windowWidth);

            if (MainSectionFragment.debug)
                Log.d("MainSectionFragment", "parent.mWindowWidth=" + fragment.activity.windowWidth);

            if (MainSectionFragment.debug)
                Log.d("MainSectionFragment", "parent.mWindowHeight=" + fragment.activity.windowHeight);

            boxWidth = parent.boxSize;
            boxHeight = parent.boxSize;
            if (mode == 1) {
                layouts = fragment.functionBoxes;
                boxWidth = (int) (boxWidth * 1.4f);
                boxHeight = (int) (boxHeight * 1.4f);
                fragment.prepareFunctionAnimations();
            } else {
                if (!boxesKept) {
                    fragment.createLuncherBoxes();
                }
                layouts = fragment.luncherBoxes;
                fragment.prepareLuncherAnimations();
            }
            if (layouts == null || layouts.size() <= 0) {
                return null;
            }
            float insetRatio = 0;
            // Only landscape video (height below width) with landscapeMarginOn set gets a 15% band top and
            // bottom, which leaves 70% of the window height.
            if (target.videoHeight < target.videoWidth && fragment.activity.landscapeMarginOn) {
                insetRatio = 0.15f;
            }

            // Fits the video to the window height less the bands, keeping its aspect ratio; if
            // that is narrower than the window, it fits to the window width instead. Example:
            // window 1080x1920, video 1920x1080, bands on: height 0.7 * 1920 = 1344, width 1344 /
            // 1080 * 1920 = 2389, wider than 1080, so the height fit stands.
            int reducedVideoWidth = (int) ((fragment.activity.windowHeight * (1 - insetRatio * 2)) / target.videoHeight * target.videoWidth);
            int reducedVideoHeight = (int) ((1 - insetRatio * 2) * fragment.activity.windowHeight);
            if (reducedVideoWidth < fragment.activity.windowWidth) {
                reducedVideoHeight = (int) (fragment.activity.windowWidth / target.videoWidth * target.videoHeight);
                reducedVideoWidth = (int) fragment.activity.windowWidth;
            }
            // Half the overflow on each side, treating the fitted video as centred: (2389 - 1080)
            // / 2, about 654, in the example.
            float extraWidth = 0;
            if (fragment.activity.windowWidth < reducedVideoWidth) {
                extraWidth = (reducedVideoWidth - fragment.activity.windowWidth) / 2;
            }
            if (extraWidth < 0) {
                extraWidth = 0;
            }
            // Half the leftover height, the band above the video: (1920 - 1344) / 2 = 288 in the
            // example.
            float extraHeight = 0;
            if (fragment.activity.windowHeight > reducedVideoHeight) {
                extraHeight = (fragment.activity.windowHeight - reducedVideoHeight) / 2;
            }
            if (extraHeight < 0) {
                extraHeight = 0;
            }
            // One ratio serves both axes because the fitted size keeps the video's aspect ratio;
            // here 2389 / 1920 is about 1.244.
            float ratioX = (float) 1 * reducedVideoWidth / target.videoWidth;
            // Maps the menu point from video pixels to screen pixels, in the copy's menuX and
            // menuY.
            target.menuX *= ratioX;
            target.menuY *= ratioX;
            // Example: menu point (960, 540) scales to about (1194, 671), then becomes about (540,
            // 959) after the side overflow is removed and the top band added, near the screen
            // centre.
            target.menuX -= extraWidth;
            target.menuY += extraHeight;
            // At least half a box must stay left of the point, so a box centred on it starts at or
            // right of the left edge.
            int limitLeft = boxWidth / 2;
            if (target.menuX < limitLeft) {
                target.menuX = limitLeft;
            }
            if (target.menuY < 0) {
                target.menuY = 0;
            }
            if (MainSectionFragment.debug)
                Log.d("MainSectionFragment", "info.menuX=" + target.menuX);

            if (MainSectionFragment.debug)
                Log.d("MainSectionFragment", "info.menuY=" + target.menuY);

            // Cleared on the copy passed to buildBoxesAnimator; picked keeps its own values.
            target.durationMs = 0;
            target.startTime = 0;
            final int AmationDelayPerBox = 200;
            int workingRightColumnNo;
            int workingLeftColumnNo;
            int rightColumnLimit;
            int leftColumnLimit;
            int upLimit;
            int dwLimit;
            int yMargin;
            ObjectAnimator initPositionX;
            ObjectAnimator initPositionY;
            workingRightColumnNo = 0;
            workingLeftColumnNo = 0;
            rightColumnLimit = 0;
            leftColumnLimit = 0;
            upLimit = 0;
            dwLimit = 0;
            yMargin = 0;
            animatorSet = new AnimatorSet();
            holders = new ArrayList<QuickLauncherItem>();
            // The top-left corner that centres a box on menuX with its bottom edge on menuY,
            // clamped inside the window; every box starts here. In the example, with box 200, this
            // is about (440, 759).
            int realTargetX = target.menuX - boxWidth / 2;
            int realTargetY = target.menuY - boxHeight;
            if (realTargetX < 0) {
                realTargetX = 0;
            } else if (realTargetX > fragment.activity.windowWidth - boxWidth) {
                realTargetX = (int) fragment.activity.windowWidth - boxWidth;
            }
            if (realTargetY < 0) {
                realTargetY = 0;
            } else if (realTargetY > fragment.activity.windowHeight - boxHeight) {
                realTargetY = (int) fragment.activity.windowHeight - boxHeight;
            }

            for (int current = 0; current < layouts.size(); current++) {
                // This local FrameLayout shadows the target field, so inside the loop the
                // VideoInfo copy is reached as this.target.
                final FrameLayout target = layouts.get(current);
                Animation oldAni = target.getAnimation();
                if (oldAni != null && oldAni.isInitialized()) {
                    oldAni.cancel();
                }
                target.clearAnimation();
                if (MainSectionFragment.debug)
                    Log.d("MainSectionFragment", "mBoxWidth="
                            + boxWidth);

                if (MainSectionFragment.debug)
                    Log.d("MainSectionFragment", "mBoxHeight="
                            + boxHeight);

                // The grid limits are computed on the first box only and reused for the rest.
                if (current == 0) {
                    if (MainSectionFragment.debug)
                        Log.d("MainSectionFragment", "settings.mWindowWidth=" + fragment.activity.windowWidth);

                    if (MainSectionFragment.debug)
                        Log.d("MainSectionFragment", "settings.menuY=" + this.target.menuX);

                    if (MainSectionFragment.debug)
                        Log.d("MainSectionFragment", "settings.menuX=" + this.target.menuY);

                    // Counts the columns of box width plus gap that fit right of the centre box,
                    // and below, those left of it; in the example, (1080 - 540 - 100) / 204 = 2
                    // and 440 / 204 = 2.
                    rightColumnLimit = (int) (fragment.activity.windowWidth - this.target.menuX - boxWidth / 2) / (boxWidth + 4);
                    if (rightColumnLimit <= 0) {  // 4---为每个色块间的空隙
                        rightColumnLimit = 0;
                    }
                    leftColumnLimit = realTargetX / (boxWidth + 4);
                    if (leftColumnLimit <= 0) {
                        leftColumnLimit = 0;
                    }
                    // Rows that fit above the menu point, and rows below it within windowHeight
                    // minus infoDetailBottomSpace, less the rows above.
                    upLimit = this.target.menuY / (boxHeight + 4);
                    dwLimit = (int) ((fragment.activity.windowHeight - fragment.activity.infoDetailBottomSpace) / (boxHeight + 4)) - upLimit;
                    if (upLimit < 0) {
                        upLimit = 0;
                    }
                    if (dwLimit <= 0) {
                        dwLimit = 0;
                    }
                    // Example with infoDetailBottomSpace 200: upLimit 959 / 204 = 4, dwLimit 1720
                    // / 204 - 4 = 4, and yMargin 959 - 816 = 143, which is the y of row 0 in each
                    // side column.
                    yMargin = this.target.menuY - upLimit * (boxHeight + 4);  //计算色块开始的位置

                    if (MainSectionFragment.debug)
                        Log.d("MainSectionFragment", "rightColumnNum=" + rightColumnLimit);

                    if (MainSectionFragment.debug)
                        Log.d("MainSectionFragment", "leftColumnNum=" + leftColumnLimit);

                    if (MainSectionFragment.debug)
                        Log.d("MainSectionFragment", "upperRow=" + upLimit);

                    if (MainSectionFragment.debug)
                        Log.d("MainSectionFragment", "lowerRow=" + dwLimit);

                    if (MainSectionFragment.debug)
                        Log.d("MainSectionFragment", "yMargin=" + yMargin);
                }
                ObjectAnimator disp = null;
                ObjectAnimator rise = null;
                ObjectAnimator drop = null;
                int targetX = realTargetX;
                int targetY = realTargetY;
                AnimatorSet animSet = null;
                AnimationSet scaleAnim = null;
                Object key = target.getTag(R.id.quick_btn_id);
                if (key != null && key instanceof Integer) {
                    // The box's quick_btn_id tag must map in fragment.animeMap to a two-element
                    // pair, an AnimatorSet and an AnimationSet; a box without one makes the whole
                    // method return null.
                    Object[] animePair = fragment.animeMap.get(key);
                    if (animePair != null && animePair.length == 2) {
                        animSet = (AnimatorSet) animePair[0];
                        scaleAnim = (AnimationSet) animePair[1];
                        if (MainSectionFragment.debug)
                            Log.d("MainSectionFragment", "ShowQuickLuncherTask GET animeSet and scaleSet");
                    } else {
                        if (MainSectionFragment.debug)
                            Log.d("MainSectionFragment", "ERROR ShowQuickLuncherTask GET animeSet and scaleSet");
                        return null;
                    }
                } else {
                    if (MainSectionFragment.debug)
                        Log.d("MainSectionFragment", "ERROR ShowQuickLuncherTask GET animeSet and scaleSet");
                    return null;
                }
                if (animSet == null || scaleAnim == null) {
                    if (MainSectionFragment.debug)
                        Log.d("MainSectionFragment", "ERROR ShowQuickLuncherTask GET animeSet and scaleSet");
                    return null;
                }

                int AmationDelayStart = 0;
                // Zero-length animators that pin the box at the start corner before it moves.
                initPositionX = ObjectAnimator.ofFloat(target, "x", realTargetX, realTargetX);
                initPositionX.setDuration(AmationDelayStart);
                initPositionY = ObjectAnimator.ofFloat(target, "y", realTargetY, realTargetY);
                initPositionY.setDuration(AmationDelayStart);
                int AmationDelayPerVBox = 0;
                int yDuration = 0;
                int targetColumn;
                // Boxes after the first upLimit fill side columns of upLimit + dwLimit rows each,
                // and this is the row within the current column. When that sum is 0, this throws
                // ArithmeticException, which the catch turns into a null set.
                int moveInColumnIdx = (current - upLimit) % (upLimit + dwLimit);   //在当前列中的位置

                if (current < upLimit) {  //只是初始在左 而没有右或左移动
                    targetX = realTargetX;
                } else {
                    // Columns count from 1, with odd ones trying the left first and even ones the
                    // right. In the example, boxes 4-11 form column 1 at x about 236, 12-19 column
                    // 2 at about 644, 20-27 column 3 at about 32, and 28-35 column 4 at about 848;
                    // from box 36, both sides are full.
                    targetColumn = (current - upLimit) / (upLimit + dwLimit) + 1;

                    boolean goToLeft = targetColumn % 2 != 0;
                    if (goToLeft) {
                        if (moveInColumnIdx == 0) {
                            // A side's counter advances only on a column's first row, so every row
                            // of that column shares one x.
                            workingLeftColumnNo++;
                        }
                        if (leftColumnLimit != 0 && leftColumnLimit >= workingLeftColumnNo) {  //需要先判断左侧的条件
                            targetX = realTargetX - workingLeftColumnNo * (boxWidth + 4);
                            AmationDelayPerVBox = workingLeftColumnNo * AmationDelayPerBox;
                        } else {
                            if (moveInColumnIdx == 0) {
                                workingRightColumnNo++;
                            }
                            if (rightColumnLimit > 0 && rightColumnLimit >= workingRightColumnNo) {
                                // Right columns start one gap past the centre box's right edge and
                                // step by boxWidth + 4.
                                targetX = this.target.menuX + boxWidth / 2 + 4 + (workingRightColumnNo - 1) * (boxWidth + 4);
                                AmationDelayPerVBox = workingRightColumnNo * AmationDelayPerBox;
                            } else {     //左边右边都已经满了
                                // -1 marks a box with no column left on either side; the continue
                                // below skips it without a holder or tags.
                                targetX = -1;
                            }
                        }
                    } else if (!goToLeft) {
                        if (moveInColumnIdx == 0) {
                            workingRightColumnNo++;
                        }

                        if (rightColumnLimit != 0 && rightColumnLimit >= workingRightColumnNo) {  //判断的是右侧的
                            targetX = this.target.menuX + boxWidth / 2 + 4 + (workingRightColumnNo - 1) * (boxWidth + 4);
                            AmationDelayPerVBox = workingRightColumnNo * AmationDelayPerBox;
                        } else {
                            if (moveInColumnIdx == 0) {
                                workingLeftColumnNo++;
                            }
                            if (leftColumnLimit > 0 && leftColumnLimit >= workingLeftColumnNo) {
                                targetX = realTargetX - workingLeftColumnNo * (boxWidth + 4);
                                AmationDelayPerVBox = workingLeftColumnNo * AmationDelayPerBox;

                            } else {   //左右都超出需要跳过
                                targetX = -1;
                            }
                        }
                    } else {
                        AmationDelayPerVBox = 0;
                        targetX = -1;
                    }
                    if (targetX < 0) {
                        continue;
                    }
                    // The sideways move lasts 200 ms per column of distance from the centre.
                    disp = ObjectAnimator.ofFloat(target, "x",
                            realTargetX < 0 ? 0 : realTargetX, targetX);
                    disp.setDuration(AmationDelayPerVBox);
                }

                if (MainSectionFragment.debug)
                    Log.d("MainSectionFragment", "xPos=" + targetX);

                if (MainSectionFragment.debug)
                    Log.d("MainSectionFragment", "xAnimDuration="
                            + AmationDelayPerVBox);

                if (MainSectionFragment.debug)
                    Log.d("MainSectionFragment", "i=" + current);

                if (MainSectionFragment.debug)
                    Log.d("MainSectionFragment", "workingLeftColumnNo=" + workingLeftColumnNo);

                if (MainSectionFragment.debug)
                    Log.d("MainSectionFragment", "workingRightColumnNo=" + workingRightColumnNo);

                // The centre stack rises one row per box: box 0 ends at menuY - 204, 4 pixels
                // above its start, in 200 ms, and box 1 one row higher in 400 ms.
                if (current < upLimit) {
                    targetY = this.target.menuY - (current + 1) * (boxHeight + 4);
                    rise = ObjectAnimator.ofFloat(target, "y", this.target.menuY - boxHeight, targetY);
                    yDuration = (current + 1) * AmationDelayPerBox;
                    rise.setDuration(yDuration);
                } else {
                    targetY = (moveInColumnIdx) * (boxHeight + 4) + yMargin;   //最终图标的初始Y位置
                    // Side boxes rise to the window top over upLimit * 200 ms, or 100 ms when
                    // upLimit is 0, then drop to their row over row * 200 ms, so row 0 lands at
                    // yMargin at once.
                    rise = ObjectAnimator.ofFloat(target, "y", this.target.menuY - boxHeight, 0);
                    int riseDuration = (upLimit) * AmationDelayPerBox;
                    rise.setDuration(riseDuration > 0 ? riseDuration : 100);
                    drop = ObjectAnimator.ofFloat(target, "y", 0, targetY);
                    drop.setDuration(moveInColumnIdx * AmationDelayPerBox);
                }
                if (MainSectionFragment.debug)
                    Log.d("MainSectionFragment", "yPos=" + targetX);

                if (MainSectionFragment.debug)
                    Log.d("MainSectionFragment", "yAnimDuration="
                            + yDuration);
                // Final positions are stored on the view under target_x and target_y.
                target.setTag(R.id.target_x, Integer.valueOf(targetX));
                target.setTag(R.id.target_y, Integer.valueOf(targetY));
                ObjectAnimator showAlpha = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
                showAlpha.setDuration(300);
                // Side boxes run the start pin, then the rise together with a 300 ms fade-in, then
                // the sideways move together with the drop; centre boxes stop after the rise.
                if (disp != null && rise != null && drop != null) {
                    animSet.play(disp).with(drop);
                    animSet.play(rise).before(disp);
                    animSet.play(rise).with(showAlpha);

                    animSet.play(initPositionX).before(rise);
                    animSet.play(initPositionY).with(initPositionX);
                } else if (rise != null && disp != null) {
                    animSet.play(rise).with(showAlpha);
                    animSet.play(rise).before(disp);
                    animSet.play(initPositionX).before(rise);
                    animSet.play(initPositionY).with(initPositionX);
                } else if (rise != null) {
                    animSet.play(rise).with(showAlpha);
                    animSet.play(rise);
                    animSet.play(initPositionX).before(rise);
                    animSet.play(initPositionY).with(initPositionX);
                }
                ImageView lunchRing = (ImageView) target.findViewById(R.id.lunchRing);
                animatorSet.playTogether(animSet);
                QuickLauncherItem holder = new QuickLauncherItem(this);
                holder.layout = target;
                holder.ring = lunchRing;
                holder.animationSet = scaleAnim;
                holders.add(holder);
            }
            animatorSet.playTogether(fragment.slideAnimator);
            // target here is the field again, the mapped copy, so buildBoxesAnimator gets screen
            // coordinates while sectionInfo gets the unmapped entry.
            parent.openAnimator = fragment.buildBoxesAnimator(fragment.rootLayout, target, mode);
            parent.sectionInfo = picked;
            animatorSet.addListener(fragment.boxesShowListener);
        } catch (Exception e) {
            // Any failure yields a null set, which playShowAnimation treats as nothing to show.
            if (MainSectionFragment.debug) e.printStackTrace();
            try {
                animatorSet = null;
            } catch (Exception e1) {
                if (MainSectionFragment.debug) e1.printStackTrace();
            }
        }
        return animatorSet;
    }

    protected void playShowAnimation(AnimatorSet set) {
        try {
            // With nothing to show, the pager may scroll again and leftShown and lock are cleared.
            if (set == null || target == null) {
                fragment.activity.challengePager.setStopScroll(false);
                fragment.leftShown = false;
                fragment.lock = Boolean.FALSE;
                return;
            }
            if (mode == 1) {
                fragment.functionLabel.setText(R.string.switch_phone_functino);
            } else {
                fragment.functionLabel.setText(R.string.open_favaroite_app);
            }
            // One params object of the box size serves every box added below.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    boxWidth, boxHeight);
            for (QuickLauncherItem holder : holders) {
                holder.ring.setColorFilter(null);
                holder.ring.setVisibility(View.VISIBLE);
                holder.layout.setVisibility(View.INVISIBLE);
                fragment.rootLayout.addView(holder.layout, lp);
            }
            // The activity gets the screen-mapped point, while startMediaTransition gets the
            // unmapped entry.
            fragment.activity.menuX = target.menuX;
            fragment.activity.menuY = target.menuY;
            fragment.activity.startMediaTransition(set, picked);
        } catch (Exception e) {
            if (MainSectionFragment.debug) e.printStackTrace();
            // Failure restores the same three values as the nothing-to-show case.
            try {
                fragment.leftShown = false;
                fragment.lock = Boolean.FALSE;
                fragment.activity.challengePager.setStopScroll(false);
            } catch (Exception e2) {
                if (MainSectionFragment.debug) e2.printStackTrace();
            }
        }
    }

    @Override
    protected AnimatorSet doInBackground(Object... params) {
        return createShowAnimation(params);
    }

    @Override
    protected void onPostExecute(AnimatorSet set) {
        playShowAnimation(set);
    }

    /**
     * Runs on the main thread before the background step, recording whether the launcher boxes
     * exist and clearing the previous open animator and selection. Errors are printed only in
     * debug, and the background step still runs.
     */
    @Override
    protected void onPreExecute() {
        try {
            boxesKept = fragment.checkQuickLunchBtns();
            fragment.openAnimator = null;
            fragment.activity.selectedInfo = null;
            fragment.activity.selectedView = null;
        } catch (Exception e) {
            if (MainSectionFragment.debug) e.printStackTrace();
        }
    }
}

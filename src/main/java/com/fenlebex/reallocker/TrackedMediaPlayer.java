/*
 * Adds two public counters to MediaPlayer and nothing else. Both start at 0.
 */
package com.fenlebex.reallocker;

import android.media.MediaPlayer;

/**
 * The lock screen's video player. It keeps the index of the clip in the running sequence and the
 * number of prepareAsync calls still outstanding.
 */
public class TrackedMediaPlayer extends MediaPlayer {
	public int playerIndex = 0;
	public int asyncCount = 0;
}

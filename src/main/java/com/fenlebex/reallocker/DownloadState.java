package com.fenlebex.reallocker;

/**
 * How many downloads of one theme are paused, pending or running, plus that theme's id, which
 * stays -1 until it is set.
 */
public class DownloadState {

    public int downloadCount=0;
    public int themeId=-1;

}

package com.fenlebex.reallocker;

/**
 * Progress in percent, plus the last status code, which stays -1 until one is seen.
 */
public class DownloadState {

    public int progressPercent=0;
    public int lastStateCode=-1;

}

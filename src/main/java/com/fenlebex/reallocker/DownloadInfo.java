/*
 * One download's theme id and file number, both -1 until set, plus its size.
 */
package com.fenlebex.reallocker;

class DownloadInfo
{
    public int themeId=-1;
    public int fileNo=-1;
    public int fileSize=0;

}

/*
 * Holds one video's computed on-screen size, offset, file path, scale mode and failure flag.
 */
package com.fenlebex.reallocker;

class VideoDisplayInfo {
	public int width = 0;
	public int height = 0;
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;
	public String filePath = null;
	public boolean failed = false;
    public int scaleMode = 3;
}

package com.fenlebex.reallocker;

public class VideoInfo {
	public String fileName = "";
	public int videoWidth = 0;
	public int videoHeight = 0;
	public int menuX = 0;
	public int menuY = 0;
	public long startTime = 0;

	public long durationMs = 0;
	public VideoInfo chained = null;
	public boolean loop = false;
	public boolean muted = false;
	public int size = 0;

    public int order = -1;

	/**
	 * Parses a colon-separated record. Fields 0 to 9 are name, width, height, menuX, menuY,
	 * startTime, loop, muted, durationMs and order. Field 11, if present, is parsed as a chained
	 * record.
	 */
	public static VideoInfo parse(String text) {
		VideoInfo info = null;
		try {
			info = new VideoInfo();
			// Null or empty text gives a default instance, not null. The split stops at 12 fields,
			// so field 11 keeps the whole chained record. Fewer than ten fields throws an uncaught
			// index exception. Only a bad number returns null.
			if (text != null && text.length() > 0) {
				String[] params = text.split(":", 12);

                info.fileName = params[0];

				// Empty numeric fields default to 0, except durationMs and order, which default to
				// -1.
				info.videoWidth = (params[1].length()>0)?Integer.valueOf(params[1]):0;
				info.videoHeight = (params[2].length()>0)?Integer.valueOf(params[2]):0;
				info.menuX = (params[3].length()>0)?Integer.valueOf(params[3]):0;
				info.menuY = (params[4].length()>0)?Integer.valueOf(params[4]):0;
				info.startTime = (params[5].length()>0)?Long.valueOf(params[5]):0;
				info.loop = (params[6].length()>0)?Boolean.valueOf(params[6]):false;
				info.muted = (params[7].length()>0)?Boolean.valueOf(params[7]):false;
				info.durationMs = (params[8].length()>0)?Long.valueOf(params[8]):-1;
                info.order = (params[9].length()>0)?Integer.valueOf(params[9]):-1;

				if (params.length > 11 && params[11] != null && params[11].length()>0) {
					info.chained = parse(params[11]);
				}
			}
		} catch (NumberFormatException e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
			info = null;
		}
		return info;
	}

	public String serialize() {
		String result = "";
		String chainedString = "";
		try {
			// A null chained is written as an empty field.
			if (this.chained != null) {
				chainedString = chained.serialize();
			}
			// chained goes in position 12 (index 11)
			result = fileName
					+ ":" + String.valueOf(videoWidth)
					+ ":" + String.valueOf(videoHeight)
					+ ":" + String.valueOf(menuX)
					+ ":" + String.valueOf(menuY)
					+ ":" + String.valueOf(startTime)
					+ ":" + String.valueOf(loop)
					+ ":" + String.valueOf(muted)
					+ ":" + String.valueOf(durationMs)
                    + ":" + String.valueOf(order)
                    + ":" + ":" + chainedString;
		} catch (Exception e) {
			if (LockScreenAppActivity.logEnabled) e.printStackTrace();
			// blank out return data rather than passing partial data
			result = "";
		}
		return result;
	}
}

/*
 * Video source item typed "source", with bitrate, duration and size parsed from text.
 */
package cn.zenrevik.base.bean.quku;

import android.text.TextUtils;

public class MVSourceInfo extends BaseQukuItem {

	private String sourceUrl = null;
	private int bitrate;
	private int duration;
	private int size;
	private String format = null;

	public MVSourceInfo() {
		super("source");
	}

	/**
	 * Stores -1 first and overwrites it only when the text is non-empty and parses as an int, so
	 * "" and "x" both give -1; setDuration and setSize work the same way.
	 */
	public void setBitrate(String bitrate) {
		this.bitrate = -1;
		if (!TextUtils.isEmpty(bitrate))
			try {
				this.bitrate = Integer.parseInt(bitrate);
			} catch (Exception e) {
			}
	}

	public void setDuration(String duration) {
		this.duration = -1;
		if (!TextUtils.isEmpty(duration))
			try {
				this.duration = Integer.parseInt(duration);
			} catch (Exception e) {
			}
	}

	public int getBitrate() {
		return bitrate;
	}

	public int getDuration() {
		return duration;
	}

	public int getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = -1;
		if (!TextUtils.isEmpty(size))
			try {
				this.size = Integer.parseInt(size);
			} catch (Exception e) {
			}
	}

}

/*
 * Runnable base holding shared running, paused and cancelled flags plus two Music references; run
 * is empty, so subclasses supply the work.
 */
package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;

public class LyricsBaseRunner implements Runnable {
	 public volatile boolean running = false;
	 protected boolean paused = false;
	protected Music music = null;
	protected Music bigMusic = null;
	protected boolean cancelled = false;


	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void run() {
	}
	
}

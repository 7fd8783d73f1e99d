/*
 * Queues songs and, for each one, downloads its lyrics, head picture and background picture on a
 * single network-pool worker. enqueue appends to a shared static list and starts a worker only
 * when no list exists. The worker's run drains that list through takeNext, which drops the list
 * once it finds it empty, so the next enqueue starts a fresh worker. Both static methods lock the
 * class, so each song is either taken by the active worker or starts a new one. Each download
 * checks the cache first, then fetches at most twice, with no new attempt after 15 seconds.
 */
package cn.zenrevik.mod.lyric;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.NetworkStateUtil;

import java.util.LinkedList;
import java.util.List;

public final class LyricsDownloadRunner implements Runnable {
   /**
    * Null while no worker is active, and non-null while a worker is draining it.
    */
   private static List pending = null;
   private boolean needBackground = false;

   /**
    * Returns null both when there is no list and when the list is empty; in the empty case it also
    * sets the list to null, which is what lets enqueue start a new worker.
    */
   public static synchronized Music takeNext() {
      Music music;
      if(pending == null) {
         music = null;
      } else if(pending.isEmpty()) {
         pending = null;
         music = null;
      } else {
         music = (Music)pending.get(0);
         pending.remove(0);
      }

      return music;
   }

   private void downloadLyrics(Music music) {
      LyricsDefine.LyricsInfo info = LyricsStream.loadCachedLyrics(music);
      long tryStartTime = System.currentTimeMillis();
      int tryCount = 2;
      boolean isTimeout = false;
      // At most two attempts, no new attempt once 15 seconds have passed
      while(info == null && tryCount-- != 0 && !isTimeout) {
         info = LyricsStream.fetchLyricsInfoSimple(music, (int[])null);
         if(System.currentTimeMillis() - tryStartTime > 15000L) {
            isTimeout = true;
         }
      }
   }

   /**
    * The needBackground flag is stored only on the worker started here; songs added while a worker
    * is already active use that worker's flag instead.
    */
   public static synchronized boolean enqueue(Music music, boolean needBackground) {
      if(music == null) {
         return false;
      }

      if(pending == null) {
         pending = new LinkedList();
         pending.add(music);
         LyricsDownloadRunner runner = new LyricsDownloadRunner();
         runner.setNeedBackground(needBackground);
         KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
      } else {
         pending.add(music);
      }

      return true;
   }

   private void downloadHeadPic(Music music) {
      KwImage image = new KwImage();
      image.setImageType(LyricsDefine.ImageType.HEADPIC);
      LyricsDefine.ImageInfo info = image.getCachedImageInfo(music, false);
      long tryStartTime = System.currentTimeMillis();
      int tryCount = 2;
      boolean isTimeout = false;
      while(info == null && tryCount-- != 0 && !isTimeout) {
         info = image.getImageInfo(music, false);
         if(System.currentTimeMillis() - tryStartTime > 15000L) {
            isTimeout = true;
         }
      }
   }

   private void downloadBackgroundPic(Music music, boolean needBackground) {
      KwImage image = new KwImage();
      image.setImageType(LyricsDefine.ImageType.BACKGROUNDPIC);
      LyricsDefine.ImageInfo info = image.getBackgroundImage(music, needBackground, true);
      LogMgr.info("bigpicRunner", "Lyrics Download BackgroundPic");
      long tryStartTime = System.currentTimeMillis();
      int tryCount = 2;
      boolean isTimeout = false;
      while(info == null && tryCount-- != 0 && !isTimeout) {
         // When background download is not allowed, the attempt is still used up, so the loop ends
         // after two passes without downloading.
         if(this.isBackgroundAllowed()) {
            LogMgr.info("bigpicRunner", "Lrc downloader with readBackgroudFromNet");
            info = image.downloadBackground(music, false, null, 1, needBackground);
            if(System.currentTimeMillis() - tryStartTime > 15000L) {
               isTimeout = true;
            }
         }
      }
   }

   /**
    * True only when the nowplay lyricbk_show setting is on (default on), the network is Wi-Fi or
    * the 2g3g big picture setting is on (default off), and isOnlyWifiConnect reports false.
    */
   static boolean isBackgroundAllowed() {
      return ConfMgr.getBoolean("nowplay", "lyricbk_show", true)
            && (NetworkStateUtil.isWifi() || ConfMgr.getBoolean("", "2g3g_fecth_artist_big_picture_enable", false))
            && !NetworkStateUtil.isOnlyWifiConnect();
   }

   public void setNeedBackground(boolean needBackground) {
      this.needBackground = needBackground;
   }

   @Override
   public void run() {
      // Runs until takeNext returns null, so songs enqueued while this loop is running are handled
      // by this same worker.
      for(Music music = takeNext(); music != null; music = takeNext()) {
         this.downloadLyrics(music);
         this.downloadHeadPic(music);
         LogMgr.debug("ajh.lrc", "lrc download lrc");
         this.downloadBackgroundPic(music, this.needBackground);
      }

   }
}

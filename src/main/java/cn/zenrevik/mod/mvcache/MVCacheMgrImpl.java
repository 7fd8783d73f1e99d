package cn.zenrevik.mod.mvcache;

import android.net.Uri;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.mod.mvcache.cache.CacheFilterNode;
import cn.zenrevik.mod.mvcache.cache.HttpCacheFilterImpl;
import cn.zenrevik.mod.mvcache.cache.IHttpCacheDownloadListener;
import cn.zenrevik.mod.mvcache.cache.IHttpCacheFilter;
import cn.zenrevik.mod.mvcache.proxy.HttpGetProxy;

import java.io.File;
import java.util.Random;

/**
 * Bridges the cache filter's callbacks to observers on OBSERVER_MVCACHE and keeps the state flags
 * for the current MV download. Most callbacks notify observers only while downloading is true.
 */
public class MVCacheMgrImpl implements IMVCacheMgr, IHttpCacheDownloadListener {
   private static String datSuffix = ".dat";
   private static String delaySuffix = ".delay";
   private static String[] cacheSuffixes;
   private static volatile int imageHostIndex;
   public static volatile boolean cacheEnabled;
   public static volatile String currentCacheKey;
   public static volatile int downloadPercent;
   private static boolean pendingClear;
   Music music;
   /** Quality tag ("MP4"/"MP4L") of the MV being played. */
   String format;
   String mvUrl;
   String bitrate;
   Uri uri;
   boolean cacheCompleted = false;
   boolean canRetry = false;
   boolean downloading = false;
   boolean fullyCached = false;
   boolean cacheActive = false;
   HttpGetProxy proxy;
   IHttpCacheFilter cacheFilter;
   boolean errorReported = false;
   long lastSize = 0L;
   int errorType = 4;
   private Random random = new Random(System.currentTimeMillis());
   boolean stopRequested = false;
   int progress = -1;

   static {
      cacheSuffixes = new String[]{datSuffix};
      imageHostIndex = 1;
      cacheEnabled = false;
      currentCacheKey = "";
      downloadPercent = 0;
      pendingClear = false;
   }

   public static void requestMvPicture(Music music, IHttpNotify callback) {
      if (music != null) {
         LogMgr.i("MVURL", "http://datacenter.example/d.c?");
         String url = "http://datacenter.example/d.c" + "?f";
         url = url + "t=";
         url = url + "music";
         url = url + "&";
         url = url + "ids";
         url = url + "=";
         url = url + music.rid;
         url = url + "&";
         url = url + "cmkey";
         url = url + "=";
         url = url + "music_mvpic";
         HttpSession session = new HttpSession();
         session.asyncGet(url, callback);
      }

   }

   public static String buildImageUrl(String base) {
      String str = null;

      try {
         // rotates over the image hosts 1 to 3
         str = "http://img" + imageHostIndex;
         ++imageHostIndex;
         if (imageHostIndex >= 4) {
            imageHostIndex = 1;
         }

         str = str + ".cdn.example:81/wmvpic/";
         str = str + base;
      } catch (Throwable e) {
      }

      return str;
   }

   @Override
   public void init2() {
      this.Init();
   }

   @Override
   public void destroy() {
      this.UnInit();
   }

   /**
    * Starts the proxy and drops cache files older than seven days.
    */
   @Override
   public void Init() {
      this.proxy = new HttpGetProxy();
      KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new MVCacheMgrImpl$19());
   }

   @Override
   public void UnInit() {
      this.proxy.close();
   }

   @Override
   public void requestMVPlayerUrl(Music music, String quality) {
      this.music = music;
      this.format = quality;
      this.mvUrl = null;
      this.bitrate = null;
      this.errorReported = false;
      currentCacheKey = music.rid + "_" + quality;
      this.cacheFilter = new HttpCacheFilterImpl(DirUtils.getDirectory(DirUtils.MVCACHE), currentCacheKey, music,
            UrlManagerUtils.getMVUrl(music.rid, quality), this);
      this.proxy.setCache(music, this.cacheFilter);
      MVCacheMgrImpl$4 job = new MVCacheMgrImpl$4();
      job.musicId = music.rid;
      job.format = quality;
      job.owner = this;
      KwThreadPool.runThread(KwThreadPool.JobType.NET, job);
   }

   @Override
   public void requestDownedFile(Music music, String quality) {
      MVCacheMgrImpl$9 job = new MVCacheMgrImpl$9();
      job.music = music;
      job.fileName = quality;
      job.owner = this;
      KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, job);
   }

   @Override
   public String getCachedFilePath(Music music, String bitrate) {
      if (music != null && !TextUtils.isEmpty(bitrate)) {
         String path = DirUtils.getDirectory(DirUtils.MVCACHE) + music.rid + "_" + bitrate + ".mp4";
         File f = new File(path);

         if (f == null || !f.exists()) {
            path = null;
         }

         return path;
      } else {
         return null;
      }
   }

   @Override
   public void onCacheStart(CacheFilterNode node) {
      this.cacheActive = true;
      if (this.downloading) {
         this.progress = 0;
         LogMgr.d("CacheDown", "---startCacheFile---" + node.toString());
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$14(this));
      }

   }

   @Override
   public void onCacheFileEnd(CacheFilterNode node) {
      this.cacheActive = false;
      if (node != null) {
         // The file counts as complete only when downloaded and total sizes match.
         // saveUnfinishedCache keeps the old total, so a partial file does not finish here.
         this.fullyCached = node.downloadedSize == node.totalSize;
         if (this.fullyCached && this.downloading) {
            LogMgr.d("CacheDown", "---endCacheFile---" + node.toString());
            this.finishCacheFile(node.url);
            // Cleared after the move so a second end callback cannot move or report the file
            // again.
            this.downloading = false;
         }
      }

   }

   /**
    * Moves the finished file into the MV directory. On success the result is posted to the main
    * thread and observers get the new path. An empty path sends a separate observer notification
    * instead.
    */
   protected void finishCacheFile(String cacheUrl) {
      String filePath = this.cacheFilter.moveToMvDirectory();
      if (!TextUtils.isEmpty(filePath)) {
         MessageManager.getInstance().postOnMain(new MVCacheMgrImpl$5(this, cacheUrl, filePath));
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$6(this, filePath));
      } else {
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$7(this));
      }

   }

   @Override
   public void onCacheDataWritten(CacheFilterNode node, long size) {
      // Observers are notified whether or not downloading is set.
      this.cacheActive = true;
      MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$15(this, size));
   }

   @Override
   public void onCacheError(CacheFilterNode node, Exception e) {
      this.cacheActive = false;
      // Observers hear about an error at most once while errorReported stays true. The flag is set
      // even when no download was running, so that error also blocks later reports.
      if (!this.errorReported && this.downloading) {
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$17(this));
      }

      this.errorReported = true;
      this.downloading = false;
      // the error type decides whether a later retry is allowed
      switch(this.errorType) {
      // Values other than 1 to 4 leave cacheCompleted and canRetry unchanged.
      case 1:
         this.cacheCompleted = true;
         this.canRetry = true;
         break;
      case 2:
         this.cacheCompleted = true;
         this.canRetry = true;
         break;
      case 3:
         this.cacheCompleted = true;
         this.canRetry = false;
         break;
      case 4:
         this.cacheCompleted = true;
         this.canRetry = false;
      }

   }

   @Override
   public void onCacheProgress(CacheFilterNode node, int percent) {
      // A percent is forwarded only when it changes, so many small writes at the same percent send
      // one notification.
      if (this.downloading && this.progress != percent) {
         this.progress = percent;
         LogMgr.d("CacheDown", "---downloadCacheProcess-------" + percent + "--------------------");
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$16(this));
      }

   }

}

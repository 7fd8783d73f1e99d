/*
 * Resolves the playable address of a music video, routes playback through a local HTTP proxy, and
 * turns the proxy's on-disk cache events into observer messages. requestMVPlayerUrl records the
 * song and quality, builds a cache filter keyed rid_quality and gives it to the proxy.
 * MVUrlResolveJob then fetches the address text on a network thread and posts either a proxy URL
 * or a failure code. The filter reports back through the IHttpCacheDownloadListener methods, which
 * update the shared flags and send Caller objects through MessageManager to IMVCacheObserver. Init
 * must run before any request, since the proxy it creates is used by requestMVPlayerUrl and
 * UnInit.
 */
package cn.zenrevik.mod.mvcache;

import android.net.Uri;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMVCacheObserver;
import cn.zenrevik.mod.mvcache.cache.CacheFilterNode;
import cn.zenrevik.mod.mvcache.cache.HttpCacheFilterImpl;
import cn.zenrevik.mod.mvcache.cache.IHttpCacheDownloadListener;
import cn.zenrevik.mod.mvcache.cache.IHttpCacheFilter;
import cn.zenrevik.mod.mvcache.proxy.HttpGetProxy;

import java.io.File;
import java.util.Random;

public class MVCacheMgrImpl implements IMVCacheMgr, IHttpCacheDownloadListener {
   private static String datSuffix = ".dat";
   private static String delaySuffix = ".delay";
   private static String[] cacheSuffixes;
   /**
    * Index of the next image host used by buildImageUrl; it starts at 1 and stays within 1 to 3.
    */
   private static volatile int imageHostIndex;
   public static volatile boolean cacheEnabled;
   /**
    * Key of the current request, made of rid and quality joined by an underscore, e.g. 123_MP4; it
    * is also the file name given to the cache filter.
    */
   public static volatile String currentCacheKey;
   /**
    * Last percent handed to observers, copied in CacheFileProgressCaller.
    */
   public static volatile int downloadPercent;
   private static boolean pendingClear;
   Music music;
   /** Quality tag ("MP4"/"MP4L") of the MV being played. */
   String format;
   String mvUrl;
   String bitrate;
   Uri uri;
   /**
    * Set once caching has ended by success or error; canRetry then tells whether that end allows
    * another try.
    */
   boolean cacheCompleted = false;
   boolean canRetry = false;
   boolean downloading = false;
   boolean fullyCached = false;
   /**
    * True from a cache start or data write until that file ends or fails.
    */
   boolean cacheActive = false;
   HttpGetProxy proxy;
   IHttpCacheFilter cacheFilter;
   /**
    * Stops onCacheError from notifying observers more than once per request; requestMVPlayerUrl
    * resets it.
    */
   boolean errorReported = false;
   /**
    * Bytes the cache already held when a partial file was resumed; set when OldCacheLoadedCaller
    * runs.
    */
   long lastSize = 0L;
   /**
    * Code passed to onDownCacheFileFailed and read by the switch in onCacheError: values 1 and 2
    * allow a retry, 3 and 4 do not.
    */
   int errorType = 4;
   private Random random = new Random(System.currentTimeMillis());
   boolean stopRequested = false;
   /**
    * Last percent sent, -1 before any start; onCacheStart resets it to 0, so a first report of 0
    * is not sent again.
    */
   int progress = -1;

   static {
      cacheSuffixes = new String[]{datSuffix};
      imageHostIndex = 1;
      cacheEnabled = false;
      currentCacheKey = "";
      downloadPercent = 0;
      pendingClear = false;
   }

   /**
    * Asks the data center for the MV picture info of one song, with ft=music, ids set to music.rid
    * and cmkey=music_mvpic; the reply goes to callback asynchronously. A null music sends nothing,
    * and callback is then never called.
    */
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
         // Advances for the next call: with index 3 this call uses img3, the counter becomes 4 and
         // wraps to 1, so calls cycle through img1, img2, img3.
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
      // The proxy must exist before requestMVPlayerUrl hands it a cache filter and before UnInit
      // closes it.
      this.proxy = new HttpGetProxy();
      // Runs on a pool thread; Init returns without waiting for the directory scan.
      KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new OldCacheCleanupJob());
   }

   @Override
   public void UnInit() {
      this.proxy.close();
   }

   @Override
   public void requestMVPlayerUrl(Music music, String quality) {
      this.music = music;
      this.format = quality;
      // Clears the previous request's address, bitrate and error flag, so stale values cannot pass
      // the emptiness checks in MVUrlResolveJob.
      this.mvUrl = null;
      this.bitrate = null;
      this.errorReported = false;
      // Example: rid 123 with quality MP4 gives key 123_MP4, so the filter writes 123_MP4.cat and
      // later 123_MP4.mp4.
      currentCacheKey = music.rid + "_" + quality;
      this.cacheFilter = new HttpCacheFilterImpl(DirUtils.getDirectory(DirUtils.MVCACHE), currentCacheKey, music,
            UrlManagerUtils.getMVUrl(music.rid, quality), this);
      // Done before the resolve job starts, so the filter is in place before any proxy URL reaches
      // observers.
      this.proxy.setCache(music, this.cacheFilter);
      MVUrlResolveJob job = new MVUrlResolveJob();
      job.musicId = music.rid;
      job.format = quality;
      job.owner = this;
      // The address lookup is network I/O and runs on the NET pool; its results come back only as
      // observer messages.
      KwThreadPool.runThread(KwThreadPool.JobType.NET, job);
   }

   @Override
   public void requestDownedFile(Music music, String quality) {
      DownloadedMVFileJob job = new DownloadedMVFileJob();
      job.music = music;
      // The quality goes in as fileName and ends up in rid_quality.mp4 under the downloaded
      // folder.
      job.fileName = quality;
      job.owner = this;
      KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, job);
   }

   @Override
   public String getCachedFilePath(Music music, String bitrate) {
      // Looks in the cache folder, not the downloaded folder, for rid_bitrate.mp4, e.g.
      // 123_MP4.mp4. It returns null when music is null, when bitrate is null or empty, or when
      // the file is absent.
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
      // Marked active even when not downloading; only the observer message depends on downloading.
      this.cacheActive = true;
      if (this.downloading) {
         this.progress = 0;
         LogMgr.d("CacheDown", "---startCacheFile---" + node.toString());
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new CacheFileStartCaller(this));
      }

   }

   @Override
   public void onCacheFileEnd(CacheFilterNode node) {
      this.cacheActive = false;
      if (node != null) {
         // saveFinishedCache sets both sizes to the final file length, so the file counts as full.
         // saveUnfinishedCache keeps the totalSize from the start, so a partial file stays not
         // full and is not moved.
         this.fullyCached = node.downloadedSize == node.totalSize;
         if (this.fullyCached && this.downloading) {
            LogMgr.d("CacheDown", "---endCacheFile---" + node.toString());
            this.finishCacheFile(node.url);
            // Cleared after the move, so a repeated end event does not copy the file again.
            this.downloading = false;
         }
      }

   }

   protected void finishCacheFile(String cacheUrl) {
      // Copies the finished .mp4 into the downloaded folder; a null or empty path means the copy
      // did not happen.
      String filePath = this.cacheFilter.moveToMvDirectory();
      if (!TextUtils.isEmpty(filePath)) {
         // The downloaded record is added on the main thread, and observers hear of success with
         // the new path.
         MessageManager.getInstance().postOnMain(new DownloadedMVRecordRunner(this, cacheUrl, filePath));
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new CacheFileSuccessCaller(this, filePath));
      } else {
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new CacheFileMoveFailedCaller(this));
      }

   }

   @Override
   public void onCacheDataWritten(CacheFilterNode node, long size) {
      this.cacheActive = true;
      // Fired by the filter when it resumes an existing partial file; size is the byte count
      // already on disk.
      MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new OldCacheLoadedCaller(this, size));
   }

   @Override
   public void onCacheError(CacheFilterNode node, Exception e) {
      this.cacheActive = false;
      // Observers hear only the first error of a request, and only while downloading.
      if (!this.errorReported && this.downloading) {
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new CacheFileFailedCaller(this));
      }

      this.errorReported = true;
      this.downloading = false;
      // the error type decides whether a later retry is allowed
      switch(this.errorType) {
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
      // Repeated percents are dropped: two writes that both come to 42 send one message.
      if (this.downloading && this.progress != percent) {
         this.progress = percent;
         LogMgr.d("CacheDown", "---downloadCacheProcess-------" + percent + "--------------------");
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new CacheFileProgressCaller(this));
      }

   }

   static class MVUrlResolveJob implements Runnable {
      long musicId;
      String format;
      MVCacheMgrImpl owner;

      @Override
      public void run() {
         if (NetworkStateUtil.isAvaliable()) {
            String url = UrlManagerUtils.getMVUrl(this.musicId, this.format);
            // A null reply maps to failure code 2, no network maps to 1 at the end, and a missing
            // field or proxy maps to 3.
            String response = HttpSession.getString(url);
            if (response == null) {
               MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVUrlNoResponseCaller(this));
               return;
            }
            // Splits on LF or CRLF. Reply lines bitrate=800 and url=<address> set owner.bitrate to
            // 800 and owner.mvUrl to the address. A later line with the same key overwrites an
            // earlier one, and other lines are ignored.
            String[] lines = response.split("\\n|\\r\\n");
            for (String line : lines) {
               int index;
               if (line.startsWith("bitrate=")) {
                  index = line.indexOf("=");
                  if (index != -1) {
                     this.owner.bitrate = line.substring(index + 1).trim();
                  }
               }
               if (line.startsWith("url=")) {
                  index = line.indexOf("=");
                  if (index != -1) {
                     this.owner.mvUrl = line.substring(index + 1).trim();
                  }
               }
            }
            // Both fields must be non-empty and the proxy must exist before a proxy URL is built.
            if (TextUtils.isEmpty(this.owner.mvUrl) || TextUtils.isEmpty(this.owner.bitrate) || this.owner.proxy == null) {
               MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVUrlMissingFieldCaller(this));
               return;
            }
            String proxyUrl = this.owner.proxy.getProxyUrl(this.owner.mvUrl);
            LogMgr.d("MVCache", "4.threadRequestMVUrl:" + proxyUrl);
            MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVUrlReadyCaller(this, proxyUrl));
            return;
         }
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new MVUrlNoNetworkCaller(this));
      }
   }

   /**
    * No network.
    */
   static class MVUrlNoNetworkCaller extends MessageManager.Caller<IMVCacheObserver> {
      final MVUrlResolveJob owner;

      MVUrlNoNetworkCaller(MVUrlResolveJob owner) {
         this.owner = owner;
      }

      @Override
      public void call() {
         this.ob.onGetMVPlayerUrlFailed(1);
      }
   }

   /**
    * The address server did not answer.
    */
   static class MVUrlNoResponseCaller extends MessageManager.Caller<IMVCacheObserver> {
      final MVUrlResolveJob owner;

      MVUrlNoResponseCaller(MVUrlResolveJob owner) {
         this.owner = owner;
      }

      @Override
      public void call() {
         this.ob.onGetMVPlayerUrlFailed(2);
      }
   }

   /**
    * Gives the observer the proxy's address of the MV, with the MV's own address.
    */
   static class MVUrlReadyCaller extends MessageManager.Caller<IMVCacheObserver> {
      final MVUrlResolveJob owner;
      final String proxyUrl;

      MVUrlReadyCaller(MVUrlResolveJob owner, String proxyUrl) {
         this.owner = owner;
         this.proxyUrl = proxyUrl;
      }

      @Override
      public void call() {
         // mvUrl is read from the launching manager when the message is dispatched.
         this.ob.onGetMVPlayerUrl(Uri.parse(this.proxyUrl), this.owner.owner.mvUrl);
      }
   }

   /**
    * The answer lacked the address or bitrate, or there is no proxy.
    */
   static class MVUrlMissingFieldCaller extends MessageManager.Caller<IMVCacheObserver> {
      final MVUrlResolveJob owner;

      MVUrlMissingFieldCaller(MVUrlResolveJob owner) {
         this.owner = owner;
      }

      @Override
      public void call() {
         this.ob.onGetMVPlayerUrlFailed(3);
      }
   }

   /**
    * Records the MV moved into the MV folder as a downloaded MV.
    */
   static class DownloadedMVRecordRunner extends MessageManager.Runner {
      final MVCacheMgrImpl owner;
      final String url;
      final String filePath;

      DownloadedMVRecordRunner(MVCacheMgrImpl owner, String url, String filePath) {
         this.owner = owner;
         this.url = url;
         this.filePath = filePath;
      }

      @Override
      public void call() {
         // Uses the manager's music and format at dispatch time, which come from the latest
         // requestMVPlayerUrl call.
         ModMgr.getMVCacheDownloadMgr().addDownloadedMv(this.owner.music, this.owner.format, this.filePath);
      }
   }

   static class CacheFileSuccessCaller extends MessageManager.Caller<IMVCacheObserver> {
      final MVCacheMgrImpl owner;
      final String filePath;

      CacheFileSuccessCaller(MVCacheMgrImpl owner, String str) {
         this.owner = owner;
         this.filePath = str;
      }

      @Override
      public void call() {
         // Clears downloading and marks the cache done with no retry before telling the observer.
         this.owner.downloading = false;
         this.owner.cacheCompleted = true;
         this.owner.canRetry = false;
         this.ob.onDownCacheFileSuccess(this.filePath);
      }
   }

   /**
    * The finished file could not be moved into the MV folder.
    */
   static class CacheFileMoveFailedCaller extends MessageManager.Caller<IMVCacheObserver> {
      final MVCacheMgrImpl owner;

      CacheFileMoveFailedCaller(MVCacheMgrImpl owner) {
         this.owner = owner;
      }

      @Override
      public void call() {
         // Stops downloading but leaves cacheCompleted and canRetry as they were.
         this.owner.downloading = false;
         this.ob.onDownCacheFileFailed(this.owner.errorType);
      }
   }

   /**
    * Builds id_fileName.mp4 in the directory from getDirectory(MVDOWNED) without checking that it exists.
    * The main thread and observers get the same path.
    */
   static class DownloadedMVFileJob implements Runnable {
      Music music;
      String fileName;
      MVCacheMgrImpl owner;

      @Override
      public void run() {
         // Example: rid 123 and fileName MP4 give 123_MP4.mp4 under the downloaded folder.
         String filePath = DirUtils.getDirectory(DirUtils.MVDOWNED) + this.music.rid + "_" + this.fileName + ".mp4";
         MessageManager.getInstance().postOnMain(new DownloadedMVUriRunner(this, filePath));
         MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_MVCACHE, new DownloadedMVFileCaller(this, filePath));
      }
   }

   /**
    * Keeps the downloaded file as the address of the MV being played.
    */
   static class DownloadedMVUriRunner extends MessageManager.Runner {
      final DownloadedMVFileJob owner;
      final String filePath;

      DownloadedMVUriRunner(DownloadedMVFileJob owner, String filePath) {
         this.owner = owner;
         this.filePath = filePath;
      }

      @Override
      public void call() {
         // Overwrites the manager's uri each time a downloaded file is requested.
         this.owner.owner.uri = Uri.fromFile(new File(this.filePath));
      }
   }

   static class DownloadedMVFileCaller extends MessageManager.Caller<IMVCacheObserver> {
      final DownloadedMVFileJob owner;
      final String filePath;

      DownloadedMVFileCaller(DownloadedMVFileJob owner, String filePath) {
         this.owner = owner;
         this.filePath = filePath;
      }

      @Override
      public void call() {
         this.ob.onGetMVPlayerDownedFile(Uri.fromFile(new File(this.filePath)));
      }
   }

   static class CacheFileStartCaller extends MessageManager.Caller<IMVCacheObserver> {
      final MVCacheMgrImpl owner;

      CacheFileStartCaller(MVCacheMgrImpl owner) {
         this.owner = owner;
      }

      @Override
      public void call() {
         this.ob.onDownCacheFileStart();
      }
   }

   static class OldCacheLoadedCaller extends MessageManager.Caller<IMVCacheObserver> {
      final MVCacheMgrImpl owner;
      final long size;

      OldCacheLoadedCaller(MVCacheMgrImpl owner, long size) {
         this.owner = owner;
         this.size = size;
      }

      /**
       * Tells the observer how much of the MV the cache already holds.
       */
      @Override
      public void call() {
         this.owner.lastSize = this.size;
         this.ob.onOldCacheLoaded(this.size);
      }
   }

   static class CacheFileProgressCaller extends MessageManager.Caller<IMVCacheObserver> {
      final MVCacheMgrImpl owner;

      CacheFileProgressCaller(MVCacheMgrImpl owner) {
         this.owner = owner;
      }

      @Override
      public void call() {
         // Publishes the percent to the static downloadPercent before notifying the observer.
         MVCacheMgrImpl.downloadPercent = this.owner.progress;
         this.ob.onDownCacheFileProcess(this.owner.progress);
      }
   }

   static class CacheFileFailedCaller extends MessageManager.Caller<IMVCacheObserver> {
      final MVCacheMgrImpl owner;

      CacheFileFailedCaller(MVCacheMgrImpl owner) {
         this.owner = owner;
      }

      @Override
      public void call() {
         this.ob.onDownCacheFileFailed(this.owner.errorType);
      }
   }

   /**
    * Deletes files in the directory from getDirectory(MVCACHE) whose last change is past the limit. The
    * count includes files whose delete failed.
    */
   static class OldCacheCleanupJob implements Runnable {
      @Override
      public void run() {
         // A null or empty listing skips the scan entirely.
         File[] files = KwFileUtils.getFiles(DirUtils.getDirectory(DirUtils.MVCACHE));
         if (files != null && files.length > 0) {
            try {
               int count = 0;
               for (int i = files.length - 1; i >= 0; i--) {
                  File f = files[i];
                  long modified = f.lastModified();
                  // older than seven days
                  if (System.currentTimeMillis() - modified > 604800000) {
                     count++;
                     f.delete();
                  }
               }
               LogMgr.d("MVCache", "-----autoClearOldCacheFiles--count=" + count);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

}

/*
 * Loads one image for one view on a worker thread. It waits while the shared parameter is paused,
 * then tries the SMALLPIC_CACHE file. If that gives nothing, it downloads into that cache,
 * retrying once on a failed download, and decodes the file. A decoded drawable is stored in the
 * shared ImageCache and the result is posted to the main thread. The result is applied only if the
 * task isn't cancelled and the view's tag still equals this url; that is how display and
 * cancelPotentialWork retire stale work. The listener callbacks are all posted through
 * MessageManager.postOnMain.
 */
package cn.zenrevik.base.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 *异步下载图片线程，发送消息更新UI线程
 */
public final class ImageTask implements Runnable {
	String url;
	
	OnImageLoaderListener listener;
	
	ImageDisplayOptions options;
	
	private ImageLoader.SpecialParameter parameter;

    /**
     * Atomic because cancel is called from display's thread while run reads the flag on the
     * worker.
     */
    private final AtomicBoolean cancelled;
    
    ImageViewAware aware;
    
    private Resources resources;
    
    String errorMessage;
    
    int width;
    int height;
    public ImageTask(String url, ImageViewAware aware, ImageDisplayOptions options, 
    		OnImageLoaderListener listener, ImageLoader.SpecialParameter parameter) {
    	this.url = url;
    	this.options = options;
    	this.listener = listener;
    	this.parameter = parameter;
    	cancelled = new AtomicBoolean();
    	this.aware = aware;
    	resources = parameter.getResources();
    	// A null url becomes "", so url.equals in the posted runner cannot throw.
    	if(TextUtils.isEmpty(this.url)){
    		this.url = "";
    	}
    	errorMessage = "";
    	// The target size is computed once, on the thread that called display, and every decode in
    	// this task uses it.
    	width = Utils.getTargetWidth(aware, options);
		height = Utils.getTargetHeight(aware, options);
    }
    
    public void cancel() {
    	cancelled.set(true);
    }
    
    public boolean isCancelled() {
    	return cancelled.get();
    }
    
    @Override
    public void run() {		
    	if(listener != null){
    		MessageManager.getInstance().postOnMain(new MessageManager.Runner(){

				@Override
				public void call() {
					listener.onImageLoading(url, aware.getImageView());
				}
    			
    		});
    	}

		// 当被暂停且没被取消，则需要wait
		synchronized (parameter.getLock()) {
			// The loop rechecks after each wake-up from setScrollState's notifyAll. A cancel by
			// itself wakes nothing, so a cancelled paused task leaves only after the next notify.
			while (parameter.isPaused() && !isCancelled()) {
				try {
					parameter.getLock().wait();
				} catch (InterruptedException e) {
					// The interrupt flag is restored and the task returns without posting, so no
					// success or failure callback fires. shutdownNow interrupts workers this way.
					Thread.currentThread().interrupt();
					return;
				}
			}
	    }
		Bitmap bitmap = null;
		String filePath = CacheMgr.getInstance().getText("SMALLPIC_CACHE", url);
    	if(!TextUtils.isEmpty(filePath) && new File(filePath).exists() && !isCancelled()){
    		try {
    			bitmap = BitmapUtils.decodeSampledBitmapFromFile(
    					filePath, width, height);
    		}catch (OutOfMemoryError e){
    			e.printStackTrace();
    			errorMessage = "decodeSampledBitmapFromFile OOM";
    			LogMgr.debug("ImageLoader", errorMessage + "-->" + url);
    			// This return also skips the main-thread post, so the listener gets neither
    			// success nor failure.
    			return;
    		}
    	}
    	
    	// Worked cases: a download result of 1 decodes the new file; -1 tries once more; 0
    	// (cancelled, no network, or only-wifi reported) does not retry, the bitmap stays null and
    	// a failure is posted.
    	if(!TextUtils.isEmpty(url) && bitmap == null){
    		// 文件不存在，则直接从http里取
        	int ret = downloadImage();
        	if(ret == 1){
        		bitmap = loadFromDiskCache(bitmap);
        	}else if(ret == -1){
        		// 当超时或其他原因而断掉网络时，再次下载
        		LogMgr.debug("ImageLoader", "startHttpSession again:" + url);
        		ret = downloadImage();
            	if(ret == 1){
            		bitmap = loadFromDiskCache(bitmap);
            	}
        	}
    	}
    	// 构建要显示的imageDrawable
    	final BitmapDrawable drawable;
    	if(bitmap == null){
    		drawable = null;
    	}else{
    		// Before Honeycomb a RecyclingBitmapDrawable is used, so RecyclingImageView can
    		// recycle its bitmap once it is neither displayed nor cached.
    		if (Utils.isHoneycomb()) {
    	        drawable = new BitmapDrawable(resources, bitmap);
    	    } else {
    	        drawable = new RecyclingBitmapDrawable(resources, bitmap);
    	    }
    		// 把drawable放在缓存里
        	String key = Utils.makeCacheKey(url, aware, options);
        	if(parameter.getCache() != null && options.memoryCacheEnabled){
        		parameter.getCache().put(key, drawable);
        	}else if(parameter.getCache() != null && options.diskCacheEnabled){
        		parameter.getCache().putToDisk(key, drawable);
        	}
    	}
    	/*
    	 * 只有本次的imageview的url与请求的一样，才显示这幅图
    	 */
    	MessageManager.getInstance().postOnMain(new MessageManager.Runner(){

			@Override
			public void call() {
				// cancelled一定要放前面，否则当在主线程被remove并快要执行时，会导致listener执行
				if(!isCancelled()&&url.equals(aware.getTag())){
					if(drawable == null){
						LogMgr.debug("ImageLoader", errorMessage + "-->" + url);
						if(null != listener){
							listener.onImageFailure(url, aware.getImageView());
						}
					}else{
						if (options.successScaleType != null) {
							aware.setScaleType(options.successScaleType);
		    	        }
						aware.setDrawable(drawable);
						Bitmap bitmap = drawable.getBitmap();
						LogMgr.debug("ImageLoader", width + ":" + height + 
								"->" + bitmap.getWidth() + ":" + bitmap.getHeight()
								+ "->" + url);
						if(null != listener){
							listener.onImageSuccess(url, aware.getImageView());
						}
					}
				}
				
			}
    		
    	});
    }
    
	/**
	 * 下载图片到磁盘缓存
	 * 
	 * @return 1成功，-1下载失败，0无网络、仅wifi或已取消
	 */
	private int downloadImage() {
		// Nothing is fetched when the task is cancelled, when isOnlyWifiConnect is true, or when
		// no network is available; errorMessage records the reason for the failure log.
		if (!isCancelled() && 
				!NetworkStateUtil.isOnlyWifiConnect() && NetworkStateUtil.isAvaliable()) {
			HttpSession httpSession = new HttpSession();
			httpSession.setTimeout(3000L);
			HttpResult httpResult = null;
			try {
				httpResult = httpSession.get(url);
			} catch (OutOfMemoryError e){
				e.printStackTrace();
				errorMessage = "httpSession.get OOM";
			}
			
			// Only an ok result is written to the cache, and the image is then read back from the
			// cache file rather than decoded from httpResult.data.
			if (httpResult != null && httpResult.isOk()) {
				// 写到缓存里
				CacheMgr.getInstance().putBytes("SMALLPIC_CACHE",
						3600, 24 * 3,
						url, httpResult.data);
				return 1;
			} else {
				if (httpResult != null) {
					// A null result keeps the OOM message set above.
					errorMessage = httpResult.errorDescription;
				}
				return -1;
			}
		} else {
			errorMessage = "no network or onlyWifi";
			return 0;
		}
	}
    
    /**
     * 从磁盘缓存读取文件并转成bitmap
     * @param bitmap
     * @return
     */
    private Bitmap loadFromDiskCache(Bitmap bitmap){
    	// Returns the bitmap it was given, null from both callers, when the task is cancelled or
    	// the decode runs out of memory.
    	if (!isCancelled()) {
			String filePath = CacheMgr.getInstance().getText(
					"SMALLPIC_CACHE", url);
			try {
				bitmap = BitmapUtils.decodeSampledBitmapFromFile(
						filePath, width, height);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				errorMessage = "decodeSampledBitmapFromFile OOM";
			}
		}
    	return bitmap;
    }
}

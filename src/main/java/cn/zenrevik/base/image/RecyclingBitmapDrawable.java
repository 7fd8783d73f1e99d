package cn.zenrevik.base.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cn.zenrevik.base.log.LogMgr;

/**
 * A BitmapDrawable that keeps track of whether it is being displayed or cached.
 * When the drawable is no longer being displayed or cached,
 * {@link Bitmap#recycle() recycle()} will be called on this drawable's bitmap.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	
	// 在图片正在处理时（下载或处理bitmap获取以及绑定到imageview)，drawable不应该被回收
    // use the nums instead of boolean
    private int cacheCount = 0;
    /**
     * The checks use <= 0, so a count at or below zero means unused.
     */
    private int displayCount = 0;
    protected boolean hasBeenDisplayed; // 是否在绘制时首次被指定为true,只能是由false变为true，在后面是固定值
	
	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
	
	/**
	 * 判定此drawable是否该回收了：不在使用，也不被缓存并且bitmap要有效。
	 */
	private synchronized void recycleIfUnused() {
        // A drawable that was only cached and never shown is never recycled, because
        // hasBeenDisplayed stays false until its first display.
        if (cacheCount <= 0 && displayCount <= 0 && hasBeenDisplayed && isBitmapValid()) {
            LogMgr.debug("ImageLoader", "No longer being used or cached so recycling ");
            getBitmap().recycle();
        }
    }
	
	/**
	 * bitmap是否存在且未被回收
	 */
	private synchronized boolean isBitmapValid() {
        final Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
	
	public void updateDisplayCount(boolean add){
		synchronized (this) {
			if(add){
				++displayCount;
				hasBeenDisplayed = true;
			}else{
				--displayCount;
			}
		}
		// Called outside the block, but it is synchronized itself, so the check sees the updated
		// counts.
		recycleIfUnused();
	}
	
	public void updateCacheCount(boolean add){
		synchronized (this) {
			if(add){
				++cacheCount;
			}else{
				--cacheCount;
			}
		}
		recycleIfUnused();
	}
}

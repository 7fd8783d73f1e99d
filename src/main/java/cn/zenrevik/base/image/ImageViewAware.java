/*
 * Wraps a non-null ImageView so that loaders can set drawables, scale types and the url tag, and
 * can estimate the view's size. getWidth and getHeight read ImageView's mMaxWidth or mMaxHeight by
 * reflection, then the layout params, and otherwise fall back to 333, which Utils treats as an
 * unknown size.
 */
package cn.zenrevik.base.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.zenrevik.base.log.LogMgr;

import java.lang.reflect.Field;

public class ImageViewAware {
	private ImageView imageView;

	public ImageViewAware(ImageView imageView) {
		if (imageView != null) {
			this.imageView = imageView;
		} else {
			throw new RuntimeException("ImageViewAware constructor imageview is null");
		}
	}
	
	/**
	 * Returns -1 when the field can't be read or its value is zero or less or equals
	 * Integer.MAX_VALUE.
	 */
	private static int getIntFieldValue(Object obj, String fieldName){
        Field field;
        int fieldVal = -1;
        try {
            field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int tempVal = (Integer) field.get(obj);
            if (tempVal > 0 && tempVal < Integer.MAX_VALUE) {
                fieldVal = tempVal;
            }
        } catch (Exception e) {
        	LogMgr.logException(e);
        }
        return fieldVal;
    }
	
	public final ImageView getImageView(){
		return imageView;
	}

	public final void setDrawable(Drawable d){
		imageView.setImageDrawable(d);
	}
	
	public final void setScaleType(ImageView.ScaleType scaleType){
		if(scaleType == imageView.getScaleType()){
			return;
		}
		imageView.setScaleType(scaleType);
	}
	
	public final void setTag(String url){
		imageView.setTag(url);
	}
	
	public final Object getTag(){
		return imageView.getTag();
	}
	
	/**
	 * 不在同步里加
	 */
	public final int getWidth(){
		int width = getIntFieldValue(imageView, "mMaxWidth");
		if (width <= 0){
			// MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so such views fall through
			// to 333.
			width = imageView.getLayoutParams().width;
		}
		if (width <= 0){
			return 333;
		}
		return width;
	}
	
	/**
	 * 不在同步里加
	 */
	public final int getHeight(){
		int height = getIntFieldValue(imageView, "mMaxHeight");
	    if (height <= 0) {
	        height = imageView.getLayoutParams().height;
	    }
	    if(height <= 0){
	    	return 333;
	    }
	    return height;
	}
}

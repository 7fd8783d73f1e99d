/*
 * Feeds a looping image gallery from a list of BaseQukuItem entries. It sizes each image by screen
 * orientation and passes the item's URL to a shared GalleryImageLoader. getCount reports
 * Integer.MAX_VALUE for any non-empty list and getItem wraps the position, so scrolling never
 * reaches an end. itemWidth starts at 0, so landscape images get zero size until setItemWidth is
 * called. updateOrientation stores the new value and redraws every row.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.image.GalleryImageLoader;

import cn.zenrevik.kwmusichd.R;

public class GalleryAdapter extends BaseSingleTypeAdapter {
    private GalleryImageLoader galleryImageLoader;
    private float itemWidth;
    private int mOrientation;

    public GalleryAdapter(Context context) {
        super(context);
        this.galleryImageLoader = GalleryImageLoader.getInstance(context);
        this.mOrientation = context.getResources().getConfiguration().orientation;
    }

    // Reports an endless count so the gallery can scroll in a loop
    public int getCount() {
        return this.mItems == null || this.mItems.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public BaseQukuItem getItem(int position) {
        // Example: with 5 items, position 12 maps to 12 % 5 = 2, the third item.
        return this.mItems == null || this.mItems.isEmpty() ? null : (BaseQukuItem) super.getItem(position % this.mItems.size());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryAdapter$ViewHolder holder;
        if (convertView == null) {
            holder = new GalleryAdapter$ViewHolder();
            convertView = View.inflate(this.mContext, R.layout.recommend_gallery_item, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.gallery_image);
            holder.mHintText = (TextView) convertView.findViewById(R.id.gallery_text);
            convertView.setTag(holder);
        } else {
            holder = (GalleryAdapter$ViewHolder) convertView.getTag();
        }
        BaseQukuItem item = getItem(position);
        // -1 is MATCH_PARENT, so a portrait image fills both width and height.
        int h = -1;
        int currentHeight = holder.mImage.getLayoutParams().height;
        int w = holder.mImage.getLayoutParams().width;
        // 2 = landscape, 1 = portrait
        if (this.mOrientation == 2) {
            // Keeps a 31:13 width-to-height ratio, with itemWidth truncated to int first; e.g.
            // itemWidth 310.7 gives 310 * 13 / 31 = 130.
            h = (((int) this.itemWidth) * 13) / 31;
            w = (int) this.itemWidth;
        } else if (this.mOrientation == 1) {
            w = -1;
        } else {
            // Any other orientation value keeps the image's current width and height.
            h = currentHeight;
        }
        // Fresh params are set on every bind, so a recycled row never keeps its size from an
        // earlier orientation.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        holder.mImage.setLayoutParams(layoutParams);
        if (item != null) {
            this.galleryImageLoader.displayImage(item.getImageUrl(), holder.mImage);
        }
        return convertView;
    }

    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void updateOrientation(int orientation) {
        this.mOrientation = orientation;
        notifyDataSetChanged();
    }
}

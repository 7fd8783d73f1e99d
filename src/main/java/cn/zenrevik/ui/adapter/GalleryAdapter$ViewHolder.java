/*
 * Holds one gallery row's image and hint text views so recycled rows skip repeated findViewById
 * lookups.
 */
package cn.zenrevik.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class GalleryAdapter$ViewHolder {
    public TextView mHintText;
    public ImageView mImage;
}

/*
 * Shows music lists as grid cells, each with an icon picked by list type, a title and an item
 * count. A null item in the last position becomes a "create playlist" cell. Only user-created
 * lists have delete and rename buttons. They carry the list as their tag and appear only while
 * edit mode, set through setEditored, is on. The adapter is itself the click listener for those
 * buttons and passes the tagged list to MineUtility to delete or rename it.
 */
package cn.zenrevik.ui.mine.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.imageloader.AsyncImageLoader;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.ui.adapter.BaseSingleTypeAdapter;
import cn.zenrevik.ui.mine.MineUtility;

import cn.zenrevik.kwmusichd.R;

public class BaseLocalGridAdapter extends BaseSingleTypeAdapter implements View.OnClickListener {

    /**
     * Held with the FragmentActivity type because onClick passes it to MineUtility.deleteList.
     */
    private FragmentActivity mContext;
    /**
     * Edit mode; it decides in getView whether the rename and delete buttons of user-created lists
     * are shown.
     */
    private boolean mIsEditored = false;

    public BaseLocalGridAdapter(FragmentActivity context) {
        super(context);
        mContext = context;
        mIsEditored = false;
    }

    /**
     * Sets the cell image for a list type; types not listed leave the image as the reused cell
     * last had it.
     */
    private void setListIcon(ListType listType, ViewHolder holder, MusicList list) {
        switch (listType) {
            case LIST_LOCAL_ALL:
                holder.mImage.setImageResource(R.drawable.mine_local);
                break;
            case LIST_DOWNLOAD_FINISHED:
                // Replaces the title that getView set just before calling here, so the order of
                // those two calls decides which text is shown.
                holder.mListName.setText("我的下载");
                holder.mImage.setImageResource(R.drawable.mine_download);
                break;
            case LIST_PC_DEFAULT:
                holder.mImage.setImageResource(R.drawable.mine_pc);
                break;
            case LIST_DOWNLOAD_MV:
                holder.mImage.setImageResource(R.drawable.mine_mv);
                break;
            case LIST_DEFAULT:
                holder.mImage.setImageResource(R.drawable.mine_default);
                break;
            case LIST_MY_FAVORITE:
                holder.mImage.setImageResource(R.drawable.mine_favor);
                break;
            case LIST_RECENTLY_PLAY:
                holder.mImage.setImageResource(R.drawable.mine_recent);
                break;
            case LIST_USER_CREATE:
                holder.mImage.setImageResource(R.drawable.mine_newlist);
                break;
            case LIST_LOCAL_ARTIST:
                // An empty artist list gets the stock artist icon and returns.
                if (null == list || list.size() <= 0) {
                    holder.mImage.setImageResource(R.drawable.mine_artist);
                    return;
                }
                // A null result means no preset image exists for the list, so the stock artist
                // icon is set.
                if (AsyncImageLoader.getInstance().setPresetImage(holder.mImage, list, true, true) == null) {//加载不存在的时候，需要设置默认图片
                    holder.mImage.setImageResource(R.drawable.mine_artist);
                }
                break;
            case LIST_LOCAL_PATH:
                // One fixed title gets the download icon; every other folder list, and a null
                // list, gets the scan icon.
                if (list != null && "示例下载目录".equals(list.getTitle())) {
                    holder.mImage.setImageResource(R.drawable.mine_download);
                } else {
                    holder.mImage.setImageResource(R.drawable.mine_scan);
                }

                break;
            default:
        }
    }

    /**
     * Inflates local_grid_item only when no view is reused. Then, for a real list, it sets title,
     * count, button visibility and icon in that order.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MusicList list = (MusicList) getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.local_grid_item, null);
            holder.mGridBg = (RelativeLayout) convertView.findViewById(R.id.grid_bg);
            ViewGroup.LayoutParams params = holder.mGridBg.getLayoutParams();
            holder.mImage = (ImageView) convertView.findViewById(R.id.grid_image);
            ViewGroup.LayoutParams paramsImg = holder.mImage.getLayoutParams();
            // For the top-level artist entry, the image takes the full size of the cell
            // background. This runs only at inflation, so the resized image stays with the view
            // when it is later reused for other lists.
            if (list != null && list.getName().equals(ListType.LIST_LOCAL_ARTIST.getKey()) && params != null
                    && paramsImg != null) {//第一层歌手
                paramsImg.width = params.width;
                paramsImg.height = params.height;
                holder.mImage.setLayoutParams(paramsImg);
            }
            holder.mListName = (TextView) convertView.findViewById(R.id.list_name);
            holder.mListDetail = (TextView) convertView.findViewById(R.id.list_detail);
            holder.mDeleteImage = (ImageView) convertView.findViewById(R.id.list_delete);
            holder.mRenameImage = (ImageView) convertView.findViewById(R.id.list_rename);

            holder.mDeleteImage.setOnClickListener(this);
            holder.mRenameImage.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null) {
            holder.mListName.setText(list.getTitle());

            // Video downloads take their count from the MV download manager instead of the list's
            // own size.
            if (list.getType() != ListType.LIST_DOWNLOAD_MV) {
                holder.mListDetail.setText(list.size() + "首歌曲");
            } else {
                holder.mListDetail.setText(ModMgr.getMVDownloadMgr().getCompletedCount() + "个视频");
            }
            holder.mListDetail.setVisibility(View.VISIBLE);

            // Both buttons are hidden first so a reused cell does not keep them from a
            // user-created list it showed before.
            holder.mDeleteImage.setVisibility(View.GONE);
            holder.mRenameImage.setVisibility(View.GONE);
            if (list.getType() == ListType.LIST_USER_CREATE) {
                holder.mDeleteImage.setTag(list);
                holder.mRenameImage.setTag(list);

                if (mIsEditored) {
                    holder.mDeleteImage.setVisibility(View.VISIBLE);
                    holder.mRenameImage.setVisibility(View.VISIBLE);
                }
            }
            setListIcon(list.getType(), holder, list);
        } else if (position + 1 == getCount()) {
            holder.mImage.setImageResource(R.drawable.mine_addlist);
            holder.mListName.setText("创建播放列表");
            holder.mListDetail.setVisibility(View.INVISIBLE);
            holder.mDeleteImage.setVisibility(View.GONE);
            holder.mRenameImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Tells delete from rename by view id; the list comes from the tag getView set, and a missing
     * tag is ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.list_delete:
                MusicList deleteList = (MusicList) v.getTag();
                if (null != deleteList) {
                    MineUtility.deleteList(mContext, deleteList);
                }
                break;
            case R.id.list_rename:
                MusicList list = (MusicList) v.getTag();
                if (null != list) {
                    MineUtility.renameList(list);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only stores the flag; the buttons change on screen only when cells are next bound through
     * getView.
     */
    public void setEditored(boolean enabled) {
        mIsEditored = enabled;
    }

    /**
     * Widget lookups for one inflated cell, kept as the cell's tag so reused cells skip
     * findViewById.
     */
    static class ViewHolder {

        public TextView mListName;
        public TextView mListDetail;
        public ImageView mImage;
        public ImageView mDeleteImage;
        public ImageView mRenameImage;
        public RelativeLayout mGridBg;


    }
}

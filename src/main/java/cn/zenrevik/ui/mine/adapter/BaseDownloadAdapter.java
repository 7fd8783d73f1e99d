/*
 * Shows a list of download tasks, one row per task, and updates single rows in place as a download
 * moves on. getView inflates or reuses a row, caches its widgets in a ViewHolder kept as the row's
 * plain tag, and then fills it from the task. It also writes the row view and its position back
 * into the task. refreshIcon and refreshProgress later follow task.view to that holder and redraw
 * only the state icon or the progress text, skipping tasks outside the visible window that the
 * caller keeps in startVisableIndex and endVisableIndex.
 */
package cn.zenrevik.ui.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.ui.adapter.BaseSingleTypeAdapter;

import cn.zenrevik.kwmusichd.R;

public class BaseDownloadAdapter extends BaseSingleTypeAdapter {

    /**
     * Shared by the delete icon of every row; the clicked icon's tag is that row's DownloadTask,
     * set in getView.
     */
    private View.OnClickListener mOnClickListener = null;
    /**
     * Inclusive range of positions the caller marks as on screen. Both start at -1, so until they
     * are set every position (0 and up) lies past the end and no refresh does anything.
     */
    public int startVisableIndex = -1;
    public int endVisableIndex = -1;

    public BaseDownloadAdapter(Context context, View.OnClickListener onClickListener) {
        super(context);
        mOnClickListener = onClickListener;
    }

    /**
     * Bytes to megabytes with two decimals, e.g. 1572864 / 1024 / 1024 = 1.50, giving "1.50M".
     * Zero or negative input gives "0.00" with no unit.
     */
    private static String formatSize(long size) {
        if (size <= 0) {
            return "0.00";
        }
        float sizeMb = size / 1024.0F;
        sizeMb /= 1024.0F;
        return String.format("%1$.2f", sizeMb) + "M";
    }

    /**
     * Values above 1000 are divided by 1000 and marked M, e.g. 2500 gives "2.50M" and 512 gives
     * "512.00kb". Exactly 1000 stays "1000.00kb".
     */
    private static String formatSpeed(float speed) {
        String speedStr = null;
        if (speed > 1000) {
            speed /= 1000;
            speedStr = String.format("%1$.2f", speed) + "M";

        } else {
            speedStr = String.format("%1$.2f", speed) + "kb";
        }
        return speedStr;
    }

    /**
     * For each listed state, the progress block and the state text are shown one at a time, never
     * together. Any other state changes nothing, so a reused row keeps whatever it last showed.
     */
    private void setStateIcon(ViewHolder holder, DownloadTask task) {
        switch (task.state) {
            case Waiting:
                holder.mStateIcon.setImageResource(R.drawable.download_wait);
                holder.mDownloadProgressView.setVisibility(View.INVISIBLE);
                holder.mStateText.setText("等待状态，点击可恢复");
                holder.mStateText.setVisibility(View.VISIBLE);
                break;
            case Downloading:
                holder.mStateIcon.setImageResource(R.drawable.download);
                holder.mDownloadProgressView.setVisibility(View.VISIBLE);
                holder.mStateText.setVisibility(View.INVISIBLE);
                break;
            case Paused:
                holder.mStateIcon.setImageResource(R.drawable.download_pause);
                holder.mDownloadProgressView.setVisibility(View.INVISIBLE);
                holder.mStateText.setText("暂停状态，点击可恢复");
                holder.mStateText.setVisibility(View.VISIBLE);
                break;
            case Failed:
                holder.mStateIcon.setImageResource(R.drawable.download_fail);
                holder.mDownloadProgressView.setVisibility(View.INVISIBLE);
                holder.mStateText.setText("下载失败");
                holder.mStateText.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    /**
     * Progress is read as a fraction, e.g. 0.456 * 100 = 45.6, cast to 45, giving "45%". If music
     * is null, the percent and size texts keep their old values, but speed and the bar still
     * update.
     */
    private void setStateInfo(ViewHolder holder, DownloadTask task) {
        String schedule;
        Music music = task.music;
        if (music != null) {
            if (music.fileSize == 0) {
                schedule = "0.00/0.00";
                holder.mPercent.setText("0%");
            } else {
                holder.mPercent.setText((int) (task.progress * 100) + "%");
                schedule = formatSize(music.downSize) + "/" + formatSize(music.fileSize);
            }
            holder.mSchedule.setText(schedule);
        }

        // The long cast drops the fraction before formatting, e.g. 1234.7 becomes 1234 and shows
        // "1.23M/s". Every state other than Downloading shows a fixed zero speed.
        String speed = (task.state == DownloadState.Downloading) ? formatSpeed((long) task.speed) + "/s" : "0kb/s";
        holder.mSpeed.setText(speed);
        holder.mProgressBar.setProgress((int) (task.progress * 100));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.download_menu_item, null);
            holder.mMusicName = (TextView) convertView.findViewById(R.id.music_name);
            holder.mMusicArtist = (TextView) convertView.findViewById(R.id.music_artist);
            holder.mMusicAblum = (TextView) convertView.findViewById(R.id.music_ablum);
            holder.mStateIcon = (ImageView) convertView.findViewById(R.id.state_icon);
            holder.mDeleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
            holder.mPercent = (TextView) convertView.findViewById(R.id.percent);
            holder.mStateText = (TextView) convertView.findViewById(R.id.statetext);
            holder.mSchedule = (TextView) convertView.findViewById(R.id.schedule);
            holder.mDownloadProgressView = convertView.findViewById(R.id.download_process);
            holder.mSpeed = (TextView) convertView.findViewById(R.id.speed);
            holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            // The listener is attached once, when the row is inflated; which task a click refers
            // to comes from the tag set on each bind.
            holder.mDeleteIcon.setOnClickListener(mOnClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DownloadTask task = (DownloadTask) getItem(position);

        // The keyed tag holds the task this view showed before. If that task is now outside the
        // visible window, its view reference is dropped so refreshes for it no longer reach a row
        // that now shows another task.
        Object tmp = convertView.getTag(R.id.tag_download_pos);
        if (tmp != null) {
            DownloadTask itemTask = (DownloadTask) tmp;
            if (itemTask != null) {
                if (itemTask.position < startVisableIndex || itemTask.position > endVisableIndex) {
                    //清除已有的结点对象，利于GC
                    itemTask.view = null;
                }
            }
        }
        if (task != null) {
            // These back-references let refreshIcon and refreshProgress reach this row's holder
            // through task.view.getTag() without a full rebind.
            convertView.setTag(R.id.tag_download_pos, task);
            task.view = convertView;
            task.position = position;

            holder.mDeleteIcon.setTag(task);

            Music music = task.music;
            if (music != null) {
                holder.mMusicName.setText(music.name);
                holder.mMusicArtist.setText(music.artist);
                holder.mMusicAblum.setText(music.album);
            }

            setStateInfo(holder, task);

            setStateIcon(holder, task);
        }

        return convertView;
    }

    /**
     * Redraws both the texts and bar and the state icon of one task's row, with the same
     * visibility checks as each part.
     */
    public void refreshAllState(DownloadTask task) {
        refreshProgress(task);
        refreshIcon(task);
    }

    /**
     * Returns early for tasks outside the visible window. Otherwise it reaches the holder through
     * the row view the task kept from its last bind and resets only the state icon and its views.
     */
    public void refreshIcon(DownloadTask task) {
        if (task.position < startVisableIndex || task.position > endVisableIndex) {
            return;
        }
        if (task != null && task.view != null) {
            ViewHolder holder = (ViewHolder) task.view.getTag();
            if (holder != null) {
                setStateIcon(holder, task);
            }
        }
    }

    /**
     * Follows the same path as refreshIcon but redraws the percent, sizes, speed and progress bar.
     */
    public void refreshProgress(DownloadTask task) {
        if (task.position < startVisableIndex || task.position > endVisableIndex) {
            return;
        }
        if (task != null && task.view != null) {
            ViewHolder holder = (ViewHolder) task.view.getTag();
            if (holder != null) {
                setStateInfo(holder, task);
            }
        }
    }

    /**
     * Widget lookups for one inflated row, made once and stored as the row's plain tag, which the
     * refresh methods read back.
     */
    static class ViewHolder {
        public TextView mMusicName;
        public TextView mMusicArtist;
        public TextView mMusicAblum;
        public ImageView mStateIcon;
        public ImageView mDeleteIcon;
        public TextView mPercent;
        public TextView mStateText;
        public TextView mSchedule;
        public View mDownloadProgressView; //下载中进度UI
        public TextView mSpeed;
        public ProgressBar mProgressBar;


        public LinearLayout mViewGroup;
        public ImageView arrow;
        public ImageView divider;
        public View extraLayout;
    }
}

/*
 * Dialog for downloading an MV in high (MP4) or smooth (MP4L) quality. onViewCreated shows a
 * loading view and starts an async request for the file sizes. On success, each radio button gets
 * its size label, is disabled when its quality is already downloaded or downloading, and is hidden
 * when the MV lacks that quality; the options view then replaces the loading view. A failed
 * request shows a toast and closes the dialog. The download button starts the enabled, checked
 * quality, or otherwise toasts what already exists. setMvMusic must be called before the view is
 * created, or no request is made.
 */
package cn.zenrevik.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;

import cn.zenrevik.kwmusichd.R;

public class MVQualityDialogFragment extends BaseDialogFragment implements BaseDialogFragment.OnClickListener {
    RadioButton heightQualityButton;
    RadioButton lowQualityButton;
    View loadingView;
    Music mvMusic;
    View mvQuality;

    /**
     * Holds the response body split on commas; sizes are read only when there are exactly two
     * parts.
     */
    String[] qualitySizeInfos;

    /**
     * Bracketed size text for each quality, filled in by the response handler.
     */
    String lowQualitySize = null;
    String heightQualitySize = null;

    private void asyncGetMusicFileSize() {
        if (mvMusic != null) {
            // The request is keyed by the MV's rid.
            String url = UrlManagerUtils.getMvFileSizeUrl(mvMusic.rid);
            LogMgr.info("MVSize", "url:" + url);
            new HttpSession().asyncGet(url, new IHttpNotify() {
                @Override
                public void IHttpNotifyStart(HttpSession httpSession, int contentLength, HttpResult result) {

                }

                @Override
                public void IHttpNotifyProgress(HttpSession httpSession, int progress, int total, byte[] data, int len) {

                }

                @Override
                public void IHttpNotifyFinish(HttpSession httpSession, HttpResult result) {
                    LogMgr.info("MVSize", "IHttpNotifyFinish:" + result.isOk());
                    if (result.isOk()) {
                        String body = result.dataToString();
                        // Parts have the form QUALITY:size. For example, MP4L:12MB,MP4:40MB yields
                        // " [12MB] " for smooth and " [40MB] " for high.
                        qualitySizeInfos = body.split(",");
                        if (qualitySizeInfos.length == 2) {
                            lowQualitySize = getSizeByQuality("MP4L");
                            heightQualitySize = getSizeByQuality("MP4");
                        }
                        String lowQualityInfo = "";
                        String highQualityInfo = "";
                        if (lowQualitySize != null) {
                            lowQualityInfo = "流畅画质" + lowQualitySize;
                        }
                        if (heightQualitySize != null) {
                            highQualityInfo = "高清画质" + heightQualitySize;
                            if ("[0.0kb]".equals(heightQualitySize))
                                heightQualitySize = lowQualityInfo;
                        }

                        // A high-quality copy that is downloaded or downloading disables both
                        // buttons; the smooth quality is checked separately below and disables
                        // only its own button.
                        if (ModMgr.getMVDownloadMgr().isMVDownloaded(mvMusic, "MP4")) {
                            highQualityInfo += "已下载";
                            heightQualityButton.setEnabled(false);
                            lowQualityButton.setEnabled(false);
                        } else if (ModMgr.getMVDownloadMgr().hasDownloadTask(mvMusic, "MP4")) {
                            highQualityInfo += "正在下载";
                            heightQualityButton.setEnabled(false);
                            lowQualityButton.setEnabled(false);
                        }

                        if (ModMgr.getMVDownloadMgr().isMVDownloaded(mvMusic, "MP4L")) {
                            lowQualityInfo += "已下载";
                            lowQualityButton.setEnabled(false);
                        } else if (ModMgr.getMVDownloadMgr().hasDownloadTask(mvMusic, "MP4L")) {
                            lowQualityInfo += "正在下载";
                            lowQualityButton.setEnabled(false);
                        }

                        if (heightQualityButton != null) {
                            heightQualityButton.setText(highQualityInfo);
                        }
                        // Availability comes from the Music object, not the response, so a quality
                        // it lacks is hidden even when a size came back.
                        if (!mvMusic.hasHighQuality()) {
                            heightQualityButton.setVisibility(View.GONE);
                        }
                        if (!mvMusic.hasLowQuality()) {
                            lowQualityButton.setVisibility(View.GONE);
                        }
                        if (lowQualityButton != null) {
                            lowQualityButton.setText(lowQualityInfo);
                        }
                        // The options appear only on an OK result; a non-OK result leaves the
                        // loading view in place.
                        loadingView.setVisibility(View.GONE);
                        mvQuality.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void IHttpNotifyFailed(HttpSession httpSession, HttpResult result) {
                    LogMgr.info("MVSize", "IHttpNotifyFailed:" + result.errorDescription);
                    ToastUtil.show("MV画质获取失败，请重新获取");
                    // After the toast, the dialog closes.
                    dismiss();
                }
            });
        }
    }

    /**
     * Returns " [size] " for the first part starting with the quality plus a colon. It returns ""
     * for an empty quality, no response yet, a body that doesn't have exactly two parts, or no
     * match. The colon keeps "MP4" from matching an "MP4L:" part.
     */
    final String getSizeByQuality(String quality) {
        if (!TextUtils.isEmpty(quality) && qualitySizeInfos != null) {
            if (qualitySizeInfos.length == 2) {
                for (int j = 0; j < qualitySizeInfos.length; j++) {
                    if (qualitySizeInfos[j].startsWith(quality + ":")) {
                        return " [" + qualitySizeInfos[j].substring(qualitySizeInfos[j].indexOf(":") + 1) + "] ";
                    }
                }
            }
        }
        return "";
    }

    @Override
    public void onClick(BaseDialogFragment f, int which) {
        // positive button
        if (which == -1) {
            // 下载高清
            if (heightQualityButton.isEnabled() && heightQualityButton.isChecked()) {
                // A checked high-quality button is tried first; each started download is followed
                // by a toast naming the MV and its quality.
                ModMgr.getMVDownloadMgr().startDownload(mvMusic, "MP4", 1, null);
                ToastUtil.show("正在下载《" + mvMusic.name + "》(高清)");
            } else if (lowQualityButton.isEnabled() && lowQualityButton.isChecked()) {
                // 下载流畅
                ModMgr.getMVDownloadMgr().startDownload(mvMusic, "MP4L", 1, null);
                ToastUtil.show("正在下载《" + mvMusic.name + "》(流畅)");
            } else if (ModMgr.getMVDownloadMgr().hasDownloadTask(mvMusic, "MP4L")) {
                // With no enabled button checked, the toast reports an existing task or file,
                // checking smooth before high. If there is none, pressing download does nothing.
                ToastUtil.show("正在下载《" + mvMusic.name + "》(流畅)");
            } else if (ModMgr.getMVDownloadMgr().hasDownloadTask(mvMusic, "MP4")) {
                ToastUtil.show("正在下载《" + mvMusic.name + "》(高清)");
            } else if (ModMgr.getMVDownloadMgr().isMVDownloaded(mvMusic, "MP4L")) {
                ToastUtil.show("《" + mvMusic.name + "》(流畅)已下载");
            } else if (ModMgr.getMVDownloadMgr().isMVDownloaded(mvMusic, "MP4")) {
                ToastUtil.show("《" + mvMusic.name + "》(高清)已下载");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("画质选择");
        // The title and content layout are set before the view exists; onViewCreated then looks up
        // views inside that layout.
        setContentView(R.layout.dialog_mv_quality);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        heightQualityButton = (RadioButton) contentView.findViewById(R.id.height_quality);
        lowQualityButton = (RadioButton) contentView.findViewById(R.id.low_quality);

        loadingView = contentView.findViewById(R.id.mv_quality_loading);
        // The loading view stays visible and the options stay hidden until the size request
        // succeeds.
        loadingView.setVisibility(View.VISIBLE);
        mvQuality = contentView.findViewById(R.id.mv_quality);
        mvQuality.setVisibility(View.GONE);

        // -1: positive button, -2: negative button
        setButton(-1, "下载", this);
        setButton(-2, "取消", this);
        // Started last, after the views the callback writes to have been looked up.
        asyncGetMusicFileSize();
    }

    public void setMvMusic(Music music) {
        // Must be set before the dialog's view is created, because asyncGetMusicFileSize reads it
        // then.
        this.mvMusic = music;
    }
}

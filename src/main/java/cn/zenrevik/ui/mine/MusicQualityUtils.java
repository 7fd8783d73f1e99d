/*
 * Fetches the audio qualities offered for a song and, if there are any, opens the download-quality
 * dialog for it. fetchMusicQuality builds an encrypted query from the song's rid and starts an
 * async GET with this object as the callback. A progress dialog shows from the start of the
 * response until it finishes or fails. isSend blocks a new request until the current one ends, and
 * curMusic holds the song the response is parsed into.
 */
package cn.zenrevik.ui.mine;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.crypt.KuwoDES;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.BaseProgressDialog;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

public class MusicQualityUtils implements IHttpNotify {
    private static final String TAG = "MusicQualityUtils";
    private static final int TIME_OUT = 10000;
    private BaseProgressDialog progress = null;
    private HttpSession httpSession = null;
    private Music curMusic;
    private boolean isSend = false;

    @Override
    public void IHttpNotifyStart(HttpSession httpSession, int contentLength, HttpResult result) {
        progress = DialogFragmentUtils.showProgressDialog(MainActivity.getInstance(), "请稍后");
    }

    @Override
    public void IHttpNotifyProgress(HttpSession httpSession, int progress, int total, byte[] data, int len) {

    }

    @Override
    public void IHttpNotifyFinish(HttpSession httpSession, HttpResult result) {
        if (progress != null) {
            progress.dismiss();
        }
        // Cleared before parsing, so a new fetch can start whatever the outcome.
        isSend = false;
        if (result != null && result.isOk()) {
            if (result.dataToString() != null) {
                String data = result.dataToString();
                // The dialog opens only when parseQualities returns a positive count; zero gives
                // the same failure toast as a bad response.
                if (curMusic.parseQualities(data) > 0) {
                    DialogFragmentUtils.showDownloadQualityDialog(curMusic);
                } else {
                    ToastUtil.show("获取音质资源失败");
                }
            } else {
                ToastUtil.show("获取音质资源失败");
            }
        } else {
            ToastUtil.show("获取音质资源失败");
        }
    }

    @Override
    public void IHttpNotifyFailed(HttpSession httpSession, HttpResult result) {
        LogMgr.error(TAG, "http async get failed");
        if (progress != null) {
            progress.dismiss();
        }
        isSend = false;
        ToastUtil.show("获取音质资源失败");
    }

    public void fetchMusicQuality(Music music) {
        if (isSend)
            return;
        // A null song or one without a positive rid gets a toast, and no request is sent.
        if (music != null && music.rid > 0) {
            curMusic = music;
            StringBuffer sb = new StringBuffer();
            sb.append("type=audio_res");
            sb.append("&rid=").append(music.rid);
            // The query "type=audio_res&rid=<rid>" is encrypted with the crypt class's key and IV,
            // Base64-encoded, and sent as the q parameter.
            byte[] content = sb.toString().getBytes();
            byte[] encryptThisContent = KuwoDES.encrypt(content, content.length, KuwoDES.key, KuwoDES.iv);
            String url = "http://mobi.music.example/mobi.s?f=music&q=" + new String(Base64Coder.encode(encryptThisContent, encryptThisContent.length));
            // Set just before sending; the finish and failure callbacks clear it.
            isSend = true;
            httpSession = new HttpSession();
            httpSession.setTimeout(TIME_OUT);
            httpSession.asyncGet(url, this);
        } else {
            ToastUtil.show("该歌曲不能下载");
        }
    }
}

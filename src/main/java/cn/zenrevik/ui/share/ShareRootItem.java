/*
 * Builds the share dialog: a six-cell grid of targets (WeChat Moments, WeChat friend, Sina Weibo,
 * QQ Zone, QQ friend, system chooser) that shares either a Music track or a ShareMsgInfo,
 * whichever the fragment supplied. A click builds the share URLs in onItemClick and hands off to
 * the matching target. The two WeChat targets share state: initWXAPI fills the static api and the
 * SDK level, wxScene is set before prepareSendMusic, and sendMessage reads it later. A track with
 * a positive rid first fetches a stream address through HttpSession, and sending then resumes in
 * IHttpNotifyFinish. The item is registered as a share observer in init and removed in onDestrory,
 * and a success result closes the dialog.
 */
package cn.zenrevik.ui.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ShareCompat.IntentBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.ShareMsgInfo;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Caller;
import cn.zenrevik.core.observers.IShareObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.lyric.KwImage;
import cn.zenrevik.mod.lyric.LyricsDefine.ImageInfo;
import cn.zenrevik.mod.lyric.LyricsDefine.ImageType;
import cn.zenrevik.mod.share.ShareMsgUtils;
import cn.zenrevik.ui.fragment.dialog.BaseProgressDialog;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX.Req;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import cn.zenrevik.kwmusichd.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRootItem extends FragmentItem implements AdapterView.OnItemClickListener, IHttpNotify, IShareObserver {
    /**
     * Lowest WeChat API level accepted for sending to a friend chat; onItemClick compares it with
     * mWxSdkVersion.
     */
    private static final int SESSION_SUPPORTED_VERSION = 553713665;
    private static final String SHARE_MUSIC_DEFAULT_URL = "http://mobile.example";
    /**
     * The track rid is appended to this URL, and each target replaces the word "platform" with its
     * own tag.
     */
    private static final String SHARE_MUSIC_URL = "http://music.example/webmusic/play?f=arphone&t=platform&mid=MUSIC_";
    private static final String SHARE_MUSIC_WX_DEFAULT_URL = "http://mobile.example";
    private static final String SHARE_QZONE_MUSIC_URL = "http://music.example/webmusic/play?mid=MUSIC_";
    private static final String TAG = "share dialog";
    /**
     * Thumbnails are scaled to 150 by 150 pixels before JPEG compression.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Lowest WeChat API level accepted for posting to Moments, checked the same way as the session
     * level.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
    /**
     * Static, so every instance shares one API handle; initWXAPI creates it again on each WeChat
     * click.
     */
    private static IWXAPI api;
    /**
     * Upper bound in bytes for thumbData; the compression loops retry until the thumbnail is
     * smaller than this.
     */
    private static final int MAX_THUMBDATA_SIZE = 32768;
    /**
     * Set while the stream-address request is in flight and cleared in both the failure and finish
     * callbacks, so a second WeChat click in that time only shows a toast.
     */
    private boolean isSend;
    /**
     * Parallel to rids: index i of both arrays forms grid cell i, and onItemClick switches on that
     * same position.
     */
    private String[] names = new String[]{"朋友圈", "微信好友", "新浪微博", "QQ空间", "QQ好友", "其他方式"};
    private Music music;
    private BaseProgressDialog progressDialog;
    private int[] rids = new int[]{R.drawable.share_by_friend_circle, R.drawable.share_by_weixin, R.drawable.share_by_sina, R.drawable.share_by_qq, R.drawable.share_by_qqfriend, R.drawable.share_by_other};
    /**
     * Only filled when the fragment has no Music, so the code treats music and msgInfo as the two
     * sources.
     */
    private ShareMsgInfo msgInfo = null;
    private GridView mShareTools = null;
    /**
     * API level reported by the installed WeChat, written by initWXAPI and read before either
     * WeChat send.
     */
    private int mWxSdkVersion;
    private boolean isWxPic = false;
    /**
     * WeChat target scene: 1 for Moments and 0 for a friend chat, set in onItemClick before
     * prepareSendMusic.
     */
    private int wxScene;
    /**
     * Remembered tag ("wxcycle" or "weixin") that sendMusic puts into the music page URL once the
     * async request returns.
     */
    private String mWeChatFlag = "";

    /**
     * Binds each map built in init to a grid cell, reading the "rid" key as a drawable id and
     * "name" as the label.
     */
    static class ShareAdapter extends BaseAdapter {
        final ShareRootItem item;
        private List datas = new ArrayList();

        public ShareAdapter(ShareRootItem item, List datas) {
            this.item = item;
            this.datas = datas;
        }

        public int getCount() {
            return this.datas.size();
        }

        public Object getItem(int i) {
            return this.datas.get(i);
        }

        public long getItemId(int i) {
            return (long) i;
        }

        /**
         * Recycled views keep their ViewHolder in the tag, so findViewById runs only once per
         * inflated view.
         */
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.item.getParent().getActivity()).inflate(R.layout.item_share_dialog, null);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(this.item);
                holder.btn = (ImageView) convertView.findViewById(R.id.imgContent);
                holder.tv = (TextView) convertView.findViewById(R.id.textName);
                convertView.setTag(holder);
            }
            try {
                // The rid is stored as an Integer and parsed back from its string form; if
                // decoding runs out of memory the error is swallowed and the cell keeps whatever
                // image it had.
                holder.btn.setImageResource(Integer.parseInt(((Map) this.datas.get(i)).get("rid").toString()));
            } catch (OutOfMemoryError e) {
            }
            holder.tv.setText(((Map) this.datas.get(i)).get("name").toString());
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView btn;
        final ShareRootItem item;
        TextView tv;

        ViewHolder(ShareRootItem item) {
            this.item = item;
        }
    }

    /**
     * Takes the Music from the fragment and falls back to its ShareMsgInfo only when there is no
     * track; init must run after the layout is inflated by the superclass.
     */
    public ShareRootItem(ShareDialogFragment fragment) {
        super(fragment, R.layout.dialog_fragment_share);
        this.music = fragment.getMusic();
        if (this.music == null) {
            this.msgInfo = fragment.getMsgInfo();
        }
        setTitle("分享到");
        init(getView());
    }

    public void init(View view) {
        int i;
        this.mShareTools = (GridView) view.findViewById(R.id.shareTools);
        List<Map<String, Object>> mapdatas = new ArrayList();
        // Builds one map per target from the parallel arrays; both have six entries, so the loop
        // bound from rids also fits names.
        for (i = 0; i < this.rids.length; i++) {
            Map<String, Object> mapdata = new HashMap();
            mapdata.put("rid", Integer.valueOf(this.rids[i]));
            mapdata.put("name", this.names[i]);
            mapdatas.add(mapdata);
        }
        // Registers for share results so onShareReuslt is called; onDestrory removes this
        // registration.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_SHARE, this);
        new ShareMsgUtils().load();
        this.mShareTools.setAdapter(new ShareAdapter(this, mapdatas));
        this.mShareTools.setOnItemClickListener(this);
    }

    public void onDestrory() {
        super.onDestrory();
        // Unregisters after the parent teardown so the destroyed dialog gets no more share
        // callbacks.
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_SHARE, this);
    }

    /**
     * Picks the URLs and image first, then dispatches on the grid position. For a track with rid
     * 123, musicUrl becomes SHARE_MUSIC_URL followed by 123 and the QZone URL the shorter form
     * followed by 123; rid 0 falls back to the default site.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String musicUrl;
        String qZoneMusicUrl;
        String imgUrl;
        if (this.music != null) {
            String newMusicUrl = this.music.rid != 0 ? new StringBuilder(SHARE_MUSIC_URL).append(this.music.rid).toString() : SHARE_MUSIC_DEFAULT_URL;
            String newqZoneMusicUrl = this.music.rid != 0 ? new StringBuilder(SHARE_QZONE_MUSIC_URL).append(this.music.rid).toString() : SHARE_MUSIC_DEFAULT_URL;
            imgUrl = UrlManagerUtils.getSongSmallPicUrl(this.music.rid, this.music.name, this.music.artist, this.music.album);
            if (this.music.rid != 0) {
                new StringBuilder(SHARE_QZONE_MUSIC_URL).append(this.music.rid).toString();
            }
            musicUrl = newMusicUrl;
            qZoneMusicUrl = newqZoneMusicUrl;
        } else {
            // Without a track, the message URL serves as both the general and the QZone link.
            musicUrl = this.msgInfo.getUrl();
            qZoneMusicUrl = this.msgInfo.getUrl();
            imgUrl = this.msgInfo.getImageUrl();
            this.msgInfo.getUrl();
        }
        switch (position) {
            case 0:
                // Falls back to the application context when the fragment is no longer attached to
                // an activity, since the WeChat factory needs a Context.
                Context activity = getParent().getActivity();
                if (activity == null) {
                    activity = App.getInstance();
                }
                initWXAPI(activity);
                this.wxScene = 1;
                // Checks run in order: is WeChat installed, then is its API level at least the
                // Moments threshold; either failure shows a toast and sends nothing.
                if (!api.isWXAppInstalled()) {
                    ToastUtil.show("您没有安装微信");
                    break;
                } else if (this.mWxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
                    ToastUtil.show("您的微信版本太低了");
                    break;
                } else {
                    prepareSendMusic(this.music, "wxcycle");
                    break;
                }
            case 1:
                // Unlike the Moments case there is no application-context fallback here.
                Activity activity1 = getParent().getActivity();
                initWXAPI(activity1);
                this.wxScene = 0;
                if (!api.isWXAppInstalled()) {
                    ToastUtil.show("您没有安装微信");
                    break;
                } else if (this.mWxSdkVersion < SESSION_SUPPORTED_VERSION) {
                    ToastUtil.show("您的微信版本太低了");
                    break;
                } else {
                    prepareSendMusic(this.music, "weixin");
                    break;
                }
            case 2:
                // Weibo gets a background picture of the track when one is found; a failed decode
                // from running out of memory just shares without an image.
                SinaWeboItem sina = new SinaWeboItem((ShareDialogFragment) getParent());
                if (this.music != null) {
                    KwImage image = new KwImage();
                    image.setImageType(ImageType.BACKGROUNDPIC);
                    ImageInfo imageInfo = image.getBackgroundImage(this.music, !App.getInstance().isHorizonal(), false);
                    if (imageInfo != null) {
                        try {
                            sina.setSendBmp(BitmapFactory.decodeFile(imageInfo.getPath()));
                        } catch (OutOfMemoryError e) {
                        }
                    }
                }
                // Tags the link for Weibo, e.g. "...t=platform&mid=MUSIC_123" becomes
                // "...t=sinawb&mid=MUSIC_123".
                sina.shareUrl = musicUrl.replace("platform", "sinawb");
                sina.show(this);
                break;
            case 3:
                // The image URL is worked out again from the same source as above, so QZone uses
                // the small song picture or the message image.
                if (this.music != null) {
                    imgUrl = UrlManagerUtils.getSongSmallPicUrl(this.music.rid, this.music.name, this.music.artist, this.music.album);
                } else {
                    imgUrl = this.msgInfo.getImageUrl();
                }
                LogMgr.info(TAG, "newqZoneMusicUrl:" + qZoneMusicUrl);
                TencentQzoneEntry tencentQzoneEntry;
                if (this.music != null) {
                    tencentQzoneEntry = new TencentQzoneEntry(this.music.name, this.music.artist, qZoneMusicUrl, imgUrl);
                } else {
                    tencentQzoneEntry = new TencentQzoneEntry(this.msgInfo.getTitle(), this.msgInfo.getContent(), qZoneMusicUrl, imgUrl);
                }
                tencentQzoneEntry.isPicShare = false;
                tencentQzoneEntry.preparToShare();
                break;
            case 4:
                String title;
                String summary;
                if (this.music != null) {
                    title = this.music.name;
                    summary = this.music.artist;
                } else {
                    title = this.msgInfo.getTitle();
                    summary = this.msgInfo.getSummary();
                }
                // The QQ friend link is tagged "qq" in place of "platform"; a message share gets
                // rid -1 since there is no track.
                TencentFriendEntry tencentFriendEntry = new TencentFriendEntry(title, summary, musicUrl.replace("platform", "qq"), null, 2);
                if (this.music != null) {
                    tencentFriendEntry.setRid(this.music.rid);
                } else {
                    tencentFriendEntry.setRid(-1L);
                }
                tencentFriendEntry.preShareToQq();
                break;
            case 5:
                // Both branches go to the system chooser, passing the artist or the summary as the
                // second field.
                if (this.music != null) {
                    shareMusicBySendIntent(getParent().getActivity(), this.music.name, this.music.artist, musicUrl);
                    break;
                } else {
                    shareMusicBySendIntent(getParent().getActivity(), this.msgInfo.getTitle(), this.msgInfo.getSummary(), musicUrl);
                    break;
                }
        }
    }

    private void shareByTecentFriend(String title, String album, String musicUrl) {
    }

    /**
     * Opens the system share chooser with plain text built from the music_share_default string,
     * filled with album, title and URL in that order.
     */
    private static void shareMusicBySendIntent(Activity activity, String title, String album, String musicUrl) {
        IntentBuilder shareIntent = IntentBuilder.from(activity);
        shareIntent.setType("text/plain");
        shareIntent.setChooserTitle(R.string.music_share_chooser_title);
        shareIntent.setText(activity.getResources().getString(R.string.music_share_default, new Object[]{album, title, musicUrl}));
        shareIntent.startChooser();
    }

    private static void shareMsgInfoBySendIntent(Activity activity, ShareMsgInfo msgInfo) {
        IntentBuilder shareIntent = IntentBuilder.from(activity);
        shareIntent.setType("text/plain");
        shareIntent.setChooserTitle(R.string.music_share_chooser_title);
        shareIntent.setText(new StringBuilder(String.valueOf(msgInfo.getTitle())).append(",").append(msgInfo.getContent()).append(",").append(msgInfo.getUrl()).toString());
        shareIntent.startChooser();
    }

    /**
     * Always shows the message; only ret 1 closes the dialog, after a 300 ms delay posted through
     * MessageManager.
     */
    public void onShareReuslt(final int ret, String message) {
        ToastUtil.show(message);
        if (ret == 1) {
            MessageManager.getInstance().sendDelayed(MessageID.OBSERVER_SHARE, 300, new Caller() {
                public void call() {
                    ShareRootItem.this.getParent().dismiss();
                }
            });
        }
    }

    /**
     * Chooses the WeChat path in order: busy guard, picture modes, async stream lookup for a
     * positive rid, message share, and otherwise a plain webpage share of the track.
     */
    private void prepareSendMusic(Music music, String wechatFlag) {
        if (this.isSend) {
            ToastUtil.show("操作过于频繁，请稍后再试");
        } else if (this.isWxPic && wechatFlag.endsWith("wxcycle")) {
            sendWXCirclePic();
        } else if (this.isWxPic && wechatFlag.endsWith("weixin")) {
            sendWXFriendPic();
        } else if (music != null && music.rid > 0) {
            // Resolve the playable stream address first; sharing continues in IHttpNotifyFinish
            String murl = new StringBuilder("http://link.example/anti.s?type=convert_url2&format=aac%7Cmp3&rid=MUSIC_").append(music.rid).append("&response=url&needanti=0").toString();
            HttpSession session = new HttpSession();
            session.setTimeout(10000L);
            // isSend and mWeChatFlag are set after asyncGet returns; the finish callback reads the
            // flag when it builds the music URL.
            session.asyncGet(murl, (IHttpNotify) this);
            this.isSend = true;
            this.mWeChatFlag = wechatFlag;
        } else if (this.msgInfo != null) {
            sendShareMsg(this.msgInfo);
        } else {
            // Reached for a track whose rid is not positive, since msgInfo is null whenever music
            // is set; the null URL makes sendMusic share a webpage.
            sendMusic(null);
        }
    }

    private void prepareMsgInfo(ShareMsgInfo msgInfo) {
    }

    /**
     * Writes the static api and refreshes mWxSdkVersion, which the version checks in onItemClick
     * read straight after.
     */
    private void initWXAPI(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        this.mWxSdkVersion = api.getWXAppSupportAPI();
    }

    /**
     * An empty or null URL produces a webpage share titled "name - artist"; otherwise a music
     * object whose page URL carries the WeChat tag and whose data URL is the resolved stream.
     */
    private void sendMusic(String musicUrl) {
        WXMediaMessage msg;
        if (TextUtils.isEmpty(musicUrl)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = SHARE_MUSIC_WX_DEFAULT_URL;
            msg = new WXMediaMessage(webpage);
            msg.title = this.music.name + " - " + this.music.artist;
            msg.description = "";
        } else {
            WXMusicObject music = new WXMusicObject();
            // For flag "wxcycle" and rid 123 this is SHARE_MUSIC_URL with "platform" replaced by
            // "wxcycle", followed by 123.
            music.musicUrl = SHARE_MUSIC_URL.replace("platform", this.mWeChatFlag) + this.music.rid;
            music.musicDataUrl = musicUrl;
            msg = new WXMediaMessage(music);
            msg.title = this.music.name;
            msg.description = this.music.artist;
        }
        Bitmap bmp = null;
        Bitmap thumbBmp = null;
        try {
            // Uses the track's head picture when bytes exist and the bundled WeChat icon
            // otherwise.
            byte[] data = KwImage.getHeadPic(this.music);
            if (data == null || TextUtils.isEmpty(data.toString())) {
                bmp = BitmapFactory.decodeResource(getParent().getResources(), R.drawable.wechat_default_icon);
            } else {
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            int size = 100;
            // Starts at quality 100 and steps down by 1; if even quality 0 is too large, compress
            // rejects the negative quality and the throw is caught, so the message goes out with
            // the last bytes made.
            msg.thumbData = bmpToByteArray(thumbBmp, 100, false);
            // Lower the JPEG quality until the thumbnail fits the size limit
            while (msg.thumbData.length >= MAX_THUMBDATA_SIZE) {
                size--;
                msg.thumbData = bmpToByteArray(thumbBmp, size, false);
            }
        } catch (Throwable th) {
            LogMgr.error(TAG, th);
        } finally {
            // Both bitmaps are recycled once thumbData holds the compressed copy, so the message
            // keeps no reference to them.
            try {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
                if (!(thumbBmp == null || thumbBmp.isRecycled())) {
                    thumbBmp.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sent even when thumbnail creation failed, in which case thumbData may be unset.
        sendMessage(msg, this.wxScene);
    }

    private void sendWXFriendPic() {
    }

    private void sendWXCirclePic() {
    }

    /**
     * Sends the message as a WeChat webpage with the same thumbnail size and quality rules as
     * sendMusic.
     */
    private void sendShareMsg(ShareMsgInfo msgInfo) {
        WXWebpageObject msgObj = new WXWebpageObject();
        msgObj.webpageUrl = msgInfo.getUrl();
        WXMediaMessage msg = new WXMediaMessage(msgObj);
        msg.title = msgInfo.getTitle();
        msg.description = msgInfo.getDescription();
        Bitmap bmp = null;
        Bitmap thumbBmp = null;
        try {
            byte[] data = KwImage.getHeadPic(this.music);
            if (data == null || TextUtils.isEmpty(data.toString())) {
                bmp = BitmapFactory.decodeResource(getParent().getResources(), R.drawable.wechat_default_icon);
            } else {
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            int size = 100;
            msg.thumbData = bmpToByteArray(thumbBmp, 100, false);
            // Lower the JPEG quality until the thumbnail fits the size limit
            while (msg.thumbData.length >= MAX_THUMBDATA_SIZE) {
                size--;
                msg.thumbData = bmpToByteArray(thumbBmp, size, false);
            }
        } catch (Throwable th) {
            LogMgr.error(TAG, th);
        } finally {
            try {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
                if (!(thumbBmp == null || thumbBmp.isRecycled())) {
                    thumbBmp.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendMessage(msg, this.wxScene);
    }

    private void sendMsgInfo(byte[] data) {
    }

    /**
     * Compresses to JPEG at the given quality (0 to 100) and can recycle the source, which callers
     * here never ask for.
     */
    private static byte[] bmpToByteArray(Bitmap resource, int quality, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        resource.compress(Bitmap.CompressFormat.JPEG, quality, output);
        if (needRecycle) {
            resource.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes a request id from the type plus the current milliseconds, e.g. "webpage" followed by
     * the millisecond count; null gives the count alone.
     */
    private static String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(String.valueOf(type)).append(System.currentTimeMillis()).toString();
    }

    private void sendMessage(WXMediaMessage msg, int wxScene) {
        Req req = new Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = wxScene;
        // The dialog is dismissed whatever sendReq returns; the result is only logged.
        boolean ret = api.sendReq(req);
        getParent().dismiss();
        LogMgr.d("sendReq", "分享状态：" + ret);
    }

    public void IHttpNotifyStart(HttpSession caller, int totalSize, HttpResult result) {
        // Shown when the stream request starts; the failure and finish callbacks dismiss it.
        this.progressDialog = DialogFragmentUtils.showProgressDialog(MainActivity.getInstance(), "正在获取分享资源");
    }

    public void IHttpNotifyProgress(HttpSession caller, int downloadSize, int totalSize, byte[] data, int length) {
    }

    public void IHttpNotifyFailed(HttpSession caller, HttpResult result) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        // Clearing the busy flag lets the user try again after a timeout or error.
        this.isSend = false;
        ToastUtil.show("获取分享资源超时");
    }

    public void IHttpNotifyFinish(HttpSession caller, HttpResult result) {
        String musicDataUrl = null;
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.isSend = false;
        // A failed or empty response stops here with a toast and sends nothing to WeChat.
        if (result == null || !result.isOk() || result.dataToString() == null) {
            ToastUtil.show("获取分享资源失败");
            return;
        }
        String body = result.dataToString();
        // A body starting with "{" is parsed as JSON; any other body goes to sendMsgInfo as raw
        // bytes.
        if (body == null || body.startsWith("{")) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(body);
            } catch (JSONException e) {
                LogMgr.error(TAG, e);
            }
            if (jsonObj != null) {
                String aacurlHead = jsonObj.optString("aacbase");
                String aacurl = jsonObj.optString("aacurl");
                String mp3HeadUrl = jsonObj.optString("mp3base");
                String mp3Url = jsonObj.optString("mp3url");
                // AAC is preferred over MP3: aacbase "h" with aacurl "a" gives "h/resource/a". If
                // neither pair is complete, musicDataUrl stays null and sendMusic falls back to a
                // webpage share.
                if (!TextUtils.isEmpty(aacurlHead) && !TextUtils.isEmpty(aacurl)) {
                    musicDataUrl = new StringBuilder(String.valueOf(aacurlHead)).append("/resource/").append(aacurl).toString();
                } else if (!TextUtils.isEmpty(mp3HeadUrl) && !TextUtils.isEmpty(mp3Url)) {
                    musicDataUrl = new StringBuilder(String.valueOf(mp3HeadUrl)).append("/resource/").append(mp3Url).toString();
                }
                sendMusic(musicDataUrl);
                return;
            }
            // Only reached when the body could not be parsed as JSON.
            ToastUtil.show("获取分享资源失败");
            return;
        }
        sendMsgInfo(result.data);
    }
}

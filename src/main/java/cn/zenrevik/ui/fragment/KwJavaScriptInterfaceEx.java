/*
 * Bridges a WebView page to the music app: the page calls jsCallNative with a JSON string, which
 * is parsed and handed to the main thread, where its "action" field picks a handler. Handlers play
 * songs, local music, radio or MVs, share, open URLs, and store or read page key-value pairs.
 * Replies go back to the page through the inherited nativeCallJavascript with "feedback_" names.
 * Playback requests pass through WifiLimitHelper's dialog before running. The owner-set psrc field
 * supplies the source prefix used in radio titles and play sources.
 */
package cn.zenrevik.ui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.ShareMsgInfo;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.push.PushProviderMetaData.NoteTableMetaData;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils.SimpleDialogListener;
import cn.zenrevik.ui.mine.MineUtility;
import cn.zenrevik.ui.mine.WifiLimitHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the base bridge by overriding jsCallNative; get_dev_info and nativeCallJavascript are
 * called unqualified and are not declared here, so they come from KwJavaScriptInterface.
 */
public class KwJavaScriptInterfaceEx extends KwJavaScriptInterface {
    private static final String TAG = "KwJavaScriptInterfaceEx";
    /** A page's keys are kept apart from the app's own settings, which share the preferences. */
    private static final String PAGE_KEY_PREFIX = "webpage_";

    public List albumInfos;
    private List payPlayMusics;
    private List payDownloadMusics;
    private List selectedList;

    public static final int OPEN_GPS = 29;
    public static final int CROP = 30;
    public static final int CROP_PICTURE = 31;
    static String ourl = "";
    /**
     * Source prefix set through setPsrc; playRadio and playMusic join it to other text with "->".
     * If it was never set, Java string concatenation puts the text "null" into those strings, so
     * the owner should set it before page actions arrive.
     */
    String psrc;

    WebView web;

    private long rid = -1;

    /**
     * Both constructors create selectedList, so it is non-null whichever one is used.
     */
    public KwJavaScriptInterfaceEx() {
        selectedList = new ArrayList();
    }

    public KwJavaScriptInterfaceEx(KwWebWindowInterface kwwi) {
        super(kwwi);
        selectedList = new ArrayList();
    }

    public List getAlbumInfos() {
        return albumInfos;
    }

    public List getPayPlayMusics() {
        return payPlayMusics;
    }

    public List getPayDownloadMusics() {
        return payDownloadMusics;
    }

    public String getPsrc() {
        return psrc;
    }

    public void setAlbumInfos(List infos) {
        albumInfos = infos;
    }

    public void setPayPlayMusics(List musics) {
        payPlayMusics = musics;
    }

    public void setPayDownloadMusics(List musics) {
        payDownloadMusics = musics;
    }

    public void setPsrc(String pSrc) {
        psrc = pSrc;
    }

    /**
     * Returns the current user as a JSON string, or "" when there is no user or a put throws. The
     * "pic" key is filled from getRegion, and "platform" is the fixed value "ar".
     */
    private String getUserInfo() {
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        if (userInfo == null)
            return "";
        JSONObject json = new JSONObject();
        try {
            json.put("username", userInfo.getAccount());
            json.put("nikename", userInfo.getNickName());
            json.put("pic", userInfo.getRegion());
            json.put("uid", userInfo.getUid());
            json.put("sid", userInfo.getSessionId());
            json.put("platform", "ar");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }

    private String getPayMusicInfo() {
        return "";
    }

    /**
     * Returns the text "{}" for a non-empty list and "" for a null or empty one; the method
     * argument does not appear in the result.
     */
    private String getJsonForPay(List musics, String method) {
        if (null != musics && musics.size() > 0) {
            return new JSONObject().toString();
        }
        return "";
    }

    private String getJsonForPayPlay(List musics) {
        return getJsonForPay(musics, "play");
    }

    private String getJsonForPayDownload(List musics) {
        return getJsonForPay(musics, "download");
    }


    private void doAcitionForPayResult() {
    }

    /**
     * Builds a Music only when both "musicrid" and "name" are present, otherwise returns null. The
     * other fields use optString, which yields "" when a key is missing; optLong yields 0 for a
     * non-numeric id.
     */
    private Music parseMusic(JSONObject object) {
        Music music = null;
        if (null != object) {
            if (object.has("musicrid") && object.has("name")) {
                music = new Music();
                music.rid = object.optLong("musicrid");
                music.name = object.optString("name");
                music.album = object.optString("album");
                music.artist = object.optString("artist");
                music.formats = object.optString("formats");
            }
        }
        return music;
    }

    /**
     * Returns null when "musiclist" is absent or is not an array, and an empty list when no entry
     * qualifies. Entries are kept only if their class name is exactly JSONObject and parseMusic
     * accepts them. For example, [{"musicrid":1,"name":"a"}, "x", {"name":"b"}] gives one Music.
     * The object must be non-null, because has is called on it directly, unlike in parseMVArray.
     */
    private List parseMusicArray(JSONObject object) {
        List tempArray = null;
        if (object.has("musiclist")) {
            JSONArray array = object.optJSONArray("musiclist");
            if (null != array) {
                tempArray = new ArrayList();
                Object entry = null;
                for (int i = 0; i < array.length(); i++) {
                    entry = array.opt(i);
                    if (entry != null
                            && entry.getClass().getName()
                            .equals(JSONObject.class.getName())) {
                        JSONObject temp = (JSONObject) array.opt(i);
                        if (temp != null) {
                            Music music = parseMusic(temp);
                            if (music != null) {
                                tempArray.add(music);
                            }
                        }
                    }
                }
            }
        }
        return tempArray;
    }

    /**
     * Needs both "dtid" and "dtname"; optInt gives 0 for a missing or non-numeric id, and a
     * missing "dtpic" becomes "".
     */
    private RadioInfo parseRadio(JSONObject object) {
        RadioInfo radio = null;
        if (null != object) {
            if (object.has("dtid") && object.has("dtname")) {
                radio = new RadioInfo();
                radio.setCid(object.optInt("dtid"));
                radio.setName(object.optString("dtname"));
                radio.setImageUrl(object.optString("dtpic"));
            }
        }
        return radio;
    }

    /**
     * Gathers every non-empty local list into one list, appends it to the list named 默认列表, and
     * plays that list. The value from addMusics is either an error code or the start position for
     * play.
     */
    final void playLocalMusic() {
        //播放本地所有歌曲
        List localMusicList = new ArrayList();

        Collection<MusicList> localList = (Collection<MusicList>) ModMgr.getListMgr().getLists(
                ListType.LIST_LOCAL_ALL);
        for (MusicList tlist : localList) {
            if (!tlist.isEmpty()) {
                List changeToList = tlist.toList();
                localMusicList.addAll(changeToList);
            }
        }

        if (localMusicList == null || localMusicList.size() == 0) {
            ToastUtil.show("您本地还木有歌曲哦！");
            return;
        }
        // -1 means the songs or the list were not found, and -2 means the list is full; each shows
        // a toast and stops before anything plays.
        int result = ModMgr.getListMgr().addMusics("默认列表", localMusicList);
        if (result == -1) {
            ToastUtil.show("歌曲或播放列表不存在");
            return;
        }
        if (result == -2) {
            ToastUtil.show("默认播放列表已达到上限，清理后重试");
            return;
        }

        // 播放默认列表
        MusicList defList = ModMgr.getListMgr().getListByName("默认列表");
        // The play mode is set before play so the new queue starts under it.
        ModMgr.getPlayControl().setPlayMode(2);
        ModMgr.getPlayControl().play(defList, result);
    }

    /**
     * Nothing happens when parseRadio returns null. Otherwise playback waits for the
     * WifiLimitHelper callback, and the title is psrc + "->" + name; for example, "home" and
     * "Jazz" give "home->Jazz".
     */
    final void playRadio(JSONObject object) {
        final RadioInfo mRadioInfo = parseRadio(object);
        if (null != mRadioInfo) {
            WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {

                @Override
                public void onClickConnnet() {
                    String title = psrc + "->" + mRadioInfo.getName();
                    ModMgr.getRadioMgr()
                            .playRadio(mRadioInfo.getCid(), mRadioInfo.getName(), title);
                }
            });
        }
    }

    /**
     * The activity instance is read when the call is made, not when the dialog callback runs. Both
     * branches open the MV screen with the first item plus the whole list, but the single-item
     * branch also requires a non-null activity.
     */
    final void playMV(JSONObject object) {
        final MainActivity instance = MainActivity.getInstance();
        final List mvList = parseMVArray(object);
        if (null != mvList && !mvList.isEmpty()) {
            WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {

                @Override
                public void onClickConnnet() {
                    if (mvList.size() == 1) {
                        // 只有一首需要再特殊处理
                        Music currentMv = (Music) mvList.get(0);
                        if (null != instance) {
                            JumperUtils.jumpToMVFragment(currentMv, mvList);
                        }
                    } else {
                        JumperUtils.jumpToMVFragment((Music) mvList.get(0), mvList);
                    }
                }
            });
        }
    }

    /**
     * Works like parseMusicArray but accepts a null object, and it converts each entry with
     * parseMV instead of parseMusic.
     */
    private List parseMVArray(JSONObject object) {
        List tempArray = null;
        if (object != null) {
            if (object.has("musiclist")) {
                JSONArray array = object.optJSONArray("musiclist");
                if (null != array) {
                    tempArray = new ArrayList();
                    Object entry = null;
                    for (int i = 0; i < array.length(); i++) {
                        entry = array.opt(i);
                        if (entry != null
                                && entry.getClass().getName()
                                .equals(JSONObject.class.getName())) {
                            JSONObject temp = (JSONObject) array.opt(i);
                            if (temp != null) {
                                Music mv = parseMV(temp);
                                if (mv != null) {
                                    tempArray.add(mv);
                                }
                            }
                        }
                    }
                }
            }
        }
        return tempArray;
    }

    /**
     * Requires "mvid", "mvname" and "mvquality". The id is read with optInt, so it is limited to
     * int range, and isMv marks the Music as an MV.
     */
    private Music parseMV(JSONObject object) {
        Music mv = null;
        if (null != object) {
            if (object.has("mvid") && object.has("mvname") && object.has("mvquality")) {
                mv = new Music();
                mv.rid = object.optInt("mvid");
                mv.name = object.optString("mvname");
                mv.mvQuality = object.optString("mvquality");
                mv.artist = object.optString("artist");
                mv.imageUrl = object.optString("img");
                mv.isMv = true;
            }
        }
        return mv;
    }

    /**
     * Builds the play source from psrc and a URL-decoded "libpath". For example, libpath "a%2Fb"
     * decodes to "a/b", and with psrc "home" the source becomes "home->a/b". When the libpath is
     * empty the source is psrc alone, and if decoding throws the raw value is kept. Playback waits
     * for the WifiLimitHelper callback and runs only for a non-empty parsed list.
     */
    private void playMusic(JSONObject object) {
        String src = null;
        if (object.has("libpath")) {
            src = object.optString("libpath");
            if (src != null) {
                try {
                    src = URLDecoder.decode(src, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        final List list = parseMusicArray(object);
        if (list != null && !list.isEmpty()) {
            if (TextUtils.isEmpty(src)) {
                src = psrc;
            } else {
                src = psrc + "->" + src;
            }
            final String statisticsSrc = src;
            WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {

                @Override
                public void onClickConnnet() {
                    playMusic(list);
                }
            });

        }
    }

    /**
     * Appends the songs to 默认列表 and plays from the position that addMusics returns. An unavailable
     * SD card or an addMusics error code of -1 or -2 shows a toast and stops.
     */
    private void playMusic(List list) {
        String toast = null;

        if (null == list) {
            toast = "没有选中的歌曲！";
            ToastUtil.show(toast);
        }

        if (list.size() < 1) {
            toast = "没有选中的歌曲！";
            ToastUtil.show(toast);
        } else {
            if (!SDCardUtils.isAvaliable()) {
                ToastUtil.show("SD卡不可用");
                return;
            }
            int result = ModMgr.getListMgr().addMusics("默认列表", list);
            if (result == -1) {
                toast = "歌曲或播放列表不存在";
                ToastUtil.show(toast);
                return;
            }
            if (result == -2) {
                toast = "默认播放列表已达到上限，清理后重试";
                ToastUtil.show(toast);
                return;
            }
            MusicList defList = ModMgr.getListMgr().getListByName("默认列表");

            // A single song leaves the current play mode unchanged; for two or more songs the mode
            // is set to 2 before playing.
            if (list.size() == 1) {
                LogMgr.info("播放", "单曲播放");
            } else {
                ModMgr.getPlayControl().setPlayMode(2);
                LogMgr.info("播放", "批量播放");
            }
            ModMgr.getPlayControl().play(defList, result);
        }
    }

    /**
     * The WebView calls JavascriptInterface methods on a background thread, not the UI thread. So
     * this method only parses the input, logs and drops malformed JSON, and hands the parsed
     * object to the main thread.
     */
    @Override
    @JavascriptInterface
    public void jsCallNative(String jsonStr) {
        Log.d(TAG, "jsCallNative: " + jsonStr);
        JSONObject object = null;
        try {
            object = new JSONObject(jsonStr);
        } catch (JSONException e) {
            LogMgr.debug(TAG, "jsCallNative Json格式错误 : " + e.getMessage());
            e.printStackTrace();
        }
        if (object != null) {
            processJsonOnUIThread(object);
        }
    }

    /**
     * Runs the handler on the main thread because it touches UI, playback and dialogs. A missing
     * "action" reads as "" and falls through to the unsupported toast at the end.
     */
    private void processJsonOnUIThread(final JSONObject object) {
        MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
            @Override
            public void call() {
                String action = object.optString("action");
                if ("control_playselect".equals(action)) {
                    playMusic(object);
                } else if ("control_shareselect".equals(action)) {
                    shareMusic(object);
                } else if ("control_share_webpage".equals(action)) {
                    shareMusic(object);
                } else if ("control_get_deviceinfo".equals(action)) {
                    // The device info is sent back under the name "feedback_ardeviceinfo"; a
                    // failure while sending is only logged.
                    String dev_info = get_dev_info();
                    try {
                        nativeCallJavascript("feedback_ardeviceinfo", dev_info);
                    } catch (Exception e) {
                        LogMgr.error(e);
                    }
                } else if ("control_inapp_url".equals(action)) {
                    openNewUrl(object);
                } else if ("control_outapp_url".equals(action)) {
                    // 调用外部浏览器打开此地址
                    String url = object.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        JumperUtils.JumpToDefaultWeb(url);
                    } else {
                        ToastUtil.show("暂不支持此操作");
                    }
                } else if ("data_keyvalue".equals(action)) {
                    // Missing "key" or "value" fields read as "". The value is stored under the
                    // prefixed key, so "theme" becomes "webpage_theme". The reply has code 0 plus
                    // the key, and if building or sending it throws, a reply with code 1 and no
                    // key is tried instead.
                    String key = object.optString("key");
                    String value = object.optString("value");
                    PrefsUtils.saveString(App.getInstance()
                            .getApplicationContext(), PAGE_KEY_PREFIX + key, value);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("code", 0);
                        json.put("key", key);
                        nativeCallJavascript("feedback_keyvalue", json.toString());

                    } catch (Exception e) {
                        LogMgr.error(e);
                        try {
                            JSONObject json = new JSONObject();
                            json.put("code", 1);
                            nativeCallJavascript("feedback_keyvalue", json.toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else if ("data_getkeyvalue".equals(action)) {
                    // An unstored key comes back as "", so the page cannot tell an unset key from
                    // one that was saved empty. A failure produces a code 1 reply with no key or
                    // value.
                    String key = object.optString("key");
                    String value = PrefsUtils.loadString(App.getInstance()
                            .getApplicationContext(), PAGE_KEY_PREFIX + key, "");
                    try {
                        JSONObject json = new JSONObject();
                        json.put("code", 0);
                        json.put("key", key);
                        json.put("value", value);
                        nativeCallJavascript("feedback_getkeyvalue", json.toString());

                    } catch (Exception e) {
                        LogMgr.error(e);
                        try {
                            JSONObject json = new JSONObject();
                            json.put("code", 1);
                            nativeCallJavascript("feedback_getkeyvalue", json.toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else if ("control_playlocalmusic".equals(action)) {
                    playLocalMusic();
                } else if ("control_playdt".equals(action)) {
                    playRadio(object);
                } else if ("control_playmv".equals(action)) {
                    playMV(object);
                } else if ("control_loadnewpage".equals(action)) {
                    // Unlike control_inapp_url, this action opens the page without checking the
                    // network first.
                    String url = object.optString("url");
                    if (!TextUtils.isEmpty(url))
                        WebFragment.openNewWebPage(MainActivity.getInstance(),
                                url, "示例播放器");
                    else
                        ToastUtil.show("暂不支持此操作");
                } else {
                    // 其余动作均未实现
                    ToastUtil.show("暂不支持此操作");
                }
            }
        });
    }

    private void updateVipLevel() {
    }

    void shareMusic(JSONObject object) {
        doShare(object);
    }

    /**
     * Copies the share fields from the JSON into a ShareMsgInfo and shows the share dialog.
     * Missing fields become "", and the "weibo" value is passed in two constructor positions.
     */
    void doShare(JSONObject object) {
        LogMgr.debug("web.js", "json: " + object.toString());
        String title = object.optString("title");
        String url = object.optString("url");
        String weibo = object.optString("weibo"); // 新浪微博
        String qzone = object.optString("qqspace");// qq空间
        String wxmsg = object.optString("wxmsg");
        String wxdes = object.optString("wxdes");
        String thumbUrl = object.optString("imgurl");
        ShareMsgInfo info = new ShareMsgInfo(wxmsg, weibo, url, thumbUrl, weibo, wxdes, qzone);
        DialogFragmentUtils.showShareDialog(info, MainActivity.getInstance());
    }

    /**
     * Opens the page only when the network is available; otherwise a toast is shown. An empty url
     * is passed on as it is.
     */
    void openNewUrl(JSONObject object) {
        // 得到url，页面标题，页面类型
        String url = object.optString("url");
        String title = object.optString("title");
        String pagetype = object.optString("pagetype");

        if (NetworkStateUtil.isAvaliable()) {
            WebFragment.openNewWebPage(MainActivity.getInstance(), url, title);
        } else {
            ToastUtil.show("没有联网，暂时不能使用哦");
        }
    }

    /**
     * A single song uses the one-Music downloadMusic overload and several songs use the list
     * overload; a null or empty parse does nothing.
     */
    void downMusic(JSONObject object) {
        List list = parseMusicArray(object);
        if (list != null && !list.isEmpty()) {
            if (list.size() == 1) {
                MineUtility.downloadMusic(((Music) list.get(0)));
            } else {
                MineUtility.downloadMusic(list);
            }
        }
    }

    void runApp(JSONObject object) {
    }

    /**
     * Reads and URL-decodes "libpath", reads the optional title and picture, and parses the songs.
     * When songs exist but the title is empty, it starts list creation through MineUtility with a
     * callback that does nothing.
     */
    private void doCollectSongList(JSONObject object) {
        if (object != null) {
            String src = null;
            if (object.has("libpath")) {
                src = object.optString("libpath");
            }
            if (src != null) {
                try {
                    src = URLDecoder.decode(src, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            String title = "";
            String listpic = "";
            if (object.has("listtitle")) {
                title = object.optString("listtitle");
            }
            if (object.has("listpic")) {
                listpic = object.optString("listpic");
            }
            LogMgr.debug("songlist", "psrc:" + src);
            LogMgr.debug("songlist", "title:" + title);
            final List musics = parseMusicArray(object);

            if (musics != null && musics.size() > 0) {
                Iterator iter = musics.iterator();
                Music temp = null;
                while (iter.hasNext()) {
                    temp = (Music) iter.next();
                }
                if (TextUtils.isEmpty(title)) {
                    MineUtility.createList(new MineUtility.CreateListListener() {

                        @Override
                        public void onCreateList(String name) {
                        }
                    });
                    return;
                }
            }
        }
        return;
    }

    private void refreshFlowstate() {

    }

    private void sendNotifyPayStart() {

    }

    private void sendNotifyPayFinish() {
    }

    /**
     * Forwards a success notification to sendNotifyPayFinish.
     */
    public void onNotifySuccess() {
        sendNotifyPayFinish();
    }




    /**
     * Dialog listener that carries its request details in public fields set by whoever creates it.
     */
    class SubscribeClick implements SimpleDialogListener {
        public String act;
        public String url;
        public String id;
        public String type;
        public boolean changePref = false;
        public boolean fromDialog = false;
        DialogInterface.OnClickListener toCamaro = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        };
        DialogInterface.OnClickListener toLocal = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        };

        /**
         * Deletes any row with the same key before inserting, so only one row per key remains when
         * the delete succeeds. The delete and insert have separate catch blocks, so an insert is
         * still tried after a failed delete.
         */
        private void saveInt(String key, int value) {
            ContentResolver cr = App.getInstance()
                    .getApplicationContext()
                    .getContentResolver();
            try {
                cr.delete(NoteTableMetaData.CONTENT_URI, "key= ?", new String[]{key});
            } catch (Exception e) {
                LogMgr.error("PushHandler", e);
            }
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("intvalue", value);
            try {
                Uri uri = cr.insert(NoteTableMetaData.CONTENT_URI, values);
                LogMgr.info("PushHandler", "kwJavaScriptInterface Save " + key
                        + " uri =" + uri.toString());
            } catch (Exception e) {
                LogMgr.error("PushHandler", e);
            }
        }

        @Override
        public void onOKClick() {
        }
    }

}

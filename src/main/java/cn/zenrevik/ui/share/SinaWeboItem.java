/*
 * Builds and sends a Weibo share page inside the share dialog: an editable text box capped so that
 * the text plus the share URL stays within 140 characters, and an optional picture stamped with a
 * logo and the current lyric lines. The owner hands in a picture through setSendBmp, which scales
 * it and decorates it through getSendBitmap, getCurrentlrc and AddStringOnBitmap before previewing
 * it. show calls init, which refills the text and URL from the message info or the music and picks
 * up the activity and SSO handler used later by onClick. onClick checks the network and token,
 * then posts text or text plus a JPEG written to external storage, and MRequestListener reports
 * the result, re-authorizes or recycles the bitmaps.
 */
package cn.zenrevik.ui.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.ShareMsgInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine.LyricsPlayInfo;
import cn.zenrevik.mod.share.AccessTokenUtils;
import cn.zenrevik.mod.share.ShareMsgUtils;
import cn.zenrevik.ui.fragment.dialog.BaseProgressDialog;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;
import cn.zenrevik.ui.mine.WifiLimitHelper;
import cn.zenrevik.ui.mine.WifiLimitHelper.onClickConnnetNetworkListener;
import cn.zenrevik.ui.userinfo.SinaOAuthUiListener;
import cn.zenrevik.ui.userinfo.SsoFactory;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import cn.zenrevik.kwmusichd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the send button and its own text watcher for the edit box, so
 * the remaining-characters tip tracks every edit.
 */
public class SinaWeboItem extends FragmentItem implements TextWatcher,
        View.OnClickListener {
    private static final String TAG = "SinaEntryFragment";
    EditText mEtContent;
    private ImageView mArtistPicView;
    private TextView mContentTip;

    Activity mActivity;
    private View mBtnSend;
    private Music mMusic;
    /**
     * Picture to share; setSendBmp replaces it with the scaled, decorated copy, and onClick
     * uploads it only when it is non-null.
     */
    Bitmap mSendBmp ;

/**
 * Static, so the handler and token are shared by every instance and are also used by the error
 * callback to re-authorize.
 */
public static SsoHandler mSsoHandler = null;
public static Oauth2AccessToken accessToken = null;

    /**
     * Appended to the typed text on send; its length is taken off the 140 limit in init and
     * onTextChanged, so it must not be null.
     */
    public String shareUrl = "";
    public ShareMsgInfo msgInfo = null;
    BaseProgressDialog progressDialog = null;

    private boolean isPic = false;
    public SinaWeboItem(ShareDialogFragment parent) {
        super(parent, R.layout.dialog_fragment_sina_webo);
        mMusic = parent.getMusic();
        msgInfo = parent.getMsgInfo();

        mEtContent = (EditText) getView().findViewById(R.id.weibo_share_edit);
        mContentTip = (TextView) getView().findViewById(R.id.weibo_share_edit_tip);
        mBtnSend=getView().findViewById(R.id.weibo_share_send_btn);
        mBtnSend.setOnClickListener(this);
        mEtContent.addTextChangedListener(this);
        mArtistPicView = (ImageView) getView().findViewById(
                R.id.weibo_share_artist_pic);
        setTitle("分享到新浪微博");
    }

    private Bitmap logoBitmap;
    private Bitmap tempBmp;

    /**
     * Draws onto pic in place: the logo at the top-left, a stretched lyric band from just above
     * the first line to the bottom edge, then the two lines centred with a shadow. The font size
     * grows or shrinks by 6 per unit of density away from 1.5, e.g. density 2.0 gives 20 + 0.5 × 6
     * = 23, density 1.0 gives 17.
     */
    private void AddStringOnBitmap(Bitmap pic, String currentrlc[]) {
        Canvas canvas = new Canvas(pic);
        tempBmp = BitmapFactory.decodeResource(getParent().getResources(), R.drawable.bg_share_lrc, null);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);//设置画笔
        p.setColor(Color.WHITE);//画笔颜色
        logoBitmap = BitmapFactory.decodeResource(getParent().getResources(), R.drawable.share_logo, null);
        canvas.drawBitmap(logoBitmap, 0, 0, p);

        DisplayMetrics dm = new DisplayMetrics();
        dm = getParent().getResources().getDisplayMetrics();
        float density = dm.density;
        float fontSize = 20;
        int densityDpi = dm.densityDpi;
        LogMgr.debug("Density", density + "");
        LogMgr.debug("DensityDpi", densityDpi + "");
        if (density > 1.5) {
            fontSize = (float) (fontSize + (density - 1.5) * 6);
        }
        else if (density == 1.5) {
            fontSize = 20;
        } else {
            fontSize = fontSize - (float) (1.5 - density) * 6;
        }
        LogMgr.debug("Textsize:", fontSize + "");
        p.setTextSize(fontSize);

        //计算起始座标
        int textLen = currentrlc[0].length();
        Rect rect1 = new Rect();
        p.getTextBounds(currentrlc[0], 0, textLen, rect1);
        int textWidth = rect1.width();
        // Centres the first line; py sits an eighth of the height plus 20 pixels above the bottom,
        // e.g. a 400-pixel-high picture gives 400 − 50 − 20 = 330, and the baseline is drawn at
        // 360.
        int px = (pic.getWidth() - textWidth) / 2;
        int py = pic.getHeight() - pic.getHeight() / 8 - 20;


        //计算起始座标
        int textLen1 = currentrlc[1].length();
        Rect rect2 = new Rect();
        p.getTextBounds(currentrlc[1], 0, textLen1, rect2);
        int textWidth1 = rect2.width();
        int px1 = (pic.getWidth() - textWidth1) / 2;
        // The second line sits 26 pixels lower, plus 8 per unit of density above 1.5, e.g. density
        // 2.0 adds 4, so py1 is 360 and its baseline is drawn at 390.
        int py1 = py + 26;
        if (density > 1.5) {
            py1 = py1 + (int) ((density - 1.5) * 8);
        }


        Rect src = new Rect();// 图片 >> 原始尺寸
        src.left = 0;
        src.right = tempBmp.getWidth();
        src.top = 0;
        src.bottom = tempBmp.getHeight();

        Rect dst = new Rect();
        dst.left = 0; // 方框位置
        dst.right = pic.getWidth();
        // The band starts 30 pixels above py, i.e. at the first baseline minus 60, so both text
        // lines land on it.
        dst.top = py - 30;
        dst.bottom = pic.getHeight();

        canvas.drawBitmap(tempBmp, src, dst, p);

        p.setShadowLayer(2.0f, 2.0f, 2.0f, 0xAA000000);//添加文字阴影
        canvas.drawText(currentrlc[0], px, py + 30, p);
        canvas.drawText(currentrlc[1], px1, py1 + 30, p);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
    }

    /**
     * Returns two empty strings unless the playing song has the same name as this page's music and
     * lyric lines exist; otherwise it returns the line at the play position and, if there is one,
     * the next line.
     */
    private String[] getCurrentlrc() {
        String currentlrc[] = {"", ""};

        Music music = ModMgr.getPlayControl().getCurrentMusic();
        if (music == null || !(mMusic.name.equals(music.name))) {
            return currentlrc;
        }

        ILyrics playLyrics = ModMgr.getLyricsMgr().getLyrics();
        if (playLyrics == null) {
            return currentlrc;
        }

        LyricsPlayInfo lyrInfo = new LyricsPlayInfo();
        // Fills lyrInfo with the line index that matches the current play position.
        playLyrics.getPlayInfo(ModMgr.getPlayControl().getCurrentPos(), lyrInfo);

        int index = lyrInfo.lineIndex;
        List<String> sb = playLyrics.getLines();

        if (sb == null || sb.size() == 0) {
            return currentlrc;
        }

        currentlrc[0] = sb.get(index);
        if (index + 1 < sb.size()) {
            currentlrc[1] = sb.get(index + 1);
        }

        LogMgr.debug("SinaEntryFragmentCurrentLrc:", currentlrc[0] + "/" + currentlrc[1]);

        return currentlrc;
    }

    /**
     * 获取图片Bitmap
     *
     * @return Bitmap
     */
    private Bitmap getSendBitmap() {
        // A null picture is returned unchanged, so the preview stays empty and onClick sends text
        // only.
        if (mSendBmp != null) {
            //修改bitmap大小
            Matrix mx = new Matrix();
            float sx = (float) 0.8; //设置宽缩放的比例
            float sy = (float) 0.8; //设置高缩放的比例
            mx.postScale(sx, sy);
            // Scales to 80 percent on both axes, e.g. 500 × 500 becomes 400 × 400, and replaces
            // the field with the new bitmap.
            mSendBmp = Bitmap.createBitmap(mSendBmp, 0, 0, mSendBmp.getWidth(), mSendBmp.getHeight(), mx, false);
            LogMgr.debug("---BitmapHeight", mSendBmp.getHeight() + "");
            LogMgr.debug("---BitmapWidth", mSendBmp.getWidth() + "");

            //获取当前两句歌词
            String[] currentlrc = {"", ""};
            String[] lcl = getCurrentlrc();
            // With no lyric text, only the logo is drawn and the lyric band is skipped.
            if (lcl[0].equals("") && lcl[1].equals("")) {
                Canvas canvas = new Canvas(mSendBmp);
                tempBmp = BitmapFactory.decodeResource(getParent().getResources(), R.drawable.bg_share_lrc, null);
                LogMgr.debug("width", "" + tempBmp.getWidth());
                LogMgr.debug("height", "" + tempBmp.getHeight());
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);//设置画笔
                p.setColor(Color.WHITE);//画笔颜色
                logoBitmap = BitmapFactory.decodeResource(getParent().getResources(), R.drawable.share_logo);
                canvas.drawBitmap(logoBitmap, 0, 0, p);
                return mSendBmp;
            } else {
                //添加歌词
                AddStringOnBitmap(mSendBmp, getCurrentlrc());
                return mSendBmp;
            }
        } else {
            return mSendBmp;
        }
    }

    /**
     * 回收资源
     */
    final void recycle() {
        if (mSendBmp != null && !mSendBmp.isRecycled()) {
            mSendBmp.recycle();
        }
        if (tempBmp != null && !tempBmp.isRecycled()) {
            tempBmp.recycle();
        }
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
        }

    }

    /**
     * 写图片文件到SD卡
     */
    final String writeBmp2SdCard(Bitmap bitmap) {
        String sdcardPath = "";
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            return sdcardPath;
        }

        File sendFile = new File(DirUtils.getDirectory(DirUtils.PICTURE) + System.currentTimeMillis() + ".jpeg");

        FileOutputStream fos = null;
        try {
            sendFile.createNewFile();
            fos = new FileOutputStream(sendFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
            // Clearing fos stops the catch block from closing the stream a second time.
            fos = null;
        } catch (IOException e) {
            LogMgr.error(TAG, e);
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    LogMgr.error(TAG, e1);
                }
            }
            // A partly written file is deleted so that the existence check below reports failure.
            sendFile.delete();
        }

        if (sendFile != null && sendFile.exists()) {
            sdcardPath = sendFile.getAbsolutePath();
        } else {

            sdcardPath = null;
        }

        return sdcardPath;
    }

    /**
     * Runs on every show, so any earlier edits are replaced by the default text. Message info wins
     * when present, falling back to its default content if the content is empty; otherwise the
     * music share format is filled with artist and name, or a string resource is used when the
     * format has no %s.
     */
    public View init(View view) {
        String shareContent;
//      分享的字符串。
        if (msgInfo != null) {
            if (TextUtils.isEmpty(msgInfo.getContent())) {
                shareContent = msgInfo.getDefaultContent();
            } else {
                shareContent = msgInfo.getContent();
            }
            shareUrl = msgInfo.getUrl();
        } else {
            shareContent = ShareMsgUtils.musicShareFormat;
            if (!isPic) {
                if (shareContent != null && shareContent.indexOf("%s") >= 0) {
                    shareContent = String.format(shareContent, mMusic.artist, mMusic.name, "");
                } else {
                    shareContent = getParent().getResources().getString(R.string.music_share_default, mMusic.artist, mMusic.name, "");
                }
            }
        }
        mEtContent.setText(shareContent);
        // Caps typing at 140 minus the URL length, e.g. a 20-character URL leaves 120.
        mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                140 - shareUrl.length())});
        mContentTip.setTextColor(Color.argb(30, 0, 0, 0));
        // The tip counts the URL as used, e.g. 30 characters of text with a 20-character URL shows
        // 90.
        mContentTip.setText("还能输入" + (140 - (shareContent.length()) - shareUrl.length()) + "个字符");
        mActivity = MainActivity.getInstance();
        mSsoHandler = SsoFactory.getSsoInstance();
        return view;
    }

    @Override
    public void show(FragmentItem prev) {
        // init must run before super.show so the text, limit and handler are ready when the page
        // appears.
        init(getView());
        super.show(prev);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Clamps the tip at zero when the text plus URL goes past 140.
        if (140 - s.length() - shareUrl.length() >= 0) {
            mContentTip.setText("还能输入" + (140 - (s.length()) - shareUrl.length()) + "个字符");
        } else {
            mContentTip.setText("还能输入0个字符");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.weibo_share_send_btn:

                if (NetworkStateUtil.isAvaliable()) {//网络下才需要下面的操作
                    /** 微博分享 */
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
                    }
                    WifiLimitHelper.showLimitDialog(new onClickConnnetNetworkListener() {//网络提示框
                        @Override
                        public void onClickConnnet() {
                            accessToken = AccessTokenUtils.readAccessToken(mActivity);
                            // An invalid session triggers SSO authorization instead of a send, and
                            // only if init has set the handler.
                            if (accessToken.isSessionValid()) {// 判断accessToken是否有效
                                //微博最大长度为140个字
                                String strsend = mEtContent.getText().toString() + shareUrl;
                                if (mEtContent.getText().toString().equals("")) {
                                    ToastUtil.show("发送失败-分享内容不能为空");
                                } else {
                                    progressDialog = DialogFragmentUtils.showProgressDialog(MainActivity.getInstance(), "正在发送");
                                    StatusesAPI status = new StatusesAPI(accessToken);
                                    if (mSendBmp != null) {
                                        // writeBmp2SdCard runs here, at send time, so the file is
                                        // written from the decorated bitmap that was shown in the
                                        // preview.
                                        status.upload(strsend,
                                                writeBmp2SdCard(mSendBmp), "", "",
                                                new MRequestListener(SinaWeboItem.this));
                                    } else {
                                        status.update(strsend, "", "", new MRequestListener(SinaWeboItem.this));
                                    }
                                }
                            } else {
                                if (SinaWeboItem.mSsoHandler != null) {
                                    SinaWeboItem.mSsoHandler.authorize(new SinaOAuthUiListener(2));
                                }
                            }
                        }
                    });

                } else {
                    ToastUtil.show("网络连接不可用");
                }
        }
    }

    /**
     * Must be called after construction; the preview shows the scaled and decorated bitmap, which
     * also becomes the one that is sent.
     */
    public void setSendBmp(Bitmap sendBmp){
        mSendBmp = sendBmp;
        Bitmap bmp = getSendBitmap();
        mArtistPicView.setImageBitmap(bmp);
    }

    /**
     * RequestListener的实现类，请求完成后的回调步骤。
     *
     */
    static class MRequestListener implements RequestListener {
        final SinaWeboItem item;
        MRequestListener(SinaWeboItem item) {
            this.item = item;
        }

        /**
         * progressDialog is null if no send has shown it, hence the check.
         */
        private void closeProcessDialog() {
            if(item.progressDialog!=null) {
                item.progressDialog.dismiss();
            }
        }
        @Override
        public void onComplete(String response) {
            closeProcessDialog();
            ToastUtil.show("发送成功");
            item.getParent().dismiss();
            MessageManager.getInstance().runOnMain(new Runner() {
                @Override
                public void call() {
                    item.recycle();
                }
            });
        }

        @Override
        public void onError(WeiboException e) {
            // The exception message is parsed as JSON: "error" goes into errcode and "error_code"
            // into reason. A message that is not JSON only gets a generic network toast and
            // returns.
            closeProcessDialog();
            String msg = e.getMessage();
            String reason;
            String errcode;
            try {
                JSONObject json = new JSONObject(msg);
                errcode = json.optString("error");
                reason = json.optString("error_code");
            } catch (Exception e1) {
                ToastUtil.show("网络异常，请稍后再试");
                LogMgr.error(TAG, e1);
                return;
            }



            // An invalid token clears the saved SSO state and, if a handler existed, fetches a new
            // one and authorizes again. Any throwable there shows a toast and clears the stored
            // token.
            if(errcode.equals("invalid_access_token")) {

                // 清除记录的Token，重新获取
                SsoFactory.clearSinaSso();
                try {
                    if (SinaWeboItem.mSsoHandler != null) {
                        SinaWeboItem.mSsoHandler= SsoFactory.getSsoInstance();
                        SinaWeboItem.mSsoHandler.authorize(new SinaOAuthUiListener(2));
                    }
                }catch(Throwable t) {
                    ToastUtil.show("授权认证不合法,请重新尝试!");
                    AccessTokenUtils.clearAccessToken(item.mActivity, "com_weibo_sdk_android");
                }
            } else if(reason.equals("20019")) {
                ToastUtil.show("发送失败-分享内容重复");
            } else if(reason.equals("20015")){
                ToastUtil.show("发送失败-暂时无法完成此操作,请稍后再试");
            } else if(reason.equals("20012")) {
                ToastUtil.show("发送失败-输入文字太长");
            } else if(reason.equals("20008")) {
                ToastUtil.show("发送失败-分享内容不能为空");
            } else {
                ToastUtil.show("发送失败-" + errcode);
                AccessTokenUtils.clearAccessToken(item.mActivity, "com_weibo_sdk_android");
            }
        }

        @Override
        public void onIOException(IOException e) {
            // The toast with the exception text is shown from a NORMAL job in KwThreadPool rather
            // than from this callback.
            closeProcessDialog();
            final String message = e.getMessage();
            KwThreadPool.runThread(JobType.NORMAL, new Runnable() {

                @Override
                public void run() {
                    ToastUtil.show("发送失败-" + message);
                }

            });

        }
    }

}

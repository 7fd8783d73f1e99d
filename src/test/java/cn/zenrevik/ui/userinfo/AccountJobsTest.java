/*
 * Drives the app's account flows end to end under Robolectric against the local stub server. Each
 * test boots the welcome and main activities as a guest, clicks through the login dialog's pages
 * by view id, and waits on toasts, tip dialogs or the my-music panel's views. The static sms map,
 * filled by the Sms print stream from the codes the server prints, lets a test type the code the
 * server issued. account() and cloud() talk to the server directly, as another device would, while
 * StubServer.overTls confirms which of the app's own requests went over TLS. tearDown waits for
 * any cloud sync to go idle before destroying the activity.
 */
package cn.zenrevik.ui.userinfo;

import static cn.zenrevik.Screen.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.InflaterInputStream;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicListMem;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ICloudObserver;
import cn.zenrevik.core.observers.IOAuthObserver;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.kwmusichd.WelcomeActivity;
import cn.zenrevik.mod.list.ICloudMgr;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.mod.list.MusicListInner;
import cn.zenrevik.mod.share.AccessTokenUtils;
import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;
import cn.zenrevik.ui.mine.MineUserInfo;
import cn.zenrevik.ui.topbar.TopBarController;

/**
 * The account jobs from the main window, against the stand-in servers: sign-up, login and the next start's
 * auto-login, finding a password, QQ/Weibo/WeChat sign-in and share, the cloud lists of the logged-in user and
 * the VIP download gate. The stand-in sends no SMS: it prints the code, and the user "reads" it from there.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Maps a mobile number to the latest code printed for it, so a later code for the same number
     * replaces the earlier one. It is static because the server prints from its own threads and
     * the tests read it afterwards.
     */
    private static final Map<String, String> sms = new HashMap<String, String>();
    /**
     * Each use increments it first, so every number and address made in one JVM differs. The seed
     * is below 10,000,000, so "%08d" gives eight digits: seq 1234567 becomes 13901234568 after the
     * "139" prefix.
     */
    private static int seq = (int) (System.nanoTime() % 10000000);
    private ActivityController<MainActivity> ctl;
    private MainActivity main;
    /**
     * Counts finished cloud syncs: 1 for each success, 100 for each failure, so one failure makes
     * every exact count the sync test waits for unreachable.
     */
    private int syncs;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Installed once: a later test finds System.out already an Sms and keeps it.
        if (!(System.out instanceof Sms)) {
            System.setOut(new Sms(System.out));
        }
        // Gives every media source a 1000 ms duration with no preparation delay, so the
        // Robolectric player can prepare and play the song that play() hands it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Code that checks the storage state sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The modules must exist before the user-info manager is asked for.
        ModMgr.ensureModules();
        ModMgr.getUserInfoMgr().saveUserInfo(new UserInfo()); // each test starts as a guest
        start();
    }

    @After
    public void tearDown() throws Exception {
        // a sync still on its way ends in this test's window, as it would on a device
        await(() -> ModMgr.getCloudMgr().getCloudStatus() == ICloudMgr.CloudStatus.CLOUD_IDLE);
        ctl.pause().stop().destroy();
    }

    /** The SMS "phone": what the stand-in prints as "SMS to <mobile>: <code>". */
    static class Sms extends PrintStream {
        /**
         * Autoflush is on, so each line reaches the console as it is printed.
         */
        Sms(PrintStream out) {
            super(out, true);
        }

        @Override
        public void println(String s) {
            // The mobile runs from the eighth character to the first colon and the code starts two
            // characters after the colon, so "SMS to 13800000001: 04217" stores 13800000001 ->
            // 04217.
            if (s != null && s.startsWith("SMS to ")) {
                sms.put(s.substring(7, s.indexOf(':')), s.substring(s.indexOf(':') + 2));
            }
            // Every line, recorded or not, still reaches the wrapped stream.
            super.println(s);
        }
    }

    /**
     * Boots the app as the launcher would. The welcome activity gets two seconds of looper time,
     * then its next started intent builds MainActivity, which gets four seconds to load. Finally
     * the my-music tab is selected, because it holds the login and logout controls.
     */
    private void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(2000);
        ctl = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        main = ctl.get();
        idleFor(4000);
        main.getTopBarController().setSelectedTab(TopBarController.Tab_MyMusic);
        idleFor(500);
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    private static void await(BooleanSupplier condition) throws Exception {
        // Up to 300 rounds of 100 ms looper time plus a 10 ms real sleep. That is about 30 s of
        // looper time; the real sleep gives the server and network threads time to answer.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idleFor(100);
            Thread.sleep(10);
        }
        // A failed wait reports the latest toast, which shows what the app last said.
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    private static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset so the next awaitToast can't match this same toast again, even when both expect
        // the same text.
        ShadowToast.reset();
    }

    /** Dialogs shown within 500 ms of another are dropped (DialogFragmentUtils.isTooFast): a user is slower. */
    private static void pause() throws Exception {
        Thread.sleep(600);
    }

    private Fragment dialog(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private FragmentItem page(String tag) {
        // The page now shown inside a multilevel dialog; the login dialog is tagged "TagLogin" and
        // the share dialog "TagShare".
        return ((BaseMutillevelDialogFragment) dialog(tag)).getCurrentFragmentItem();
    }

    private View v(int id) {
        // Views are looked up only in the login dialog's current page, so typing into or clicking
        // a field must follow the click that shows its page.
        return page("TagLogin").getView().findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        // Gives 200 ms of looper time to the click's work and any page change.
        idleFor(200);
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String shown(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private String tip() {
        // The message of the dialog tagged "BASE DIALOG", or null when none is showing.
        return dialog("BASE DIALOG") == null ? null : text(dialog("BASE DIALOG").getView(), R.id.dialog_message);
    }

    private void answerTip(int button) {
        dialog("BASE DIALOG").getView().findViewById(button).performClick();
        idleFor(200);
    }

    private boolean loggedIn(String name) {
        // Needs both the logged-in block to be visible and the shown user name to equal name. That
        // name is the mobile for a mobile account and the nick for an email one.
        return main.findViewById(R.id.local_islogin_status).getVisibility() == View.VISIBLE
                && name.equals(text(main.getWindow().getDecorView(), R.id.local_root_username));
    }

    private void openLogin() throws Exception {
        // The pauses on both sides keep the login dialog, and whatever dialog follows it, from
        // being dropped as too fast.
        pause();
        main.findViewById(R.id.login_register_land).performClick();
        idleFor(200);
        pause();
    }

    private void login(String account, String password) throws Exception {
        openLogin();
        // The account-login page holds the username and password fields.
        click(R.id.login_kw_layout);
        type(R.id.login_et_username, account);
        type(R.id.login_et_password, password);
        click(R.id.login_btn);
    }

    /** Logs out from the my-music panel. */
    private void logout() throws Exception {
        pause();
        main.findViewById(R.id.login_out_land).performClick();
        idleFor(200);
        assertEquals("退出账号后，云同步的歌曲列表将不显示，是否退出？", tip());
        answerTip(R.id.button_positive);
        // Logout is done once the not-logged-in block is visible again.
        await(() -> main.findViewById(R.id.local_unlogin_status).getVisibility() == View.VISIBLE);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A mobile account made on the server beforehand, as another device would. */
    private static String account() throws Exception {
        // The "139" prefix keeps these numbers apart from signUp's "138" numbers. The server
        // prints the code before it answers send_sms, so sms already holds the code when the
        // sign-up URL is built.
        String mobile = "139" + String.format("%08d", ++seq), api = "http://user.musicservice.example/US/2014/api/";
        get(api + "send_sms.jsp?mobile=" + mobile);
        get(api + "sign_mobile.jsp?mobile=" + mobile + "&password=secret1&code=" + sms.get(mobile));
        return mobile;
    }

    private static Music song() throws Exception {
        Music song = new Music();
        song.rid = 1002;
        song.name = "微风";
        song.artist = "林晓雨";
        // The song gets an existing, empty file, so its filePath points at something real. rid
        // 1002 is the id the share assertions expect in their URLs.
        song.filePath = new File(System.getProperty("java.io.tmpdir"), "p9-1002.mp3").getPath();
        new FileOutputStream(song.filePath).close();
        return song;
    }

    private void play(Music song) throws Exception {
        // A one-song default list played from index 0; the wait ends when the play control reports
        // a current song.
        MusicListMem list = new MusicListMem(ListType.LIST_DEFAULT);
        list.add(song);
        ModMgr.getPlayControl().play(list, 0);
        await(() -> ModMgr.getPlayControl().getCurrentMusic() != null);
        pause();
    }

    @Test
    public void signUpByMobileAndByEmail() throws Exception {
        // A fresh "138" number the server doesn't know, so its code request succeeds.
        String mobile = "138" + String.format("%08d", ++seq);
        openLogin();
        click(R.id.reg_entrance_layout);
        type(R.id.register_et_phone, mobile);
        click(R.id.register_get_vercode);
        awaitToast("验证码已发送，请注意查收");
        assertTrue(page("TagLogin") instanceof RegByMobileSubItem);
        String code = sms.get(mobile);
        // A wrong code first: the real code plus one, kept to five digits, so 04217 becomes 04218
        // and 99999 becomes 00000; it never equals the real one.
        type(R.id.reg_sub_et_vercode, String.format("%05d", (Integer.parseInt(code) + 1) % 100000));
        type(R.id.reg_sub_et_password, "secret1");
        click(R.id.reg_sub_do_submit);
        awaitToast("验证码错误");
        // A failed sign-up leaves the server's code in place, so the real code still matches on
        // the second try.
        type(R.id.reg_sub_et_vercode, code);
        click(R.id.reg_sub_do_submit);
        awaitToast("登录成功");
        await(() -> loggedIn(mobile));
        // Logging out makes the app a guest again, so the register entry is reachable for the
        // email sign-up.
        logout();

        openLogin();
        click(R.id.reg_entrance_layout);
        click(R.id.reg_byemail);
        click(R.id.tv_mail_protocol);
        assertEquals("用户注册协议", page("TagLogin").getTitle());
        ((LoginDialogFragment) dialog("TagLogin")).onBackClick();
        // Each bad field is reported as a notice line in the form rather than as a toast: first an
        // address the form rejects, then a five-character password.
        type(R.id.register_edit_auto_mail, "fan@mail");
        type(R.id.register_edit_mail_nick, "听众");
        type(R.id.register_edit_mail_password, "12345");
        click(R.id.register_tv_mail_doregist);
        assertEquals("请输入正确的邮箱", shown(R.id.reg_mail_notice));
        // seq makes the address new to the server.
        type(R.id.register_edit_auto_mail, "fan" + seq + "@mail.example");
        click(R.id.register_tv_mail_doregist);
        assertEquals("密码不能少于6位", shown(R.id.reg_mail_pwd_notice));
        type(R.id.register_edit_mail_password, "secret1");
        click(R.id.register_tv_mail_doregist);
        awaitToast("登录成功");
        // An email account is shown by its nick.
        await(() -> loggedIn("听众"));
    }

    @Test
    public void loginRemembersTheAccountForTheNextStart() throws Exception {
        String mobile = account();
        login(mobile, "secret2");
        // With the wrong password the server answers "wrong password", and the app shows a general
        // failure toast. Both remember boxes must be checked, because the next start relies on
        // them.
        awaitToast("登录失败，请稍后重试");
        assertTrue(((CheckBox) v(R.id.login_cb_password)).isChecked()
                && ((CheckBox) v(R.id.login_cb_autologin)).isChecked());
        type(R.id.login_et_password, "secret1");
        click(R.id.login_btn);
        awaitToast("登录成功");
        await(() -> loggedIn(mobile));
        // The TLS side of the server records each host and path it served, so this proves the
        // login went over https.
        assertTrue(StubServer.overTls("user.musicservice.example/US/2014/api/login_kw_2014.jsp"));

        // the next start, as a new process: a guest, and the my-music panel not yet shown
        ctl.pause().stop().destroy();
        // Clearing the saved user makes the next start a guest, so any login must come from the
        // remembered account.
        ModMgr.getUserInfoMgr().saveUserInfo(new UserInfo());
        // The static isFirstCome flag lives as long as the JVM; setting it back to true makes
        // MineUserInfo act as it does on a first showing.
        Field first = MineUserInfo.class.getDeclaredField("isFirstCome");
        first.setAccessible(true);
        first.set(null, true);
        start();
        await(() -> loggedIn(mobile));
        // The server accepts auto_login.jsp on the first login's session id, even without the
        // password.
        assertTrue(StubServer.overTls("user.musicservice.example/US/2014/api/auto_login.jsp"));
        logout();
        assertEquals(0, ModMgr.getUserInfoMgr().getUid());
        openLogin(); // the password was remembered
        click(R.id.login_kw_layout);
        assertEquals(mobile, shown(R.id.login_et_username));
        assertEquals("secret1", shown(R.id.login_et_password));
    }

    @Test
    public void findPasswordByEmailAndByMobileThenLogIn() throws Exception {
        // An email account is also made directly on the server; sign_email needs no code.
        String mobile = account(), email = "find" + seq + "@mail.example";
        get("http://user.musicservice.example/US/2014/api/sign_email.jsp?email=" + email + "&password=secret1");
        openLogin();
        click(R.id.login_kw_layout);
        click(R.id.forget_btn);
        click(R.id.find_byemail);
        type(R.id.find_edit_auto_mail, "nobody@mail.example");
        click(R.id.find_send_email);
        await(() -> "该邮箱未注册".equals(tip()));
        // The negative button closes the tip and leaves the form open for a second address.
        answerTip(R.id.button_negative);
        pause();
        type(R.id.find_edit_auto_mail, email);
        click(R.id.find_send_email);
        await(() -> "已发送邮件至您的邮箱，请查收".equals(tip()));
        // Find-by-email goes to a different host than login; the server answers the account routes
        // the same way on all three hosts.
        assertTrue(StubServer.overTls("i.musicapp.example/US/2014/api/find_pwd_email.jsp"));
        answerTip(R.id.button_positive);
        assertTrue(page("TagLogin") instanceof LoginKwItem);

        click(R.id.forget_btn);
        type(R.id.find_pass_edit_phone, mobile);
        click(R.id.find_pass_get_vercode);
        // The reset page appears after the code request succeeds; the code printed for the mobile
        // is typed next.
        await(() -> page("TagLogin") instanceof ResetPassItem);
        type(R.id.reset_et_vercode, sms.get(mobile));
        type(R.id.reset_et_newpass, "secret9");
        pause();
        click(R.id.reset_tv_do_submit);
        await(() -> "密码重置成功".equals(tip()));
        assertTrue(StubServer.overTls("i.music.example/US/2014/api/find_pwd_mobile.jsp"));
        answerTip(R.id.button_positive); // logs in with the new password
        awaitToast("登录成功");
        await(() -> loggedIn(mobile));
    }

    @Test
    public void qqWeiboWeChatAnswerNotInstalledAndTheSystemShareCarriesTheSong() throws Exception {
        openLogin();
        click(R.id.login_qq_layout);
        // Neither QQ nor Weibo is installed on the device, so QQ sign-in fails authorization and
        // Weibo reports a network error.
        awaitToast("授权失败");
        click(R.id.login_sina_layout);
        awaitToast("未知网络错误");
        ((LoginDialogFragment) dialog("TagLogin")).dismiss();

        // The share button shares the song now playing.
        play(song());
        main.findViewById(R.id.musicshare).performClick();
        idleFor(200);
        GridView grid = (GridView) page("TagShare").getView().findViewById(R.id.shareTools);
        // answers[i] is the toast for grid item i. Item 2 opens its own page instead of a toast
        // and is tried later, and item 5 opens the system chooser.
        String[] answers = {"您没有安装微信", "您没有安装微信", null, "授权失败", "您没有安装QQ，暂时无法分享"};
        List<Bundle> qq = new ArrayList<Bundle>();
        SsoFactory.mTencent = new Tencent() { // what QQ friends is handed
            public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
                qq.add(params);
                super.shareToQQ(activity, params, listener);
            }
        };
        // Items 0 and 1 fail for lack of WeChat; the bundle checked below is the first one
        // shareToQQ received.
        for (int i : new int[] {0, 1, 3, 4}) {
            grid.performItemClick(null, i, i);
            awaitToast(answers[i]);
        }
        // Dropping the recording instance before the assertions keeps it out of later steps.
        SsoFactory.clearTencent();
        assertEquals("微风", qq.get(0).getString("title"));
        // The audio URL is rid 1002's 128 kbps file on the CDN host, the bitrate the server picks
        // when no br is sent.
        assertEquals("http://dl.cdn.music.example/resource/1002.128.mp3", qq.get(0).getString("audio_url"));
        // The server picks the image from the song's artist: its small head picture.
        assertEquals("http://img.music.example/pic/201_0_48x48.png", qq.get(0).getString("imageUrl"));
        // Weibo: its own page, which asks for sign-in on sending
        grid.performItemClick(null, 2, 2);
        idleFor(200);
        // Sending from the Weibo page asks for sign-in, which fails the same way as on the login
        // page.
        page("TagShare").getView().findViewById(R.id.weibo_share_send_btn).performClick();
        awaitToast("未知网络错误");
        ((BaseMutillevelDialogFragment) dialog("TagShare")).onBackClick();
        // other apps: the system's chooser with the song's text
        grid.performItemClick(null, 5, 5);
        // The chooser wraps the share intent, whose text carries the artist, the song name and the
        // play page for MUSIC_1002.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享林晓雨的歌曲《微风》 http://music.example/webmusic/play?f=arphone&t=platform&mid=MUSIC_1002",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // a QQ that signs in: its token is kept, and no one is told the sign-in failed
        List<String> failed = new ArrayList<String>();
        // Records any OAuth error message; a success is ignored.
        IOAuthObserver oauth = new IOAuthObserver() {
            public void onOAuthSuccess(String nickname) {
            }

            public void onOAuthError(String msg) {
                failed.add(msg);
            }
        };
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_OAUTH, oauth);
        // Its login completes at once with ret 0 and a token, so the app stores the token without
        // the QQ app.
        SsoFactory.mTencent = new Tencent() {
            public void login(Activity activity, String scope, IUiListener listener) {
                try {
                    listener.onComplete(new JSONObject("{\"ret\":0,\"access_token\":\"qq1\",\"openid\":\"o1\",\"expires_in\":\"90\"}"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        openLogin();
        click(R.id.login_qq_layout);
        // Unregistered straight after the click, whose 200 ms of looper time runs the synchronous
        // sign-in, so the observer sees only this attempt.
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_OAUTH, oauth);
        SsoFactory.clearTencent();
        assertEquals("qq1", AccessTokenUtils.readQzoneAccessToken(main).getAccessToken());
        assertEquals("[]", failed.toString());
        ((LoginDialogFragment) dialog("TagLogin")).dismiss();
    }

    /** Posts list operations to the play-list cloud as another device of the logged-in user; the answer holds its lists. */
    private static String cloud(String lines) throws Exception {
        // Uses the uid and session id of the user logged in on the app, so the server accepts the
        // request for that account.
        UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
        HttpURLConnection c = (HttpURLConnection) new URL("http://playlist-server.example/pl.svc?op=ucheck&uid=" + user.getUid()
                + "&sid=" + user.getSessionId()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The server decodes the posted lines as GBK.
            out.write(lines.getBytes("GBK"));
        }
        // The answer is zlib-compressed GBK. An empty body still gets back every list of the user,
        // each sent without an operation.
        try (InputStream in = new InflaterInputStream(c.getInputStream())) {
            return new String(in.readAllBytes(), "GBK");
        }
    }

    @Test
    public void cloudListsSyncWhileLoggedIn() throws Exception {
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_CLOUD, new ICloudObserver() {
            public void ICloudObserver_start() {
            }

            public void ICloudObserver_end(boolean ok) {
                syncs += ok ? 1 : 100;
            }
        });
        String mobile = account();
        login(mobile, "secret1");
        await(() -> syncs == 1); // once the user's lists are loaded
        assertTrue(StubServer.overTls("playlist-server.example/pl.svc"));
        // The panel's sync text after a successful sync.
        assertEquals("云同步完成", text(main.getWindow().getDecorView(), R.id.local_sysn_text));

        IListMgr lists = ModMgr.getListMgr();
        // Two user lists are made locally. The periodic sync in 300 s of looper time sends them,
        // and the second success means they were sent.
        lists.createList(ListType.LIST_USER_CREATE, "云端歌单");
        lists.addMusic("云端歌单", song());
        lists.createList(ListType.LIST_USER_CREATE, "旧歌单");
        idleFor(300000); // the sync every five minutes
        await(() -> syncs == 2);
        // Asked as another device, the server now holds the list under its name.
        assertTrue(cloud("").contains("name=云端歌单"));

        // another device changes one list; this one deletes the other
        MusicListInner made = (MusicListInner) lists.getListByName("云端歌单");
        // Sent as another device, the UPDATE keeps the list's pid, renames it, sets its songs to
        // 1001 and 1002 and raises the server's version. A CHECK at the app's older version would
        // then get OK_MOD.
        cloud("name=车上听;pid=" + made.getRadioId() + ";ver=" + made.getVersion() + ";type=GENERAL;op=UPDATE;tmpid=0;data=1001,1002\r\n");
        lists.deleteList("旧歌单");
        // A deleted list the cloud knows is kept locally, renamed with "_fordelete" and typed as a
        // delete cache, until a sync sends the delete.
        assertEquals(ListType.LIST_DELETE_CACHE1, lists.getListByName("旧歌单_fordelete").getType());
        lists.createList(ListType.LIST_USER_CREATE, "草稿"); // never on the cloud: nothing to delete there
        lists.deleteList("草稿");
        assertNull(lists.getListByName("草稿_fordelete"));
        idleFor(300000);
        await(() -> syncs == 3);
        // After this sync the app holds the other device's version: the old name is gone, the new
        // name holds two songs, and the pending delete was sent and cleared.
        assertNull(lists.getListByName("云端歌单"));
        assertEquals(2, lists.getListByName("车上听").size());
        assertNull(lists.getListByName("旧歌单_fordelete"));
        assertFalse(cloud("").contains("旧歌单"));

        logout();
        // Logging out drops the cloud lists locally.
        assertNull(lists.getListByName("车上听"));
        idleFor(600000);
        // Ten minutes of looper time as a guest start no sync, so the count stays at 3.
        assertEquals(3, syncs);
    }

    @Test
    public void aLoggedInUserTheServerCallsNoVipMayNotDownload() throws Exception {
        // (a guest's download and its prompt: DownloadJobsTest) a logged-in user the server calls "not VIP": no
        // allowance left, and no lossless without the super VIP
        login(account(), "secret1");
        // Waiting for the login toast ensures the login answer, with vip_lev 0 and the server's
        // always-"not VIP" check, is in before checkDownload is asked.
        awaitToast("登录成功");
        assertEquals(-4, ModMgr.getVipMgr().checkDownload(Quality.Q_HIGH));
        assertEquals(-5, ModMgr.getVipMgr().checkDownload(Quality.Q_LOSSLESS));
    }
}

package cn.zenrevik.mod.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ICloudObserver;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.mod.list.CloudMgrImpl;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.mod.list.MusicListInner;
import cn.zenrevik.service.DownloadProxy.Quality;

/**
 * Sign-up, login and logout through ModMgr's user module against the stand-in account server, the play-list
 * cloud of the signed-in user, and the VIP download gate.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final List<String> events = new ArrayList<String>();
    private final UserInfoMgrObserver observer = new UserInfoMgrObserver() {
        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean ok, String msg, String code) {
            events.add("login " + ok + " " + msg + " " + code);
        }

        @Override
        public void IUserInfoMgrObserver_OnReg(boolean ok, String msg, String code) {
            events.add("reg " + ok + " " + msg);
        }

        @Override
        public void IUserInfoMgrObserver_OnLogout(boolean ok, String msg, int type) {
            events.add("logout " + ok);
        }
    };
    private final ICloudObserver cloudObserver = new ICloudObserver() {
        @Override
        public void ICloudObserver_start() {
        }

        @Override
        public void ICloudObserver_end(boolean ok) {
            events.add("cloud " + ok);
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ModMgr.ensureModules();
        ModMgr.getUserInfoMgr().saveUserInfo(new UserInfo()); // each test starts as a guest
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERINFO, observer);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_CLOUD, cloudObserver);
    }

    @After
    public void tearDown() {
        ConfMgr.setBoolean("vip", "vip_on", false, false);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERINFO, observer);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_CLOUD, cloudObserver);
    }

    /** The answers come on a network thread, which hands them to the main looper. */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void registerThenLoginWrongPasswordAndLogout() throws Exception {
        IUserInfoMgr mgr = ModMgr.getUserInfoMgr();
        String email = "fan" + System.nanoTime() + "@mail.example";
        mgr.refreshUserInfo(new UserInfo(email, "secret1", "听众"));
        await(2);
        // a successful sign-up logs the new account in
        assertEquals("reg true 注册成功", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("login true"));
        assertEquals(UserInfo.MODE_ONE, mgr.getVipType());
        assertEquals(email, mgr.getUserInfo().getAccount());
        assertEquals("听众", mgr.getUserInfo().getNickName());
        assertTrue(mgr.getUid() > 0);

        mgr.logout(1);
        await(3);
        assertEquals("logout true", events.get(2));
        assertEquals(UserInfo.MODE_ZERO, mgr.getVipType());

        mgr.updateUserInfo(new UserInfo(email, "secret2"));
        await(4);
        assertEquals("login false 密码错误 4", events.get(3));
        assertEquals(0, mgr.getUid());
    }

    @Test
    public void vipGateRefusesGuestAndNonVipUser() throws Exception {
        ConfMgr.setBoolean("vip", "vip_on", true, false);
        assertEquals(-1, ModMgr.getVipMgr().checkDownload(Quality.Q_HIGH));

        String email = "vip" + System.nanoTime() + "@mail.example";
        ModMgr.getUserInfoMgr().refreshUserInfo(new UserInfo(email, "secret1", "听众"));
        await(2);
        assertTrue(events.get(1), events.get(1).startsWith("login true"));
        // the server answers "not VIP": no download allowance left
        assertEquals(-4, ModMgr.getVipMgr().checkDownload(Quality.Q_HIGH));
        assertEquals(-5, ModMgr.getVipMgr().checkDownload(Quality.Q_LOSSLESS));
    }

    @Test
    public void cloudListsFollowTheSignedInUser() throws Exception {
        DataBaseManager.init(RuntimeEnvironment.getApplication());
        IListMgr lists = ModMgr.getListMgr();
        ModMgr.getCloudMgr();
        ModMgr.getUserInfoMgr().refreshUserInfo(new UserInfo("cloud" + System.nanoTime() + "@mail.example", "secret1", "听众"));
        await(3); // sign-up, login, then the first sync once the user's lists are loaded
        assertEquals("cloud true", events.get(2));

        lists.createList(ListType.LIST_USER_CREATE, "云端歌单");
        Music song = new Music();
        song.rid = 601;
        lists.addMusic("云端歌单", song);
        CloudMgrImpl.getInstance().synchronize2();
        await(4);
        assertTrue(((MusicListInner) lists.getListByName("云端歌单")).getRadioId() > 0);

        // another device of the same account adds a list; the next sync brings it here
        UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
        HttpURLConnection post = (HttpURLConnection) new URL("http://playlist-server.example/pl.svc?op=ucheck&uid="
                + user.getUid() + "&sid=" + user.getSessionId()).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("name=车上听;pid=0;ver=0;type=GENERAL;op=ADD;tmpid=9;data=601\r\n".getBytes("GBK"));
        }
        assertEquals(200, post.getResponseCode());
        CloudMgrImpl.getInstance().synchronize2();
        await(5);
        assertEquals(1, lists.getListByName("车上听").size());
    }
}

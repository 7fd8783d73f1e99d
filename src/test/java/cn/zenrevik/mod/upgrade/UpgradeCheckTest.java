package cn.zenrevik.mod.upgrade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusichd.BuildConfig;

/**
 * When the server config is in (ConfMgr's update-finished call), UpgradeManagerImpl compares the server's
 * NewestSoft version with the app's and keeps a newer one for the prompt and the settings' "check update".
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    private boolean newer(String serverVersion) {
        ConfMgr.setString("NewestSoft", "version", serverVersion, false);
        ConfMgr.setString("NewestSoft", "url", "http://dl.cdn.music.example/resource/kwplayerhd.apk", false);
        ConfMgr.setString("NewestSoft", "intro", "新版本", false);
        UpgradeManagerImpl impl = new UpgradeManagerImpl();
        impl.IConfigMgrObserver_UpdateFinish(true);
        return impl.hasNewerVersionSilently();
    }

    @Test
    public void serverVersionAgainstTheApps() {
        DeviceUtils.VERSION_CODE = BuildConfig.VERSION_NAME; // 2.6.5.0, as DeviceUtils reads it from the package
        assertFalse(newer("kwplayerhd_ar_2.6.5.0"));
        assertFalse(newer("kwplayerhd_ar_2.6.4.9"));
        assertTrue(newer("kwplayerhd_ar_2.7")); // a missing part counts as 0
        assertTrue(newer("kwplayerhd_ar_2.6.10.0"));
        // the newer one is kept: an older answer later does not take it back
        assertTrue(newer("kwplayerhd_ar_2.6.5.0"));
    }
}

package cn.zenrevik.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-up page's input checks, and QQ / Weibo sign-in through the SDK stand-ins (no client installed).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {
    @Test
    public void emailSignUpRefusesBadInputWithItsMessages() {
        RegByEmailItem item = new RegByEmailItem(new LoginDialogFragment(), null);
        assertFalse(item.checkEmail("fan@mail"));
        assertEquals("请输入正确的邮箱", item.emailErrNotice.getText().toString());
        assertFalse(item.checkPassword("12345"));
        assertEquals("密码不能少于6位", item.passwordErrNotice.getText().toString());
        assertTrue(item.checkEmail("fan@mail.example") && item.checkPassword("secret1"));
    }

    @Test
    public void qqAndWeiboLoginShowTheCodesMessages() {
        SsoFactory.getTencentInstance().login(null, "all", new TencentOAuthUiListener());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());

        SsoFactory.getSsoInstance().authorize(new SinaOAuthUiListener());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未知网络错误", ShadowToast.getTextOfLatestToast());
    }
}

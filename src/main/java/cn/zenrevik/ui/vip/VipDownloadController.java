/*
 * Turns a VIP download error code into the matching dialog, always shown on
 * MainActivity.getInstance(). Codes -1 and -2 choose between the free-VIP and the subscribe dialog
 * from the "vip_present" config flag. Code -3 looks at the user's VIP score, -4 and -5 pass the
 * current UserInfo to their dialogs, and any other code does nothing.
 */
package cn.zenrevik.ui.vip;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

public class VipDownloadController {
    private static void promptBalanceUseUp() {
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        DialogFragmentUtils.showUpdateVipDialog(MainActivity.getInstance(), userInfo);

    }

    private static void promptFreeReceiveExpire() {
    }

    private static void promptFreeReceiveVip() {
        DialogFragmentUtils.showReceiveVipDialog(MainActivity.getInstance());

    }

    private static void promptOpenSuper() {
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        DialogFragmentUtils.showApeDownLoadForVip(MainActivity.getInstance(), userInfo);
    }

    private static void promptOpenVip() {
        DialogFragmentUtils.showSubscribeVipDialog(MainActivity.getInstance());
    }

    private static void promptRenewal() {
    }

    /**
     * Only the five codes -1 to -5 have branches, and there is no default case.
     */
    public static void showPrompt(int errCode) {
        switch (errCode) {
            case -1:
                // The flag defaults to true, so without a stored setting the free-receive dialog
                // is chosen.
                if (ConfMgr.getBoolean("vip", "vip_present", true)) {
                    promptFreeReceiveVip();
                } else {
                    promptOpenVip();
                }
                break;
            case -2:
                if (ConfMgr.getBoolean("vip", "vip_present", true)) {
                    promptFreeReceiveVip();
                } else {
                    promptOpenVip();
                }
                break;
            case -3:
                // A null VipInfo, or any score other than 0, takes the renewal branch.
                VipInfo vipInfo = ModMgr.getUserInfoMgr().getVipInfo();
                if (vipInfo != null && vipInfo.getScore() == 0) {//领取vip已到期
                    promptFreeReceiveExpire();
                } else {
                    //普通续费
                    promptRenewal();
                }
                break;
            case -4:
                promptBalanceUseUp();
                break;
            case -5:
                promptOpenSuper();
                break;
        }

    }
}

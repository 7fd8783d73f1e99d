/*
 * Decides whether a network action may go ahead. With no network it shows a toast. When the
 * wifi-only setting is on and the device is not on wifi, it asks the user first. Otherwise it
 * calls the listener straight away.
 */
package cn.zenrevik.ui.mine;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

public class WifiLimitHelper {
public static void showLimitDialog(final onClickConnnetNetworkListener listener){
  if (!NetworkStateUtil.isAvaliable()) {
                    ToastUtil.show("没有联网，暂时不能使用哦");
                } else if (ConfMgr.getBoolean("", "audition_use_only_wifi_enable", false) && !NetworkStateUtil.isWifi()) {
                    DialogFragmentUtils.showWifiLimitDialog(MainActivity.getInstance(), new DialogFragmentUtils.WifiLimitDialogListener() {
                        @Override
                        public void WifiLimitDialogListener_OnClick(int v) {
                            // Only choice 0 goes ahead. It runs the listener and turns the
                            // wifi-only setting off, and it does both only if a listener was
                            // given. Any other choice does nothing.
                            switch (v){
                                case 0:
                                    if (listener!=null) {
                                        listener.onClickConnnet();
                                        ConfMgr.setBoolean("", "audition_use_only_wifi_enable", false, true);
                                    }
                                    break;
                                
                            }
                        }
                    });
                } else {
                    if (listener!=null) {
                        listener.onClickConnnet();
                    }
                    
                }
    }

    public interface onClickConnnetNetworkListener {
        void onClickConnnet();
    }
}

package cn.zenrevik.mod.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

import cn.zenrevik.kwmusichd.App;

/**
 * The system keyguard behind the app's lock screen.
 */
public class ManageKeyguard {
    public interface LaunchOnKeyguardExit {
        void LaunchOnKeyguardExitSuccess();
    }

    /**
     * Dismisses the system keyguard (asking for its password if it has one), then calls back on
     * success. Without a keyguard the callback comes at once.
     */
    public static void exitKeyguard(final LaunchOnKeyguardExit callback) {
        KeyguardManager km = (KeyguardManager) App.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        if (!km.isKeyguardLocked()) {
            callback.LaunchOnKeyguardExitSuccess();
            return;
        }
        km.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
            @Override
            public void onKeyguardExitResult(boolean success) {
                if (success) {
                    callback.LaunchOnKeyguardExitSuccess();
                }
            }
        });
    }
}

/*
 * Static entry point that shares one UpgradeManagerImpl. init schedules its start one second later
 * on the MessageManager, and the two queries delegate to it, returning false until a valid upgrade
 * record has been loaded.
 */
package cn.zenrevik.mod.upgrade;

import cn.zenrevik.core.messagemgr.MessageManager;

public class UpgradeManager {

    static UpgradeManagerImpl impl = new UpgradeManagerImpl();

    public static void init() {
        MessageManager.getInstance().runDelayed(1000, new MessageManager.Runner() {

            @Override
            public void call() {
                impl.start();
            }
        });
    }

    public static boolean checkManualUpdate() {
        return impl.manualCheckUpdate();
    }

    public static boolean hasNewerVersion() {
        return impl.hasNewerVersionSilently();
    }
}

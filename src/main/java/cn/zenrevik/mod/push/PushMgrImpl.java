/*
 * Implements IPushMgr by starting PushService through the given context.
 */
package cn.zenrevik.mod.push;

import android.content.Context;
import android.content.Intent;

import cn.zenrevik.base.log.LogMgr;

/**
 * init2 and destroy do nothing; only startPushService has an effect.
 */
public class PushMgrImpl implements IPushMgr
{
    @Override
    public void init2() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void startPushService(final Context context) {
        // A null context is ignored, and any exception is logged instead of reaching the caller.
        try {
            if (context != null) {
                context.startService(new Intent(context, PushService.class));
                LogMgr.info("PushMgrImpl", "startPushService");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            LogMgr.error("PushMgrImpl", "startPushService exception");
        }
    }
}

/*
 * Module contract that reports the current phase of cloud syncing.
 */
package cn.zenrevik.mod.list;

import cn.zenrevik.core.modulemgr.IModuleBase;

public interface ICloudMgr extends IModuleBase {
    public enum CloudStatus {
        CLOUD_IDLE, CLOUD_REQUEST, CLOUD_PROCESS_RESPONSE
    }

    public CloudStatus getCloudStatus();

}

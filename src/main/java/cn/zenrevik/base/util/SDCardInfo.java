package cn.zenrevik.base.util;

/** One storage volume; the map key in SDCardUtils.getSDCardInfo says which kind. */
public class SDCardInfo {
    private final String mountPoint;

    public SDCardInfo(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public String getMountPoint() {
        return mountPoint;
    }
}

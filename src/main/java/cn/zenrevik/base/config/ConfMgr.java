package cn.zenrevik.base.config;

/**
 * Static facade: every public method and getImpl lock ConfMgr.class, so impl is used by one thread
 * at a time.
 */
public final class ConfMgr {

    private static ConfMgrImpl impl = new ConfMgrImpl();
    /**
     * Read and written only under the class lock in getImpl.
     */
    private static boolean initialized = false;

    /**
     * 通过Key设置数值类型的配置项数值
     * 
     * @param id 配置项唯一标识
     * @param name 配置项名称
     * @param value 待插入的int配置项
     * @param isNotifyObservers 是否触发数据变更事件
     */
    public static synchronized boolean getBoolean(String id, String name,
            int value, boolean isNotifyObservers) {
        // Despite the name this writes: the int value selects setInt, and its result is returned.
        return getImpl().setInt(id, name, value, isNotifyObservers);
    }

    /**
     * 通过Key设置数值类型的配置项数值
     * 
     * @param id 配置项唯一标识
     * @param name 配置项名称
     * @param value 待插入的long配置项
     * @param isNotifyObservers 是否触发数据变更事件
     */
    public static synchronized boolean getBoolean(String id, String name,
            long value, boolean isNotifyObservers) {
        return getImpl().setLong(id, name, value, isNotifyObservers);
    }

    /**
     * 通过Key设置字符串类型的配置项数值
     * 
     * @param id 配置项唯一标识
     * @param name 配置项名称
     * @param value 待插入的String配置项
     * @param isNotifyObservers 是否触发数据变更事件
     */
    public static synchronized boolean getBoolean(String id, String name,
            String value, boolean isNotifyObservers) {
        return getImpl().setString(id, name, value, isNotifyObservers);
    }

    /**
     * 通过Key获取数值类型的配置项数值
     * 
     * @param id 配置项唯一标识
     * @param name 配置项名称
     * @param defValue 取不到值时给出的默认数值
     * @return 返回int配置项数据
     */
    public static synchronized int getInt(String id, String name, int defValue) {
        return getImpl().getInt(id, name, defValue);
    }

    /**
     * 通过Key获取数值类型的配置项数值
     * 
     * @param id 配置项唯一标识
     * @param name 配置项名称
     * @param defValue 取不到值时给出的默认数值
     * @return 返回long配置项数据
     */
    public static synchronized long getLong(String id, String name,
            long defValue) {
        return getImpl().getLong(id, name, defValue);
    }

    /**
     * 通过Key获取字符串类型的配置项数值
     * 
     * @param id 配置项唯一标识
     * @param name 配置项名称
     * @param defValue 取不到值时给出的默认数值
     * @return 返回String配置项数据
     */
    public static synchronized String getString(String id, String name,
            String defValue) {
        return getImpl().getString(id, name, defValue);
    }

    /**
     * 通过Key设置bool配置项数值
     */
    public static synchronized boolean getBoolean(String id, String name,
            boolean value, boolean isNotifyObservers) {
        // Writes; the three-argument overload below reads. Passing the extra notify flag turns a
        // read into a write.
        return getImpl().setBoolean(id, name, value, isNotifyObservers);
    }

    /**
     * 获取bool数据
     */
    public static synchronized boolean getBoolean(String id, String name,
            boolean defValue) {
        return getImpl().getBoolean(id, name, defValue);
    }

    /*
     * The setters under the names most callers use; they write through the getBoolean overloads
     * above.
     */

    public static boolean setBoolean(String id, String name, boolean value, boolean isNotifyObservers) {
        return getBoolean(id, name, value, isNotifyObservers);
    }

    public static boolean setBoolValue(String id, String name, boolean value, boolean isNotifyObservers) {
        return getBoolean(id, name, value, isNotifyObservers);
    }

    public static boolean setBooleanValue(String id, String name, boolean value, boolean isNotifyObservers) {
        return getBoolean(id, name, value, isNotifyObservers);
    }

    public static boolean setInt(String id, String name, int value, boolean isNotifyObservers) {
        return getBoolean(id, name, value, isNotifyObservers);
    }

    public static boolean setLongValue(String id, String name, long value, boolean isNotifyObservers) {
        return getBoolean(id, name, value, isNotifyObservers);
    }

    public static boolean setString(String id, String name, String value, boolean isNotifyObservers) {
        return getBoolean(id, name, value, isNotifyObservers);
    }

    public static boolean setStringValue(String id, String name, String value, boolean isNotifyObservers) {
        return getBoolean(id, name, value, isNotifyObservers);
    }

    public static boolean getBooleanValue(String id, String name, boolean defValue) {
        return getBoolean(id, name, defValue);
    }

    public static long getLongValue(String id, String name, long defValue) {
        return getLong(id, name, defValue);
    }

    /**
     * 配置模块初始化
     */
    public static synchronized void init() {
        // Goes through getImpl, so on first use impl.init() runs before updateServerConfig.
        getImpl().updateServerConfig();
    }

    // 首次取用时初始化实现
    private static synchronized ConfMgrImpl getImpl() {
        // One-time lazy init. The flag is set only after impl.init() returns, so if it throws, the
        // next call tries again.
        if (!initialized) {
            impl.init();
            initialized = true;
        }
        return impl;
    }
}

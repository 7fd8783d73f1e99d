package cn.zenrevik.core.modulemgr;

/**
 * 
 * 模块基类接口。
 * 
 */
public interface IModuleBase {

    /**
     * 模块注册时调用
     * 
     */
    void init2();

    /**
     * 模块销毁的时候调用
     */
    void destroy();

}

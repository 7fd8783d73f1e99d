package cn.zenrevik.core.messagemgr;

/**
 * 消息观察者基类接口。
 * 
 */
public interface IObserverBase {

}

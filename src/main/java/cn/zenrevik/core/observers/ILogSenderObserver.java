package cn.zenrevik.core.observers;

import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Three separate callbacks: the sending state toggles, a plain success flag, and a success flag
 * with a user message.
 */
public interface ILogSenderObserver extends IObserverBase {

    /**
     * “发送日志”状态变化
     *
     * @param current 是否正在发送
     */
    void onLogSendStateChanged(boolean current);

    /**
     * 日志发送成功
     */
    void onLogSent(boolean succ);

    /**
     * 日志发送成功或失败出现了消息
     *
     * @param message 提示信息
     */
    void onLogSentWithMessage(boolean succ, String message);

}

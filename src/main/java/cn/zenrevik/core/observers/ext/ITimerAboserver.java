/*
 * Timer tick callback that receives the milliseconds left until the timer finishes.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.messagemgr.IObserverBase;

public interface ITimerAboserver extends IObserverBase {
	void ITimerAboserver_onTime(long millisUntilFinished);
}

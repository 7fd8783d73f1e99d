/*
 * Routes notifications to observers grouped by MessageID and runs code on the main thread.
 * Observers register into a per-id list, and a Caller tagged with an id is posted to a Handler, or
 * run inline when already on that Handler's thread, calling call() once per observer in the list.
 * runSync blocks the sending thread on the Caller's monitor until notifyFinish wakes it.
 * ProcessingNotifyStack keeps one frame per dispatch in progress, so registration changes during a
 * dispatch shift its bounds rather than skipping or repeating observers.
 */
package cn.zenrevik.core.messagemgr;

import android.os.Handler;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.kwmusichd.App;

import java.util.ArrayList;

/**
 * 消息管理器。
 * 
 */
public final class MessageManager {
	/**
	 * When true, Caller.run skips all observers but still calls notifyFinish, so a thread blocked
	 * in runSync is released.
	 */
	static boolean paused = false;

	static final MessageManager instance = new MessageManager();

	static final long mainThreadId = App.getMainThreadID();
	static final Handler mainHandler = App.getInstance().getMainThreadHandler();

	/**
	 * One list per MessageID, filled by the static block, so observers.get(id.ordinal()) is always
	 * in range.
	 */
	static ArrayList<ArrayList<IObserverBase>> observers = new ArrayList<ArrayList<IObserverBase>>(
			MessageID.values().length);

	static {
		for (int i = 0; i < MessageID.values().length; i++) {
			observers.add(new ArrayList<IObserverBase>());
		}
	}

    /**
	 * 注册消息监听者。
	 * 
	 * @param ob
	 *            消息监听者接口类
	 * @param iD
	 *            已注册的消息ID
	 */
	public void registerObserver(MessageID iD, IObserverBase ob) {
		ArrayList<IObserverBase> observerList = observers.get(iD.ordinal());
		// Duplicates are ignored; a real addition widens any dispatch already iterating this id,
		// so the new observer is reached in that same pass.
		if (!observerList.contains(ob)) {
			observerList.add(ob);
			ProcessingNotifyStack.increase(iD.ordinal());
		}
	}

	/**
	 * 注销消息监听者。
	 * 
	 * @param ob
	 *            消息监听者接口类
	 * @param iD
	 *            已注册的消息ID
	 */
	public void unregisterObserver(MessageID iD, IObserverBase ob) {

		ArrayList<IObserverBase> observerList = observers.get(iD.ordinal());
		int size = observerList.size();

		for (int i = 0; i < size; i++) {

			// Identity comparison; position i is passed on so an active dispatch can move its
			// cursor back when the removed entry is at or before it.
			if (observerList.get(i) == ob) {

				observerList.remove(ob);
				ProcessingNotifyStack.decrease(iD.ordinal(), i);
				break;
			}
		}
	}


    /**
     * 同步发送消息，使消息在主线程执行。
     *
     *
     */
    public void send(MessageID id, Caller run) {
        if (App.isExiting())
            return;

        run.__id = id;
        runSync(mainHandler, run);
    }

    /**
     * 使消息在主线程执行。
     *
     * @param run
     */
    public void sendImmediate(MessageID id, Caller run) {
        if (App.isExiting())
            return;

        run.__id = id;
        // Posted with zero delay, so unlike send this returns before any observer runs, even when
        // called on the main thread.
        postDelayed(mainHandler, 0, run);
    }

    /**
     * 发送在主线程延迟执行的消息。
     *
     * @param milliseconds
     *            延迟时间， 单位ms。
     *
     */
    public void sendDelayed(MessageID id, int milliseconds, Caller run) {
        if (App.isExiting())
            return;

        run.__id = id;
        postDelayed(mainHandler, milliseconds, run);
    }

    /**
     * 使消息进入指定执行队列。
     *
     * @param ms
     *            延迟时间 ms。
     *
     */
    public void postDelayed(Handler h, int ms, Caller run) {
        h.postDelayed(run, ms);
    }

    /**
     * 同步执行消息,不发送消息ID
     *
     *
     */
    public void runSync(Handler target, Caller run) {
        long startTime = System.currentTimeMillis();
        /*
         * 当线程id和消息队列所在的线程id相同时直接执行
         */
        if (target.getLooper().getThread().getId() == Thread.currentThread()
                .getId()) {
            run.run();
        } else {
            run.__sync = true;
            try {
                // The lock is held while posting, so the Handler thread cannot enter
                // notifyFinish's synchronized notify until wait releases it; the wake-up cannot
                // happen before the wait starts.
                synchronized (run) {
                    target.post(run);
                    run.wait();
                }
                run.__sync = false;
            } catch (InterruptedException e) {
                run.__sync = false;
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
        long time = System.currentTimeMillis() - startTime;
        /*
         * 执行消息的线程如果为异步线程的话不再输出此消息.
         */
        if (time > 150
                && Thread.currentThread().getId() == App.getMainThreadID()) {
            LogMgr.d("MessageManager", "同步消息执行超时，time=" + time);
        }
    }

    /**
     * 逻辑代码运行到主线程中。
     *
     *
     */
    public void runOnMain(Runner run) {
        runSync(mainHandler, run);
    }

    /**
     * 将代码注入指定执行队列。
     *
     */
    public void postRunner(Handler target, Runner run) {
        postDelayed(target, 0, run);
    }

    /**
     * 注入主线程队列。
     *
     *
     */
    public void postOnMain(Runner run) {
        postRunner(mainHandler, run);
    }

    /**
     * 在主线程延迟执行Runner。
     *
     * @param milliseconds
     *            延迟时间， 单位ms。
     * @param run
     *            要运行的Runner。
     */
    public void runDelayed(int milliseconds, Runner run) {
        postDelayed(mainHandler, milliseconds, run);
    }

    /**
     * 暂停消息分发。
     */
    public void pause()
    {
        paused = true;
    }

	MessageManager() {

	}

	/**
	 * 
	 * 获取消息管理器实例。
	 * 
	 * @return MessageManager.
	 */
	public static MessageManager getInstance() {
		return instance;
	}

    public abstract static class Caller<T extends IObserverBase> implements Runnable {
        public MessageID __id = MessageID.OBSERVER_ID_RESERVE;
        public boolean __sync = false;
        protected T ob;

        public abstract void call();

        protected final void notifyFinish() {
            if (__sync) {
                synchronized (this) {
                    notify();
                }
            }
        }

        @Override
        public void run() {
            if (MessageManager.paused == false) {
                int index = this.__id.ordinal();
                ArrayList<IObserverBase> os = MessageManager.observers.get(index);
                // Takes a frame with index 0 and end equal to the current list size; a synchronous
                // dispatch started from inside call() takes the next frame up.
                ProcessingNotifyStack.ProcessingItem item = ProcessingNotifyStack.acquire(index, os
                        .size());
                // Example: list [A,B,C], end 3; if B unregisters itself during its call, decrease
                // sets end 2 and index 0, then index++ makes the loop call C, now at position 1.
                while (item.index < item.end) {
                    ob = (T) os.get(item.index);
                    call();
                    item.index++;
                }
                ob = null;
                ProcessingNotifyStack.release();
            }

            // Runs even when paused, so a runSync caller never waits on a dispatch that was
            // skipped.
            notifyFinish();
        }
    }

    /**
     * Runs plain code through the same post and wait paths; its final run calls call() directly,
     * so the id, paused and observer lists play no part.
     */
    public abstract static class Runner extends Caller<IObserverBase> {

        protected int callVersion;

        public Runner() {

        }

        public Runner(int v) {
            this();
            this.callVersion = v;
        }

        public final void run() {

            call();

            notifyFinish();

        }

        public abstract void call();

    }
}

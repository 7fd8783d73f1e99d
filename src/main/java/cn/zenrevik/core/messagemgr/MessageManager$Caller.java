package cn.zenrevik.core.messagemgr;

import java.util.ArrayList;

public abstract class MessageManager$Caller implements Runnable {
    public MessageID __id = MessageID.OBSERVER_ID_RESERVE;
    public boolean __sync = false;
    /**
     * The observer currently being notified; call() reads it, and run() sets it back to null when
     * the walk ends.
     */
    protected IObserverBase ob;

    public abstract void call();

    /**
     * Wakes the thread blocked in runSync; asynchronous posts skip the lock entirely.
     */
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
            // Recording this walk on the stack lets register and unregister calls made inside
            // call() adjust its index and end.
            ProcessingNotifyStack$ProcessingItem item = ProcessingNotifyStack.acquire(index, os
                    .size());
            while (item.index < item.end) {
                ob = os.get(item.index);
                call();
                item.index++;
            }
            ob = null;
            ProcessingNotifyStack.release();
        }

        notifyFinish();
    }
}

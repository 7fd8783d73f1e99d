package cn.zenrevik.core.messagemgr;

public abstract class MessageManager$Runner extends MessageManager$Caller {

    protected int callVersion;

    public MessageManager$Runner() {

    }

    public MessageManager$Runner(int v) {
        this();
        this.callVersion = v;
    }

    /**
     * Calls call() once directly, ignoring __id, the observer lists and paused.
     */
    public final void run() {

        call();

        notifyFinish();

    }

    public abstract void call();

}

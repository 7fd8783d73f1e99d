package cn.zenrevik.core.messagemgr;

public final  class ProcessingNotifyStack$ProcessingItem
{
	/**
	 * what is the MessageID ordinal, index is the next position to notify, and end is the
	 * exclusive bound.
	 */
	public int what;
    public int index;
    public int end;
}

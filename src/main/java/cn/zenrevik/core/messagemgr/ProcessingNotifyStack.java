/*
 * Tracks each observer dispatch in progress as a frame holding the list id, the next position and
 * the end bound, kept in a reusable pool indexed by depth. acquire pushes a frame and release pops
 * it; MessageManager calls increase and decrease on registration changes, and they adjust every
 * active frame for that id.
 */
package cn.zenrevik.core.messagemgr;

import cn.zenrevik.base.log.LogMgr;

import java.util.ArrayList;

public class ProcessingNotifyStack
{
    private static int depth = 0;
    
    private static ArrayList<ProcessingItem> pool = new ArrayList<ProcessingItem>(2);
    
    static
    {
        for (int i = 0; i < 2; i++)
        {
            pool.add(new ProcessingItem());
        }
    }
    
    public static ProcessingItem acquire(int id, int size)
    {
        ProcessingItem item;
        // The pool starts with two frames; a third nested dispatch adds a frame that stays in the
        // pool, and the depth is logged.
        if (depth == pool.size())
        {
            item = new ProcessingItem();
            pool.add(item);
            LogMgr.d("MessageManager", "同步通知嵌套达到" + (depth + 1) + "层");
            
        }
        else
        {
            item = pool.get(depth);
        }
        
        item.what = id;
        item.index = 0;
        item.end = size;
        
        depth++;
        return item;
    }
    
    public static void release()
    {
        depth--;
    }
    
    public static void increase(int id)
    {
        for (int i = 0; i < depth; i++)
        {
            ProcessingItem item = pool.get(i);
            if (item.what == id)
            {
                item.end++;
            }
        }
    }
    
    public static void decrease(int id, int index)
    {
        for (int i = 0; i < depth; i++)
        {
            ProcessingItem item = pool.get(i);
            if (item.what == id)
            {
                item.end--;
                // The cursor moves back when the removed position is at or before it, so the
                // following ++ lands on the entry that shifted down.
                if (index <= item.index)
                {
                    item.index--;
                }
            }
        }
    }

    public static final class ProcessingItem
    {
    	public int what;
        public int index;
        public int end;
    }
}

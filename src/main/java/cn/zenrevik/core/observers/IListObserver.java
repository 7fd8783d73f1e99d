/*
 * Callbacks for changes to named song lists, covering creation, deletion, renaming and songs being
 * added, plus the start and end of loading. Additions report successful and failed songs in
 * separate lists.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.IObserverBase;

import java.util.List;

public interface IListObserver extends IObserverBase {
    /**
     * 某个列表有新歌曲加入时的
     */
    void IListObserver_updateMusic(String listname, List<Music> successlst, List<Music> failedlst);

    void IListObserver_deleteList(String listname);

    void IListObserver_insertList(String listname);

    /**
     * Receives both the old and the new name, so an observer can re-key anything it stored under
     * the old one.
     */
    void IListObserver_changeName(String orgName, String newName);

    void IListObserver_insertOverflow(String listname);

    void IListObserver_initComplete();

    void IListObserver_startLoad();

    void IListObserver_loadComplete();

}

/*
 * No-op adapter that gives every IListObserver callback an empty body, so a subclass overrides
 * only the list events it handles.
 */
package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.observers.IListObserver;

import cn.zenrevik.base.bean.Music;

import java.util.List;

public class ListObserver implements IListObserver {

	/**
	 * Neither result list is read by the empty body, so null lists cause no error here unless a
	 * subclass reads them.
	 */
	@Override
	public void IListObserver_updateMusic(String listname,
                                          List<Music> successlst, List<Music> failedlst) {

	}

	@Override
	public void IListObserver_deleteList(String listname) {

	}

	@Override
	public void IListObserver_insertList(String listname) {

	}

	@Override
	public void IListObserver_changeName(String orgName, String newName) {

	}

	@Override
	public void IListObserver_insertOverflow(String listname) {

	}

	@Override
	public void IListObserver_initComplete() {

	}

	@Override
	public void IListObserver_startLoad() {

	}

	@Override
	public void IListObserver_loadComplete() {

	}
}

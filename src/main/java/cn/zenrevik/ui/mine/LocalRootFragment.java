/*
 * Top level of the local library. It shows every list from the list manager plus a trailing null
 * entry. Opening a list replaces this fragment in the main tab container with a fragment chosen by
 * list type: radio, finished downloads, MVs, or a general music list. Each target gets the list
 * title plus any counts its own master side starts with. A list observer registered between
 * onAttach and onDetach rebuilds the items on every list event except the start of a load.
 * onCreateView fills the items at once when the list manager is already ready.
 */
package cn.zenrevik.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Caller;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMainLayoutObserver;
import cn.zenrevik.core.observers.ext.ListObserver;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

public class LocalRootFragment extends LocalBaseFragment {

    /**
     * Holds the last list handed to setItems; it is replaced on each rebuild.
     */
    private List mAllList = null;

    public Class getDetailFragment() {
        return LocalGridDetailFragment.class;
    }

    protected Class getMasterFragment() {
        return LocalRootMasterFragment.class;
    }

    /**
     * Every callback except startLoad re-reads all lists, so renames, inserts, deletes, scans and
     * load completion all redraw the same way.
     */
    private ListObserver listObserver = new ListObserver() {
        @Override
        public void IListObserver_initComplete() {
            initData();
        }

        @Override
        public void IListObserver_startLoad() {
        }

        @Override
        public void IListObserver_loadComplete() {
            initData();
        }

        @Override
        public void IListObserver_updateMusic(String listKey, List scanList, List list) {
            initData();
        }

        @Override
        public void IListObserver_changeName(String listKey, String newName) {
            initData();
        }

        @Override
        public void IListObserver_deleteList(String listKey) {
            initData();
        }

        @Override
        public void IListObserver_insertList(String listKey) {
            initData();
        }
    };

    final void initData() {
        mAllList = ModMgr.getListMgr().getAllLists();
        // Appends a null entry after the real lists; onDetailEvent ignores a null list.
        mAllList.add(null);
        setItems(mAllList);
    }

    public void onAttach(Activity act) {
        super.onAttach(act);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LIST, listObserver);
    }

    protected void onDetailEvent(MusicList list) {
        // A null list opens nothing.
        if (list == null) {
            return;
        }
        // The list type's name becomes the tag of the fragment that is opened.
        String tag = list.getType().getTypeName();
        Bundle args = new Bundle();
        // master_tagkey carries the list title to the opened fragment.
        args.putString("master_tagkey", list.getTitle());
        if (list.getType() == ListType.LIST_RADIO) {
            // Navigation goes through the activity's fragment manager and replaces this root in
            // the tab content.
            LocalRadioFragment fragment = (LocalRadioFragment) mFragmentCtroller.turnToFragment(
                    getActivity().getSupportFragmentManager(), this,
                    LocalRadioFragment.class, tag, R.id.realtabcontent, args);
        } else if (list.getType() == ListType.LIST_DOWNLOAD_FINISHED) {
            // The finished-list size and the download manager's task count are passed under the
            // two download list type names, with master_cur_radioid set to 6; the MV branch uses 8
            // and the all-songs branch uses 3.
            args.putInt(ListType.LIST_DOWNLOAD_FINISHED.getTypeName(), list.size());
            args.putInt(ListType.LIST_DOWNLOAD_UNFINISHED.getTypeName(), ModMgr.getDownloadMgr().getTaskCount());
            args.putInt("master_cur_radioid", 6);
            LocalDownloadListFragment fragment = (LocalDownloadListFragment) mFragmentCtroller.turnToFragment(
                    getActivity().getSupportFragmentManager(), this,
                    LocalDownloadListFragment.class, tag, R.id.realtabcontent, args);
            fragment.setMusicList(list);
            // After the fragment gets its music list, main layout observers are told the
            // finished-download list was selected.
            MessageManager.getInstance().send(MessageID.OBSERVER_MAINLAYOUT, new Caller() {
                @Override
                public void call() {
                    ((IMainLayoutObserver) ob).IMainLayoutOb_ListSelect(ListType.LIST_DOWNLOAD_FINISHED.getTypeName());
                }
            });
        } else if (list.getType() == ListType.LIST_DOWNLOAD_MV) {
            // These are the keys LocalMvFragment.updateMaster writes, so the MV master starts with
            // the current counts.
            args.putInt("已下载", ModMgr.getMVDownloadMgr().getCompletedCount());
            args.putInt("下载中", ModMgr.getMVDownloadMgr().getDownloadingCount());
            args.putInt("master_cur_radioid", 8);
            LocalMvFragment fragment = (LocalMvFragment) mFragmentCtroller.turnToFragment(
                    getActivity().getSupportFragmentManager(), this,
                    LocalMvFragment.class, tag, R.id.realtabcontent, args);
        } else {
            // Only the all-songs list passes counts: its size and the number of artists and paths
            // from the local manager. Other lists open with just the title.
            if (list.getType() == ListType.LIST_LOCAL_ALL) {
                args.putInt(ListType.LIST_LOCAL_ALL.getTypeName(), list.size());
                args.putInt(ListType.LIST_LOCAL_ARTIST.getTypeName(), ModMgr.getLocalMgr().getArtists().size());
                args.putInt(ListType.LIST_LOCAL_PATH.getTypeName(), ModMgr.getLocalMgr().getPaths().size());
                args.putInt("master_cur_radioid", 3);
            }
            LocalMusicListFragment fragment = (LocalMusicListFragment) mFragmentCtroller.turnToFragment(
                    getActivity().getSupportFragmentManager(), this,
                    LocalMusicListFragment.class, tag, R.id.realtabcontent, args);
            fragment.setMusicList(list);
        }
    }

    public void onDetach() {
        super.onDetach();
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LIST, listObserver);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the list manager isn't ready yet, the observer's initComplete fills the items
        // later.
        if (ModMgr.getListMgr().isReady()) {
            initData();
        }
        LogMgr.debug("UI", "LocalRootFragment onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

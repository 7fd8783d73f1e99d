/*
 * Hosts the MV section of the local library as a master/detail pair. The master side picks between
 * the downloaded-MV grid and the in-progress download list, and this class swaps the detail child
 * fragment to match. While attached, it listens for MV download events through the message
 * manager. Each list change or finished task refreshes whichever detail matches currentId and
 * pushes the downloading and completed counts to the master. Progress updates and other state
 * changes go straight to the download detail fragment when it is showing.
 */
package cn.zenrevik.ui.mine;

import android.app.Activity;
import android.os.Bundle;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogDef.LogType;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMVDownloadMgrObserver;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.ui.fragment.FragmentCtroller;

import cn.zenrevik.kwmusichd.R;

import java.util.HashMap;

public class LocalMvFragment extends LocalBaseFragment implements IMVDownloadMgrObserver {
    /**
     * Records which master entry is showing, so update() knows what to refresh; it starts on the
     * downloaded-MV list.
     */
    private int currentId = LocalMasterFragment.MV_LIST_ID;

    public void IDownloadObserver_OnListChanged(int what) {
        update();
    }

    public void IDownloadObserver_OnProgressChanged(DownloadTask task) {
        // Only the in-progress list uses progress; while the grid is showing, the event is
        // dropped.
        if ((mDetailFragment != null) && (mDetailFragment instanceof LocalDownloadDetailFragment)) {
            ((LocalDownloadDetailFragment) mDetailFragment).updateProgress(task);
        }
    }

    public void IDownloadObserver_OnStateChanged(DownloadTask task) {
        // A finished task moves from one list to the other, so the detail list and the counts are
        // rebuilt; any other state only redraws that task in the download list.
        if (task.state == DownloadState.Finished) {
            update();
        } else {
            if (mDetailFragment != null && mDetailFragment instanceof LocalDownloadDetailFragment) {
                ((LocalDownloadDetailFragment) mDetailFragment).updateAllState(task);
            }
            if (task.state == DownloadState.Failed) {
                // Failed tasks are also reported to the service-level log under the download log
                // type.
                ServiceLevelLogger.sendLog(LogType.DLMUSIC.name(), null, 1);
            }
        }
    }

    public Class getDetailFragment() {
        return LocalGridMvFragment.class;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This is paired with the unregistration in onDetach, so download events arrive only while
        // the fragment is attached.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_MVDOWNLOAD, this);
    }

    public void onDetach() {
        super.onDetach();
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_MVDOWNLOAD, this);
    }

    protected void onDetailEvent(MusicList list) {
        super.onDetailEvent(list);
    }

    protected void onMasterEvent(int id) {
        // Stored before switching, so later download events refresh the view the user chose; an id
        // that matches no case below is stored but changes nothing on screen.
        currentId = id;
        switch (id) {
            // downloaded MVs
            case LocalMasterFragment.MV_LIST_ID:
                // The grid is shown under the standard detail tag and then asked to reload its
                // list.
                mDetailFragment = mFragmentCtroller.turnToFragment(getChildFragmentManager(), mDetailFragment,
                        getDetailFragment(), getDetailTag(), R.id.detail_container, null);
                ((LocalGridMvFragment) mDetailFragment).updateList();
                break;
            // MVs being downloaded
            case LocalMasterFragment.MV_DOWNLOAD_ID:
                // The isMv flag goes to the shared download detail fragment; the "_download" tag
                // suffix keeps it apart from the grid's tag.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isMv", true);
                mDetailFragment = (LocalDownloadDetailFragment) mFragmentCtroller.turnToFragment(getChildFragmentManager(),
                        mDetailFragment, LocalDownloadDetailFragment.class, mTag + FragmentCtroller.DETAIL_TAG + "_download",
                        R.id.detail_container, bundle);
                ((LocalDownloadDetailFragment) mDetailFragment).setDownloadTasks(ModMgr.getMVDownloadMgr().getDownloadTasks());
                break;
        }
    }

    protected void update() {
        switch (currentId) {
            case LocalMasterFragment.MV_LIST_ID:
                // The instanceof checks skip the refresh when the child that matches currentId is
                // not the one currently held.
                if ((mDetailFragment != null) && (mDetailFragment instanceof LocalGridMvFragment)) {
                    ((LocalGridMvFragment) mDetailFragment).updateList();
                }
                break;
            case LocalMasterFragment.MV_DOWNLOAD_ID:
                if ((mDetailFragment != null) && (mDetailFragment instanceof LocalDownloadDetailFragment)) {
                    ((LocalDownloadDetailFragment) mDetailFragment).setDownloadTasks(ModMgr.getMVDownloadMgr().getDownloadTasks());
                }
                break;
        }
        // Counts are refreshed on every call, whichever detail is showing.
        updateMaster();
    }

    protected void updateMaster() {
        if (mMasterFragment != null) {
            // The keys are the downloading and downloaded labels; LocalRootFragment uses the same
            // keys when it opens this fragment with the starting counts.
            HashMap map = new HashMap<>();
            map.put("下载中", ModMgr.getMVDownloadMgr().getDownloadingCount());
            map.put("已下载", ModMgr.getMVDownloadMgr().getCompletedCount());
            ((LocalMasterFragment) mMasterFragment).updatCount(map);
        }
    }
}

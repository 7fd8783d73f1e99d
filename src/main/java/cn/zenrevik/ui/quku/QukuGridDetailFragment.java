/*
 * Shows online library items in a pull-to-refresh grid. onCreateContentView inflates the grid,
 * makes an adapter for mGridType and calls initViews to set the column count. updateContentView
 * appends each page of results and, the first time, reports the total to the parent so its header
 * can show it. Pull-up calls requestLoadMore, item taps go to the parent's onDetailEvent, and an
 * orientation change resets the column count.
 */
package cn.zenrevik.ui.quku;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.ui.pullrefresh.PullToRefreshBase.OnRefreshListener;
import cn.zenrevik.ui.pullrefresh.PullToRefreshGridView;
import cn.zenrevik.ui.quku.adapter.BaseQukuGridAdapter;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.List;

public class QukuGridDetailFragment extends BaseQukuDetailFragment implements OnItemClickListener, OnRefreshListener {

    private PullToRefreshGridView mPullRefreshGridView = null;
    private BaseQukuGridAdapter mGridAdapter = null;
    /**
     * Column count from resources for landscape; portrait uses one fewer, e.g. 4 gives 3.
     */
    GridView mActualGridView = null;
    int mNumColumns = 4;

    private View rootView = null;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quku_griddetail_fragment, null);
        mPullRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.pulltorefresh_gridview);
        mPullRefreshGridView.setOnRefreshListener(this);
        mGridAdapter = new BaseQukuGridAdapter(getActivity(), mGridType);
        initViews(rootView);

        return rootView;
    }
    
    /**
     * Starts true so an MV grid first uses the MV column count; updateContentView clears it when
     * the first item is not an MV, and initViews then switches to the normal column count.
     */
    private boolean isMVPL = true;

    /**
     * Picks the column count from mGridType and isMVPL and applies it for the current orientation.
     * It can run again from updateContentView, which sets the same adapter and listener again.
     */
    private void initViews(View rootView2) {

        mActualGridView = mPullRefreshGridView.getRefreshableView();

        if (mGridType == QukuGridType.MV_GRID) {
            if (isMVPL) {
            mNumColumns = getResources().getInteger(R.integer.mv_columns);
            } else {
                mNumColumns = getResources().getInteger(R.integer.gridview_columns);
            }
        } else {
            mNumColumns = getResources().getInteger(R.integer.gridview_columns);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActualGridView.setNumColumns(mNumColumns);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mActualGridView.setNumColumns((mNumColumns - 1));
        }
        mActualGridView.setAdapter(mGridAdapter);
        mActualGridView.setOnItemClickListener(this);
    }

    @Override
    public void updateContentView(OnlineRootInfo rootInfo) {
        if (rootInfo != null) {
            List<BaseQukuItem> items = new ArrayList<BaseQukuItem>();
            if (rootInfo.getSections().size() > 0) {
                for (BaseOnlineSection section : (List<BaseOnlineSection>) rootInfo.getSections()) {
                    items.addAll(section.getItems());
                    // While mTotal is 0, each section's order is tried as the total and sent to
                    // the parent, so the first non-zero value sticks across later pages. The type
                    // is taken from mOnlineType and stays -1 for other types.
                    if (mTotal == 0) {
                        mTotal = section.getOrder();
                        int type = -1;
                        if (mOnlineType == OnlineType.SEARCH_ARTIST) {
                            type = QukuChildMasterFragment.ARTIST_ID;
                        } else if (mOnlineType == OnlineType.SEARCH_ALBUM
                                || mOnlineType == OnlineType.LIBRARY_ARTIST_ALBUM_LIST) {
                            type = QukuChildMasterFragment.ALBUM_ID;
                        } else if (mOnlineType == OnlineType.SEARCH_MV) {
                            type = QukuChildMasterFragment.MV_ID;
                        }
                        ((QukuBaseFragment) getParentFragment()).updateMaster(type, mTotal);
                    }
                }
                
                if (items != null && items.size() > 0) {
                    // An MV grid whose first item is not of type "mv" is rebuilt with the normal
                    // column count.
                    if (!"mv".equals(items.get(0).getType())) {
                        if (mGridType == QukuGridType.MV_GRID) {
                            isMVPL = false;
                            initViews(rootView);
                        }
                    }
                }
                
                mGridAdapter.addGridList(items);
                
                // Above 500 items in the adapter, fast scroll is turned on.
                if (mGridAdapter.getCount() > 500) {
                    // 数量大于500时，开启快速滚动
                    mPullRefreshGridView.getRefreshableView().setFastScrollEnabled(true);
                }
            }
        }

        // Pulling stops once isLoadMore reports no more pages for mTotal; a refresh in progress is
        // then ended.
        if (!isLoadMore(mTotal)) {
            mPullRefreshGridView.setPullToRefreshEnabled(false);
        }
        if (mPullRefreshGridView.isRefreshing()) {
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View convertView, int position, long id) {
        ((QukuBaseFragment) getParentFragment()).onDetailEvent(mGridAdapter.getItems(), position, this.mOnlineExtra);
    }

    @Override
    public void onRefresh(int op) {
        if (op == 1) {
            mPullRefreshGridView.onRefreshComplete();
        } else if (op == 2) {
            requestLoadMore();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Releases the adapter created in onCreateContentView.
        super.onDestroy();
        if (mGridAdapter != null) {
            mGridAdapter.release();
        }
        LogMgr.log("QukuFragment", "QukuGridDetailFragment onDestroy " + getTag());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogMgr.log("QukuFragment", "QukuGridDetailFragment onCreate " + getTag());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mActualGridView != null) {
                mActualGridView.setNumColumns(mNumColumns);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mActualGridView != null) {
                mActualGridView.setNumColumns((mNumColumns - 1));
            }
        }
    }

}

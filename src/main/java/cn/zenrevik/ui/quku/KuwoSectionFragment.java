/*
 * Grid page of local section items that reuses the base fragment's wrapper but fetches nothing,
 * because requestNetData is emptied and KuwoSectionAdapter fills the grid. onViewCreated shows the
 * content container directly. The column count comes from a resource, with one fewer column in
 * portrait, and tapping an item hands a one-item list and an OnlineExtra to the parent
 * QukuBaseFragment.
 */
package cn.zenrevik.ui.quku;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.mod.quku.LocalItem;
import cn.zenrevik.mod.quku.OnlineExtra;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.quku.QukuUtils;
import cn.zenrevik.ui.pullrefresh.PullToRefreshGridView;
import cn.zenrevik.ui.quku.adapter.KuwoSectionAdapter;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.List;

public class KuwoSectionFragment extends BaseQukuDetailFragment {

    private PullToRefreshGridView gridView = null;

    KuwoSectionAdapter adapter = null;

    /**
     * Overwritten from R.integer.gridview_columns in initViews; the value 3 only applies if a
     * configuration change arrives before that.
     */
    private int mNumColumns = 3;

    private void initViews(View view) {
        Resources res = getResources();
        mNumColumns = res.getInteger(R.integer.gridview_columns);
        Configuration cfg = res.getConfiguration();
        // With a resource value of 4, landscape gets 4 columns and portrait gets 3.
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.getRefreshableView().setNumColumns(mNumColumns);
        } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.getRefreshableView().setNumColumns(mNumColumns - 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Resources res = getResources();
        Configuration cfg = res.getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (gridView != null) {
                gridView.getRefreshableView().setNumColumns(mNumColumns);
            }
        } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (gridView != null) {
                gridView.getRefreshableView().setNumColumns(mNumColumns - 1);
            }
        }
    }

    @Override
    protected void requestNetData() {
        // 不发送网络请求
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quku_griddetail_fragment, null);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.pulltorefresh_gridview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new KuwoSectionAdapter(getActivity());
        GridView refreshableView = gridView.getRefreshableView();
        // Pull-to-refresh is switched off because this page has no request to repeat.
        gridView.setPullToRefreshEnabled(false);
        refreshableView.setAdapter(adapter);
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LocalItem item = adapter.getItem(position);
                List list = new ArrayList();
                OnlineExtra extra = mOnlineExtra;
                // Items with id 0 get a new PANCONTENT extra with their section type in the digest
                // position; every other item reuses this fragment's extra.
                if (item.getId() == 0) {
                    extra = OnlineExtra.create(item.getId(), item.getSectionType(),
                            OnlineType.PANCONTENT);
                }
                list.add(QukuUtils.buildItemList(item));
                ((QukuBaseFragment) getParentFragment()).onDetailEvent(list, 0, extra);
            }
        });
        initViews(view);
        // Called directly because no response ever arrives; with mRootInfo null it only toggles
        // visibility, since updateContentView is empty here.
        showContentView();
    }

    @Override
    public void updateContentView(OnlineRootInfo info) {

    }

}

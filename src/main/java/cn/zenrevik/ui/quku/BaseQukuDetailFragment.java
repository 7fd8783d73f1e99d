/*
 * Base fragment that loads one paged list of online quku data and switches a wrapper layout
 * between the subclass's content view and a state view (loading, empty, failure or no network).
 * onCreate turns the arguments Bundle into an OnlineExtra and a first-page URL. onCreateView then
 * inflates the wrapper around onCreateContentView and starts the request, and OnlineTask reports
 * back through onViewRefresh with this fragment as the listener. Each parsed page that has a first
 * section advances mPage, which requestLoadMore uses to build the next URL. While mPage is 0,
 * problems replace the whole screen with a state view; on later pages they only show a toast and
 * call updateContentView(null).
 */
package cn.zenrevik.ui.quku;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.mod.quku.OnlineExtra;
import cn.zenrevik.mod.quku.OnlineFragmentState;
import cn.zenrevik.mod.quku.OnlineParser;
import cn.zenrevik.mod.quku.OnlineParser.Config;
import cn.zenrevik.mod.quku.OnlineTask;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.quku.OnlineUrlUtils;
import cn.zenrevik.mod.quku.OnlineViewListener;
import cn.zenrevik.mod.search.SearchParse;

import cn.zenrevik.kwmusichd.R;

public abstract class BaseQukuDetailFragment extends Fragment implements OnlineViewListener {

    public static final String TAG = "OnlineFragment";

    /**
     * String keys for the arguments Bundle and related uses; of these, onCreate in this class
     * reads KEY_CONFIG, ID, DIGEST, KEY, CLASSIFY and AUTO_DATA.
     */
    public static final String INNER_FRAGMENT = "innerFragment";

    public static final String CLASSIFY = "classify";

    public static final String DIGEST = "digest";

    public static final String KEY = "key";

    public static final String FROM = "from";

    public static final String DESC = "desc";

    public static final String ID = "id";

    public static final String PSRC = "psrc";

    public static final String IMAGE_URL = "imageUrl";

    public static final String TITLE = "title";

    public static final String AUTO_DATA = "auto_data";

    public static final String KEY_CONFIG = "key_config";

    public static final String ARTIST_ID = "artist_id";

    public static final String ARTIST_NAME = "artist_name";

    public static final String ARTIST_MV_COUNT = "artist_mv_count";

    public static final String ARTIST_MUSIC_COUNT = "artist_music_count";

    public static final String ARTIST_ALBUM_COUNT = "artist_album_count";

    public static final String LOCAL_ALBUM = "local_album";

    protected QukuGridType mGridType = QukuGridType.DEFAULT_GRID;

    protected String mTitle;

    protected long mId = 0;

    protected String mKey;

    protected String mDigest;

    protected String mClassify;

    protected String mDesc;

    protected String mPsrc;

    protected String mImageUrl;

    protected int mFrom = -1;

    /**
     * Number of pages parsed so far. It also serves as the page index for the next URL, and a
     * value of 0 means nothing has been shown yet.
     */
    protected int mPage = 0;

    protected int mTotal = 0;

    /**
     * Page size passed to buildUrl together with mPage on every request built here.
     */
    public static final int COUNT = 30;

    protected static final int MAX_COUNT = 500;

    protected OnlineType mOnlineType;

    protected OnlineExtra mOnlineExtra;

    /**
     * Last parsed result; it is null after a parse exception or when the response data was null.
     */
    private OnlineRootInfo mRootInfo = null;

    /**
     * Kept from onCreateView because onViewRefresh runs later and builds state views with it;
     * while it is null the create*View helpers return null and the screen stays as it is.
     */
    private LayoutInflater mLayoutInflater = null;

    private ViewGroup mContentContainer = null;

    private ViewGroup mStateContainer = null;

    private ClickListener mClickListener = null;

    private String mUrl = null;

    private String mAutoTagData = null;

    public static final String KEY_ALBUM = "album";

    public static final String KEY_ARTIST = "artist";

    public static final String KEY_MV = "mv";

    /**
     * Retries made since the last success; only the SUCCESS branch resets it.
     */
    private int mRequestTryNum = 0;

    private Config mConfig = null;

    public BaseQukuDetailFragment() {
        super();
    }

    /**
     * Falls back to the default parser config when the arguments carried none under KEY_CONFIG.
     */
    protected Config getParserConfig() {
        return mConfig != null ? mConfig : Config.getDefault();
    }

    /**
     * True while fewer items have been requested than the total, e.g. mPage 2 and total 75 give 60
     * < 75, so more can load; at mPage 3, 90 < 75 is false.
     */
    protected boolean isLoadMore(int total) {
        int loadcount = mPage * COUNT;
        return loadcount < total;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化Extra对象
        Bundle bundle = getArguments();
        // Without arguments no extra or URL is built here, so mOnlineExtra and mUrl stay null for
        // the first request.
        if (bundle != null) {
            mConfig = (Config) bundle.getSerializable(KEY_CONFIG);
            mId = bundle.getLong(ID, 0);
            mDigest = bundle.getString(DIGEST);
            mKey = bundle.getString(KEY);
            mClassify = bundle.getString(CLASSIFY);
            mAutoTagData = bundle.getString(AUTO_DATA);

            // mOnlineType is read at this point, so a type set through setOnlineType after
            // onCreate does not reach this extra or the first URL.
            mOnlineExtra = OnlineExtra.create(mId, mDigest, mOnlineType);
            mOnlineExtra.setArtist(mKey);
            mOnlineExtra.setSubtitle(mClassify);
            mOnlineExtra.setLink(mAutoTagData);
            mOnlineExtra.setParserConfig(getParserConfig());
            // 生成初始URL
            try {
                // If building the URL throws, the exception is swallowed and mUrl keeps its
                // previous value.
                mUrl = OnlineUrlUtils.buildUrl(mOnlineExtra, mPage, COUNT);
            } catch (Exception e) {
            }
        }
        // One listener instance serves the refresh button of the failure view and the set-network
        // button of the no-network view.
        mClickListener = new ClickListener();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        mLayoutInflater = inflater;
        // 加载内部view
        View view = inflater.inflate(R.layout.base_quku_detailfragment, null);
        mContentContainer = (ViewGroup) view.findViewById(R.id.qukudetail_contentview);
        mStateContainer = (ViewGroup) view.findViewById(R.id.qukudetail_stateview);
        // The subclass's view goes inside the content container, which stays hidden until a page
        // parses successfully; the request is sent on every onCreateView call.
        View innerView = onCreateContentView(inflater, container, savedInstanceState);
        mContentContainer.addView(innerView);
        mContentContainer.setVisibility(View.GONE);
        // 发送网络请求
        requestNetData();
        return view;
    }

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState);

    @Override
    public void onViewRefresh(OnlineFragmentState fragmentState, byte[] data) {
        // 视图销毁或分离，不处理
        if (fragmentState == null || isDetached()) {
            return;
        }
        LayoutInflater inflater = mLayoutInflater;
        switch (fragmentState) {
            case SUCCESS:
                // A success ends the retry run, so a later failure gets two fresh retries.
                mRequestTryNum = 0;
                //解析数据
                try {
                    OnlineType type = mOnlineType;
                    // Search types go to SearchParse with the raw bytes; every other type is
                    // decoded with the platform default charset and parsed by OnlineParser, and
                    // null data yields a null result.
                    if (type == OnlineType.SEARCH_ALL || type == OnlineType.SEARCH_ARTIST
                            || type == OnlineType.SEARCH_ALBUM || type == OnlineType.SEARCH_MV) {
                        mRootInfo = SearchParse.parseBytes(data, mOnlineType);
                    } else {
                        mRootInfo = data != null ? OnlineParser.parse(getActivity(), new String(data),
                                getParserConfig()) : null;
                    }
                } catch (Exception e) {
                    mRootInfo = null;
                    e.printStackTrace();
                }
                // Checked again after parsing, because showing views and using resources needs an
                // attached activity.
                if (isDetached() || getActivity() == null) {
                    return;
                }
                // 检查数据内容
                if (mRootInfo != null && mRootInfo.getFirstSection() != null) {
                    // mPage is advanced before showContentView, so updateContentView already sees
                    // the new page count.
                    mPage += 1;
                    // 如果成功，更新列表到界面上
                    showContentView();
                } else if (mRootInfo == null) {
                    // On the first page a parse failure replaces the screen; on later pages the
                    // list stays and updateContentView(null) is called before the toast.
                    if (mPage == 0) { // 解析错误
                        // 请求错误页面
                        View failureView = createFailureView(inflater, mStateContainer);
                        showStateView(failureView);
                    } else {
                        updateContentView(null);
                        ToastUtil.show("数据解析错误！");
                    }
                } else if (mRootInfo.getFirstSection() == null) { // 内容为空
                    if (mPage == 0) {
                        View emptyView = createEmptyView(inflater, mStateContainer);
                        showStateView(emptyView);
                    } else {
                        updateContentView(null);
                        ToastUtil.show("暂无相关内容了哦！");
                    }
                }
                break;
            case FAILURE:
            case ERROR:
                // Up to two retries are sent with the same URL: the first failure moves the count
                // 0 to 1, the second 1 to 2, and the third failure finds 2, which is not below 2,
                // so the error view or toast is shown.
                if (mRequestTryNum < 2) {
                    mRequestTryNum += 1;
                    requestNetData();
                } else {
                    if (mPage == 0) { // 错误页面
                        View failureView = createFailureView(inflater, mStateContainer);
                        showStateView(failureView);
                    } else {
                        updateContentView(null);
                        ToastUtil.show("加载失败！");
                    }
                }
                break;
            case LOADING:
                // Only the first page gets the loading spinner; later pages keep the visible list
                // while loading.
                if (mPage == 0) {
                    // 加载菊花
                    View failureView = createLoadingView(inflater, mStateContainer);
                    showStateView(failureView);
                }
                break;
            case NET_UNAVAILABLE:
                // No-network on the first page shows a view with a set-network button; later pages
                // keep the list and toast.
                if (mPage == 0) {
                    // 请求错误页面
                    View failureView = createNetUnavailableView(inflater, mStateContainer);
                    showStateView(failureView);
                } else {
                    updateContentView(null);
                    ToastUtil.show("加载失败！");
                }
                break;
            default:
                LogMgr.e(TAG, "OnlineFragment [showOnlineView] switch is default");
                break;
        }
    }

    public void requestLoadMore() {
        // 生成新的URL
        mUrl = OnlineUrlUtils.buildUrl(mOnlineExtra, mPage, COUNT);
        // 发送新的请求
        requestNetData();
    }

    protected void requestNetData() {
        // Passes this fragment as the listener, so the states arrive in onViewRefresh.
        OnlineTask.get(mUrl, mOnlineExtra, this);
    }

    public void setGridType(QukuGridType gridType) {
        // A null argument is ignored, so mGridType keeps its current value.
        if (gridType != null) {
            this.mGridType = gridType;
        }
    }

    public void setOnlineType(OnlineType onlineType) {
        this.mOnlineType = onlineType;
    }

    /**
     * The order is: make the content visible, let the subclass fill it from mRootInfo, then clear
     * and hide any state view.
     */
    protected void showContentView() {
        // 显示contentView
        mContentContainer.setVisibility(View.VISIBLE);
        // 更新内容到contentView
        updateContentView(mRootInfo);
        // 隐藏状态View
        mStateContainer.removeAllViews();
        mStateContainer.setVisibility(View.GONE);

    }

    private void showStateView(View view) {
        // A null view, which the helpers return when detached or without an inflater, leaves both
        // containers as they are.
        if (view != null) {
            // 隐藏contentView
            mContentContainer.setVisibility(View.GONE);
            // 显示状态view
            mStateContainer.setVisibility(View.VISIBLE);
            mStateContainer.removeAllViews();
            mStateContainer.addView(view);
        }
    }

    public abstract void updateContentView(OnlineRootInfo rootInfo);

    private View createNetUnavailableView(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        // Each state-view helper returns null when there is no inflater or the fragment is
        // detached.
        if (inflater != null && !isDetached()) {
            view = inflater.inflate(R.layout.quku_net_unavailable, container, false);
            view.findViewById(R.id.btn_quku_set_net).setOnClickListener(mClickListener);
        }
        return view;
    }

    private View createFailureView(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        if (inflater != null && !isDetached()) {
            view = inflater.inflate(R.layout.quku_error, container, false);
            view.findViewById(R.id.btn_quku_refresh).setOnClickListener(mClickListener);
        }
        return view;
    }

    private View createLoadingView(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        if (inflater != null && !isDetached()) {
            view = inflater.inflate(R.layout.quku_loading, container, false);
            ProgressBar playerLoading = (ProgressBar) view
                    .findViewById(R.id.player_loading);
            if (getActivity() != null) {
                boolean ok = true;
                // If loading the animated drawable runs out of memory, the bar keeps its default
                // drawable and is not set to indeterminate.
                try {
                    playerLoading.setIndeterminateDrawable(getResources().getDrawable(
                            R.drawable.loadings));
                } catch (OutOfMemoryError e) {
                    ok = false;
                }
                if (ok) {
                    playerLoading.setIndeterminate(true);
                }
            } else {
                // Without an activity no loading view is returned, so showStateView changes
                // nothing.
                view = null;
            }
        }
        return view;
    }

    private View createEmptyView(LayoutInflater inflater, ViewGroup container) {
        View emptyview = null;
        if (inflater != null && !isDetached()) {
            emptyview = inflater.inflate(R.layout.empty_list, container, false);
        }
        return emptyview;
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_quku_refresh:
                    if (!NetworkStateUtil.isAvaliable()) {
                        ToastUtil.show(getString(R.string.network_no_available));
                    } else {
                        requestNetData();
                    }
                    break;
                case R.id.btn_quku_set_net:
                    if (!NetworkStateUtil.isAvaliable()) {
                        ToastUtil.show(getString(R.string.network_no_available));
                    } else {
                        requestNetData();
                    }
                    break;

                default:
                    break;
            }
        }
    }

}

/*
 * An abstract fragment that shows online sections as a pull-to-refresh list of multi-column rows,
 * with an optional auto-scrolling banner gallery as the list header. onCreateContentView builds a
 * Config, either from the subclass hook or from defaults, and from it the adapter and the header.
 * updateContentView takes the loaded sections, merges or filters them, moves the banner section
 * into the gallery, and gives the rows from dataTransfer to the adapter. Row width depends on
 * orientation, so the rows are rebuilt on configuration change. A KwTimer advances the banner
 * every five seconds and is paused around touches, pauses, hides and clicks; every click goes to
 * the parent fragment, which must be a QukuBaseFragment.
 */
package cn.zenrevik.ui.quku;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.online.OnlineSectionType;
import cn.zenrevik.base.bean.quku.AutoTagInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BaseQukuItemList;
import cn.zenrevik.base.bean.quku.MvPlInfo;
import cn.zenrevik.base.image.ImageLoader;
import cn.zenrevik.base.image.ListImageLoader;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.uilib.CirclePageIndicator;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.ui.adapter.GalleryAdapter;
import cn.zenrevik.ui.adapter.multitype.MultiTypeAdapter;
import cn.zenrevik.ui.adapter.multitype.bean.ColumnBean;
import cn.zenrevik.ui.adapter.multitype.bean.MVColumnBean;
import cn.zenrevik.ui.adapter.multitype.bean.TagColumnBean;
import cn.zenrevik.ui.adapter.multitype.bean.TitleBean;
import cn.zenrevik.ui.adapter.multitype.viewfactory.DefualtMultiTypeViewFactory;
import cn.zenrevik.ui.adapter.multitype.viewfactory.MultiTypeViewFactory;
import cn.zenrevik.ui.pullrefresh.PullToRefreshBase;
import cn.zenrevik.ui.pullrefresh.PullToRefreshListView;
import cn.zenrevik.ui.widget.MyGallery;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply getType and may override onConfigCreate to change the adapter, image loader,
 * event handler, data handler or banner behaviour.
 */
public abstract class BaseMultiModeFragment extends BaseQukuDetailFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    private PullToRefreshListView mPullRefreshListView;
    /**
     * Sections currently shown as list rows, without the banner section when the banner header is
     * used; null until the first non-empty update.
     */
    private List mBaseOnlineSection;
    private Config mConfig;
    private View mHeaderView;
    MyGallery myGallery;
    /**
     * Item count of the banner section; while it is zero the timer will not start, ticks do
     * nothing and the indicator is not touched, which also keeps the modulo operations below from
     * dividing by zero.
     */
    int bannerSize = 0;

    private GalleryAdapter mGalleryAdapter;

    CirclePageIndicator mIndicator;
    /**
     * The longer screen side, so the banner item width derived from it stays the same in portrait
     * and landscape.
     */
    private int mScreenWidth = 0;

    /**
     * Last banner-type section found by updateContentView; it stays set across later updates.
     */
    private BaseOnlineSection bannerSection;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            GalleryAdapter ga = (GalleryAdapter) parent.getAdapter();
            // Gallery positions are very large because the selection starts near Integer.MAX_VALUE
            // / 2, so they are reduced modulo the item count to index the real list.
            position = position % ga.getItems().size();
            onHeaderViewBannerClick(ga.getItems(), position);
        }
    };

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v,
                int position, long id) {
            // Keeps the page indicator on the real item index for the same reason as the click
            // handler.
            if (bannerSize > 0)
                mIndicator.onPageSelected(position % bannerSize);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A finger down stops auto-scroll so it does not fight the drag; release or cancel
            // starts it again. Returning false leaves the gallery to handle the gesture itself.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopTimer();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                /*手指松开*/
                startTimer();
                break;
            }
            return false;
        }
    };

    private KwTimer kwTimer;
    private KwTimer.Listener kwlistener = new KwTimer.Listener() {
        // Each tick moves the banner one item to the right, only once banner items exist and the
        // gallery has been created.
        public void onTimer(KwTimer timer) {
            if(bannerSize>0&&myGallery!=null)
                myGallery.scrollRight();
        }
    };
    

    /**
     * Starts only when there are banner items, the timer exists and it is not already running, so
     * the many callers (resume, show, touch release, new data) never restart a running cycle.
     */
    final void startTimer(){
        LogMgr.debug("ajh.timer", "startTimer");
        if(bannerSize>0&&kwTimer!=null&&!kwTimer.isRunnig()){
            int interval = 5000;
            kwTimer.start(interval);
        }
    }

    /**
     * Safe to call repeatedly; it stops the timer only if it is running.
     */
    final void stopTimer(){
        LogMgr.debug("ajh.timer", "stopTimer");
        if(kwTimer!=null&&kwTimer.isRunnig())
            kwTimer.stop();
    }

    /**
     * Landscape gets twice the horizontal padding of portrait; any other orientation value leaves
     * the padding as it was, and a missing header is ignored.
     */
    private void updateHeaderView(int newConfig){
        int padding = getResources().getDimensionPixelSize(R.dimen.multimode_item_padding);
        if (newConfig == Configuration.ORIENTATION_PORTRAIT) {
            if (mHeaderView != null) {
                mHeaderView.setPadding(padding, 0,
                        padding, 0);
            }
        } else if (newConfig == Configuration.ORIENTATION_LANDSCAPE) {
            if (mHeaderView != null)
                mHeaderView.setPadding(padding*2, 0,
                        padding*2, 0);
        }
    }

    /**
     * Cuts each section's items into row beans, optionally preceded by a title row. Null input
     * gives null. Portrait uses 2 items per MV row and 3 per other row; landscape uses 3 and 4.
     */
    protected List dataTransfer(List mBaseOnlineSection){
        List res = null;
        if (mBaseOnlineSection == null) {
            return null;
        }
        res = new ArrayList();
        Set<Class<?>> typeSet = new HashSet<Class<?>>();
        int mvColumnSize = 2;
        int colomunSize = 3;
        // One-based position of the current section, compared with the list size to detect the
        // last section.
        int index = 0;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            mvColumnSize = 3;
            colomunSize = 4;
        }
        for (BaseOnlineSection sub : (List<BaseOnlineSection>) mBaseOnlineSection) {
            index++;
            OnlineSectionType sectionType = sub.getSectionType();
            // Number of full rows. A section that cannot fill even one row is skipped entirely,
            // title included; e.g. 2 ordinary items in portrait give 2 / 3 = 0 and produce
            // nothing.
            int strideNumber = sectionType == OnlineSectionType.MV_SQUARE ? sub.getItems().size() / mvColumnSize : sub.getItems().size() / colomunSize;
            if (strideNumber > 0) {// 至少要求能够有一行
                if (!TextUtils.isEmpty(sub.getDesc())) {// 如果有标题至少有标题行
                    TitleBean title = new TitleBean();
                    title.setBaseOnlineSection(sub);
                    res.add(title);
                    if (!typeSet.contains(title.getClass())) {
                        typeSet.add(title.getClass());
                    }
                }
                // MV sections round up to a partial last row only when they are the last section;
                // earlier sections drop the leftover items. Example in portrait with 5 items: 5 /
                // 2 = 2, remainder 1, so the last section gets 3 rows and the fifth item sits
                // alone, while any other section gets 2 rows and the fifth item is not shown.
                if (sectionType == OnlineSectionType.MV_SQUARE) {
                    strideNumber = sub.getItems().size() / mvColumnSize;
                    int ysize = sub.getItems().size() % mvColumnSize;
                    if (index == mBaseOnlineSection.size()) {
                        if (ysize > 0)
                            strideNumber++;
                    }
                    for (int i = 0; i < strideNumber; i++) {
                        MVColumnBean c = new MVColumnBean();

                        List itemList = new ArrayList();
                        for (int j = 0; j < mvColumnSize; j++) {
                            // The bounds check lets a final partial row hold fewer items than its
                            // column size.
                            if (i * mvColumnSize + j < sub.getItems().size())
                                itemList.add(sub.getItems().get(
                                        i * mvColumnSize + j));
                        }
                        c.setColumnSize(mvColumnSize);
                        c.setColumData(itemList);
                        res.add(c);
                    }
                } else if (sectionType == OnlineSectionType.PAN_TAG_SQUARE) {// 标签
                    strideNumber = sub.getItems().size() / colomunSize;
                    int ysize = sub.getItems().size() % colomunSize;
                    if (ysize > 0) {
                        strideNumber++;
                    }
                    for (int i = 0; i < strideNumber; i++) {
                        TagColumnBean c = new TagColumnBean();
                        List itemList = new ArrayList();
                        for (int j = 0; j < colomunSize; j++) {
                            if (i * colomunSize + j < sub.getItems().size())
                                itemList.add(sub.getItems().get(
                                        i * colomunSize + j));
                        }

                        c.setColumnSize(colomunSize);
                        c.setColumData(itemList);
                        res.add(c);
                    }
                }else {
                    // Ordinary sections follow the MV rule (partial row only in the last section)
                    // with the ordinary column count, and each row carries the subclass grid type.
                    strideNumber = sub.getItems().size() / colomunSize;
                    int ysize = sub.getItems().size() % colomunSize;
                    if (index == mBaseOnlineSection.size()) {
                        if (ysize > 0)
                            strideNumber++;
                    }
                    for (int i = 0; i < strideNumber; i++) {
                        ColumnBean c = new ColumnBean();
                        c.setColumnSize(colomunSize);
                        List itemList = new ArrayList();
                        for (int j = 0; j < colomunSize; j++) {
                            if (i * colomunSize + j < sub.getItems().size())
                                itemList.add(sub.getItems().get(
                                        i * colomunSize + j));
                        }
                        c.setGridType(getType());
                        c.setColumData(itemList);
                        res.add(c);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Grid type stamped on every ordinary column row built by dataTransfer.
     */
    public abstract QukuGridType getType();
    
    @Override
    public void onClick(View v) {
        // The arrow buttons in the banner header move the gallery one item either way.
        switch (v.getId()) {
        case R.id.allow_left:
            if(myGallery!=null)
                myGallery.scrollLeft();
            break;
        case R.id.allow_right:
            if(myGallery!=null)
                myGallery.scrollRight();
            break;
        }
    }

    /**
     * Hook for subclasses. Returning null gives a default Config with the banner header on; any
     * field left unset in a returned Config is filled with a default in onCreateContentView.
     */
    public Config onConfigCreate() {
        return null;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Column counts depend on orientation, so the rows are rebuilt from the cached sections
        // before the banner and the header padding are adjusted.
        super.onConfigurationChanged(newConfig);
        if (mConfig != null && mConfig.baseAdapter != null) {
            mConfig.baseAdapter.setDatas(dataTransfer(mBaseOnlineSection));
        }
        
        if(mGalleryAdapter!=null)
            mGalleryAdapter.updateOrientation(newConfig.orientation);

        updateHeaderView(newConfig.orientation);
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The longer side is used so the value does not depend on the orientation at creation
        // time.
        mScreenWidth = Math.max(DeviceUtils.WIDTH, DeviceUtils.HEIGHT);
        View quku_fragment = inflater.inflate(R.layout.fragment_recommend,
                null);
        mPullRefreshListView = (PullToRefreshListView) quku_fragment
                .findViewById(R.id.list_recommend);
        mPullRefreshListView.setOnRefreshListener(this);

        ListView listView = mPullRefreshListView.getAdapterView();
        listView.setSelector(R.drawable.list_transplant_selector);
        kwTimer = new KwTimer(kwlistener);
        // mConfig is created here and only here, so this method must run before updateContentView
        // or onDestroy, which use it without a null check.
        mConfig = onConfigCreate();
        if (mConfig == null) {
            mConfig = new Config();
            mConfig.setUserHeaderViewAsBanner(true);
        }
        if (mConfig.eventHandler == null) {
            mConfig.setEventHandler(clickListener);
        }
        if (mConfig.imageLoader == null) {
            mConfig.imageLoader = new ListImageLoader(this.getActivity());
        }
        if (mConfig.baseAdapter == null) {
            MultiTypeAdapter adapter = new MultiTypeAdapter.Builder()
                    .setImageloader(mConfig.imageLoader)
                    .setEventHandler(mConfig.eventHandler)
                    .build(getActivity());
            mConfig.setBaseAdapter(adapter);
        }
        // Only in this mode is a header created; it is added before setAdapter, the order that
        // older ListView versions need for header views.
        if (mConfig.isUserHeaderViewAsBanner) {
            mHeaderView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.recommend_head, null);
            updateHeaderView(getResources().getConfiguration().orientation);
            mHeaderView.findViewById(R.id.allow_left).setOnClickListener(this);
            mHeaderView.findViewById(R.id.allow_right).setOnClickListener(this);

            mIndicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.indicator);
            myGallery = (MyGallery) mHeaderView.findViewById(R.id.quku_recom_banner);
            myGallery.setOnItemSelectedListener(onItemSelectedListener);
            myGallery.setOnItemClickListener(onItemClickListener);
            myGallery.setOnTouchListener(onTouchListener);
            listView.addHeaderView(mHeaderView);
        }
        // The adapter starts empty and is filled by updateContentView.
        listView.setAdapter(mConfig.baseAdapter);
        return quku_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter that onCreateContentView set on the Config.
        mConfig.baseAdapter.release();
        LogMgr.info("QukuFragment", "RecommendFragment onDestroy");
    }
    
    /**
     * Default event handler for the list rows, used when the Config sets none.
     */
    private DefualtMultiTypeViewFactory.OnViewClickListener clickListener = new DefualtMultiTypeViewFactory.OnViewClickListener() {
        @Override
        public void onColumnClick(int clickPosition, List sourceData) {
            // Auto-scroll stops before opening the detail, and the current parser config is copied
            // into the extra that goes with it.
            stopTimer();
            mOnlineExtra.setParserConfig(getParserConfig());
            ((QukuBaseFragment)getParentFragment()).onDetailEvent(sourceData, clickPosition, mOnlineExtra);
        }
        @Override
        public void onTitleSectionClick(TitleBean t) {
            // A title click opens the whole section as one item. A non-empty subtitle makes it an
            // AutoTagInfo tagged with that subtitle; otherwise MV sections become MvPlInfo and the
            // rest a plain BaseQukuItemList.
            BaseOnlineSection section = t.getBaseOnlineSection();
            if(section!=null){
                BaseQukuItemList info;
                if(TextUtils.isEmpty(section.getSubtitle())){
                    if(section.getSectionType()==OnlineSectionType.MV_SQUARE){
                        info = new MvPlInfo();
                    }else{
                        info = new BaseQukuItemList();
                    }
                }else{
                    info = new AutoTagInfo();
                    ((AutoTagInfo)info).setTag(section.getSubtitle());
                }
                String image = null;
                // The image is the section cover, else the first item's image when the section has
                // items, else null.
                if(TextUtils.isEmpty(section.getCover())){
                    if(section.getSize()>0)
                        image = ((BaseQukuItem) section.getItems().get(0)).getImageUrl();
                }else{
                    image = section.getCover();
                }
                info.setImageUrl(image);
                info.setName(section.getDesc());
                info.setSourceUrl(section.getIcon());
                // The section timestamp, turned into a string, serves as the item id.
                info.setId(String.valueOf(section.getTimestamp()));
                info.setMoreUrl(section.getExtra());
                // Sent as a one-element list with position 0.
                List datas = new ArrayList();
                datas.add(info);
                
                mOnlineExtra.setParserConfig(getParserConfig());
                ((QukuBaseFragment)getParentFragment()).onDetailEvent(datas, 0, mOnlineExtra);
            }
        }
    };

    /**
     * Opens the banner item at the given real position within the banner list.
     */
    public void onHeaderViewBannerClick(List items, int position){
        stopTimer();
        ((QukuBaseFragment)getParentFragment()).onDetailEvent(items, position, mOnlineExtra);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            stopTimer();
        }else{
            startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public void onRefresh(int refreshType) {
        // Type 1 only ends the refresh indicator with no reload; type 2 asks for more data through
        // requestLoadMore.
        if (refreshType == 1) {
            mPullRefreshListView.onRefreshComplete();
        } else if (refreshType == 2) {
            requestLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void updateContentView(OnlineRootInfo data){
        // Any running refresh indicator is ended first, even when the new data turns out to be
        // empty.
        if (mPullRefreshListView != null && mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.onRefreshComplete();
        }
        // Null or empty data leaves the list, the banner and the timer as they were.
        if (data != null && data.getSections() != null && data.getSections().size() > 0) {

            List sections = data.getSections();
            // With a data handler, the handler merges the cached and new sections and decides
            // whether pulling stays enabled. Without one, the new sections replace the cache,
            // sections with no items are dropped and pulling is turned off.
            if(mConfig.dataHandler!=null){
                mBaseOnlineSection = mConfig.dataHandler.doHandle(mBaseOnlineSection, sections);
                //handle mPullRefreshListView hasMore status.
                if (!mConfig.dataHandler.hasMoreData() && mPullRefreshListView != null) {
                    mPullRefreshListView.setPullToRefreshEnabled(false);
                }
            }else{
                mBaseOnlineSection = new ArrayList();
                for(Object section : sections){
                    BaseOnlineSection it = (BaseOnlineSection)section;
                    if(it.getSize()>0){
                        mBaseOnlineSection.add(section);
                    }
                }
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.setPullToRefreshEnabled(false);
                }
            }
            

            // When several banner or pan-banner sections exist, the last one wins; it is taken out
            // of the list so it shows only in the header.
            if (mConfig.isUserHeaderViewAsBanner) {
                for (Object orgin : mBaseOnlineSection) {
                    BaseOnlineSection section = (BaseOnlineSection) orgin;
                    OnlineSectionType sectionType = section.getSectionType();
                    switch (sectionType) {
                    case PAN_BANNER:
                    case BANNER:
                        bannerSection = section;
                        break;
                    }
                }
                if (bannerSection != null) {
                    mBaseOnlineSection.remove(bannerSection);
                }
            }
            // The gallery is built only when a header exists, so with the banner header off a
            // banner section found earlier is not shown in a gallery.
            if(bannerSection!=null&&mHeaderView!=null){

                if(bannerSection.getItems()!=null)
                    bannerSize = bannerSection.getItems().size();
                if(bannerSize>0){
                    mIndicator.setCount(bannerSize);
                    
                    mGalleryAdapter = new GalleryAdapter(getActivity());
                    mGalleryAdapter.setItems(bannerSection.getItems());
                    // Each banner item is half the longer screen side wide.
                    mGalleryAdapter.setItemWidth(mScreenWidth*0.5f);
                    myGallery.setAdapter(mGalleryAdapter);

                    // Starts near the middle of the int range at a multiple of the item count, so
                    // the first item shows and scrolling either way has room; e.g. 5 items: half =
                    // 1073741823, cut = 3, so selection 1073741820 maps to item 0.
                    int half = Integer.MAX_VALUE / 2;
                    int cut = half % bannerSize;
                    myGallery.setSelection(half - cut);
                }
            }

            // Rows are built from the sections with the banner already removed, and the timer
            // starts after bannerSize is known so it can run.
            mConfig.baseAdapter.setDatas(dataTransfer(mBaseOnlineSection));
            startTimer();
        }
    }
    
    /**
     * Options a subclass can pass through onConfigCreate; the fragment reads the package-private
     * fields directly, and each setter returns this so calls can be chained.
     */
    public static class Config {
        /**
         * When false, no header or gallery is created and banner sections stay in the list as
         * ordinary sections.
         */
        boolean isUserHeaderViewAsBanner = true;//if set true,you should not add header view to listview

        MultiTypeViewFactory.ViewEventHandler eventHandler;
        ImageLoader imageLoader;
        MultiTypeAdapter baseAdapter = null;
        /**
         * Null means each update replaces the sections and pull-to-refresh is turned off.
         */
        DataHandler dataHandler = null;

        

        public Config setBaseAdapter(MultiTypeAdapter mAdapter) {
            this.baseAdapter = mAdapter;
            return this;
        }

        public Config setDataHandler(DataHandler outbox) {
            this.dataHandler = outbox;
            return this;
        }
        public Config setEventHandler(MultiTypeViewFactory.ViewEventHandler eventHandler) {
            this.eventHandler = eventHandler;
            return this;
        }

        public Config setImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }
        
        public Config setUserHeaderViewAsBanner(boolean isUserHeaderViewAsBanner) {
            this.isUserHeaderViewAsBanner = isUserHeaderViewAsBanner;
            return this;
        }

        public interface DataHandler {
            /**
             * Merges newly loaded sections into the cached ones.
             * 
             * @param outbox sections currently cached
             * @param mInbox sections just loaded
             * @return the sections to show
             */
            List doHandle(List outbox, List mInbox);

            /**
             * Returns false when no more data can be loaded; pull to refresh is then disabled.
             */
            boolean hasMoreData();
        }

    }
}

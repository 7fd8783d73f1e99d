/*
 * Shows one local song list in a nested fragment and lets the user play songs, select rows for
 * batch add, download or delete, and scan for local music. A side letter bar jumps the list to a
 * letter. The parent fragment's tag, read in onCreate, decides which buttons, header parts and
 * side bar are shown. setMusicList may run before or after onCreateView: before, the list is only
 * stored and later handed to the adapter by initViews, and updateVisibleViews does nothing until
 * mHasInited is set. The adapter receives this fragment as its click listener, so row icons and
 * checkboxes are handled in onClick.
 */
package cn.zenrevik.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.list.ListHelp;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.mine.adapter.BaseLocalListAdapter;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.List;

public class LocalListDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {
    private ListView mListView = null;
    private BaseLocalListAdapter mListAdapter = null; //本地列表适配器
    private SideBar listViewSideBar = null; //侧边栏
    private String mParentTag = ""; //父类视图的Tag
    MusicList mMusicList = null; //显示的列表
    /**
     * Set to true in onCreateView once every view field has been found, so updateVisibleViews can
     * touch them without null checks.
     */
    private boolean mHasInited = false;
    private boolean isShowCatalog = false; //通过是否显示快速索引
    private MusicScanController mScanController = null;
    private View mHeaderView; //列表头
    private View mDottedLine; //虚线
    private View mEmptyView; //空数据时显示
    private ImageView mEmptyImage; //空数据的提示图
    private CheckBox mCheckBox; //勾选框
    private TextView mTextTotal; //显示歌曲总数
    private TextView mAddView; //添加到列表
    private TextView mDownloadView; //下载
    private TextView mDeleteView; //删除
    private TextView mScanView; //扫描本地歌曲
    private int firstVisible;
    private int totalVisible;
    /**
     * Last letter touched on the side bar.
     */
    private String mCatalog;


    /**
     * Called only from onCreateView, after the adapter exists. Checks are reset so a recreated
     * view does not keep a selection from an earlier view.
     */
    private void initViews(View view) {
        if (mMusicList != null) {
            mListAdapter.setMusicList(mMusicList);
            mListAdapter.resetMusicChecked();
        }
        mListView.setAdapter(mListAdapter); //设置适配器
        mListView.setOnItemClickListener(this);
        updateVisibleViews();
    }

    /**
     * If the clicked song is the one now playing from this list, the tap toggles between pause and
     * continue. Otherwise local-type lists start through the local manager and all other lists
     * through the play control, both from the clicked position.
     */
    final void playMusic(View clickedView, final int clickedPosition, final Music clickedMusic) {
        //播放
        boolean nowPlaySong = MineUtility.isNowPlayingSong(mMusicList.getTitle(), clickedMusic);
        if (nowPlaySong) {
            if (ModMgr.getPlayControl().getStatus() != PlayProxy.Status.PLAYING) {
                ModMgr.getPlayControl().continuePlay();
            } else {
                ModMgr.getPlayControl().pause();
            }
        } else {
            if (mMusicList != null && ListHelp.isLocalType(mMusicList.getType())) {
                //播放
                ModMgr.getLocalMgr().playMusicList(mMusicList, clickedPosition);
            } else {
                //播放
                ModMgr.getPlayControl().play(mMusicList, clickedPosition);
            }
        }
    }

    /**
     * Each branch first sets what an empty or filled list shows, then applies the side bar and
     * download rules on top. Example: under the all-local tag with songs, the download button is
     * first set visible and then hidden again by the final check. Under the artist tag with no
     * songs, the header and dotted line are hidden, the empty view is shown and the side bar is
     * gone.
     */
    private void updateVisibleViews() {
        if (mHasInited) {
            //无数据
            if (null == mMusicList || mMusicList.size() == 0) {
                if (mParentTag.equals(ListType.LIST_LOCAL_ALL.getName())) {
                    mAddView.setVisibility(View.GONE);
                    mDownloadView.setVisibility(View.GONE);
                    mDeleteView.setVisibility(View.GONE);
                    mScanView.setVisibility(View.VISIBLE);
                } else {
                    mHeaderView.setVisibility(View.GONE);
                    mDottedLine.setVisibility(View.GONE);
                }
                // If loading the empty-state image runs out of memory, the error is swallowed and
                // the empty view is still shown, just without its picture.
                try {
                    mEmptyImage.setImageResource(R.drawable.emptymusic);//空状态图
                } catch (OutOfMemoryError e) {

                }
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                if (mParentTag.equals(ListType.LIST_LOCAL_ALL.getName())) {
                    mAddView.setVisibility(View.VISIBLE);
                    mDownloadView.setVisibility(View.VISIBLE);
                    mDeleteView.setVisibility(View.VISIBLE);
                    mScanView.setVisibility(View.VISIBLE);
                } else {
                    mHeaderView.setVisibility(View.VISIBLE);
                    mDottedLine.setVisibility(View.VISIBLE);
                }
                // Resource id 0 clears the image while the list has content.
                mEmptyImage.setImageResource(0);//空状态图
                mEmptyView.setVisibility(View.GONE);
            }

            // Only the all-local list gets the letter side bar.
            if (mParentTag.equals(ListType.LIST_LOCAL_ALL.getName())) {
                //只有全部本地歌曲显示快速索引
                listViewSideBar.setVisibility(View.VISIBLE);

            } else {
                listViewSideBar.setVisibility(View.GONE);
            }

            // These four tags always hide batch download, even when the list has songs.
            if (mParentTag.equals(ListType.LIST_LOCAL_ALL.getName()) || mParentTag.equals(ListType.LIST_LOCAL_ARTIST.getName()) || mParentTag.equals(ListType.LIST_LOCAL_PATH.getName())
                    || mParentTag.equals(ListType.LIST_DOWNLOAD_FINISHED.getName())) {
                mDownloadView.setVisibility(View.GONE);
            }
        }
    }

    public int getTotalCount() {
        // Returns 0 while no list has been set, so the total text reads "共0首".
        return mMusicList != null ? mMusicList.size() : 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Row checkboxes carry their row index as the tag. Every other clicked view has its tag
        // cast to a Music, which stays null when no tag is set.
        Music music = null;
        Integer index = -1;
        if (v.getId() == R.id.checkbox) {
            index = (Integer) v.getTag();
            boolean ischecked = ((CheckBox) v).isChecked();
            // An index of -1 means the tag gave no row, so no adapter item is updated.
            if (index > -1) {
                mListAdapter.updateItem(index, ischecked);
            }
            // Unchecking any row always clears the select-all box. Checking a row sets it only
            // once the adapter reports that every row is checked.
            if (!ischecked) {
                mCheckBox.setChecked(ischecked);
            } else if (mListAdapter.isAllChecked()) {
                mCheckBox.setChecked(true);
            }

        } else {
            music = (Music) v.getTag();
        }
        List<Music> musics = new ArrayList<Music>();
        // Single-song icons act only when a Music was found in the tag. Row checkboxes fall to the
        // default case here because their work is done above.
        switch (v.getId()) {
            case R.id.download_icon: //下载歌曲
                if (music != null) {
                    MineUtility.downloadMusic(music);
                }
                break;
            case R.id.add_icon: //添加到列表
                if (music != null) {
                    MineUtility.addToList(music, null);
                }
                break;
            case R.id.favor_icon: //添加到我的歌曲
                if (music != null) {
                    MineUtility.favoriteSong(music);
                    // Refreshes the rows so the favourite state redraws.
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.share_icon: //分享歌曲
                if (music != null) {
                    DialogFragmentUtils.showShareDialog(music, getActivity());
                }
                break;
            case R.id.delete_icon: //删除歌曲
                if (music != null) {
                    //删除的是本地文件
                    List<Music> list = new ArrayList<Music>();
                    list.add(music);
                    // Wraps the one song in a list so single and batch delete share the same call.
                    MineUtility.deleteMusics(mMusicList, list);
                }
                break;
            case R.id.mv_icon:{//mv
                musics.add(music);
                JumperUtils.jumpToMVFragment(music, musics);
                break;
            }
            //批量操作
            case R.id.total_checkbox:
                boolean isChecked = mCheckBox.isChecked();
                mListAdapter.setAllChecked(isChecked);
                break;
            // Each batch button needs at least one checked song; with none it only shows a toast.
            case R.id.add_button:
                //批量添加
                if (mListAdapter.getCheckedMusics().size() > 0) {
                    MineUtility.addToList(mListAdapter.getCheckedMusics(), null);
                } else {
                    ToastUtil.show("还没有选中歌曲哦！");
                }

                break;
            case R.id.download_button:
                //批量下载
                if (mListAdapter.getCheckedMusics().size() > 0) {
                    MineUtility.downloadMusic(mListAdapter.getCheckedMusics());
                } else {
                    ToastUtil.show("还没有选中歌曲哦！");
                }
                break;
            case R.id.delete_button:
                //批量删除
                if (mListAdapter.getCheckedMusics().size() > 0) {
                    MineUtility.deleteMusics(mMusicList, mListAdapter.getCheckedMusics());
                } else {
                    ToastUtil.show("还没有选中歌曲哦！");
                }
                break;
            case R.id.scan_button:
                //弹出扫描歌曲选项
                if (mScanController == null) {
                    mScanController = new MusicScanController(getActivity());
                }
                mScanController.scanLocalMusic(mMusicList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires this fragment to be nested, since the parent fragment's tag is read here and
        // later compared with the list type names.
        mParentTag = getParentFragment().getTag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.local_listdetail_fragment, null);

        mHeaderView = view.findViewById(R.id.list_header);
        mDottedLine = view.findViewById(R.id.dotted_line);
        mEmptyView = view.findViewById(R.id.list_empty);
        mEmptyImage = (ImageView) view.findViewById(R.id.empty_image);
        //批量所有操作
        mCheckBox = (CheckBox) view.findViewById(R.id.total_checkbox);
        mTextTotal = (TextView) view.findViewById(R.id.text_total);
        // Shows the count at view creation; setMusicList and updateCheckedState refresh it later.
        mTextTotal.setText("共" + getTotalCount() + "首");
        mAddView = (TextView) view.findViewById(R.id.add_button);
        mDownloadView = (TextView) view.findViewById(R.id.download_button);
        mDeleteView = (TextView) view.findViewById(R.id.delete_button);
        mScanView = (TextView) view.findViewById(R.id.scan_button);
        listViewSideBar = (SideBar) view.findViewById(R.id.listview_sidebar);
        listViewSideBar.setOnTouchingLetterChangedListener(this);
        mCheckBox.setOnClickListener(this);
        mAddView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mDownloadView.setOnClickListener(this);
        mScanView.setOnClickListener(this);

        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setSelectionFromTop(0, 0);
        // The adapter gets this fragment as its listener and the parent tag, so it can build rows
        // per list type.
        mListAdapter = new BaseLocalListAdapter(getActivity(), this, mParentTag); //创建适配器
        mListAdapter.setListView(mListView);
        // Must be set before initViews, or its updateVisibleViews call would skip all visibility
        // setup.
        mHasInited = true;
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the scan controller with the fragment so it does not outlive the activity.
        if (null != mScanController) {
            mScanController.release();
            mScanController = null;
        }
        LogMgr.info("local", "LocalListDetailFragment " + getTag());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMusicList == null) {
            ToastUtil.show("列表为空，请回到上一级，重新进入");
            return;
        }
        boolean isOnline = !ListHelp.isLocalOrDownloadList(mMusicList);
        if (isOnline) { //如果不是本地列表
            //判断是否限制在wifi环境下试听
            boolean enable = ConfMgr.getBoolean("", "audition_use_only_wifi_enable", false);
            final View clickedView = view;
            final int clickedPosition = position;
            final Music clickedMusic = mMusicList.get(position);
            if (enable && !MainService.getInstance().hasLocalFile(clickedMusic, DownloadProxy.Quality.Q_AUTO)) { //如果选中的歌曲不存在且设置为wifi环境下试听
                WifiLimitHelper
                        .showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() { //显示wifi环境下限制试听弹窗
                            @Override
                            public void onClickConnnet() {
                                //播放
                                playMusic(clickedView, clickedPosition, clickedMusic);
                            }
                        });
            } else {
                //播放
                playMusic(view, position, clickedMusic);
            }
            return;
        }

        // Local lists cannot play anything without the SD card, so the tap ends here with a toast.
        if (!SDCardUtils.isAvaliable()) { //检查sd卡是否可用
            ToastUtil.show("sd卡不可用");
            return;
        }
        final Music music = mMusicList.get(position);
        // Any local file found at automatic quality is played at once, with no dialog.
        if (MainService.getInstance().hasLocalFile(music, DownloadProxy.Quality.Q_AUTO)) { //如果music存在，则直接播放
            //播放
            playMusic(view, position, music);
            return;
        }

        // Scanned songs have no download source to retry, so the dialog offers only removal. Other
        // songs can be downloaded again or taken out of the list.
        if (music.isScanned()) {
            DialogFragmentUtils.showSimpleDialog("本地文件已不存在，是否移除此歌曲？此歌曲为扫描歌曲", "移除", new DialogFragmentUtils.SimpleDialogListener() {
                @Override
                public void onOKClick() {
                    //删除的是本地文件
                    List<Music> list = new ArrayList<Music>();
                    list.add(music);
                    ModMgr.getLocalMgr().moveMusic(mMusicList, list, false);
                }
            });
        } else {
            DialogFragmentUtils.showSimpleDialog("提示", "本地文件已不存在，是否重新下载？", "重新下载", "移出列表", new DialogFragmentUtils.SimpleDialogListener() {
                @Override
                public void onOKClick() {
                    //下载
                    MineUtility.downloadMusic(music, false);
                }
            }, new DialogFragmentUtils.SimpleDialogListener() {
                @Override
                public void onOKClick() {
                    //移除歌曲
                    if (ListHelp.isLocalType(mMusicList.getType())) {
                        //删除的是下载列表里的本地文件
                        List<Music> list = new ArrayList<Music>();
                        list.add(music);
                        ModMgr.getLocalMgr().moveMusic(mMusicList, list, true);
                    } else {
                        //下载状态改变
                        ListHelp.notifyMusicChanged(music);
                    }
                }
            });
        }
    }

    @Override
    public void onThouchFinish() {
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        mCatalog = s;
        //关联新建类中的(A-Z索引)
        int pos = mListAdapter.getCatalogPosition(mCatalog
        );
        LogMgr.debug("dev.onTouch", "pos: " + pos);
        if (pos != -1)
            mListView.setSelection(pos);
        ToastUtil.show(mCatalog);

    }

    /**
     * A null argument keeps the current list, but the count, select-all box and visible views are
     * still refreshed.
     */
    public void setMusicList(MusicList musicList) {
        if (musicList != null) {
            this.mMusicList = musicList;
            // The adapter is null before onCreateView; initViews then hands it the stored list.
            if (mListAdapter != null) {
                mListAdapter.setMusicList(mMusicList);
            }
        }
        updateCheckedState();
        updateVisibleViews();


    }

    /**
     * Safe to call before the view exists: each view is checked for null. The select-all box
     * always ends up matching the adapter's all-checked result.
     */
    public void updateCheckedState() {
        //设置全选框状态，showtotal
        if (mTextTotal != null) {
            mTextTotal.setText("共" + getTotalCount() + "首");
        }
        if (mListAdapter != null && mCheckBox != null) {
            if (mListAdapter.isAllChecked()) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }

        }
    }

}

/*
 * Runs the main window's top bar: the three-tab radio group, the search box with its history and
 * tip drop-down, and the back, voice, skin, settings and search buttons. The constructor finds
 * each view in MainActivity, attaches listeners and registers this object on five MessageManager
 * channels, which release() must undo. A tab change flows from a radio check through
 * onCheckedChanged and SelectTab to setCurrentTabByTag, which shows or creates the tab's fragment
 * through FragmentCtroller, then broadcasts a tab-click message. Typing fetches tips on a worker
 * thread and applies them on the main thread only if the query is still current.
 */
package cn.zenrevik.ui.topbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Caller;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.core.observers.ILocalMgrObserver;
import cn.zenrevik.core.observers.IMainLayoutObserver;
import cn.zenrevik.core.observers.IPlayControlObserver;
import cn.zenrevik.core.observers.IWebViewActionObserver;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.search.ISearchMgr;
import cn.zenrevik.mod.search.TipInfo;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.ui.fragment.FragmentCtroller;
import cn.zenrevik.ui.fragment.LyricFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.mine.LocalDownloadListFragment;
import cn.zenrevik.ui.mine.LocalRootFragment;
import cn.zenrevik.ui.quku.QukuRootFragment;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Most observer callbacks below are empty; only network, tab-click, header click, list select,
 * play-list change and download-count events do work here.
 */
public class TopBarController implements IAppObserver, IDownloadMgrObserver,
		ILocalMgrObserver, IMainLayoutObserver, IPlayControlObserver {
	private final static String TAG = "TopBarController"; // 日志tag

	/**
	 * The music-library and mine tags reuse FragmentCtroller's root tags, so tab tags and fragment
	 * tags can be compared directly when looking fragments up.
	 */
	public static final String Tab_Lyric_Id = "lyric";
	public static final String Tab_Musiclib_Id = FragmentCtroller.QUKUROOT_TAG;
	public static final String Tab_Mine_Id = FragmentCtroller.LOCALROOT_TAG;
	/**
	 * Tab indices 0, 1 and 2; setSelectedTab maps them to radio ids and getTabTagById maps them to
	 * tags.
	 */
	public static int Tab_Lyric = 0;
	public static int Tab_MusicLib = 1;
	public static int Tab_MyMusic = 2;
	public static String Tab_ID = "tab_id";
	/**
	 * Static, so it is shared by every instance; -1 means no tab has been shown yet, and
	 * setCurrentTabByTag skips the delayed hide in that case.
	 */
	public static int currentTab = -1;
	/**
	 * Time of the last tab switch or handled button click; the click listener drops clicks that
	 * come within 500 ms of it.
	 */
	long mLastSwitchTime;
	MainActivity mainActivity = null;
	private View.OnClickListener onClikListener = null;

	private Button backButtion = null;  

	ImageView deleteSearchBtn = null;
	private ImageView mVoiceSearchbtn = null;
	
	AutoCompleteTextView searchEdit = null;
	private Button searchEditBtn = null;

	private ImageView mSearchBtn = null;
	private Button settingBtn = null;
	/**
	 * Query last picked from the drop-down; tips are not fetched again while the box holds this
	 * same text.
	 */
	String mCurQuery = null;
	private ImageView mSkinBtn = null;

	private TextWatcher editTextChangeListener = null;

	/**
	 * Running download count shown in the badge; SetDownTaskNum adds to it or resets it.
	 */
	private int nDownTaskNum = 0;
	private RadioGroup mRadiogroup = null;
	/**
	 * Radio id of the last non-lyric tab, which a header click uses to leave the lyric tab again.
	 */
	private int oldCheckRadioid = R.id.radio_quku;
	/**
	 * Last radio id handled, so repeated check events for the same id do nothing.
	 */
	int mCurCheckRadioId = -1;
	/**
	 * Last known focus state of the search box, so the float-view message is sent only when focus
	 * really changes.
	 */
	boolean bSearchFocus = false;
	private RelativeLayout mTopRightLayout;
	private RelativeLayout mSearchLayout;

	/**
	 * Any id other than the lyric and quku radios selects the mine tab.
	 */
	final void SelectTab(int checkId) {

		mLastSwitchTime = System.currentTimeMillis();

		// Captured before setCurrentTabByTag overwrites currentTab, so observers get both the new
		// and the previous index.
		final int oldTabId = currentTab;

		LogMgr.log("UI", "SelectTab:" + checkId);

		if (checkId == R.id.radio_lyric) {

			setCurrentTabByTag(Tab_Lyric_Id);
		} else if (checkId == R.id.radio_quku) {

			setCurrentTabByTag(Tab_Musiclib_Id);
		} else {

			setCurrentTabByTag(Tab_Mine_Id);
		}
		
		// Checked after the switch; the lyric tab is left out so oldCheckRadioid keeps pointing at
		// the tab to return to.
		if(currentTab != Tab_Lyric)
		{
			oldCheckRadioid = checkId;
		}

		// This class is also registered on this channel, and its own IMainLayoutOb_TabClick clears
		// the badge when the mine tab shows the download list.
		MessageManager.getInstance().send(MessageID.OBSERVER_MAINLAYOUT, new Caller<IMainLayoutObserver>() {

			@Override
			public void call() {
				ob.IMainLayoutOb_TabClick(currentTab, oldTabId);
			}
		});
	}

	/**
	 * A zero argument resets the count; any other value is added to it. Example: a count of 98
	 * plus 3 gives 101, shown as "N"; a count of 0 or less hides the badge with INVISIBLE, which
	 * keeps its space in the layout.
	 */
	private void SetDownTaskNum(int nNum) {
		if (nNum == 0) {
			nDownTaskNum = 0;
		} else {
			nDownTaskNum += nNum;
		}
		TextView tv =  (TextView) this.mainActivity.findViewById(R.id.TextDownTaskNum);
		
		if (nDownTaskNum > 0) {
			tv.setVisibility(View.VISIBLE);
			if (nDownTaskNum > 99) {
				tv.setText("N");
			} else {
				tv.setText(nDownTaskNum + "");
			}
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * One listener shared by every top-bar button and the search box. The delete button and the
	 * search box are handled first and do not touch mLastSwitchTime; every other id clears search
	 * focus, runs its case and then stamps mLastSwitchTime, so a second button within 500 ms is
	 * ignored.
	 */
	private View.OnClickListener createBtnOnClickListener() {
		return new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
				if(now - mLastSwitchTime >= 500){
					int id = v.getId();
					if (id == R.id.btnSearchDelete) {
						searchEdit.setText("");

					} else if (id == R.id.EdtSearch) {
						searchEdit.showDropDown();

					} else  {
						searchEdit.clearFocus();
						switch (id) {
						case R.id.BtnBack:

							clearFocus();

							mainActivity.onBack();
							break;

						// Voice search starts only when the network is available; its result comes
						// back to MainActivity under the VOICE_SEARCH request code.
						case R.id.btnVoiceSearch:
							boolean connect = NetworkStateUtil.isAvaliable();
							if(connect) {
								Intent i = new Intent(mainActivity, VoiceSearchActivity.class);
								mainActivity.startActivityForResult(i, MainActivity.VOICE_SEARCH);
							}
							else {
								ToastUtil.show("无网络连接，无法进行语音搜索");
							}
							break;
							
						// Landscape search button; onSearchBtnClicked has its own separate 500 ms
						// gate.
						case R.id.btnSearch_land:

							onSearchBtnClicked();
							break;
						
						// Portrait search button: switches to the music-library tab first, then
						// opens the search page.
						case R.id.btnSearch_port:
							setSelectedTab(Tab_MusicLib);
							JumperUtils.JumpToSearch(mainActivity);
							break;

						case R.id.radio_quku:
						case R.id.radio_mine:

							// Only when the music-library or mine tab is current are web-view
							// observers told to go to the top of that tab.
							if (currentTab == Tab_MusicLib
									|| currentTab == Tab_MyMusic) {
								long nowtime = System.currentTimeMillis();
								if (nowtime - mLastSwitchTime > 500) {

									MessageManager
											.getInstance()
											.send(MessageID.OBSERVER_WEBVIEWACTION,
													new Caller<IWebViewActionObserver>() {

														@Override
														public void call() {
															ob.onGoTop(currentTab);
														}
													});
								}
							}
							break;

						case R.id.BtnSettings:
							DialogFragmentUtils.showSettingDialog(mainActivity);
							break;

						case R.id.btnSkin:
							mainActivity.mSkinController.showSkinList();
							break;

						case R.id.EdtSearch:
							if (searchEdit != null) {
								if (TextUtils.isEmpty(searchEdit.getText()
										.toString())) {
									searchEdit.showDropDown();
								}
							}
							break;
						}
						// Stamped for every id in this branch, including ids that match no case.
						mLastSwitchTime  = now;
					}
				}

			}
		};
	}

	/**
	 * Gaining focus with empty text shows the history drop-down, and with other text fetches tips
	 * unless it equals mCurQuery. Losing focus closes the drop-down, detaches its adapter and
	 * hides the soft keyboard.
	 */
	private View.OnFocusChangeListener createEditOnFocusChangeListener() {
		return new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (searchEdit != null
							&& TextUtils.isEmpty(searchEdit.getText().toString())) {
						showSearchHistory();
						searchEdit.showDropDown();
					} else {
						String query = searchEdit.getText().toString();
						if (!query.equals(mCurQuery))

							onQueryTip(query);
					}
				} else {
					searchEdit.dismissDropDown();
					// Detaching the adapter stops old tips from reappearing; showSearchHistory or
					// onQueryTip attach a new one later.
					searchEdit.setAdapter((ArrayAdapter) null);

					// 隐藏键盘
					InputMethodManager manager = (InputMethodManager) mainActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (manager.isActive()) {
						manager.hideSoftInputFromWindow(
								searchEdit.getWindowToken(), 0);
					}
				}

				// The message carries bSearchFocus as read when the observer runs, not the local
				// hasFocus.
				if (hasFocus != bSearchFocus) {
					bSearchFocus = hasFocus;
					MessageManager.getInstance().send(
							MessageID.OBSERVER_MAINLAYOUT,
							new Caller<IMainLayoutObserver>() {
								@Override
								public void call() {

									ob.IMainLayoutOb_PopNowplayFloatView(bSearchFocus);

								}
							});
				}

			}
		};
	}

	/**
	 * Reacts to both user taps and programmatic check() calls from setSelectedTab; the
	 * mCurCheckRadioId guard keeps a repeated id from switching twice.
	 */
	private RadioGroup.OnCheckedChangeListener createGroupRadioCheckdChangeListener() {
		return new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogMgr.log("UI", "onCheckedChanged: " + " " + checkedId
						+ "curcheckedid: " + mCurCheckRadioId);

				if (mCurCheckRadioId != checkedId
						) {
					mCurCheckRadioId = checkedId;
					KeyBoardUtils.hideKeyboard(searchEdit);
					SelectTab(checkedId);
				}

			}
		};
	}

	/**
	 * Reads the picked text from the row's tv_search_tips view instead of the adapter; a null
	 * view, text view or text ends the handler silently. It then records the query in history,
	 * switches to the music-library tab and opens the result page.
	 */
	private AdapterView.OnItemClickListener createOnDropDownItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {

				if (view == null) {
					return;
				}
				TextView tv = ((TextView) view.findViewById(R.id.tv_search_tips));
				if (tv == null) {
					return;
				}
				CharSequence cs = tv.getText();
				if (cs == null) {
					return;
				}
				String strQuery = cs.toString();
				// Set before anything else so the focus and text listeners treat this text as
				// already searched and skip fetching tips for it.
				mCurQuery = strQuery;
				// 切换到tab ， 并搜索
				ModMgr.getSearchMgr().addHistory(strQuery);

				searchEdit.setSelection(searchEdit.getText().toString()
						.length());
				if (!TextUtils.isEmpty(strQuery)) {
					if (currentTab != Tab_MusicLib) {
						LogMgr.log("UI", "onItemClick:" + Tab_MusicLib);
						setSelectedTab(Tab_MusicLib);
					}
					searchEdit.clearFocus();
					searchEdit.dismissDropDown();
					JumperUtils.JumpToSearchResult(mainActivity, strQuery);
				}

			}
		};
	}

	/**
	 * Drives the delete button and the drop-down from the box's text on every change; the before
	 * and after callbacks are left empty.
	 */
	private TextWatcher createOnEditTextChangeListener() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String query = searchEdit.getText().toString();

				// With empty text, a visible delete button is only hidden; history is shown only
				// when the button was already hidden. Example: clearing the last character while
				// the button shows hides it, and the next empty-text event shows history.
				if (query.equals("")) {
					if (deleteSearchBtn != null
							&& deleteSearchBtn.getVisibility() == View.VISIBLE) {
						deleteSearchBtn.setVisibility(View.GONE);
					} else {

						showSearchHistory();
					}
				} else {

					// Tips are fetched for each new text except the one last picked from the
					// drop-down.
					if (!query.equals(mCurQuery)) {
						onQueryTip(query);
					}


					if (deleteSearchBtn != null)

					deleteSearchBtn.setVisibility(View.VISIBLE);

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Inflates a tab indicator layout and puts the label into its tabText view.
	 */
	private View getIndicatorView(String text, int viewResId) {
		View view = mainActivity.getLayoutInflater().inflate(viewResId, null);
		TextView textview = (TextView) view.findViewById(R.id.tabText);
		textview.setText(text);
		return view;
	}

	/**
	 * Hides the two tab fragments other than the one named by tag: each tab's top-of-stack
	 * fragment and the lyric fragment found by its fixed tag. A fragment is null when its stack is
	 * empty and is passed to hideFragment as is; an unknown tag hides nothing.
	 */
	final void hideOtherTabFragment(String tag) {

		FragmentCtroller fragmentCtroller = mainActivity.getFragmentCtroller();
		if(fragmentCtroller  != null)
		{
			Fragment qukuFrg = null;

			if(!fragmentCtroller.getQukuTagStack().isEmpty())
				qukuFrg = fragmentCtroller.getFragmentByTag(mainActivity.getSupportFragmentManager(),fragmentCtroller.getQukuTagStack().peek());

			Fragment mineFrg = null;
			if(!fragmentCtroller.getMineTagStack().isEmpty())
				mineFrg = fragmentCtroller.getFragmentByTag(mainActivity.getSupportFragmentManager(),fragmentCtroller.getMineTagStack().peek());

			Fragment lyricFrg = fragmentCtroller.getFragmentByTag(mainActivity.getSupportFragmentManager(),Tab_Lyric_Id);


			if (Tab_Lyric_Id.equals(tag)) {

				fragmentCtroller.hideFragment(mainActivity.getSupportFragmentManager(),qukuFrg);
				fragmentCtroller.hideFragment(mainActivity.getSupportFragmentManager(),mineFrg);
			}

			else if (Tab_Musiclib_Id.equals(tag)) {

				fragmentCtroller.hideFragment(mainActivity.getSupportFragmentManager(),lyricFrg);
				fragmentCtroller.hideFragment(mainActivity.getSupportFragmentManager(),mineFrg);

			} else if (Tab_Mine_Id.equals(tag)) {

				fragmentCtroller.hideFragment(mainActivity.getSupportFragmentManager(),lyricFrg);
				fragmentCtroller.hideFragment(mainActivity.getSupportFragmentManager(),qukuFrg);

			}
		}
	}

	/**
	 * The shared click listener is created first because every button gets the same instance. The
	 * radio listener is attached before setSelectedTab, so the initial check, unless that radio is
	 * already checked, runs SelectTab and shows the music-library fragment.
	 */
	private void init() {
		onClikListener = createBtnOnClickListener();
		backButtion = (Button) this.mainActivity
				.findViewById(R.id.BtnBack);
		backButtion.setOnClickListener(onClikListener);
		deleteSearchBtn = (ImageView) this.mainActivity
				.findViewById(R.id.btnSearchDelete);
		deleteSearchBtn.setOnClickListener(onClikListener);
		
		mVoiceSearchbtn = (ImageView) this.mainActivity
				.findViewById(R.id.btnVoiceSearch);
		mVoiceSearchbtn.setOnClickListener(onClikListener);

		mSkinBtn = (ImageView) this.mainActivity
				.findViewById(R.id.btnSkin);
		mSkinBtn.setOnClickListener(onClikListener);
	
		mRadiogroup = (RadioGroup) mainActivity
				.findViewById(R.id.tabhost_radio);
		mRadiogroup
				.setOnCheckedChangeListener(createGroupRadioCheckdChangeListener());
		setSelectedTab(Tab_MusicLib);
		this.mTopRightLayout = (RelativeLayout)this.mainActivity.findViewById(R.id.topright);
		this.mSearchLayout = (RelativeLayout)this.mainActivity.findViewById(R.id.search_layout);
		searchEdit = (AutoCompleteTextView) this.mainActivity
				.findViewById(R.id.EdtSearch);
		searchEdit.setOnFocusChangeListener(createEditOnFocusChangeListener());
		// A threshold of 0 lets the drop-down open with empty text, which the history list needs.
		searchEdit.setThreshold(0);
		searchEdit.setOnClickListener(onClikListener);
		ArrayAdapter adapter = ModMgr.getSearchMgr().getHistoryAdapter();
		// The history adapter is attached only when it has entries.
		if (!adapter.isEmpty()) {
			searchEdit.setAdapter(adapter);
		}
		// Any editor action, such as the keyboard's search or enter key, clears focus and runs the
		// search; returning true consumes the event.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				searchEdit.clearFocus();
				onSearchBtnClicked();

				return true;
			}

		});
		searchEdit
				.setOnItemClickListener(createOnDropDownItemClickListener());
		editTextChangeListener = createOnEditTextChangeListener();

		searchEdit.addTextChangedListener(editTextChangeListener);
		
		this.searchEditBtn = (Button) this.mainActivity
				.findViewById(R.id.btnSearch_land);	
		searchEditBtn.setOnClickListener(onClikListener);
		
		this.mSearchBtn = (ImageView) this.mainActivity
				.findViewById(R.id.btnSearch_port);	
		mSearchBtn.setOnClickListener(onClikListener);
		settingBtn = (Button) this.mainActivity
				.findViewById(R.id.BtnSettings);	
		settingBtn.setOnClickListener(onClikListener);

		// Five channels are registered here, and release() unregisters the same five.
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_APP,
				this);
		MessageManager.getInstance().registerObserver(
				MessageID.OBSERVER_PLAYCONTROL, this);
		MessageManager.getInstance().registerObserver(
				MessageID.OBSERVER_DOWNLOAD, this);
		MessageManager.getInstance().registerObserver(
				MessageID.OBSERVER_MAINLAYOUT, this);
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LOCAL,
				this);
	}

	/**
	 * Runs the tip fetch on a worker thread and keeps at most 10 tip texts; for example, 14 tips
	 * give an array of 10 and 3 tips give an array of 3. An empty or null result returns without
	 * touching the box.
	 */
	final void onQueryTip(final String query) {

		// 转到线程中执行
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runner() {

			@Override
			public void call() {
				ISearchMgr searchMgr = ModMgr.getSearchMgr();

				// 自动补全数 目前10个
				searchMgr.fetchTips(query);
				final ArrayList<TipInfo> data = searchMgr.getTips();
				if (data == null || data.size() == 0) {
					return;
				}

				String[] tips = null;
				int nNum = 10;
				if (data.size() > nNum) {
					tips = new String[nNum];
				} else {
					tips = new String[data.size()];
					nNum = data.size();
				}
				for (int i = 0; i < nNum; ++i) {
					tips[i] = data.get(i).text;
				}

				final ArrayAdapter tipsAdapter = new ArrayAdapter<String>(
						mainActivity, R.layout.search_tips_item, tips);

				// The adapter is built off the main thread, but the view is only changed inside
				// this main-thread runner.
				MessageManager.getInstance().runOnMain(new Runner() {

					@Override
					public void call() {
						String curQuery = searchEdit.getText().toString();

						// Tips are applied only if the query still matches the box, differs from
						// mCurQuery and the box still has focus, so answers for older keystrokes
						// are dropped.
						if (!tipsAdapter.isEmpty() && !query.equals(mCurQuery)
								&& query.equals(curQuery)
								&& searchEdit.isFocused()) {
							// 设置自动提示项
							searchEdit.setAdapter(tipsAdapter);
							searchEdit.showDropDown();
						}

					}
				});

			}
		});

	}
	/**
	 * Separate from mLastSwitchTime, so this 500 ms gate also covers searches started from the
	 * keyboard or from search().
	 */
	private long lastSearchBtnClickTime = 0; // 上一次单击搜索按钮的时间
	final void onSearchBtnClicked() {

		long nCurTime = System.currentTimeMillis();
		if (nCurTime - lastSearchBtnClickTime < 500) {
			return;
		}
		lastSearchBtnClickTime = nCurTime;

		boolean connect = NetworkStateUtil.isAvaliable();

		// Offline, a toast is shown and the tab stays as it is; online, the tab switches to the
		// music library before the text is checked, so empty text still switches tabs and shows a
		// toast.
		if (connect) {
			// 切换到搜索页
			setSelectedTab(Tab_MusicLib);
			String strContent = searchEdit.getText().toString();
			if (!TextUtils.isEmpty(strContent)) {
				JumperUtils.JumpToSearchResult(mainActivity, strContent);
				ModMgr.getSearchMgr().addHistory(strContent);
			} else {
				ToastUtil.show("请输入歌曲名或歌手名");
			}
		} else {
			ToastUtil.show("没有联网，暂时不能使用哦");
		}

	}

	/**
	 * Does nothing when MainActivity has no FragmentCtroller. An unknown tag leaves currentTab
	 * unchanged, though a delayed hide may already be scheduled for it.
	 */
	private void setCurrentTabByTag(String tag) {

		FragmentCtroller fragmentCtroller = mainActivity.getFragmentCtroller();
		if(fragmentCtroller  != null)
		{
			//切换音乐馆和我的音乐时,延迟200毫秒将另外一个fragment隐藏
			if(currentTab > -1 ){	
				final String nextTabTag = tag;
				MessageManager.getInstance().runDelayed(200, new Runner() {
					
					@Override
					public void call() {

						hideOtherTabFragment(nextTabTag);
					}
				});
			}


			// Read before currentTab is updated, so this is the outgoing tab's fragment; with
			// currentTab at -1 it maps to the music-library tag.
			Fragment curFragment = getLastFragment(getTabTagById(currentTab));
			// The lyric tab always goes through turnToFragment, while the other two create their
			// root fragment only when their stack is empty and otherwise hide the outgoing
			// fragment and show their stack top.
			if (Tab_Lyric_Id.equals(tag)) {
				fragmentCtroller
				.turnToFragment(
						mainActivity.getSupportFragmentManager(),
						curFragment,
						LyricFragment.class,
						tag,
						R.id.realtabcontent,
						null);

				currentTab = Tab_Lyric;
			} else if (Tab_Musiclib_Id.equals(tag)) {
				if(fragmentCtroller.getQukuTagStack().isEmpty()){
					fragmentCtroller
					.turnToFragment(
							mainActivity.getSupportFragmentManager(),
							curFragment,
							QukuRootFragment.class,
							tag,
							R.id.realtabcontent,
							null);
				}else{

					fragmentCtroller.hideFragment(mainActivity.getSupportFragmentManager(),curFragment);
					fragmentCtroller.showFragment(mainActivity.getSupportFragmentManager(),fragmentCtroller.getQukuTagStack().peek());

				}

				currentTab = Tab_MusicLib;
			} else if (Tab_Mine_Id.equals(tag)) {
				if(fragmentCtroller.getMineTagStack().isEmpty()){
					fragmentCtroller
					.turnToFragment(
							mainActivity.getSupportFragmentManager(),
							curFragment,
							LocalRootFragment.class,
							tag,
							R.id.realtabcontent,
							null);
				}
				else {

					fragmentCtroller.hideFragment(mainActivity.getSupportFragmentManager(),curFragment);
					fragmentCtroller.showFragment(mainActivity.getSupportFragmentManager(),fragmentCtroller.getMineTagStack().peek());
				}
				 

				currentTab = Tab_MyMusic;
			}

		}
	}

	/**
	 * Shows history only when there is some; otherwise the current adapter and drop-down are left
	 * as they are.
	 */
	final void showSearchHistory() {
		ArrayAdapter adapter = ModMgr.getSearchMgr().getHistoryAdapter();
		if (!adapter.isEmpty()) {
			searchEdit.setAdapter(adapter);
			searchEdit.showDropDown();
		}
	}

	/**
	 * Passes only the first flag on to web-view observers; bExtraState is ignored.
	 */
	@Override
	public void IAppObserver_NetworkStateChanged(boolean bNetState,
			boolean bExtraState) {

		
		final boolean netWorkEnabled = bNetState;
		MessageManager.getInstance().send(MessageID.OBSERVER_WEBVIEWACTION,
				new Caller<IWebViewActionObserver>() {

					@Override
					public void call() {
						ob.onNetworkStateChanged(netWorkEnabled);
					}
				});
	}

	@Override
	public void IAppObserver_OnBackground() {
	}

	@Override
	public void IAppObserver_OnForground() {
	}

	@Override
	public void IAppObserver_OnLowMemory() {
	}

	@Override
	public void IAppObserver_OnUpdateDatabase() {
	}

	@Override
	public void IAppObserver_PrepareExitApp() {
	}

	@Override
	public void IAppObserver_InitFinished() {
	}

	@Override
	public void IAppObserver_SDCardStateChanged(boolean errorState) {
	}

	@Override
	public void IAppObserver_WelcomePageDisappear() {
	}

	@Override
	public void IMainLayoutOb_PopNowplayFloatView(Boolean bDelay) {
	}

	public void IMainLayouOb_NoEnoughSDSpace() {
	}
	
	public void IMainLayoutOb_HasNoCopyright() {
	}
	
	/**
	 * Uses currentTab rather than its arguments, and clears the download badge when the mine tab's
	 * top fragment is the download list.
	 */
	@Override
	public void IMainLayoutOb_TabClick(int newid, int oldid) {
		if (currentTab == Tab_MyMusic) {
			Fragment curFrg = null;
			FragmentCtroller fragmentCtroller = mainActivity.getFragmentCtroller();
			if(fragmentCtroller != null){
				
				if(!fragmentCtroller.getMineTagStack().isEmpty())
					curFrg = fragmentCtroller.getFragmentByTag(mainActivity.getSupportFragmentManager(),fragmentCtroller.getMineTagStack().peek());
				}
			if (null != curFrg && (curFrg instanceof LocalDownloadListFragment)) {
				SetDownTaskNum(0);
			}
		}
	}

	@Override
	public void IMainLayoutOb_ChangeFloatState(boolean bShow) {
	}

	/**
	 * Moves into the lyric tab from any other tab; from the lyric tab it checks oldCheckRadioid
	 * again, which goes through the radio listener to switch back.
	 */
	@Override
	public void IMainLayoutOb_HeaderPicClick() {

		if (currentTab != Tab_Lyric) {
			LogMgr.log("UI", "ITabChangeObserver_HeaderPicClick:" + Tab_Lyric);
			setSelectedTab(Tab_Lyric);
		} else if (mRadiogroup != null) {
			// 当前是歌词标签,就要返回上一个页面
			

			if (mRadiogroup.getCheckedRadioButtonId() != oldCheckRadioid) {
				LogMgr.log("UI", "ITabChangeObserver_HeaderPicClick:" + oldCheckRadioid);
				mRadiogroup.check(oldCheckRadioid);
			}
		}
	}

	/**
	 * Only a "download.finish" selection while the mine tab is current clears the badge; empty ids
	 * are ignored.
	 */
	@Override
	public void IMainLayoutOb_ListSelect(String tabid) {
		if (TextUtils.isEmpty(tabid)) {
			return;
		}

		if (currentTab == Tab_MyMusic) {
			if (tabid.equals("download.finish")) {
				SetDownTaskNum(0);
			}
		}
	}

	/**
	 * Unknown indices return without change. The radio is checked only when it differs from the
	 * current one, so the radio listener fires only on a real change.
	 */
	public void setSelectedTab(int tabId)
	{
		int radioId;
		
		if(tabId == Tab_Lyric)
			radioId = R.id.radio_lyric;
		else if(tabId == Tab_MusicLib)
			radioId = R.id.radio_quku;
		else if(tabId == Tab_MyMusic)
			radioId = R.id.radio_mine;
		else 
			return;
		
		if (mRadiogroup != null && mRadiogroup.getCheckedRadioButtonId() != radioId) {
			mRadiogroup.check(radioId);
		}

	}
	
	/**
	 * Shows a toast when the new play list is a radio list; a null list is ignored.
	 */
	@Override
	public void IPlayControlObserver_ChangeCurList() {
		MusicList curMl = ModMgr.getPlayControl().getPlayList();
		if (null != curMl) {
			if (curMl.getType().equals(ListType.LIST_RADIO)) {
				ToastUtil.show("正在加载电台列表");
			}
		}

	}

	@Override
	public void IPlayControlObserver_ChangePlayMode(int newMode) {

	}

	@Override
	public void IPlayControlObserver_Continue() {

	}

	@Override
	public void IPlayControlObserver_Pause() {

	}

	@Override
	public void IPlayControlObserver_Play(Music music) {

	}

	@Override
	public void IPlayControlObserver_PlayFailed(ErrorCode errorCode) {

	}

	@Override
	public void IPlayControlObserver_PlayStop(boolean play) {

	}

	@Override
	public void IPlayControlObserver_PreSart(Music music, boolean isWait) {

	}

	@Override
	public void IPlayControlObserver_ReadyPlay(Music music) {

	}

	@Override
	public void IPlayControlObserver_RealPlay(Music music) {

	}

	@Override
	public void IPlayControlObserver_SetMute(boolean bMute) {

	}

	@Override
	public void IPlayControlObserver_SetVolumn(int newValue) {

	}

	@Override
	public void IPlayControlObserver_WaitForBuffering() {

	}

	@Override
	public void IPlayControlObserver_WaitForBufferingFinish() {

	}

	@Override
	public void IDownloadObserver_OnStateChanged(DownloadTask task) {
		
	}

	@Override
	public void IDownloadObserver_OnProgressChanged(DownloadTask task) {
		
	}

	/**
	 * The argument is added to the badge count, and 0 resets it.
	 */
	@Override
	public void IDownloadObserver_OnListChanged(int nNum) {
		SetDownTaskNum(nNum);
	}
	
	public void ILocalMgrObserver_OnListChanged(Collection rlsts) {
	}

	@Override
	public void ILocalMgrObserver_OnFinished(int completed, int musicCount, int failedCount, Collection newMusics) {
	}

	@Override
	public void ILocalMgrObserver_OnProgress(int total, int scanned, int added, String file) {
	}

	public void IPlayControlObserver_Progress(int currPostion, int duration) {
	}


	public void IPlayControlObserver_Seek(int seekPos) {
	}


	public void IAppObserver_OnNowplayingShow(boolean show) {

	}

	/**
	 * init() runs here, so the activity's layout must already contain every view it looks up, or a
	 * cast or call on a missing view fails.
	 */
	public TopBarController(MainActivity act) {
		mainActivity = act;
		init();
	}

	public void clearFocus() {
		searchEdit.clearFocus();
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * For the mine and music-library tags it returns the top fragment of that tab's stack; for any
	 * other tag, or an empty stack, it looks the tag itself up. It returns null when there is no
	 * FragmentCtroller.
	 */
	public Fragment getLastFragment(String parentTag) {
		FragmentCtroller fragmentCtroller = mainActivity.getFragmentCtroller();
		if(fragmentCtroller != null)
		{
			if(parentTag.equals(Tab_Mine_Id) && !fragmentCtroller.getMineTagStack().isEmpty())
				return fragmentCtroller.getFragmentByTag(mainActivity.getSupportFragmentManager(),fragmentCtroller.getMineTagStack().peek());
			else if (parentTag.equals(Tab_Musiclib_Id) && !fragmentCtroller.getQukuTagStack().isEmpty()) {
				return fragmentCtroller.getFragmentByTag(mainActivity.getSupportFragmentManager(),fragmentCtroller.getQukuTagStack().peek());
			}
			else
				return fragmentCtroller.getFragmentByTag(mainActivity.getSupportFragmentManager(),parentTag);
			
		}

		return null;
	}

	/**
	 * Inverse of getTabTagById; an empty or unknown tag gives -1.
	 */
	public int getTabId(String tag) {
		int tabId = -1;
		if (!TextUtils.isEmpty(tag)) {
			if (tag.equals(Tab_Lyric_Id)) {
				tabId = Tab_Lyric;
			} else if (tag.equals(Tab_Musiclib_Id)) {
				tabId = Tab_MusicLib;
			} else if (tag.equals(Tab_Mine_Id)) {
				tabId = Tab_MyMusic;
			}
		}
		return tabId;
	}

	public String getTabTag() {
		return getTabTagById(currentTab);
	}

	/**
	 * Any unknown index, including -1, falls back to the music-library tag.
	 */
	public String getTabTagById(int tabId) {
		String tabTag = Tab_Musiclib_Id;
		if (tabId == Tab_Lyric) {
			tabTag = Tab_Lyric_Id;
		} else if (tabId == Tab_MusicLib) {
			tabTag = Tab_Musiclib_Id;
		}else if (tabId == Tab_MyMusic) {
			tabTag = Tab_Mine_Id;
		}

		return tabTag;
	}

	/**
	 * Closes the skin list, then swaps layouts only when mTopRightLayout was found. Landscape
	 * gives the right area weight 5, shows back, voice and the search box, and drops focus and
	 * keyboard; portrait gives weight 2 and shows only the compact search button.
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		if(this.mainActivity.mSkinController != null)
		{
			this.mainActivity.mSkinController.closeSkinList();
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mTopRightLayout != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 5);
				mTopRightLayout.setLayoutParams(layoutParams);
				this.backButtion.setVisibility(View.VISIBLE);
				this.mVoiceSearchbtn.setVisibility(View.VISIBLE);
				this.mSearchBtn.setVisibility(View.GONE);
				this.mSearchLayout.setVisibility(View.VISIBLE);
				
				KeyBoardUtils.hideKeyboard(searchEdit);
				searchEdit.clearFocus();	
				searchEdit.dismissDropDown();
				
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mTopRightLayout != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
				mTopRightLayout.setLayoutParams(layoutParams);
				this.backButtion.setVisibility(View.GONE);
				this.mVoiceSearchbtn.setVisibility(View.GONE);
				this.mSearchBtn.setVisibility(View.VISIBLE);
				this.mSearchLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Must be called when the owner is done with this object, or MessageManager keeps sending it
	 * callbacks.
	 */
	public void release() {
		MessageManager.getInstance().unregisterObserver(
				MessageID.OBSERVER_DOWNLOAD, this);
		MessageManager.getInstance().unregisterObserver(
				MessageID.OBSERVER_PLAYCONTROL, this);
		MessageManager.getInstance().unregisterObserver(
				MessageID.OBSERVER_APP, this);
		MessageManager.getInstance().unregisterObserver(
				MessageID.OBSERVER_MAINLAYOUT, this);
		MessageManager.getInstance().unregisterObserver(
				MessageID.OBSERVER_LOCAL, this);
	
	}

	/**
	 * Puts the query into the box, which also fires the text listener, then takes the same path as
	 * the search button, including its 500 ms gate and network check.
	 */
	public void search(String query) {
		if (searchEdit != null) {
			searchEdit.setText(query);
			onSearchBtnClicked();
		}
	}
	
}

/*
 * Provides a search box whose text drives one suggestion list. Empty text shows the stored search
 * history. Non-empty text starts a background fetch of tips, which are posted back to the main
 * thread. Every way of submitting goes through onSearch: the keyboard search action, hardware
 * Enter, the search button or a tapped row. onSearch checks the network and the key, opens the
 * results and records the key in history. On creation the fragment pushes its tag onto the
 * controller's tag stack, and turning to landscape triggers the activity's back handling.
 */
package cn.zenrevik.ui.search;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.JumperUtils;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.search.ISearchMgr;
import cn.zenrevik.mod.search.TipInfo;
import cn.zenrevik.ui.fragment.FragmentCtroller;
import cn.zenrevik.ui.topbar.VoiceSearchActivity;

import cn.zenrevik.kwmusichd.R;

/**
 * 搜索历史和搜索词Fragment
 *
 */
public class SearchFragment extends Fragment implements TextWatcher, OnClickListener, OnFocusChangeListener, OnItemClickListener, OnEditorActionListener {

	/**
	 * Used only by the onDestroy log call.
	 */
	private static final String TAG = "SearchHistoryFragment";

	private FragmentCtroller mFragmentCtroller;

	private EditText mSearchInput = null;
	private View clearBtn = null;
	private View searchBtn = null;
	private View searchVoiceBtn = null;
	private ListView mSearchList = null;
	/**
	 * Holds either the history list or the latest tips, and is changed only on the main thread.
	 */
	SearchListAdapter mListAdapter = null;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 如果文本不为空，将清除按钮、搜索按钮显示出来
	 */
	private void haveInputText(boolean iisHaveText) {
		// The voice button and the clear/search pair are shown in turn: true hides voice and shows
		// clear and search, false does the reverse.
		int vise = iisHaveText ? View.GONE : View.VISIBLE;
		if (searchVoiceBtn != null)
			searchVoiceBtn.setVisibility(vise);
		vise = iisHaveText ? View.VISIBLE : View.GONE;
		if (clearBtn != null)
			clearBtn.setVisibility(vise);
		if (searchBtn != null)
			searchBtn.setVisibility(vise);
	}

	/**
	 * 输入框文字变动时，请求搜索词提示
	 */
	private void onRequestTips(final String key) {

		// Fetching and reading tips run on a pool thread, and only the adapter update is posted to
		// the main thread. Null or empty tips return early, so the list keeps what it showed
		// before.
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new MessageManager.Runner() {
			@Override
			public void call() {

				ISearchMgr mgr = ModMgr.getSearchMgr();

				mgr.fetchTips(key);
				ArrayList<TipInfo> tips = mgr.getTips();

				if (tips == null || tips.size() == 0) {
					return;
				}

				final List<String> list = new ArrayList<String>();
				for (int i = 0; i < tips.size(); i++) {
					list.add(tips.get(i).text);
				}

				MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
					@Override
					public void call() {
						// Drops stale results: if the fetch for "ab" finishes while the box holds
						// "abc", the tips are discarded. It also skips the update once the input
						// view is null.
						if (mSearchInput == null || !key.equals(mSearchInput.getText().toString().trim())) {
							return;
						}
						mListAdapter.setItems(list);
						mListAdapter.notifyDataSetChanged();
					}
				});
			}
		});

	}

	/**
	 * 跳转到搜索结果页面
	 */
	private void onSearch(String key) {
		// The network is checked before the key. Only a search that goes through records history
		// and hides the clear and search buttons. The key is not trimmed here, so a key of only
		// spaces passes the empty check.
		if (NetworkStateUtil.isAvaliable()) {
			if (!TextUtils.isEmpty(key)) {
				JumperUtils.JumpToSearchResult(getActivity(), key);
				ModMgr.getSearchMgr().addHistory(key);
				haveInputText(false);
			} else {
				ToastUtil.show("请输入歌曲名或歌手名");
			}
		} else {
			ToastUtil.show("没有联网，暂时不能使用哦");
		}
	}

	/**
	 * 更新搜索框文字、并 移动光标到末端
	 */
	private void updateSearchInputText(String searchKey) {
		if (mSearchInput != null) {
			mSearchInput.setText(searchKey);
			// The cursor is moved to the end only for non-empty text, for example to index 3 for
			// "abc".
			if (TextUtils.isEmpty(searchKey) == false) {
				mSearchInput.setSelection(searchKey.length());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Leaving for landscape calls the activity's onBack, so this fragment is not kept in that
		// orientation.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((MainActivity) (getActivity())).onBack();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity activity = (MainActivity) getActivity();
		mFragmentCtroller = activity.getFragmentCtroller();
		// Registers this fragment's tag on the controller's stack as soon as it is created.
		mFragmentCtroller.getQukuTagStack().push(getTag());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.search_fragment, null);
		mSearchInput = (EditText) v.findViewById(R.id.search_bar_et);
		// Gives the input focus at once so typing can start without a tap.
		mSearchInput.requestFocus();
		clearBtn = v.findViewById(R.id.search_bar_btn_clear);
		searchBtn = v.findViewById(R.id.search_bar_btn_search);
		searchVoiceBtn = v.findViewById(R.id.search_bar_btn_voice_search);
		mSearchInput.setOnEditorActionListener(this);
		mSearchInput.setOnFocusChangeListener(this);
		mSearchInput.addTextChangedListener(this);
		mSearchInput.setOnClickListener(this);
		mSearchList = (ListView) v.findViewById(R.id.search_tip_list);
		mListAdapter = new SearchListAdapter(getActivity());
		// The list starts with the search history until the first non-empty text arrives.
		mListAdapter.setItems(ModMgr.getSearchMgr().getHistory());
		mSearchList.setAdapter(mListAdapter);
		mSearchList.setOnItemClickListener(this);
		clearBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		searchVoiceBtn.setOnClickListener(this);
		return v;
	}

	@Override
	public void onDestroy() {
		LogMgr.log(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 键盘回车、搜索事件
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Reads the box directly and untrimmed, unlike onTextChanged, which trims.
		String key = "";
		if (mSearchInput != null) {
			key = mSearchInput.getText().toString();
		}
		boolean result = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			result = true;
			onSearch(key);
		} else if (actionId == EditorInfo.IME_NULL) {
			if (event != null) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					result = true;
					onSearch(key);
				}
			}
		}

		return result;
	}

	/**
	 * 搜索框焦点 改变事件
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			KeyBoardUtils.hideKeyboard(v);
		}

	}

	/**
	 * 搜索提示ListView点击、跳转到搜索结果
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v,
			int position, long id) {
		try {
			// History rows and tip rows are both Strings, so either kind of row searches by its
			// text. A NullPointerException from a missing adapter is swallowed.
			Object obj = parent.getAdapter().getItem(position);
			if (obj instanceof String) {
				String key = obj.toString();
				onSearch(key);
			}
		} catch (NullPointerException e) {

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_bar_et: {
			// If showing the keyboard fails, the input takes focus and the call is tried once
			// more.
			if (!KeyBoardUtils.showKeyboard(mSearchInput)) {
				mSearchInput.requestFocus();
				KeyBoardUtils.showKeyboard(mSearchInput);
			}
		}
			break;
		case R.id.search_bar_btn_clear: {
			// Setting empty text also fires onTextChanged, which reloads the history into the
			// list.
			updateSearchInputText("");
			haveInputText(false);
		}
			break;
		case R.id.search_bar_btn_voice_search: {
			if (getActivity() != null) {
				if (NetworkStateUtil.isAvaliable()) {
					final Intent mIntent = new Intent(getActivity(), VoiceSearchActivity.class);
					// Started from the activity, so the result goes to the activity's
					// onActivityResult with VOICE_SEARCH as the request code.
					getActivity().startActivityForResult(mIntent, MainActivity.VOICE_SEARCH);
				} else {
					ToastUtil.show("无网络连接，无法进行语音搜索");
				}
			}
		}
			break;
		case R.id.search_bar_btn_search: {
			if (mSearchInput != null && mSearchInput.getText() != null) {
				onSearch(mSearchInput.getText().toString());
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the trimmed box text instead of s. Whitespace-only text therefore counts as empty
		// and brings back the history.
		String key = mSearchInput.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			haveInputText(false);
			if (mListAdapter != null) {
				mListAdapter.setItems(ModMgr.getSearchMgr().getHistory());
				mListAdapter.notifyDataSetChanged();
			}
		} else {
			onRequestTips(key);
			haveInputText(true);
		}
	}
}

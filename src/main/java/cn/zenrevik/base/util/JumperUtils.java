package cn.zenrevik.base.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.CopyrightInfo;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.FragmentCtroller;
import cn.zenrevik.ui.fragment.MVFragment;
import cn.zenrevik.ui.fragment.WebFragment;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.quku.QukuAlbumMusicChildFragment;
import cn.zenrevik.ui.quku.QukuListChildFragment;
import cn.zenrevik.ui.search.SearchFragment;
import cn.zenrevik.ui.search.SearchResultFragment;
import cn.zenrevik.ui.topbar.TopBarController;
import cn.zenrevik.ui.userinfo.LoginDialogFragment;

import cn.zenrevik.kwmusichd.R;

import java.util.List;
import java.util.Stack;

/**
 * 页面跳转工具
 */
public class JumperUtils {

	/**
	 * 跳转默认浏览器
	 *
	 */
	public static void JumpToDefaultWeb(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        MainActivity.getInstance().startActivity(intent);
    }
	
	/**
	 * position must be non-null because equals is called on it; only GROUP_ZERO_KEY is written to
	 * "login_position", and any other position leaves the stored value as it was.
	 */
	public static void JumpToLogin(String position){
		if(position.equals(UserInfo.GROUP_ZERO_KEY)){
			ConfMgr.setStringValue("", "login_position", UserInfo.GROUP_ZERO_KEY, false);
		}

		Fragment frag = null;
		if( MainActivity.getInstance().getSupportFragmentManager() != null ){
			frag = MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag("TagLogin");
		}
		// The dialog opens only when nothing of type LoginDialogFragment is registered under
		// "TagLogin", so repeated calls do not stack dialogs.
		if (frag != null && frag instanceof LoginDialogFragment) {
			// 登录对话框已存在，不重复显示
		} else {
			DialogFragmentUtils.showLoginDialog(MainActivity.getInstance());
		}
	}
	
	/**
	 * 跳转到Native Tab 界面，
	 *
	 */
	public void JumpToTab(int  tabType) {
		LogMgr.info("UI", "jumptotab:" + tabType);
		// JumpToQuku calls this before it peeks the tag stack, so the peeked tag belongs to the
		// music library tab.
		activity.getTopBarController().setSelectedTab(tabType);
	}

	/**
	 * 跳转到特定的趣库
	 *
	 */
	private void JumpToQuku(String id, String digest, String title, String desc) {
		FragmentManager fmg = activity.getSupportFragmentManager();
		FragmentCtroller fragmentController = activity.getFragmentCtroller();
		if (fragmentController != null) {
			fragmentController.removeFragment(fmg, "mv_fragment");
			JumpToTab(TopBarController.Tab_MusicLib);
			// The new child page is pushed on top of the fragment that this tag names.
			String tag = fragmentController.getQukuTagStack().peek();
			Fragment frag = fragmentController.getFragmentByTag(fmg, tag);
			long albumID=-1;
			try {
				albumID = Long.parseLong(id);
			} catch (Exception e) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("id", albumID);
			bundle.putString("quku_master_title", title);
			// A null or empty description is replaced with a placeholder text.
			if (TextUtils.isEmpty(desc)) {
				desc = "暂无简介";
			}
			bundle.putString("quku_master_desc", desc);
			// For example, top tag T, digest "13" and id "42" give T + PUSH_TAG + "13_42".
			String tagnew = tag + FragmentCtroller.PUSH_TAG + digest + "_"
					+ id;
			// Only digest "13" (album, with key "album") and "8" (song list, with its digest) open
			// a page; any other digest builds the bundle and does nothing.
			if (digest.equals("13")) {
				bundle.putString("key", "album");
				fragmentController.turnToFragment(activity.getSupportFragmentManager(), frag,
						QukuAlbumMusicChildFragment.class, tagnew, R.id.realtabcontent,
						bundle);
			} else if (digest.equals("8")) {
				bundle.putString("digest", digest);
				fragmentController.turnToFragment(activity.getSupportFragmentManager(), frag,
						QukuListChildFragment.class, tagnew, R.id.realtabcontent,
						bundle);
			}
		}

	}

	public void JumpToQukuAlbum(String Id, String title, String desc) {
		JumpToQuku(Id, "13", title, desc);
	}

	public void JumpToQukuSongList(String Id, String title, String desc) {
		JumpToQuku(Id, "8", title, desc);
	}

	public void JumpToWebView(String url){
		WebFragment.openNewWebPage(activity, url, "");
	}

	/**
	 * Static, so every JumperUtils instance shares this one value through the getter and setter
	 * below.
	 */
	private static String mPUshLoadUrl = null; //是推送类型点击之后再加载的url
	private MainActivity activity;
	/**
	 * JumpToTab, JumpToQuku and JumpToWebView read this activity, so it must not be null.
	 */
	public JumperUtils(MainActivity act) {
		activity = act;
	}

	public static void JumpToSearch(FragmentActivity activity) {
		FragmentManager fmg = activity.getSupportFragmentManager();
		// The cast requires the given activity to be the MainActivity.
		FragmentCtroller fragmentController = ( (MainActivity) activity).getFragmentCtroller();
		if (fragmentController != null) {
			fragmentController.removeFragment(fmg, "mv_fragment");
			Stack<String> tagstack = fragmentController.getQukuTagStack();
			String tag = null;
			if (tagstack != null && tagstack.size() > 0) {
				tag = tagstack.peek();
			}
			// An empty stack or a blank top tag shows a toast and opens nothing.
			if (TextUtils.isEmpty(tag)) {
                ToastUtil.show("程序异常恢复中，请稍再试！");
                return;
			}
			// If a search page is already on top, nothing happens, which keeps the stack free of
			// duplicate search pages.
			if (!tag.endsWith(FragmentCtroller.SEARCH_TAG)) {
				Fragment frag = fragmentController.getFragmentByTag(fmg, tag);
				// A search-result page on top is popped and removed, and frag is nulled so the
				// search page is not stacked above it; the new tag is still built from the removed
				// page's tag.
				if (frag != null && frag instanceof SearchResultFragment) {
					fragmentController.getQukuTagStack().pop();
					fragmentController.removeFragment(fmg, tag);
					frag = null;
				}
				tag += FragmentCtroller.SEARCH_TAG;
				fragmentController.turnToFragment(activity.getSupportFragmentManager(),
						frag, SearchFragment.class, tag,
						R.id.realtabcontent, null);
			}
		}
	}

	public static void JumpToSearchResult(FragmentActivity activity,
			String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.show("请输入歌曲名或歌手名!");
			return;
		}
		// A null activity falls back to the singleton; the empty-keyword check above runs before
		// any activity is used.
		if (activity == null) {
			activity = MainActivity.getInstance();
		}
		FragmentManager fmg = activity.getSupportFragmentManager();
		FragmentCtroller fragmentController = ( (MainActivity) activity)
				.getFragmentCtroller();
		if (fragmentController != null) {
			fragmentController.removeFragment(fmg, "mv_fragment");
			String tag = fragmentController.getQukuTagStack().peek();
			// The suffix uses keyword.hashCode(); for "abc" it is SEARCH_RESULT_TAG + "96354", so
			// repeating the keyword shown on top does nothing.
			if (!tag.endsWith(FragmentCtroller.SEARCH_RESULT_TAG
					+ keyword.hashCode())) {
				Fragment frag = fragmentController.getFragmentByTag(fmg, tag);
				// A search or search-result page on top is replaced rather than stacked.
				if (frag != null
						&& (frag instanceof SearchResultFragment || frag instanceof SearchFragment)) {
					fragmentController.getQukuTagStack().pop();
					fragmentController.removeFragment(fmg, tag);
					frag = null;
				}
				tag += FragmentCtroller.SEARCH_RESULT_TAG + keyword.hashCode();
				Bundle bundle = new Bundle();
				bundle.putString("key", keyword);
				bundle.putString("quku_master_tabtype",
						"search_tab");
				fragmentController.turnToFragment(activity.getSupportFragmentManager(),
						frag, SearchResultFragment.class, tag,
						R.id.realtabcontent, bundle);

			}
		}

	}

	public static String getmPUshLoadUrl() {
		return mPUshLoadUrl;
	}

	public static void setmPUshLoadUrl(String url) {
		mPUshLoadUrl = url;
	}

	public static void jumpToMVFragment(final Music curMusic, final List<Music> musicList) {
		jumpToMVFragment(curMusic, musicList, false);
	}

	public static void jumpToMVFragmentFromDownloadedList(final Music curMusic, final List<Music> musicList) {
		jumpToMVFragment(curMusic, musicList, true);
	}

	private static void jumpToMVFragment(final Music curMusic, final List<Music> musicList,
			final boolean fromDownloadedList) {
		if(!fromDownloadedList){
			if(!CopyrightInfo.isOpenCopyRight()){
				DialogFragmentUtils.showCopyrightDialog();
				return;
			}
		}
		final MainActivity mainActivity = MainActivity.getInstance();

		final Bundle bundle = new Bundle();
		bundle.putSerializable("music", curMusic);
        // While offline, playback goes on only if a full, low-quality or cached copy of the MV
        // exists.
        if(!NetworkStateUtil.isAvaliable()){//无网络的情况下,只能播放已经缓存好的MV
            if(!ModMgr.getMVDownloadMgr().isMVExists(curMusic) && !ModMgr.getMVDownloadMgr().isLowMVExists(curMusic) && !ModMgr.getMVDownloadMgr().isMvCached(curMusic)) {
                ToastUtil.show("没有网络也没有缓存无法播放MV");
                return;
            }
        }
		// The prompt preference defaults to true, so the first mobile-data play asks the user.
		boolean showDownloadWhenPlay = PrefsUtils.getBoolean(MainActivity.getInstance(), "show_download_when_play", true);
		// The confirmation appears only on a mobile network, outside the downloaded list, and
		// while the preference is on.
		if(!fromDownloadedList && NetworkStateUtil.isMobile() && showDownloadWhenPlay) {
			BaseDialogFragment.OnClickListener listener = new BaseDialogFragment.OnClickListener() {
				@Override
				public void onClick(BaseDialogFragment dialog, int which) {
					// Only which == -1 opens the MV; the same listener handles both buttons.
					if(which == -1) {
						MVFragment frag = (MVFragment) mainActivity.getFragmentCtroller().turnToFrameFragment(
								mainActivity.getSupportFragmentManager(), MVFragment.class,
								"mv_fragment", bundle);
						frag.setMusicList(musicList);
					}
					// A checked box turns off future prompts whichever button was pressed.
					if(dialog.isChecked()) {
						PrefsUtils.setBoolean(MainActivity.getInstance(), "show_download_when_play", false);
					}
				}
			};
			DialogFragmentUtils.showTipDialog(MainActivity.getInstance(),
					"提示", "目前是非WIFI环境，是要继续播放？","继续播放","取消",listener,listener,true);
		} else {
			// Same opening path as the dialog's confirm branch; the list is set on the fragment
			// that turnToFrameFragment returns.
			MVFragment frag = (MVFragment) mainActivity.getFragmentCtroller().turnToFrameFragment(
					mainActivity.getSupportFragmentManager(), MVFragment.class,
					"mv_fragment", bundle);
			frag.setMusicList(musicList);
		}
	}
}

/*
 * Switches fragments in a container through a FragmentManager by tag: hiding, showing, adding,
 * replacing or removing them. Every transaction commits with commitAllowingStateLoss, so it does
 * not throw after the host's state is saved. It also holds three tag stacks. Only
 * turnToFrameFragment writes to one of them, the full-screen stack; the other two are just handed
 * to callers. The methods that change fragments are synchronized on this instance.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.zenrevik.kwmusichd.R;

import java.util.Stack;

public class FragmentCtroller {


	public final static String WEBVIEW_TAG = "webview";
	public static String LOCALROOT_TAG = "localroot";
	public static String QUKUROOT_TAG = "qukuroot";
	
	public static String SEARCH_RESULT_TAG = "_searchresult"; // 搜索展现
	public static String SEARCH_TAG = "_search"; // 搜索展现
	public static String PUSH_TAG = "_push";
	public static String QUKU_CHILDLEVEL = "quku_childlevel";
	public static String MASTER_TAG = "_master";
	public static String DETAIL_TAG = "_detail";

	/**
	 * Both stacks are created in the constructor. The getters below also create them lazily under
	 * a lock if they are null.
	 */
	private Stack<String> mQukuTagStack = null;
	private Stack<String> mMineTagStack = null;

	/**
	 * Tags opened through turnToFrameFragment, each pushed at most once; no code here pops them.
	 */
	private Stack<String> mFullScreenFragmentTagStack = new Stack<String>();

	public FragmentCtroller() {
		mQukuTagStack = new Stack<String>();
		mMineTagStack = new Stack<String>();

	}

	public Fragment getFragmentByTag(FragmentManager fm, String tag) {
		Fragment fragment = null;
		fragment = fm.findFragmentByTag(tag);
		return fragment;
	}

	public Stack<String> getFullScreenFragmentTagStack() {
		return mFullScreenFragmentTagStack;
	}

	public Stack<String> getMineTagStack() {
		if (mMineTagStack == null) {
			synchronized (this) {
				if (mMineTagStack == null) {
					mMineTagStack = new Stack<String>();
				}
			}
		}
		return mMineTagStack;
	}

	public Stack<String> getQukuTagStack() {
		if (mQukuTagStack == null) {
			synchronized (this) {
				if (mQukuTagStack == null) {
					mQukuTagStack = new Stack<String>();
				}
			}
		}
		return mQukuTagStack;
	}

	// 隐藏fragment
	public synchronized void hideFragment(FragmentManager fm, Fragment fragment) {

		// Only a visible fragment is hidden, so an already hidden or null fragment commits no
		// transaction.
		if (fragment != null && !fragment.isHidden()) {
			FragmentTransaction transactionHide = fm.beginTransaction();
			transactionHide.hide(fragment);
			transactionHide.commitAllowingStateLoss();
		}

	}

	/**
	 * An unknown tag does nothing.
	 */
	public synchronized void removeFragment(FragmentManager fm, String fragmentTag) {
		Fragment fragment;
		fragment = fm.findFragmentByTag(fragmentTag);
		// 删除fragment
		if (fragment != null) {
			FragmentTransaction transactionRemove = fm.beginTransaction();
			transactionRemove.remove(fragment);
			transactionRemove.commitAllowingStateLoss();
		}
	}

	/**
	 * Only a hidden fragment is shown. A null fragment, such as one from an unknown tag in the
	 * overload below, does nothing.
	 */
	public synchronized void showFragment(FragmentManager fm, Fragment fragment) {
		if (fragment != null && fragment.isHidden()) {
			FragmentTransaction transactionHide = fm.beginTransaction();
			transactionHide.show(fragment);
			transactionHide.commitAllowingStateLoss();
		}

	}

	public synchronized void showFragment(FragmentManager fm, String fragmentTag) {
		Fragment fragment = getFragmentByTag(fm, fragmentTag);
		showFragment(fm, fragment);
	}

	public synchronized Fragment turnToFragment(FragmentManager fm, Fragment oldFragment, Class classFragment,
			String tag, int viewId, Bundle bundle) {
		return turnToFragment(fm, oldFragment, classFragment, tag, viewId, bundle, false);
	}

	/**
	 * 在给定容器中显示fragment
	 * 
	 * @param fm
	 * @param classFragment
	 *            要显示的Fragment所属的类
	 * @param tag
	 *            显示的Fragment的tag
	 * @param viewId
	 *            要显示的容器id
	 * @param bundle
	 *            要显示的Fragment的参数（只在第一次启动的时候生效）
	 * @param replace
	 *            是要替换到Fragment（原来的Fragment会remove掉）
	 */

	public synchronized Fragment turnToFragment(FragmentManager fm, Fragment oldFragment, Class classFragment,
			String tag, int viewId, Bundle bundle, boolean replace) {

		// A zero or negative container id falls back to the main frame layout.
		if (viewId <= 0) {
			viewId = R.id.main_framelayout;
		}

		Fragment frg = null;
		boolean isAdded = false;

		// Reuses the fragment registered under this tag, or else builds a new one with the
		// no-argument constructor. isAdded records that the fragment came from the tag lookup.
		frg = fm.findFragmentByTag(tag);
		if (frg == null) {
			try {
				frg = (Fragment) classFragment.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			isAdded = true;
		}

		// Example: the first call with tag "qukuroot" creates the fragment, sets the bundle and
		// adds it. A second call with the same tag lands here: it hides the old fragment, shows
		// the existing one and ignores the bundle.
		if (frg.isAdded() && !replace) {
			if (oldFragment != null) {
				hideFragment(fm, oldFragment);
			}
			showFragment(fm, frg);
		} else {

			// Only a newly created fragment gets the bundle; one found by tag keeps its existing
			// arguments.
			if (!isAdded) // 已存在的Fragment会忽略这个参数
			{
				frg.setArguments(bundle);
			}

			FragmentTransaction transactionShow = fm.beginTransaction();

			// 根据参数决定是要replace原来的Fragment还是在原来的Fragment上面show一个新的出来
			if (replace) {
				transactionShow.replace(viewId, frg, tag);
			} else {
				// This path runs when the tag lookup found a fragment that reports it is not
				// added. That fragment is shown rather than added again, and the transaction begun
				// above is left uncommitted.
				if (isAdded) {
					if (oldFragment != null) {
						hideFragment(fm, oldFragment);
					}
					showFragment(fm, frg);
					return frg;
				}
				transactionShow.add(viewId, frg, tag);
			}

			// The old fragment is not hidden when it is the same fragment being shown, which can
			// happen when replace reuses it.
			if (oldFragment != null && oldFragment != frg) {
				transactionShow.hide(oldFragment);
			}

			transactionShow.commitAllowingStateLoss();
		}

		return frg;
	}

	public synchronized Fragment turnToFragment(FragmentManager fm, Class classFragment, String tag, int viewId,
			Bundle bundle) {
		return turnToFragment(fm, null, classFragment, tag, viewId, bundle, false);
	}

	/**
	 * Records the tag on the full-screen stack once, then adds or shows the fragment in the main
	 * frame layout without hiding any old fragment.
	 */
	public synchronized Fragment turnToFrameFragment(FragmentManager fm, Class classFragment, String tag, Bundle bundle) {

		if (!mFullScreenFragmentTagStack.contains(tag)) {
			mFullScreenFragmentTagStack.push(tag);
		}

		Fragment frg = turnToFragment(fm, null, classFragment, tag, R.id.main_framelayout, bundle, false);

		return frg;
	}

}

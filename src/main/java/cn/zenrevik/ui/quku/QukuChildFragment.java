/*
 * Child library page whose master pane is always QukuChildMasterFragment and that remembers the
 * last master region picked. Once the view exists it reads the item id and content key from the
 * detail arguments, so subclasses can use them when swapping detail pages.
 */
package cn.zenrevik.ui.quku;

import android.os.Bundle;
import android.view.View;

import cn.zenrevik.base.log.LogMgr;

/**
 * 子页面
 */
public abstract class QukuChildFragment extends QukuBaseFragment{
	/**
	 * Stays -1 until the first master region event.
	 */
	protected int mCurrentRadioID=-1;
	protected long mId = 0;
	protected String mKey = null;
	
	@Override
	public Class getMasterFragment() {
		return QukuChildMasterFragment.class;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogMgr.log("QukuFragment","QukuChildFragment onCreate "+getTag());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogMgr.log("QukuFragment","QukuChildFragment onDestroy "+getTag());
	}


	@Override
	protected void onMasterEvent(int regionId) {
		super.onMasterEvent(regionId);
		mCurrentRadioID = regionId;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView; a missing "id" leaves mId at 0 and a missing "key" gives null.
		if (mDetailBundle != null) {
			mId = mDetailBundle.getLong("id");
			mKey = mDetailBundle.getString("key");
		}
	}
	 
}

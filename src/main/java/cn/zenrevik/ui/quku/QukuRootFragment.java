/*
 * Music library root page: a master column of categories on one side, with the detail container
 * filled according to the category picked. The first detail is RecommendFragment, started with the
 * RECOMMEND item's id, name and section type. onMasterItemClick then swaps mDetailFragment for the
 * fragment class the clicked item needs, and sets its online type and grid type on the instance
 * that turnToFragment returns.
 */
package cn.zenrevik.ui.quku;

import android.os.Bundle;

import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BaseQukuItemList;
import cn.zenrevik.base.bean.quku.TemplateAreaInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.mod.quku.LocalItem;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.ui.fragment.FragmentCtroller;
import cn.zenrevik.ui.widget.BaseViewGroupAdapter;

import cn.zenrevik.kwmusichd.R;

/**
 * title: 音乐库页
 * 
 */
public class QukuRootFragment extends QukuBaseFragment {

	@Override
	public OnlineType getDefaultOnlineType() {
		return OnlineType.RECOMMEND;
	}

	@Override
	public Class<?> getMasterFragment() {
		return QukuRootMasterFragment.class;
	}

	@Override
	public Class<?> getDetailFragment() {
		return RecommendFragment.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the default detail arguments only when the base class has already created
		// mDetailBundle.
		if (mDetailBundle != null) {
			mDetailBundle.putLong("id", LocalItem.RECOMMEND.getId());
			mDetailBundle.putString("title", LocalItem.RECOMMEND.getName());
			mDetailBundle.putString("digest", LocalItem.RECOMMEND.getSectionType());
		}
	}

	@Override
	protected void onMasterEvent(int id) {
		super.onMasterEvent(id);
	}

	@Override
	protected void onMasterItemClick(BaseViewGroupAdapter adapter, final int position) {
		BaseQukuItem mBaseQukuItem = (BaseQukuItem) adapter.get(position);
		LogMgr.debug("dev.quku.class", mBaseQukuItem.getName() + "的id是： " + mBaseQukuItem.getId());
		if (mBaseQukuItem.getId() == LocalItem.KUWO_SECTION.getId()) {
			Bundle args = new Bundle();
			// Each item gets its own fragment tag, made from this page's tag, the item name and
			// its hash code. A different item therefore never reuses another item's detail
			// fragment under the same tag.
			String tag = mTag+"_"+mBaseQukuItem.getName()+mBaseQukuItem.hashCode()+FragmentCtroller.DETAIL_TAG;
			LogMgr.info("tag信息",""+tag);
			mDetailFragment = (KuwoSectionFragment)mFragmentCtroller.turnToFragment(getChildFragmentManager(),
					mDetailFragment, KuwoSectionFragment.class, tag, R.id.detail_container, args,true);
            mDetailFragment.setGridType(QukuGridType.DEFAULT_GRID);
        } else if (position == 0) {
			// Position 0 uses the default detail class and tag, and casts the item to
			// BaseQukuItemList to read its source url as the digest.
			Bundle args = new Bundle();
			args.putLong("id", mBaseQukuItem.getId());
			args.putString("title", mBaseQukuItem.getName());
			args.putString("digest", ((BaseQukuItemList)mBaseQukuItem).getSourceUrl());
			mDetailFragment = (BaseQukuDetailFragment)mFragmentCtroller.turnToFragment(getChildFragmentManager(),
					mDetailFragment, getDetailFragment(), getDefaultDetailTag(), R.id.detail_container, args,true);
			mDetailFragment.setOnlineType(OnlineType.RECOMMEND);
		} else if (LocalItem.PATTERN_CONTENT.getName().equals(mBaseQukuItem.getName())) {
			Bundle args = new Bundle();
			args.putLong("id", mBaseQukuItem.getId());
			args.putString("title", mBaseQukuItem.getName());
			args.putString("digest", ((BaseQukuItemList)mBaseQukuItem).getSourceUrl());
			String tag = mTag+"_"+mBaseQukuItem.getName()+mBaseQukuItem.hashCode()+FragmentCtroller.DETAIL_TAG;
			LogMgr.info("tag信息",""+tag);
			mDetailFragment = (BaseQukuDetailFragment)mFragmentCtroller.turnToFragment(getChildFragmentManager(),
					mDetailFragment, PatternContentFragment.class, tag, R.id.detail_container, args,true);
			mDetailFragment.setOnlineType(OnlineType.PANCONTENT);
			mDetailFragment.setGridType(QukuGridType.PATTERN_GRID);
		} else if (mBaseQukuItem instanceof TemplateAreaInfo) {
			Bundle args = new Bundle();
			args.putLong("id", mBaseQukuItem.getId());
			args.putString("title", mBaseQukuItem.getName());
			args.putString("digest", ((BaseQukuItemList)mBaseQukuItem).getSourceUrl());
			String tag = mTag+"_"+mBaseQukuItem.getName()+mBaseQukuItem.hashCode()+FragmentCtroller.DETAIL_TAG;
			LogMgr.info("tag信息",""+tag);
			mDetailFragment = (BaseQukuDetailFragment)mFragmentCtroller.turnToFragment(getChildFragmentManager(),
					mDetailFragment, TemplateFragment.class, tag, R.id.detail_container, args,true);
			mDetailFragment.setOnlineType(OnlineType.LIBRARY_TEMPLATE_AREA);
			mDetailFragment.setGridType(QukuGridType.PATTERN_GRID);
		}else if (mBaseQukuItem instanceof BaseQukuItemList) {
			Bundle args = new Bundle();
			args.putLong("id", mBaseQukuItem.getId());
			args.putString("title", mBaseQukuItem.getName());
			args.putString("digest", ((BaseQukuItemList)mBaseQukuItem).getSourceUrl());
			String tag = mTag+"_"+mBaseQukuItem.getName()+mBaseQukuItem.hashCode()+FragmentCtroller.DETAIL_TAG;
			mDetailFragment = (BaseQukuDetailFragment)mFragmentCtroller.turnToFragment(getChildFragmentManager(),
					mDetailFragment, QukuGridDetailFragment.class, tag, R.id.detail_container, args,true);
			mDetailFragment.setOnlineType(OnlineType.LIBRARY_SUBLIST);
		}
	}

}

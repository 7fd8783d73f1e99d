/*
 * Master column of the music library page. It first shows the built-in category list from
 * QukuUtils. It then fetches the online music library list and corrects the ids of built-in
 * categories from it. The result comes back asynchronously in onViewRefresh, which matches
 * categories by trimmed name and writes any new id both into the adapter item and into ConfMgr.
 * Clicks are passed up to the parent QukuBaseFragment, which decides the detail page, and the
 * parent can highlight a row through selectItem.
 */
package cn.zenrevik.ui.quku;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.mod.quku.OnlineExtra;
import cn.zenrevik.mod.quku.OnlineFragmentState;
import cn.zenrevik.mod.quku.OnlineParser;
import cn.zenrevik.mod.quku.OnlineTask;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.quku.OnlineUrlUtils;
import cn.zenrevik.mod.quku.OnlineViewListener;
import cn.zenrevik.mod.quku.QukuUtils;
import cn.zenrevik.ui.quku.adapter.QukuRootMasterAdapter;
import cn.zenrevik.ui.widget.BaseViewGroupAdapter;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

public class QukuRootMasterFragment extends BaseQukuMasterFragment implements 
			OnlineViewListener,BaseViewGroupAdapter.OnItemClickListener {

	private BaseViewGroupAdapter mAdapter;
	private ViewGroup viewGroup;
	private List items = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.quku_root_master_fragment, null);
		viewGroup = (ViewGroup) v.findViewById(R.id.quku_root_master_group);
		mAdapter = new QukuRootMasterAdapter(viewGroup,getActivity());
		// The first row starts selected, matching the recommend detail the parent shows first.
		mAdapter.setDefualtSelectedPos(0);
		mAdapter.setOnItemClickListener(this);
		items = QukuUtils.getItemList();
		mAdapter.setData(items);
		//取数据
		OnlineExtra extra = OnlineExtra.create(0L, "", OnlineType.MUSIC_LIBRARY);
		String url = OnlineUrlUtils.buildUrl(extra, 0, 30);
		OnlineTask.get(url, extra, this);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void doFlashData(List list) {
		if(viewGroup!=null){
			mAdapter.add(list);
		}
	}

	@Override
	public void onViewRefresh(OnlineFragmentState state, byte[] data) {
		if(data == null) {
			LogMgr.debug("dev.quku.class", "data is null state is " + state);
		} else {
			try {
				LogMgr.debug("dev.quku.class", "data:" + new String(data));
				OnlineParser.Config config = OnlineParser.Config.createDefault();
				OnlineRootInfo onlineRoot = OnlineParser.parse(getActivity(), new String(data), config); 
				
				// Parsing can throw or return nothing. Either way the built-in items keep their
				// current ids, because exceptions are caught and only logged.
				if(null == onlineRoot || onlineRoot.getSections().get(0) == null) {
					return;
				}
				// Every built-in item is compared with every online item of the first section.
				// When the names match after trimming and the ids differ, the online id replaces
				// the local one, and the inner loop stops for that item. A match whose id is
				// already equal does not stop the search.
				for (int i = 0,size = mAdapter.getCount(); i < size; i++) {
					BaseQukuItem local = (BaseQukuItem)mAdapter.get(i);
					for(BaseQukuItem temp : (List<BaseQukuItem>) ((BaseOnlineSection)onlineRoot.getSections().get(0)).getItems()) {
						long id = temp.getId();
						if(local.getName().trim().equals(temp.getName().trim())) {
							LogMgr.debug("dev.quku.class", local.getName() + "====>" + temp.getName());
							if(local.getId() != id) {
								LogMgr.info("dev.quku.class", "将网络获取到的id " + id + "替换掉旧id " + local.getId());
								((BaseQukuItem)mAdapter.get(i)).setId(""+id);
								
								ConfMgr.getBoolean("sec_quku_class_id", local.getName(), id, true);
								break;
							}
						}
					}
				}
				
			} catch (Exception e) {
				LogMgr.e("RecommendFragment", "e: "+e);
			}
		}
	}

	/**
	 * Assumes the parent fragment is a QukuBaseFragment.
	 */
	@Override
	public void onItemClick(BaseViewGroupAdapter adapter, int position) {
		((QukuBaseFragment)getParentFragment()).onMasterItemClick(adapter, position);
	}

	public void selectItem(int pos){
		if (mAdapter != null)
			mAdapter.select(pos);
	}
}

/*
 * Recommend page: a multi-mode default grid whose data handler reshapes each response. It keeps
 * sections that are not empty and tops up the "今日精华" section to four items from "更多歌单". Pages
 * after the first are appended to the last section already shown.
 */
package cn.zenrevik.ui.quku;

import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.log.LogMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐视图
 */
public class RecommendFragment extends BaseMultiModeFragment {

	@Override
	public QukuGridType getType() {
		return QukuGridType.DEFAULT_GRID;
	}

	@Override
	public Config onConfigCreate() {
		return new Config().setDataHandler(new Config.DataHandler() {
			
			// Kept across calls, so hasMoreData uses the order of the latest "更多歌单" section seen.
			private BaseOnlineSection moreSonglistSection = null;

			@Override
			public List doHandle(List items, List list) {
				List data = new ArrayList();
				BaseOnlineSection todaySection = null; 
				for (Object o : list) {
					BaseOnlineSection section = (BaseOnlineSection) o;
					LogMgr.debug("RecommendFragment", section.getDesc() + "=="+section.getType()+"=="+section.getItems().size());
					
					if (section.getSize() != 0) {
						// The section object itself is added, so items moved into it further down
						// still show in the returned data.
						data.add(section);
					}
					// Only a "今日精华" section with fewer than four items is recorded. It must come
					// before "更多歌单" in the list for the top-up to happen.
					if("今日精华".equals(section.getDesc()))
						if(section.getItems()!=null&&section.getItems().size()<4)
						todaySection = section;
					if("更多歌单".equals(section.getDesc())) {
						moreSonglistSection = section;
						
						section.getItems();
						// 用更多歌单的条目把今日精华补足到4个
						if(todaySection!=null&&section.getItems()!=null){
							int todaySize = todaySection.getItems().size();
							// Takes items from the front of "更多歌单" until today's section has four
							// or the source runs out. For example, 2 and 10 become 4 and 8.
							for(int i = 0;section.getItems().size()>0&&todaySize<4;i++,todaySize++){
								LogMgr.debug("dev.Recom", "i: "+i);
								BaseQukuItem item = (BaseQukuItem) section.getItems().remove(0);
								(todaySection.getItems()).add(item);
							}
						}
						// On later pages, the rest of "更多歌单" joins the last existing section, and
						// the existing list is returned instead of the new one.
						if(items != null && items.size() > 0)
							((BaseOnlineSection)items.get(items.size()-1)).add(section.getItems());
					}
				}
				return items == null ? data : items;
			}

			@Override
			public boolean hasMoreData() {
				if(moreSonglistSection != null)
					return isLoadMore(moreSonglistSection.getOrder());
				else
					return false;
			}
		});
	}
}

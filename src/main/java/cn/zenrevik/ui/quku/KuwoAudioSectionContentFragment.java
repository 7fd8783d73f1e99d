/*
 * Audio variant of the section content page that uses the PANCONTENT type and shows details in
 * PatternContentFragment; the master-view hiding is inherited.
 */
package cn.zenrevik.ui.quku;

import cn.zenrevik.mod.quku.OnlineType;

public class KuwoAudioSectionContentFragment extends KuwoSectionContentFragment {

	public KuwoAudioSectionContentFragment() {
		super();
	}
	
	@Override
	public OnlineType getDefaultOnlineType() {
		return OnlineType.PANCONTENT;
	}

	@Override
	public Class getDetailFragment() {
		return PatternContentFragment.class;
	}
}

/*
 * Section child page that uses the LIBRARY_TEMPLATE_AREA type with TemplateFragment for details,
 * and keeps the inherited master view hidden.
 */
package cn.zenrevik.ui.quku;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import cn.zenrevik.mod.quku.OnlineType;

public class KuwoSectionContentFragment extends QukuChildFragment {

	public KuwoSectionContentFragment() {
		super();
	}
	
	@Override
	public OnlineType getDefaultOnlineType() {
		return OnlineType.LIBRARY_TEMPLATE_AREA;
	}

	@Override
	public Class getDetailFragment() {
		return TemplateFragment.class;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hidden here and in onViewCreated, each time after super has run, so the master view
		// stays gone both after creation and after a configuration change.
		if (mMasterView != null) {
			mMasterView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mMasterView != null) {
			mMasterView.setVisibility(View.GONE);
		}
	}
	
}

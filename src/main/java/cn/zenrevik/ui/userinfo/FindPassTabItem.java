/*
 * Hosts the two password-recovery pages, mobile and email, in one container and switches between
 * them by visibility as the radio group changes. The mobile page is created in init at child index
 * 0, and the email page is created at index 1 only when its tab is first selected. Once created,
 * pages stay in the container and are only shown or hidden, so their input survives tab switches.
 * onDestrory forwards teardown to whichever pages exist.
 */
package cn.zenrevik.ui.userinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.zenrevik.base.log.LogMgr;

import cn.zenrevik.kwmusichd.R;

public class FindPassTabItem extends UserInfoBaseItem implements RadioGroup.OnCheckedChangeListener{
	private ViewGroup mViewContent = null;
	private RadioGroup mFindTabRadio = null;
	private FindPassByMobileItem mByMobileItem;
	private FindPassByEmailItem mByEmailItem;
	/**
	 * These are child indexes inside mViewContent; adding the email page at index 1 relies on a
	 * child already sitting at index 0.
	 */
	public static int PAGE_FIND_MOBILE = 0;
	public static int PAGE_FIND_EMAIL = 1;

	public FindPassTabItem(LoginDialogFragment fragment) {
		super(fragment,R.layout.findpass_tab);
		init(getView());
	}

	public void init(View view) {
		
		mFindTabRadio = (RadioGroup) view
				.findViewById(R.id.findpass_tab);
		mViewContent = (ViewGroup)view.findViewById(R.id.findpass_content);
		
		mByMobileItem = new FindPassByMobileItem((LoginDialogFragment)getParent(), this);
		mViewContent.addView(mByMobileItem.getView(), PAGE_FIND_MOBILE);
		
		// check() runs before the listener is attached, so the initial selection does not reach
		// onCheckedChanged and the mobile page added above simply stays visible.
		mFindTabRadio.check(R.id.find_bymobile);
		mFindTabRadio.setOnCheckedChangeListener(this);
	}



	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.find_bymobile:
			LogMgr.d("tab切换","mobile");
			// The mobile page is rebuilt only when the container has no child at its index.
			if(mViewContent.getChildAt(PAGE_FIND_MOBILE) ==null){
				mByMobileItem = new FindPassByMobileItem((LoginDialogFragment)getParent(), this);
				mViewContent.addView(mByMobileItem.getView(), PAGE_FIND_MOBILE);
			}
			mViewContent.getChildAt(PAGE_FIND_MOBILE).setVisibility(View.VISIBLE);
			
			if(mViewContent.getChildAt(PAGE_FIND_EMAIL)!=null){
				mViewContent.getChildAt(PAGE_FIND_EMAIL).setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.find_byemail:
			LogMgr.d("tab切换","email");
			if(mViewContent.getChildAt(PAGE_FIND_MOBILE)!=null){
				mViewContent.getChildAt(PAGE_FIND_MOBILE).setVisibility(View.INVISIBLE);
			}
			if(mViewContent.getChildAt(PAGE_FIND_EMAIL)==null){
				mByEmailItem = new FindPassByEmailItem((LoginDialogFragment)getParent());
				mViewContent.addView(mByEmailItem.getView(), PAGE_FIND_EMAIL);
			}
			mViewContent.getChildAt(PAGE_FIND_EMAIL).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestrory() {
		super.onDestrory();
		if(mByMobileItem!=null){
			mByMobileItem.onDestrory();
		}
		if(mByEmailItem!=null){
			mByEmailItem.onDestrory();
		}
	}


}

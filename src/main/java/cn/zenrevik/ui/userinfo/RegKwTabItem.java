/*
 * The registration tab. The mobile page is built at once as child 0 of mViewContent; the email
 * page is built the first time its radio button is chosen and becomes child 1. Switching tabs
 * toggles visibility by those indexes. onDestrory forwards to each page that exists.
 */
package cn.zenrevik.ui.userinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.zenrevik.kwmusichd.R;

/**
 * 注册页：手机号注册和邮箱注册放在同一容器里，由RadioGroup切换（同FindPassTabItem）。
 */
public class RegKwTabItem extends UserInfoBaseItem implements RadioGroup.OnCheckedChangeListener {
	private ViewGroup mViewContent = null;
	private RegByMobileItem mByMobileItem;
	private RegByEmailItem mByEmailItem;
	/**
	 * These are child indexes in mViewContent; the email page lands at 1 only because the mobile
	 * page is always added first.
	 */
	public static int PAGE_REG_MOBILE = 0;
	public static int PAGE_REG_EMAIL = 1;

	public RegKwTabItem(LoginDialogFragment fragment) {
		super(fragment, R.layout.register_tab);
		init(getView());
	}

	public void init(View view) {
		RadioGroup regTabRadio = (RadioGroup) view.findViewById(R.id.register_tab);
		mViewContent = (ViewGroup) view.findViewById(R.id.register_content);

		mByMobileItem = new RegByMobileItem((LoginDialogFragment) getParent(), this);
		mViewContent.addView(mByMobileItem.getView(), PAGE_REG_MOBILE);

		// Checked before the listener is attached, so this initial selection does not call
		// onCheckedChanged.
		regTabRadio.check(R.id.reg_bymobile);
		regTabRadio.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.reg_bymobile) {
			mViewContent.getChildAt(PAGE_REG_MOBILE).setVisibility(View.VISIBLE);
			if (mViewContent.getChildAt(PAGE_REG_EMAIL) != null) {
				mViewContent.getChildAt(PAGE_REG_EMAIL).setVisibility(View.INVISIBLE);
			}
		} else if (checkedId == R.id.reg_byemail) {
			mViewContent.getChildAt(PAGE_REG_MOBILE).setVisibility(View.INVISIBLE);
			// 邮箱页第一次选中时才创建
			if (mViewContent.getChildAt(PAGE_REG_EMAIL) == null) {
				mByEmailItem = new RegByEmailItem((LoginDialogFragment) getParent(), this);
				mViewContent.addView(mByEmailItem.getView(), PAGE_REG_EMAIL);
			}
			mViewContent.getChildAt(PAGE_REG_EMAIL).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestrory() {
		super.onDestrory();
		mByMobileItem.onDestrory();
		// Stays null until the email tab is first selected.
		if (mByEmailItem != null) {
			mByEmailItem.onDestrory();
		}
	}
}

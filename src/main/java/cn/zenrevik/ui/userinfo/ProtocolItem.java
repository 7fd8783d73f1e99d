/*
 * Shows the registration protocol layout as a page of a multi-level dialog, titled from a string
 * resource.
 */
package cn.zenrevik.ui.userinfo;

import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

import cn.zenrevik.kwmusichd.R;

public class ProtocolItem extends FragmentItem {

	public ProtocolItem(BaseMutillevelDialogFragment parent) {
		super(parent, R.layout.local_login_protocol);
		setTitle(parent.getString(R.string.r_reg_protocol_content));
	}

}

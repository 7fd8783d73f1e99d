/*
 * Dialog fragment that holds a share message and a music item set by the caller, opens a root
 * share item when created, titles itself "分享到", and hands activity results to its current fragment
 * item.
 */
package cn.zenrevik.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.ShareMsgInfo;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;

public class ShareDialogFragment extends BaseMutillevelDialogFragment {

	public static final String TAG_SHARE = "TagShare";
	/**
	 * Null until setMsgInfo is called; items reach it through getMsgInfo.
	 */
	private ShareMsgInfo msgInfo;
	private Music mMusic;

	public ShareMsgInfo getMsgInfo() {
		return msgInfo;
	}

	public Music getMusic() {
		return mMusic;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no current item the result is dropped, and the super method is never called.
		if (getCurrentFragmentItem() != null) {
			getCurrentFragmentItem().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on each creation, before the view exists.
		new ShareRootItem(this).show(null);
		setTitle("分享到");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void setMsgInfo(ShareMsgInfo msgInfo) {
		this.msgInfo = msgInfo;
	}

	public void setMusic(Music music) {
		this.mMusic = music;
	}

}

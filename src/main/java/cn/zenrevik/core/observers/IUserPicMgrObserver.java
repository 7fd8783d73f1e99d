package cn.zenrevik.core.observers;

import android.graphics.Bitmap;

import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Success and failure share this one callback, told apart only by bsuc.
 */
public interface IUserPicMgrObserver extends IObserverBase {
	/**
	 * 用户/ 自动上传头像到服务器是否成功完成
	 * 
	 * @param bsuc
	 *            是否上传成功
	 * @param bmp
	 *            上传的头像，用于刷新UI
	 */
	void IUserPicMgrObserver_Changed(boolean bsuc, Bitmap bmp);
}

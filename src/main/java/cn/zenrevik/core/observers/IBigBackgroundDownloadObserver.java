/*
 * Single callback reporting whether a background download of a Music item succeeded, together with
 * its crbtClass value.
 */
package cn.zenrevik.core.observers;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.IObserverBase;

public interface IBigBackgroundDownloadObserver extends IObserverBase {

    void onBackgroundDownloadResult(Music music, int crbtClass, boolean isSuccess);
}

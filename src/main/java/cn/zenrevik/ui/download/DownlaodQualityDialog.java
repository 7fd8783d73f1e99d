/*
 * Builds a download-quality dialog for either one Music or a list of them. Call init before
 * onCreate: onCreate passes whatever was set to a new DownloadQualityItem. It then attaches that
 * item's listener to both the 确定 and 取消 buttons and shows the item.
 */
package cn.zenrevik.ui.download;

import android.content.DialogInterface;
import android.os.Bundle;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.mine.DownloadQualityDialogListener;

import java.util.List;

public class DownlaodQualityDialog extends BaseMutillevelDialogFragment {

    private DownloadQualityItem downloadQualityItem;

    private Music music;
    private List musicList = null;
    private boolean close = true;

    public DownlaodQualityDialog() {

    }

    public void init(Music aMusic) {
        this.music = aMusic;
    }

    public void init(List aMusicList) {
        init(aMusicList, true);
    }

    public void init(List aMusicList, boolean isClose) {
        this.musicList = aMusicList;
        this.close = isClose;
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        downloadQualityItem = new DownloadQualityItem(this);
        // A single Music wins. If init(Music) was never called, the list path runs with whatever
        // list was stored, and that list may be null.
        if (music == null) {
            downloadQualityItem.init(musicList,close);
        } else {
            downloadQualityItem.init(music);
        }
        DownloadQualityDialogListener dialogqualitylistener = downloadQualityItem
                .getListener(this);
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", dialogqualitylistener);
        setButton(DialogInterface.BUTTON_NEGATIVE, "取消", dialogqualitylistener);
        // Null is passed as the previous item because this item is the dialog's first level.
        downloadQualityItem.show(null);
    }


}

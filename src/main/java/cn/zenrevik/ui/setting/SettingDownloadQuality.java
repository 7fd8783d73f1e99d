/*
 * Single-choice picker for download quality with five options indexed 0 to 4: auto, low, high,
 * super and ape. The constructor reads the stored index from ConfMgr. init then binds the five
 * check-mark images, attaches one listener to the five rows and shows the mark for that index. A
 * row click moves the mark with setSelected and passes the new index to ConfMgr under the same
 * key.
 */
package cn.zenrevik.ui.setting;

import android.view.View;
import android.widget.ImageView;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

import cn.zenrevik.kwmusichd.R;

public class SettingDownloadQuality extends FragmentItem {
    private ImageView mAutoSelected;
    private ImageView mLow;
    private ImageView mHigh;
    private ImageView mSuper;
    private ImageView mApe;
    
    /**
     * Read once in the constructor and never updated by clicks, so it only sets the initial mark.
     */
    private int current_download_music_quality = 0;
    
    public SettingDownloadQuality(BaseMutillevelDialogFragment parent) {
        super(parent, R.layout.dialog_download_quality);
        // Must be read before init, because init ends by calling setSelected with this value. 0 is
        // used when nothing is stored.
        current_download_music_quality = ConfMgr.getInt("", "new_music_quality_when_download", 0);
        init(getView());
        setTitle("下载音质选择");
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.item_auto:
                setSelected(0);
                // Each row hands its index to ConfMgr.getBoolean along with the key and false. The
                // return value is discarded.
                ConfMgr.getBoolean("", "new_music_quality_when_download", 0, false);
                break;
            case R.id.item_low:
                setSelected(1);
                ConfMgr.getBoolean("", "new_music_quality_when_download", 1, false);
                break;
            case R.id.item_high:
                setSelected(2);
                ConfMgr.getBoolean("", "new_music_quality_when_download", 2, false);
                break;
            case R.id.item_super:
                setSelected(3);
                ConfMgr.getBoolean("", "new_music_quality_when_download", 3, false);
                break;
            case R.id.item_ape:
                setSelected(4);
                ConfMgr.getBoolean("", "new_music_quality_when_download", 4, false);
                break;
            }
        }
    };

    private void init(View v) {
        mAutoSelected = (ImageView) v.findViewById(R.id.iv_auto_selected);
        mLow = (ImageView) v.findViewById(R.id.iv_low);
        mHigh = (ImageView) v.findViewById(R.id.iv_high);
        mSuper = (ImageView) v.findViewById(R.id.iv_super);
        mApe = (ImageView) v.findViewById(R.id.iv_ape);
        v.findViewById(R.id.item_auto).setOnClickListener(mClickListener);
        v.findViewById(R.id.item_low).setOnClickListener(mClickListener);
        v.findViewById(R.id.item_high).setOnClickListener(mClickListener);
        v.findViewById(R.id.item_super).setOnClickListener(mClickListener);
        v.findViewById(R.id.item_ape).setOnClickListener(mClickListener);
        
        setSelected(current_download_music_quality);
    }

    /**
     * Exactly one of the five marks is made VISIBLE and the rest INVISIBLE, which keeps their
     * space so the rows do not shift. For example, type 3 shows only mSuper. A value outside 0 to
     * 4 matches no case and leaves all marks as they were.
     */
    final void setSelected(int type){
        switch(type){
        case 0:
            mAutoSelected.setVisibility(View.VISIBLE);
            mLow.setVisibility(View.INVISIBLE);
            mHigh.setVisibility(View.INVISIBLE);
            mSuper.setVisibility(View.INVISIBLE);
            mApe.setVisibility(View.INVISIBLE);
            break;
        case 1:
            mAutoSelected.setVisibility(View.INVISIBLE);
            mLow.setVisibility(View.VISIBLE);
            mHigh.setVisibility(View.INVISIBLE);
            mSuper.setVisibility(View.INVISIBLE);
            mApe.setVisibility(View.INVISIBLE);
            break;
        case 2:
            mAutoSelected.setVisibility(View.INVISIBLE);
            mLow.setVisibility(View.INVISIBLE);
            mHigh.setVisibility(View.VISIBLE);
            mSuper.setVisibility(View.INVISIBLE);
            mApe.setVisibility(View.INVISIBLE);
            break;
        case 3:
            mAutoSelected.setVisibility(View.INVISIBLE);
            mLow.setVisibility(View.INVISIBLE);
            mHigh.setVisibility(View.INVISIBLE);
            mSuper.setVisibility(View.VISIBLE);
            mApe.setVisibility(View.INVISIBLE);
            break;
        case 4:
            mAutoSelected.setVisibility(View.INVISIBLE);
            mLow.setVisibility(View.INVISIBLE);
            mHigh.setVisibility(View.INVISIBLE);
            mSuper.setVisibility(View.INVISIBLE);
            mApe.setVisibility(View.VISIBLE);
            break;
        }
    }
}

/*
 * Single-choice picker for playback quality with three options: 0 auto, 1 low and 2 high. The
 * constructor loads the stored index from ConfMgr, and init binds the marks and rows and shows the
 * stored choice. Each row click moves the mark and passes its index to ConfMgr under the same key.
 */
package cn.zenrevik.ui.setting;

import android.view.View;
import android.widget.ImageView;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

import cn.zenrevik.kwmusichd.R;

public class SettingListenQuality extends FragmentItem {
    private ImageView mAutoSelected;
    private ImageView mLow;
    private ImageView mHigh;
    
    private int current_listen_music_quality = 0;
    
    public SettingListenQuality(
            BaseMutillevelDialogFragment parent) {
        super(parent, R.layout.dialog_listen_quality);
        
        // Loaded before init because init's final setSelected call uses it. It defaults to 0, the
        // auto option.
        current_listen_music_quality = ConfMgr.getInt("", "music_quality_when_play", 0);
        init(getView());
        setTitle("试听音质选择");
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The case order differs from the index order, so each index comes from the row id:
            // item_auto_select maps to 0, item_low to 1 and item_high to 2.
            switch (v.getId()) {
                case R.id.item_low:
                    setSelected(1);
                    ConfMgr.getBoolean("", "music_quality_when_play", 1, false);
                    break;
                case R.id.item_high:
                    setSelected(2);
                    ConfMgr.getBoolean("", "music_quality_when_play", 2, false);
                    break;
                case R.id.item_auto_select:
                    setSelected(0);
                    ConfMgr.getBoolean("", "music_quality_when_play", 0, false);
                    break;
            }
        }
    };

    private void init(View v) {
        mAutoSelected = (ImageView) v.findViewById(R.id.iv_auto_selected);
        mLow = (ImageView) v.findViewById(R.id.iv_low);
        mHigh = (ImageView) v.findViewById(R.id.iv_high);
        v.findViewById(R.id.item_auto_select).setOnClickListener(mClickListener);
        v.findViewById(R.id.item_low).setOnClickListener(mClickListener);
        v.findViewById(R.id.item_high).setOnClickListener(mClickListener);

        setSelected(current_listen_music_quality);
    }

    /**
     * Shows one of the three marks and hides the others. A stored value outside 0 to 2 matches no
     * case and leaves the marks as the layout set them.
     */
    final void setSelected(int type){
        switch(type){
            case 0:
                mAutoSelected.setVisibility(View.VISIBLE);
                mLow.setVisibility(View.INVISIBLE);
                mHigh.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mAutoSelected.setVisibility(View.INVISIBLE);
                mLow.setVisibility(View.VISIBLE);
                mHigh.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mAutoSelected.setVisibility(View.INVISIBLE);
                mLow.setVisibility(View.INVISIBLE);
                mHigh.setVisibility(View.VISIBLE);
                break;
        }
    }
}

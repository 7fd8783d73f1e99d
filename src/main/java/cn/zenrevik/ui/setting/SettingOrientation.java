/*
 * Screen orientation setting laid out as a three-row single-choice list, using the same view ids
 * as the quality pickers: row item_auto is 0, item_low is 1 and item_high is 2. The constructor
 * reads the stored index under key_orientation_setting, and init wires the rows and shows that
 * mark. Each click moves the mark and passes the index to ConfMgr.
 */
package cn.zenrevik.ui.setting;

import android.view.View;
import android.widget.ImageView;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

import cn.zenrevik.kwmusichd.R;

public class SettingOrientation extends FragmentItem {
    
    private ImageView mAutoSelected;
    private ImageView mLow;
    private ImageView mHigh;
    
    /**
     * Only sets the initial mark; clicks do not update it.
     */
    private int current_oriention_setting = 0;

    public SettingOrientation(BaseMutillevelDialogFragment parent) {
        super(parent, R.layout.dialog_orientation_setting);
        
        current_oriention_setting = ConfMgr.getInt("", "key_orientation_setting", 0);
        init(getView());
        setTitle("横竖屏设置");
    }
    
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.item_low:
                setSelected(1);
                // Unlike the quality pickers, the last argument here is true. The result of the
                // call is not used.
                ConfMgr.getBoolean("", "key_orientation_setting", 1, true);
                break;
            case R.id.item_high:
                setSelected(2);
                ConfMgr.getBoolean("", "key_orientation_setting", 2, true);
                break;
            case R.id.item_auto:
                setSelected(0);
                ConfMgr.getBoolean("", "key_orientation_setting", 0, true);
                break;
            }
        }
    };

    private void init(View v) {
        mAutoSelected = (ImageView) v.findViewById(R.id.iv_auto_selected);
        mLow = (ImageView) v.findViewById(R.id.iv_low);
        mHigh = (ImageView) v.findViewById(R.id.iv_high);
        v.findViewById(R.id.item_auto).setOnClickListener(mClickListener);
        v.findViewById(R.id.item_low).setOnClickListener(mClickListener);
        v.findViewById(R.id.item_high).setOnClickListener(mClickListener);

        setSelected(current_oriention_setting);
    }
    
    /**
     * Same one-visible-mark scheme as the other pickers. For example, type 2 shows mHigh and hides
     * mAutoSelected and mLow, and any value outside 0 to 2 changes nothing.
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

/*
 * Settings dialog whose first level is a SettingRoot page. onCreate sets the fixed-size layout,
 * creates and shows the root page, then copies the page's title to the dialog.
 */
package cn.zenrevik.ui.setting;

import android.os.Bundle;

import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;

import cn.zenrevik.kwmusichd.R;

public class SettingDialogFragment extends BaseMutillevelDialogFragment {
    public static final String TAG_SETT_DIALOG = "Tag_Setting_Dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setLayoutId(R.layout.dialog_fragment_base_fixed_size);
        
        SettingRoot settingRoot = new SettingRoot(this);
        settingRoot.show(null);
        setTitle(settingRoot.getTitle());
    }
    

}

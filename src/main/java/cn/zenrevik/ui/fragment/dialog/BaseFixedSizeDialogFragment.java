/*
 * Same dialog behaviour with a fixed-size layout, set in onCreate so it is in place before
 * onCreateView inflates it.
 */
package cn.zenrevik.ui.fragment.dialog;

import android.os.Bundle;

import cn.zenrevik.kwmusichd.R;

public class BaseFixedSizeDialogFragment extends BaseDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.dialog_fragment_base_fixed_size);
    }

}

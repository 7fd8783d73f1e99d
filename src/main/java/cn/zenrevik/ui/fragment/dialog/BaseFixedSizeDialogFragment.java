package cn.zenrevik.ui.fragment.dialog;

import android.os.Bundle;

import info.p5343.h85b9fdey.R;

public class BaseFixedSizeDialogFragment extends BaseDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateView inflates layoutId.
        setLayoutId(R.layout.dialog_fragment_base_fixed_size);
    }

}

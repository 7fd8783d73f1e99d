/*
 * Master pane of the local root. It inflates the user-info layout and hands the work to a
 * MineUserInfo helper, and it forwards configuration changes and view teardown to that helper.
 */
package cn.zenrevik.ui.mine;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.kwmusichd.R;

public class LocalRootMasterFragment extends Fragment {

    private MineUserInfo mUserInfo = null;

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUserInfo != null) {
            mUserInfo.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.local_userinfo_fragment, null);

        // A new helper is built for each created view; initOnCreate runs before initOnCreateView
        // binds it to the inflated layout.
        mUserInfo = new MineUserInfo(this);
        mUserInfo.initOnCreate();
        mUserInfo.initOnCreateView(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        // The helper is torn down before the superclass destroys the view.
        if (mUserInfo != null) {
            mUserInfo.onDestroyView();
        }
        super.onDestroyView();
    }
}

/*
 * A plain Fragment base whose updateMaster hook is an empty override point.
 */
package cn.zenrevik.ui.quku;

import android.support.v4.app.Fragment;

/**
 * 
 * Quku基础Fragment
 * 
 */
public class BaseQukuMasterFragment extends Fragment {

    protected void updateMaster(int type, int orientation) {

    }

}

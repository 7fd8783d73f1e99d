/*
 * Base fragment whose onKeyDown reports every key unhandled (false) until a subclass overrides it.
 */
package cn.zenrevik.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/*
 * 全屏的Fragment遇到KEYCODE_BACK时需要处理返回键，并且要消化掉，表示自己已经处理
 */
public abstract class FullScreenFragment extends Fragment {
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

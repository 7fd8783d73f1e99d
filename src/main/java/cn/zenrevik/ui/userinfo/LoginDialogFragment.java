/*
 * Multi-level login dialog whose levels are FragmentItems kept on the inherited mStack, starting
 * from a LoginRootItem shown in onCreate. jumpToKuwoLogin and jumpToReg unwind that stack toward a
 * target type. They pop and destroy items until they reach either an existing target, which is
 * shown again on its own parent, or the root, on top of which a new target is created.
 * onActivityResult hands results to whichever item is currently shown.
 */
package cn.zenrevik.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zenrevik.ui.fragment.dialog.BaseMutillevelDialogFragment;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

public class LoginDialogFragment extends BaseMutillevelDialogFragment {

    public static final String TAG_LOGIN = "TagLogin";

    /**
     * 跳转到酷我登录界面。
     */
    public void jumpToKuwoLogin() {
        // Nothing to do when the target item is already on screen.
        FragmentItem currentItem = getCurrentFragmentItem();
        if (currentItem != null && (currentItem instanceof LoginKwItem)) {
            return;
        }
        if (null == mStack) {
            return;
        }
        // Each popped item that is neither the target nor the root is destroyed; if the stack
        // empties without reaching either one, nothing new is shown.
        while (mStack.size() > 0) {
            FragmentItem top = (FragmentItem) mStack.pop();
            if (null == top) {
                return;
            }
            if (top instanceof LoginKwItem) {
                top.show(top.getItemParent());
                return;
            }else if (top instanceof LoginRootItem) {
                // The new login item is shown with the root item passed as its parent.
                LoginKwItem fragment = new LoginKwItem((LoginDialogFragment)top.getParent());
                fragment.setTitle("酷我账号登录");
                fragment.show(top);
                return;
            }
            top.onDestrory();
        }
    }

    /**
     * Same unwinding as jumpToKuwoLogin but targeting RegKwTabItem; FindPassByMobileItem calls it
     * from the positive button of its registration dialog.
     */
    public void jumpToReg() {
        FragmentItem currentItem = getCurrentFragmentItem();
        if (currentItem != null && (currentItem instanceof RegKwTabItem)) {
            return;
        }
        if (null == mStack) {
            return;
        }
        while (mStack.size() > 0) {
            FragmentItem top = (FragmentItem) mStack.pop();
            if (null == top) {
                return;
            }
            if (top instanceof RegKwTabItem) {
                top.show(top.getItemParent());
                return;
            }else if (top instanceof LoginRootItem) {
                RegKwTabItem fragment = new RegKwTabItem((LoginDialogFragment)top.getParent());
                fragment.setTitle("注册酷我账号");
                fragment.show(top);
                return;
            }
            top.onDestrory();
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 将结果转交给当前显示的子项
        if (null != this.getCurrentFragmentItem()) {
            this.getCurrentFragmentItem().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginRootItem fragment = new LoginRootItem(this);
        fragment.setTitle("用户登录");
        // Shown with a null parent item, making it the first level of the dialog.
        fragment.show(null);
    }

}

/*
 * Keeps a stack of FragmentItem pages inside the fixed-size dialog. setContentView shows an item's
 * view and title and pushes it once. The back control asks the top item to handle back and pops it
 * otherwise. Dismissal destroys every item still on the stack.
 */
package cn.zenrevik.ui.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Stack;

public class BaseMutillevelDialogFragment extends BaseFixedSizeDialogFragment {

    protected Stack mStack = null;

    public FragmentItem getCurrentFragmentItem() {
        return mStack == null || mStack.isEmpty() ? null : (FragmentItem) mStack.peek();
    }

    @Override
    public void onBackClick() {
        // mStack is created in onCreate, so this must not run before it; an empty stack falls back
        // to the base behaviour of a null-view callback and dismissal.
        if (mStack.isEmpty()) {
            super.onBackClick();
        } else {
            FragmentItem peek = (FragmentItem) mStack.peek();
            if (peek != null) {
                if (onBackClickListener != null)
                    onBackClickListener.onBackClick(peek.getView());
                // An item returning true has handled back itself and stays on top.
                if (!peek.onBack())
                    mStack.pop();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStack = new Stack();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Each remaining item is popped and destroyed before the base dismiss listener runs.
        if (mStack != null)
            while (mStack.size() > 0) {
                FragmentItem pop = (FragmentItem) mStack.pop();
                pop.onDestrory();
            }
        super.onDismiss(dialog);
    }

    public void setContentView(FragmentItem content) {
        super.setContentView(content.getView());
        if (!TextUtils.isEmpty(content.getTitle()))
            setTitle(content.getTitle());
        // Showing an item already on the stack does not push a duplicate.
        if (!mStack.contains(content))
            mStack.push(content);
    }


}

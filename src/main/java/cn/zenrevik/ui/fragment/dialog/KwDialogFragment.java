/*
 * A DialogFragment subclass that adds no members, so it behaves exactly as DialogFragment.
 */
package cn.zenrevik.ui.fragment.dialog;

import android.support.v4.app.DialogFragment;

public class KwDialogFragment extends DialogFragment {
}

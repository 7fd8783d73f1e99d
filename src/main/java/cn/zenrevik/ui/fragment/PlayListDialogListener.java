/*
 * Forwards a click on any playlist dialog button, whichever it is, to the fragment's
 * doPlayListener.
 */
package cn.zenrevik.ui.fragment;

import android.content.DialogInterface;

 class PlayListDialogListener implements DialogInterface.OnClickListener {
    final MVFragment fragment;

    PlayListDialogListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.fragment.doPlayListener();
    }
}

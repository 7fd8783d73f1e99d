/*
 * Switches the MV to the tapped playlist row.
 */
package cn.zenrevik.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.zenrevik.base.bean.Music;

 class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    final MVFragment fragment;

    PlaylistItemClickListener(MVFragment mvFragment) {
        this.fragment = mvFragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MVFragment.PlaylistAdapter adapter = (MVFragment.PlaylistAdapter) parent.getAdapter();
        // The result of setSelected gates the switch: true does nothing, while false makes the
        // row's Music the current mvMusic and calls resetMV.
        if (!adapter.setSelected(position)) {
            this.fragment.mvMusic = (Music) adapter.getItem(position);
            this.fragment.resetMV();
        }
    }
}

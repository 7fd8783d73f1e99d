/*
 * Click and long-click listener shared by all item views of a BaseViewGroupAdapter. It finds a
 * view's position by searching a copy of the adapter's mCacheViews, then selects that item or
 * forwards the long click.
 */
package cn.zenrevik.ui.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

class ItemClickHandler implements View.OnClickListener, View.OnLongClickListener {

	private BaseViewGroupAdapter adapter;

	ItemClickHandler(BaseViewGroupAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter != null) {
			// Views not in the list give -1 and are ignored.
			int i = new ArrayList<View>(adapter.mCacheViews).indexOf(v);

			if (i > -1) {
				adapter.select(i);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean hasHandler = false;
		if (adapter != null) {
			List<View> all = new ArrayList<View>(adapter.mCacheViews);
			for (int i = 0; i < all.size(); i++) {
				if (v.equals(all.get(i))) {
					if (adapter.onItemLongClickListener != null) {
						adapter.onItemLongClickListener.onItemLongClick(
								adapter, i);
						hasHandler = true;
					}
				}
			}
		}
		// True only when a long-click listener ran, which consumes the press so no ordinary click
		// follows.
		return hasHandler;
	}
}

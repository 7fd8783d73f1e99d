/*
 * Fetches parsed radio bytes for a set of fids and a size.
 */
package cn.zenrevik.mod.radio;

import cn.zenrevik.base.bean.BytesResult;

public interface IRadioAccessor {
	public BytesResult fetchRadioBytes(int[] fids, int size);
}

/*
 * Callback that KwImageView fires once, after its first draw.
 */
package cn.zenrevik.base.uilib;

public interface KwImageView$FirstDrawListener {
	public void onFirstDraw();
}

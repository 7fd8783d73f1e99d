/*
 * The sole raw resource ID, with type byte 0x05, read as a stream via Resources.openRawResource.
 */
package cn.zenrevik.kwmusichd;

public final class R$raw {
	public static final int ring = 0x7f050000;
}

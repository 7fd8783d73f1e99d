/*
 * The only menu resource ID, with type byte 0x0e; it is passed together with a Menu to
 * MenuInflater.inflate.
 */
package cn.zenrevik.kwmusichd;

public final class R$menu {
	public static final int activity_main = 0x7f0e0000;
}

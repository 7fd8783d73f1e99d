/*
 * Two boolean resource keys under type byte 0x09, resolved through Resources.getBoolean.
 */
package cn.zenrevik.kwmusichd;

public final class R$bool {
	public static final int default_circle_indicator_centered = 0x7f090000;
	public static final int default_circle_indicator_snap = 0x7f090001;
}

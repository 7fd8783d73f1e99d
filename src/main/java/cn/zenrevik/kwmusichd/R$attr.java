/*
 * Keys for custom view attributes declared in XML, all with package byte 0x7f and type byte 0x01.
 * Entries rise by one in declared order, from centered at 0x00 to pullmode at 0x0d, so the
 * fourteen IDs leave no gap.
 */
package cn.zenrevik.kwmusichd;

public final class R$attr {
	public static final int centered = 0x7f010000;
	public static final int fillColor = 0x7f010001;
	public static final int pageColor = 0x7f010002;
	public static final int radius = 0x7f010003;
	public static final int snap = 0x7f010004;
	public static final int strokeColor = 0x7f010005;
	public static final int strokeWidth = 0x7f010006;
	public static final int statusimage = 0x7f010007;
	public static final int bkimage = 0x7f010008;
	public static final int vpiCirclePageIndicatorStyle = 0x7f010009;
	public static final int adapterViewBackground = 0x7f01000a;
	public static final int headerBackground = 0x7f01000b;
	public static final int headerTextColor = 0x7f01000c;
	public static final int pullmode = 0x7f01000d;
}

/*
 * Holds animation resource IDs. Each ID packs package byte 0x7f, type byte 0x04 and an entry
 * index, so 0x7f040005 is entry 5, the last of six.
 */
package cn.zenrevik.kwmusichd;

public final class R$anim {
	public static final int kuwo_toast_fade_in = 0x7f040000;
	public static final int kuwo_toast_fade_out = 0x7f040001;
	public static final int umeng_fb_slide_in_from_left = 0x7f040002;
	public static final int umeng_fb_slide_in_from_right = 0x7f040003;
	public static final int umeng_fb_slide_out_from_left = 0x7f040004;
	public static final int umeng_fb_slide_out_from_right = 0x7f040005;
}

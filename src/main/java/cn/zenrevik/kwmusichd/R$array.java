/*
 * Resource IDs for two array resources, both with type byte 0x06 and entries 0 and 1.
 */
package cn.zenrevik.kwmusichd;

public final class R$array {
		public static final int desklyr_text_size_default_value = 0x7f060000;   
		public static final int desk_lyric_front_color_value = 0x7f060001;
	}

/*
 * Keys for integer resources (type byte 0x08) that are passed to Resources.getInteger; device_type
 * is the key 0x7f080000, not the value. local_main_textsize here is 0x7f080003, a resource
 * distinct from the dimension of that name at 0x7f070031.
 */
package cn.zenrevik.kwmusichd;

    public final class R$integer {
        public static final int device_type = 0x7f080000;
        public static final int gridview_columns = 0x7f080001;
        /** 搜索图标大小 */
        public static final int left_search_iconsize = 0x7f080002;
        public static final int local_main_textsize = 0x7f080003;
        /** 歌词尺寸 */
        public static final int lyric_textSize = 0x7f080004;
        public static final int mv_columns = 0x7f080005;
        public static final int webview_scale = 0x7f080006;
        public static final int xlarge = 0x7f080007;
        public static final int default_circle_indicator_orientation = 0x7f080008;
    }

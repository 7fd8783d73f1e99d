/*
 * Maps color resource names to Android resource IDs that share package byte 0x7f and type byte
 * 0x0a, so only the low 16 bits differ: transparent, 0x7f0a004d, is entry 0x4d, or 77. A field is
 * only a key; a lookup such as Resources.getColor or a view's color setter turns it into the color
 * that the packaged resources define for it. Because these are static final int constants, Java
 * copies their values into the classes that use them, so a changed value reaches only code rebuilt
 * against this class.
 */
package cn.zenrevik.kwmusichd;

public final class R$color {
		/**
		 * Numbering does not follow the order written here: transparent (0x4d) sorts before
		 * transplate (0x4e) by name, and almost_transparent, declared much further down, holds
		 * entry 0x00.
		 */
		public static final int transparent = 0x7f0a004d;
		public static final int transplate = 0x7f0a004e;
		/**列表项背景*/
		public static final int listitem_bg_light = 0x7f0a0028;
		/**列表项背景*/
		public static final int listitem_bg_dark = 0x7f0a0027;
		/**
		 * With listitem_bg_dark at 0x27 and listitem_bg_light at 0x28, this entry is 0x29, and the
		 * listitem_ family continues without gaps through listitem_text at 0x2c.
		 */
		public static final int listitem_bg_select = 0x7f0a0029;
		public static final int listitem_current = 0x7f0a002a;
		/**列表项文字颜色*/
		public static final int listitem_text = 0x7f0a002c;
		public static final int listitem_item_menu = 0x7f0a002b;
		public static final int lyric_alpha_gray = 0x7f0a0035;
		public static final int lyric_gray = 0x7f0a0036;
		public static final int default_circle_indicator_page_color = 0x7f0a0015;
		public static final int default_circle_indicator_fill_color = 0x7f0a0014;
		public static final int default_circle_indicator_stroke_color = 0x7f0a0016;
		public static final int down_tag = 0x7f0a001b;
		public static final int mine_title_bg = 0x7f0a003c;
		public static final int mine_progress_bk = 0x7f0a003a;
		public static final int mine_progress_fg = 0x7f0a003b;
		public static final int search_header_text_color = 0x7f0a0048;
		public static final int dialog_title = 0x7f0a0018;
		public static final int dialog_title_text = 0x7f0a001a;
		public static final int dialog_title_button = 0x7f0a0019;
		public static final int btn_disable_text_color = 0x7f0a000a;
		public static final int menu_list_selector = 0x7f0a0038;
		public static final int quku_list_item_bg = 0x7f0a0043;
		public static final int apphawhite = 0x7f0a0002;
		public static final int black = 0x7f0a0003;
		public static final int progress_bar = 0x7f0a0042;
		/**
		 * black30 is entry 0x05, between black20 (0x04) and black33 (0x06), which are declared
		 * near the end of the class. The black family fills 0x03 to 0x09, so finding a color by
		 * value means scanning the whole list rather than nearby lines.
		 */
		public static final int black30 = 0x7f0a0005;
		public static final int search_mode_textcolor = 0x7f0a0049;
		public static final int quku_recommend_title_backgroundcolor = 0x7f0a0044;
		public static final int edit_text_focus = 0x7f0a0021;
		public static final int mine_list_item_bg = 0x7f0a0039;
		public static final int local_title_alpha = 0x7f0a0034;
		public static final int local_login_title = 0x7f0a0031;
		public static final int local_login_password_recovery = 0x7f0a002f;
		public static final int local_login_bg = 0x7f0a002d;
		public static final int edit_text_normal = 0x7f0a0022;
		public static final int mv_barbk_color = 0x7f0a003d;
		public static final int mv_select_color = 0x7f0a003f;
		public static final int mv_text_color = 0x7f0a0040;
		public static final int mv_disable_color = 0x7f0a003e;
		/**
		 * The white family fills entries 0x51 through 0x57: white, then white20, 30, 40, 50, 70
		 * and 80, even though the declarations are split across two parts of the class.
		 */
		public static final int white30 = 0x7f0a0053;
		public static final int white40 = 0x7f0a0054;
		public static final int white50 = 0x7f0a0055;
		public static final int white = 0x7f0a0051;
		public static final int hilight =0x7f0a0023;
		public static final int local_login_light_black = 0x7f0a002e;
		public static final int almost_transparent = 0x7f0a0000;
		public static final int download_modify = 0x7f0a001d;
		public static final int download_network = 0x7f0a001e;
		public static final int download_quality = 0x7f0a0020;
		public static final int download_progress_bg = 0x7f0a001f;
		public static final int download_divider = 0x7f0a001c;
		public static final int cropimg_savebtndef = 0x7f0a0011;
		public static final int cropimg_canceltxt = 0x7f0a0010;
		public static final int cropimg_savetxt = 0x7f0a0012;
		public static final int tcl_widget_text_color = 0x7f0a004b;
		public static final int local_reg_btn=0x7f0a0032;
		public static final int local_reg_btn_text=0x7f0a0033;
		public static final int desk_lyric_tsize=0x7f0a0017;
		public static final int cropimg_cancelbtndef = 0x7f0a000f;
        /**
         * This field takes 0x30, between local_login_password_recovery at 0x2f and
         * local_login_title at 0x31, so the local_ colors form one run from 0x2d to 0x34 despite
         * their scattered declarations.
         */
        public static final int local_login_text_default=0x7f0a0030;
        /**
         * wrong_music holds entry 0x5f, and the field just before the closing brace holds 0x60,
         * the highest color entry in this class.
         */
        public static final int wrong_music = 0x7f0a005f;
        public static final int white20 = 0x7f0a0052;
        public static final int white80 = 0x7f0a0057;
        public static final int widget_bg_color=0x7f0a0059;
        public static final int widget_lyric_bg_color = 0x7f0a005c;
        public static final int widget_lyric_front_color = 0x7f0a005d;
        public static final int widget_text_color = 0x7f0a005e;
        public static final int app_menu_item_text = 0x7f0a0001;
        public static final int btn_widget_scan_normal = 0x7f0a000d;
        public static final int btn_widget_scan_pressed = 0x7f0a000e;
        public static final int btn_widget_scan_cancel_normal = 0x7f0a000b;
        public static final int btn_widget_scan_cancel_pressed = 0x7f0a000c;
        public static final int widget_background = 0x7f0a0058;
        public static final int title_text = 0x7f0a004c;
        public static final int list_item_1 = 0x7f0a0024;
        public static final int list_item_2 = 0x7f0a0025;
        public static final int setting_item_selector = 0x7f0a004a;
        public static final int list_separator = 0x7f0a0026;
        public static final int widget_default = 0x7f0a005a;
        public static final int widget_default1 = 0x7f0a005b;
        public static final int menu_item_text = 0x7f0a0037;
        public static final int search_btn_text_color_white = 0x7f0a0046;
        public static final int search_btn_text_color_back = 0x7f0a0045;
        public static final int search_btn_text_color_yellow = 0x7f0a0047;
        public static final int black20 = 0x7f0a0004;
        public static final int black33 = 0x7f0a0006;
        public static final int black40 = 0x7f0a0007;
        public static final int black50 = 0x7f0a0008;
        public static final int black80 = 0x7f0a0009;
        public static final int white70 = 0x7f0a0056;
        public static final int playing = 0x7f0a0041;
        public static final int dark_gray_lyrics = 0x7f0a0013;
        public static final int kuwo_alert_dialog_button_text_color = 0x7f0a0060;
        /**
         * These two fill entries 0x4f and 0x50, the gap between transplate (0x4e) and white
         * (0x51).
         */
        public static final int umeng_fb_color_btn_normal = 0x7f0a004f;
        public static final int umeng_fb_color_btn_pressed = 0x7f0a0050;
      }

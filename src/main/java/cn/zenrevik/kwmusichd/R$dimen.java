/*
 * Maps dimension resource names to IDs under package byte 0x7f and type byte 0x07, spanning
 * entries 0x00 (banner_arrow_height) to 0x77 (default_circle_indicator_stroke_width). A caller
 * hands a field to a Resources lookup such as getDimension or getDimensionPixelSize, which returns
 * the size for the current screen configuration; this class holds only the name-to-ID pairing.
 * Related fields are often declared in an order that differs from their numeric order, so
 * neighbouring lines are not neighbouring entries.
 */
package cn.zenrevik.kwmusichd;

public final class R$dimen {
		/**顶部栏高度*/
		public static final int topbar_height = 0x7f070060;
		/**顶部栏其他区域的距离*/
		public static final int topbar_icon_paddingwidth = 0x7f070061;
		/**顶部栏最左端的按钮到界面左侧的距离*/
		public static final int topbar_lefticon_paddingwidth = 0x7f070063;
		/**顶部栏中功能按钮的尺寸*/
		public static final int topbar_icon_size = 0x7f070062;
		/**顶部栏中皮肤菜单框宽度*/
		public static final int topbar_skinpopwindow_width = 0x7f070065;
		/**顶部栏中主title选项的字体尺寸*/
		public static final int topbar_tab_textsize = 0x7f070066;
		/**顶部栏中设置按钮popwindow的水平偏移*/
		public static final int topbar_setting_popwindow_offx = 0x7f070064;
		/**顶部下载任务数的margintop*/
		public static final int topbar_downtaskcount_margintop = 0x7f07005f;
		/**搜索bar高度*/
		public static final int searchbar_height = 0x7f070058;
		/**搜索bar中edittext到边缘的距离*/
		public static final int searchbar_edit_padding = 0x7f070057;
		/**搜索bar中icon的尺寸*/
		public static final int searchbar_icon_size = 0x7f070059;
		/**搜索界面中搜索按钮宽度*/
		public static final int searchbar_btn_width = 0x7f070056;
		/**搜索按钮的尺寸*/
		public static final int searchbar_imagebtn_size = 0x7f07005a;
		/**播放界面高度*/
		public static final int playctlbar_height = 0x7f07003e;
		/**播放歌曲列表的icon尺寸*/
		public static final int playctlbar_listicon_width = 0x7f070041;
		/**
		 * Height is entry 0x40 and the width declared above it is 0x41, because this pair is
		 * numbered by name and height sorts first.
		 */
		public static final int playctlbar_listicon_height = 0x7f070040;
		/**播放界面左侧文字*/
		public static final int playctlbar_musicinfo_textsize = 0x7f070043;
		/**播放歌单名*/
		public static final int playctlbar_songlist_textsize = 0x7f070049;
		/**播放界面其他图标*/
		public static final int playctlbar_smallicon_size = 0x7f070048;
		/**
		 * The control sizes here form one run sorted by name, not by declaration:
		 * musicplay_padding 0x44, musicplay_size 0x45, musicpre_size 0x46, smallicon_padding 0x47,
		 * smallicon_size 0x48.
		 */
		public static final int playctlbar_smallicon_padding = 0x7f070047;
		/**播放上一首图标*/
		public static final int playctlbar_musicpre_size = 0x7f070046;
		public static final int playctlbar_musicplay_size = 0x7f070045;
		public static final int playctlbar_musicplay_padding = 0x7f070044;
		/**
		 * Though declared among the playctlbar_ sizes, this is entry 0x38, between
		 * master_layout_width (0x37) and musictag_marginLeft (0x39), because numbering goes by
		 * name.
		 */
		public static final int multimode_item_padding = 0x7f070038;
		/**播放音量条的宽度*/
		public static final int playctlbar_volumn_width = 0x7f07004a;
		public static final int playctlbar_leftpart_padding = 0x7f07003f;
		public static final int quku_recommend_banner_height = 0x7f07004d;
		public static final int quku_recommend_banner_width = 0x7f07004e;
		public static final int playctlbar_artistpic_size = 0x7f07003d;
		public static final int playctlbar_midplay_width = 0x7f070042;
		/**dialog文字尺寸*/
		public static final int dialog_text_size = 0x7f07001c;
		/**checkbox大小*/
		public static final int checkbox_size = 0x7f070003;
		public static final int checkbox_left_padding = 0x7f070002;
		public static final int local_main_textsize = 0x7f070031;
		/**本地播放列表的master选项卡尺寸*/
		public static final int master_layout_width = 0x7f070037;
		public static final int master_icon_width = 0x7f070036;
		public static final int local_sub_textsize = 0x7f070032;
		/**歌曲列表项高度*/
		public static final int listitem_height = 0x7f07002e;
		/**列表的icon*/
		public static final int listitem_icon_size = 0x7f07002f;
		public static final int listitem_left_padding = 0x7f070030;
		public static final int griditem_icon_width = 0x7f070024;
		public static final int griditem_layout_width = 0x7f070025;
		/**下载进度条的尺寸*/
		public static final int download_schedule_width = 0x7f070021;
		/**修改按钮尺寸*/
		public static final int griditem_edit_width = 0x7f070023;
		/**搜索界面*/
		public static final int left_search_textwidth = 0x7f07002d;
		/**
		 * The left_search_ group is numbered padding 0x2a, textheight 0x2b, textsize 0x2c,
		 * textwidth 0x2d, so the width that is declared first has the highest entry.
		 */
		public static final int left_search_textheight = 0x7f07002b;
		public static final int left_search_textsize = 0x7f07002c;
		public static final int left_search_padding = 0x7f07002a;
		/**屏保的尺寸*/
		public static final int lockscreen_lockclock_padding = 0x7f070033;
		/**
		 * The land and port variants are two distinct resources, 0x34 and 0x35, directly after
		 * lockscreen_lockclock_padding at 0x33.
		 */
		public static final int lockscreen_sliderlayout_padding_land = 0x7f070034;
		public static final int lockscreen_sliderlayout_padding_port = 0x7f070035;
		/**弹出窗口大小*/
		public static final int dialog_width = 0x7f07001f;
		/**
		 * The trailing underscore makes this a second name, which sorts right after dialog_width
		 * and so takes entry 0x20 to that field's 0x1f; the two resolve independently.
		 */
		public static final int dialog_width_ = 0x7f070020;
		public static final int dialog_big_width = 0x7f070018;
		public static final int dialog_title_height = 0x7f07001e;
		public static final int dialog_content_height = 0x7f07001a;
		public static final int dialog_content_textsize = 0x7f07001b;
		public static final int dialog_button_textsize = 0x7f070019;
		public static final int gridview_verticalspacing = 0x7f070029;
		
		
		
		public static final int search_hint_textsize = 0x7f070053;
		/**搜索界面搜索浮窗大小*/
		public static final int search_dropdown_width = 0x7f070052;
		/**侧边栏菜单尺寸*/
		public static final int sidebar_width = 0x7f07005e;
		public static final int sidebar_right_padding = 0x7f07005d;
		/**列表的编辑按钮*/
		public static final int editicon_right_padding = 0x7f070022;
		public static final int griditem_pantag_width = 0x7f070027;
		public static final int griditem_pantag_height = 0x7f070026;
		public static final int griditem_quality_width = 0x7f070028;
		public static final int musictag_textsize = 0x7f07003b;
		/**音乐tag的位置*/
		public static final int musictag_marginLeft = 0x7f070039;
		public static final int musictag_marginRight = 0x7f07003a;
		/**音乐tag的尺寸*/
		public static final int musictag_width = 0x7f07003c;
		public static final int username_text_maxwidth = 0x7f070067;
		/**分享界面图片尺寸*/
		public static final int share_item_height = 0x7f07005c;
		public static final int banner_arrow_width = 0x7f070001;
		public static final int banner_arrow_height = 0x7f070000;
		
		public static final int quku_rootmaster_item_padding = 0x7f07004f;
		/**
		 * The group starting here runs without gaps from 0x68 to 0x75 and is sorted by name within
		 * itself. It still comes after username_text_maxwidth (0x67) and the topbar_ entries (0x5f
		 * to 0x66), so name order holds only inside batches of this class.
		 */
		public static final int tcl_image_margin_left = 0x7f070068;
		public static final int tcl_middle_widget_width = 0x7f07006b;
		public static final int tcl_large_widget_width = 0x7f070069;
		public static final int tcl_large_widget_width2 = 0x7f07006a;
		public static final int tcl_small_widget_width = 0x7f07006d;
		public static final int tcl_widget_button_width_height = 0x7f07006f;
		public static final int tcl_widget_pic_width_height = 0x7f070073;
		public static final int tcl_widget_height = 0x7f070070;
		public static final int tcl_widget_songname_textsize = 0x7f070074;
		public static final int tcl_widget_artist_textsize = 0x7f07006e;
		public static final int tcl_widget_time_textsize = 0x7f070075;
		public static final int tcl_widget_large_controller_width = 0x7f070071;
		public static final int tcl_widget_large_progress_width = 0x7f070072;
		public static final int tcl_small_widget_playbutton_padding = 0x7f07006c;
		/**
		 * The desklyric_ sizes fill 0x04 to 0x14 with no gaps, in name order; this first
		 * declaration is 0x06, after control_bothends_width at 0x04 and control_button_size at
		 * 0x05.
		 */
		public static final int desklyric_control_height = 0x7f070006;
		public static final int desklyric_control_bothends_width = 0x7f070004;
		public static final int desklyric_control_button_size = 0x7f070005;
		public static final int desklyric_control_play_size = 0x7f070007;
		public static final int desklyric_layout_padding = 0x7f07000e;
		public static final int desklyric_tool_height = 0x7f070012;
		public static final int desklyric_tool_textsize = 0x7f070014;
		public static final int desklyric_tool_text_width = 0x7f070013;
		public static final int desklyric_downup_setparent_height = 0x7f07000a;
		public static final int desklyric_downup_uplayout_height = 0x7f07000c;
		public static final int desklyric_downup_toolparent_height = 0x7f07000b;
		public static final int desklyric_downup_bg_height = 0x7f070008;
		public static final int desklyric_downup_height = 0x7f070009;
		public static final int desklyric_downup_width = 0x7f07000d;
		public static final int desklyric_set_button_padding = 0x7f07000f;
		public static final int desklyric_set_button_size = 0x7f070010;
		public static final int desklyric_set_width = 0x7f070011;
		public static final int detail_editbutton_text_padding = 0x7f070017;
		public static final int detail_editbutton_gridright_padding = 0x7f070016;
		public static final int detail_editbutton_bottom_padding = 0x7f070015;
		public static final int dialog_titile_textsize = 0x7f07001d;
		public static final int search_layout_width = 0x7f070054;
		public static final int search_button_size = 0x7f070050;
		public static final int search_tips_textsize = 0x7f070055;
		public static final int search_delete_size = 0x7f070051;
		public static final int searchedit_paddingrightwidth = 0x7f07005b;
		public static final int quku_class_title_size = 0x7f07004c;
		public static final int quku_class_icon_width_heght = 0x7f07004b;
		/**
		 * The two circle-indicator sizes hold the highest entries, 0x76 and 0x77, following the
		 * run that ends at 0x75.
		 */
		public static final int default_circle_indicator_radius = 0x7f070076;
		public static final int default_circle_indicator_stroke_width = 0x7f070077;
	}

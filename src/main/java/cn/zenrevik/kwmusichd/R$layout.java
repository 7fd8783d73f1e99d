/*
 * Maps layout resource names to IDs under package byte 0x7f and type byte 0x03. Entries rise by
 * exactly one per field in declared order, from 0x00 at the first field to 0x9f at the last, so
 * the comment and blank lines inside add no gaps. An ID goes to setContentView or
 * LayoutInflater.inflate, which builds the view tree that the layout resource describes. Like
 * other static final int fields, these values are copied into the code that uses them at compile
 * time, so callers must be rebuilt after any renumbering.
 */
package cn.zenrevik.kwmusichd;

    public final class R$layout {
        /**
         * The six activity_ layouts hold entries 0x00 to 0x05.
         */
        public static final int activity_cropimage=0x7f030000;
        public static final int activity_guide = 0x7f030001;
        public static final int activity_hivoivce=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int activity_mv=0x7f030004;
        public static final int activity_scan_dialog=0x7f030005;
        public static final int base_quku_detailfragment=0x7f030006;
        /**
         * big_statusbar is 0x07 while statusbar is 0x87; numbering follows position in the list,
         * so related layouts can sit 128 entries apart.
         */
        public static final int big_statusbar=0x7f030007;  
        public static final int desk_lrc_toast = 0x7f030008;
        public static final int desk_lyric_control = 0x7f030009;
        public static final int desk_lyric_down = 0x7f03000a;
        public static final int desk_lyric_set = 0x7f03000b;
        public static final int desk_lyric_tool = 0x7f03000c;
        public static final int desk_lyric_up =  0x7f03000d;
        public static final int desk_lyricview = 0x7f03000e;
        public static final int dialog_about=0x7f03000f;
        public static final int dialog_about_title=0x7f030010;
        public static final int dialog_addto_list=0x7f030011;           //添加到列表
        public static final int dialog_clearcache=0x7f030012;
        public static final int dialog_clearcache_title=0x7f030013;
        public static final int dialog_create_list = 0x7f030014;        //创建列表
        public static final int dialog_definemin = 0x7f030015;
        public static final int dialog_delete_check = 0x7f030016;       //删除单曲
        public static final int dialog_download_quality = 0x7f030017;   //下载质量
        /**
         * The eight dialog_fragment_ layouts fill 0x18 to 0x1f in a row, starting with this base
         * layout and its fixed-size variant at 0x19.
         */
        public static final int dialog_fragment_base=0x7f030018;
        public static final int dialog_fragment_base_fixed_size=0x7f030019;
        public static final int dialog_fragment_button=0x7f03001a;
        public static final int dialog_fragment_content=0x7f03001b;
        public static final int dialog_fragment_header=0x7f03001c;
        public static final int dialog_fragment_setting_content=0x7f03001d;
        public static final int dialog_fragment_share=0x7f03001e;
        public static final int dialog_fragment_sina_webo=0x7f03001f;
        public static final int dialog_listen_quality=0x7f030020;
        public static final int dialog_long_message=0x7f030021;
        public static final int dialog_mv_quality=0x7f030022;
        public static final int dialog_orientation_setting=0x7f030023;
        public static final int dialog_quit=0x7f030024;                 //退出
        public static final int dialog_rington=0x7f030025;              //铃声
        public static final int dialog_search_lyric=0x7f030026;         //搜索歌词
        public static final int dialog_search_pic=0x7f030027;           
        public static final int dialog_select_scan_path=0x7f030028;     //扫描路径
        public static final int dialog_sleep=0x7f030029;                //睡眠模式
        public static final int dialog_system=0x7f03002a;
        public static final int dialog_webview=0x7f03002b;
        public static final int dialog_webview_item=0x7f03002c;
        public static final int download_dialog_quality_select = 0x7f03002d;//下载选择品质
        public static final int download_menu_item = 0x7f03002e;        //下载菜单
        public static final int download_notification = 0x7f03002f;
        public static final int empty_list=0x7f030030;
        /**
         * Password-recovery layouts take 0x31 to 0x33: the email and mobile variants first, then
         * findpass_tab.
         */
        public static final int findpass_by_email = 0x7f030031;         //找回密码-邮箱找回
        public static final int findpass_by_mobile = 0x7f030032;        //找回密码-短信找回
        public static final int findpass_tab = 0x7f030033;              //找回密码
        public static final int fragment_recommend = 0x7f030034;
        /**
         * The trailing underscore makes this a separate layout at 0x35, next to fragment_recommend
         * at 0x34; both are valid IDs, so a caller gets whichever one it names.
         */
        public static final int fragment_recommend_=0x7f030035;
        public static final int fragment_web=0x7f030036;                //web界面
        public static final int frame_base_twopane=0x7f030037;
        public static final int frame_pull_refresh_loading=0x7f030038;
        public static final int guide = 0x7f030039;
        public static final int hivoice_input_main_panel = 0x7f03003a;
        public static final int hivoice_input_menu_panel = 0x7f03003b;
        public static final int hivoice_input_title_panel = 0x7f03003c;
        public static final int item_base_quku=0x7f03003d;
        public static final int item_column = 0x7f03003e;
        public static final int item_download_path=0x7f03003f;
        public static final int item_mv_column=0x7f030040;
        public static final int item_mvplaylist=0x7f030041;
        public static final int item_select_scan_path=0x7f030042;
        public static final int item_share_dialog=0x7f030043;
        public static final int item_tag_column=0x7f030044;
        public static final int item_title=0x7f030045;
        /** 提示栏 */
        public static final int kuwo_transient_toast=0x7f030046;
        public static final int left_column = 0x7f030047;   
        public static final int local_downloaddetail_fragment=0x7f030048;
        public static final int local_grid_item = 0x7f030049;
        public static final int local_griddetail_fragment = 0x7f03004a;
        public static final int local_list_item = 0x7f03004b;
        public static final int local_listdetail_fragment=0x7f03004c;
        public static final int local_login_down_list=0x7f03004d;
        public static final int local_login_protocol = 0x7f03004e;
        public static final int local_master_fragment = 0x7f03004f;
        public static final int local_register_main = 0x7f030050;
        public static final int local_userinfo_fragment = 0x7f030051;
        public static final int lock_screen = 0x7f030052;           //屏保界面
        public static final int login_by_kw=0x7f030053;
        public static final int login_entrance=0x7f030054;
        public static final int lyric_fragment = 0x7f030055;
        public static final int music_scaning = 0x7f030056;
        public static final int musiclib_fragment = 0x7f030057;//音乐库主页
        public static final int mv_grid_fragment = 0x7f030058;
        public static final int mv_grid_item = 0x7f030059;
        public static final int mv_player_fragment=0x7f03005a;  
        public static final int my_list = 0x7f03005b;
        public static final int my_list_item = 0x7f03005c; 
        public static final int my_radio_list_item=0x7f03005d;
        /**
         * notification (0x5e) and notification_bg (0x5f) are adjacent, while download_notification
         * sits back at 0x2f.
         */
        public static final int notification = 0x7f03005e;
        public static final int notification_bg=0x7f03005f;
        public static final int number_edit = 0x7f030060;
        public static final int pantag_grid_item = 0x7f030061;
        public static final int patternchild_master_fragment=0x7f030062;
        public static final int playcontrol=0x7f030063;
        public static final int progress_dialog=0x7f030064;             //进度弹窗
        /**
         * Six layouts sharing this prefix run from 0x65 to 0x6a: the base one, then the list,
         * main, menu, noinit and title panels.
         */
        public static final int qianyu_voice_input = 0x7f030065;
        public static final int qianyu_voice_input_list_panel = 0x7f030066;
        public static final int qianyu_voice_input_main_panel = 0x7f030067;
        public static final int qianyu_voice_input_menu_panel = 0x7f030068;
        public static final int qianyu_voice_input_noinit_panel = 0x7f030069;
        public static final int qianyu_voice_input_title_panel = 0x7f03006a;
        public static final int quku_error = 0x7f03006b;                //加载状态
        /**
         * Entries 0x6c to 0x6f lie between quku_error (0x6b) and quku_loading (0x70), so the three
         * state layouts quku_error, quku_loading and quku_net_unavailable (0x71) are not
         * contiguous.
         */
        public static final int quku_grid_item=0x7f03006c;
        public static final int quku_griddetail_fragment=0x7f03006d;
        public static final int quku_list_item=0x7f03006e;
        public static final int quku_listdetail_fragment=0x7f03006f;
        public static final int quku_loading = 0x7f030070;              //加载状态
        public static final int quku_net_unavailable = 0x7f030071;      //加载状态
        public static final int quku_root_master_fragment=0x7f030072;
        public static final int quku_root_master_list_item = 0x7f030073;
        public static final int qukuchild_master_fragment=0x7f030074;
        public static final int recom_item = 0x7f030075;
        public static final int recommend_gallery_item = 0x7f030076;
        public static final int recommend_head=0x7f030077;
        /**
         * Registration layouts occupy 0x78 to 0x7c, followed by reset_pass at 0x7d.
         */
        public static final int register_by_mail = 0x7f030078;
        public static final int register_by_mobile = 0x7f030079;
        public static final int register_by_mobile_sub1 = 0x7f03007a;
        public static final int register_by_username = 0x7f03007b;
        public static final int register_tab = 0x7f03007c;
        public static final int reset_pass = 0x7f03007d;
        public static final int sdcard_watcher=0x7f03007e;
        public static final int search_bar = 0x7f03007f;
        public static final int search_fragment = 0x7f030080;
        public static final int search_list_item = 0x7f030081;
        public static final int search_tips_item=0x7f030082;
        public static final int share_sina = 0x7f030083;
        public static final int share_sina_title = 0x7f030084;
        public static final int skin_layout=0x7f030085;
        public static final int skin_listview_item=0x7f030086;
        public static final int statusbar=0x7f030087;
        public static final int tab_indicator = 0x7f030088;
        public static final int tcl_toast=0x7f030089;  
   
        /**
         * toast_tips is 0x8a, directly after the previous field's 0x89; the blank line between
         * them leaves no gap in the numbering.
         */
        public static final int toast_tips=0x7f03008a;
        public static final int topbar=0x7f03008b;
        public static final int uilib_kwwebview = 0x7f03008c;
        /**
         * The six layouts with this prefix run from 0x8d to 0x92.
         */
        public static final int umeng_common_download_notification= 0x7f03008d;
        public static final int umeng_fb_activity_contact=0x7f03008e;
        public static final int umeng_fb_activity_conversation=0x7f03008f;
        public static final int umeng_fb_list_header=0x7f030090;
        public static final int umeng_fb_list_item=0x7f030091;
        public static final int umeng_fb_new_reply_alert_dialog=0x7f030092;
        public static final int welcome = 0x7f030093;
        /**
         * The five widget_ layouts are each paired with a _provider layout at the next entry, e.g.
         * widget_large 0x94 with widget_large_provider 0x95, through the last pair at 0x9c and
         * 0x9d; widgetlayout (0x9e) stands alone.
         */
        public static final int widget_large = 0x7f030094;
        public static final int widget_large_provider = 0x7f030095;
        public static final int widget_small = 0x7f030096;
        public static final int widget_small_provider = 0x7f030097;
        public static final int widget_tcl_large = 0x7f030098;
        public static final int widget_tcl_large_provider = 0x7f030099;
        public static final int widget_tcl_middle = 0x7f03009a;
        public static final int widget_tcl_middle_provider = 0x7f03009b;
        public static final int widget_tcl_small = 0x7f03009c;
        public static final int widget_tcl_small_provider = 0x7f03009d;
        public static final int widgetlayout = 0x7f03009e;
        /**
         * Entry 0x9f, or 159, is the highest, so this class holds 160 layout IDs.
         */
        public static final int xiaomi_v5_dialog = 0x7f03009f;
    }

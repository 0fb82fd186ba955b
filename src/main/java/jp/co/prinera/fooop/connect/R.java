package jp.co.prinera.fooop.connect;

// The record of the resource ids (the R once generated for the app, first given in six pieces).
public final class R {
    public static final class drawable {
		public static final int common_all_button_tap=0x7f020050;
		public static final int common_back_button=0x7f020051;
		public static final int common_blur=0x7f020052;
		public static final int common_category_button_add_filter=0x7f020053;
		public static final int common_category_button_delete_filter=0x7f020054;
		public static final int common_checkbox=0x7f020055;
		public static final int common_checkbox_check_image=0x7f020056;
		public static final int common_checkbox_check_off=0x7f020057;
		public static final int common_checkbox_check_off_large=0x7f020058;
		public static final int common_checkbox_check_tap=0x7f020059;
		public static final int common_checkbox_check_tap_large=0x7f02005a;
		public static final int common_checkbox_large=0x7f02005b;
		public static final int common_checkbox_uncheck_off=0x7f02005c;
		public static final int common_checkbox_uncheck_off_large=0x7f02005d;
		public static final int common_checkbox_uncheck_other=0x7f02005e;
		public static final int common_checkbox_uncheck_tap=0x7f02005f;
		public static final int common_checkbox_uncheck_tap_large=0x7f020060;
		public static final int common_close_button=0x7f020061;
		public static final int common_favorite_add_button=0x7f020062;
		public static final int common_favorite_button_add_off=0x7f020063;
		public static final int common_favorite_button_add_tap=0x7f020064;
		public static final int common_favorite_button_delete_off=0x7f020065;
		public static final int common_favorite_button_delete_tap=0x7f020066;
		public static final int common_favorite_delete_button=0x7f020067;
		public static final int common_favorite_icon=0x7f020068;
		public static final int common_group_arrow=0x7f020069;
		public static final int common_group_list=0x7f02006a;
		public static final int common_header_button_background=0x7f02006b;
		public static final int common_header_button_transparent_background=0x7f02006c;
		public static final int common_indicator_off=0x7f02006d;
		public static final int common_indicator_on=0x7f02006e;
		public static final int common_information_icon=0x7f02006f;
		public static final int common_loading_arrow_white=0x7f020070;
		public static final int common_loading_circle=0x7f020071;
		public static final int common_loading_circle_white=0x7f020072;
		public static final int common_loading_progress_dark=0x7f020073;
		public static final int common_loading_progress_light=0x7f020074;
		public static final int common_mark_comment=0x7f020075;
		public static final int common_mark_coupon=0x7f020076;
		public static final int common_mark_facebook=0x7f020077;
		public static final int common_mark_like=0x7f020078;
		public static final int common_mark_oshirase=0x7f020079;
		public static final int common_mark_photo=0x7f02007a;
		public static final int common_mark_point=0x7f02007b;
		public static final int common_mark_questionnaire=0x7f02007c;
		public static final int common_mark_stamp=0x7f02007d;
		public static final int common_mark_tl=0x7f02007e;
		public static final int common_mark_tweet=0x7f02007f;
		public static final int common_menu_button=0x7f020080;
		public static final int common_mycode_button=0x7f020081;
		public static final int common_profile_default=0x7f020082;
		public static final int common_recommend_icon=0x7f020083;
		public static final int common_search_clear=0x7f020084;
		public static final int common_search_mark=0x7f020085;
		public static final int common_signin_btn_icon_dark=0x7f020086;
		public static final int common_signin_btn_icon_disabled_dark=0x7f020087;
		public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020088;
		public static final int common_signin_btn_icon_disabled_focus_light=0x7f020089;
		public static final int common_signin_btn_icon_disabled_light=0x7f02008a;
		public static final int common_signin_btn_icon_focus_dark=0x7f02008b;
		public static final int common_signin_btn_icon_focus_light=0x7f02008c;
		public static final int common_signin_btn_icon_light=0x7f02008d;
		public static final int common_signin_btn_icon_normal_dark=0x7f02008e;
		public static final int common_signin_btn_icon_normal_light=0x7f02008f;
		public static final int common_signin_btn_icon_pressed_dark=0x7f020090;
		public static final int common_signin_btn_icon_pressed_light=0x7f020091;
		public static final int common_signin_btn_text_dark=0x7f020092;
		public static final int common_signin_btn_text_disabled_dark=0x7f020093;
		public static final int common_signin_btn_text_disabled_focus_dark=0x7f020094;
		public static final int common_signin_btn_text_disabled_focus_light=0x7f020095;
		public static final int common_signin_btn_text_disabled_light=0x7f020096;
		public static final int common_signin_btn_text_focus_dark=0x7f020097;
		public static final int common_signin_btn_text_focus_light=0x7f020098;
		public static final int common_signin_btn_text_light=0x7f020099;
		public static final int common_signin_btn_text_normal_dark=0x7f02009a;
		public static final int common_signin_btn_text_normal_light=0x7f02009b;
		public static final int common_signin_btn_text_pressed_dark=0x7f02009c;
		public static final int common_signin_btn_text_pressed_light=0x7f02009d;
		public static final int common_thumbnail_default=0x7f02009e;
		public static final int common_title_logo=0x7f02009f;
		public static final int common_title_logo_testmode=0x7f0200a0;
		public static final int common_toast_background=0x7f0200a1;
		public static final int common_tweet_button=0x7f0200a2;
		public static final int control_button_annaikaijyo_off=0x7f0200a3;
		public static final int control_button_annaikaijyo_out=0x7f0200a4;
		public static final int control_button_annaikaijyo_tap=0x7f0200a5;
		public static final int control_button_genzaichi_off=0x7f0200a6;
		public static final int control_button_genzaichi_out=0x7f0200a7;
		public static final int control_button_genzaichi_tap=0x7f0200a8;
		public static final int control_button_goal=0x7f0200a9;
		public static final int control_button_here=0x7f0200aa;
		public static final int control_button_modoru_off=0x7f0200ab;
		public static final int control_button_modoru_out=0x7f0200ac;
		public static final int control_button_modoru_tap=0x7f0200ad;
		public static final int control_button_mokutekichi_off=0x7f0200ae;
		public static final int control_button_mokutekichi_out=0x7f0200af;
		public static final int control_button_mokutekichi_tap=0x7f0200b0;
		public static final int control_button_next=0x7f0200b1;
		public static final int control_button_prev=0x7f0200b2;
		public static final int control_button_stop_navi=0x7f0200b3;
		public static final int control_button_susumu_off=0x7f0200b4;
		public static final int control_button_susumu_out=0x7f0200b5;
		public static final int control_button_susumu_tap=0x7f0200b6;
		public static final int custom_toast_arrow=0x7f0200b7;
		public static final int custom_toast_arrow_bg=0x7f0200b8;
		public static final int custom_toast_background=0x7f0200b9;
		public static final int custom_toast_background2=0x7f0200ba;
		public static final int custom_toast_icon=0x7f0200bb;
		public static final int customdialog_bg=0x7f0200bc;
		public static final int customdialog_btn_bg_image=0x7f0200bd;
		public static final int customdialog_btn_bg_off=0x7f0200be;
		public static final int customdialog_btn_bg_tap=0x7f0200bf;
		public static final int customdialog_tiltle_bg=0x7f0200c0;
		public static final int favorite_button_edit=0x7f0200c1;
		public static final int favorite_button_edit_off=0x7f0200c2;
		public static final int favorite_button_edit_out=0x7f0200c3;
		public static final int favorite_button_edit_tap=0x7f0200c4;
		public static final int favorite_button_finish_off=0x7f0200c5;
		public static final int favorite_button_finish_out=0x7f0200c6;
		public static final int favorite_button_finish_tap=0x7f0200c7;
		public static final int favorite_button_trashbox=0x7f0200c8;
		public static final int favorite_text_tourokubi_arrow=0x7f0200c9;
		public static final int favorite_trashbox_off=0x7f0200ca;
		public static final int favorite_trashbox_tap=0x7f0200cb;
		public static final int filter_button_clear_not_enabled=0x7f0200cc;
		public static final int filter_button_clear_off=0x7f0200cd;
		public static final int filter_button_clear_out=0x7f0200ce;
		public static final int filter_button_clear_tap=0x7f0200cf;
		public static final int filter_button_search=0x7f0200d0;
		public static final int filter_button_search_off=0x7f0200d1;
		public static final int filter_button_search_tap=0x7f0200d2;
		public static final int filter_checkbox=0x7f0200d3;
		public static final int filter_checkmark=0x7f0200d4;
		public static final int flat_button_bg_color_1=0x7f0200d5;
		public static final int flat_button_bg_color_2=0x7f0200d6;
		public static final int flat_button_bg_color_2_a128=0x7f0200d7;
		public static final int flat_button_bg_color_3=0x7f0200d8;
		public static final int flat_button_bg_color_6=0x7f0200d9;
		public static final int flat_button_bg_color_7=0x7f0200da;
		public static final int flat_button_bg_mono_4=0x7f0200db;
		public static final int flat_button_bg_mono_5=0x7f0200dc;
		public static final int flat_button_bg_mono_6=0x7f0200dd;
		public static final int flat_color_1_button=0x7f0200de;
		public static final int flat_color_2_a128_button=0x7f0200df;
		public static final int flat_color_2_button=0x7f0200e0;
		public static final int flat_color_3_button=0x7f0200e1;
		public static final int flat_color_6_button=0x7f0200e2;
		public static final int flat_color_7_button=0x7f0200e3;
		public static final int flat_mono_5_button=0x7f0200e4;
		public static final int flat_profile_grid_image_border=0x7f0200e5;
		public static final int flat_profile_image_border=0x7f0200e6;
		public static final int flat_radio=0x7f0200e7;
		public static final int flat_radio_checked=0x7f0200e8;
		public static final int flat_radio_checked_large=0x7f0200e9;
		public static final int flat_radio_large=0x7f0200ea;
		public static final int flat_radio_text_color=0x7f0200eb;
		public static final int flat_radio_unchecked=0x7f0200ec;
		public static final int flat_radio_unchecked_large=0x7f0200ed;
		public static final int floorchange_window_pink=0x7f0200ee;
		public static final int floorinfo_back=0x7f0200ef;
		public static final int floorinfo_back_off=0x7f0200f0;
		public static final int floorinfo_back_tap=0x7f0200f1;
		public static final int floornavi_arrow=0x7f0200f2;
		public static final int floornavi_icon_mokutekichi_shiba_01=0x7f0200f3;
		public static final int floornavi_icon_mokutekichi_shiba_02=0x7f0200f4;
		public static final int floornavi_icon_mokutekichi_tosa_01=0x7f0200f5;
		public static final int floornavi_icon_mokutekichi_tosa_02=0x7f0200f6;
		public static final int floorselect_back_image=0x7f0200f7;
		public static final int footer_background_shadow=0x7f0200f8;
		public static final int footer_character_shiba=0x7f0200f9;
		public static final int footer_character_tosa=0x7f0200fa;
		public static final int frame=0x7f0200fb;
		public static final int global_menu_list=0x7f0200fc;
		public static final int goal_icon_shiba=0x7f0200fd;
		public static final int here_running=0x7f0200fe;
		public static final int here_standing=0x7f0200ff;
		public static final int ic_com_sina_weibo_sdk_button_blue_focused=0x7f020100;
		public static final int ic_com_sina_weibo_sdk_button_blue_normal=0x7f020101;
		public static final int ic_com_sina_weibo_sdk_button_blue_pressed=0x7f020102;
		public static final int ic_com_sina_weibo_sdk_button_grey_focused=0x7f020103;
		public static final int ic_com_sina_weibo_sdk_button_grey_normal=0x7f020104;
		public static final int ic_com_sina_weibo_sdk_button_grey_pressed=0x7f020105;
		public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_focused=0x7f020106;
		public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_normal=0x7f020107;
		public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_pressed=0x7f020108;
		public static final int ic_com_sina_weibo_sdk_login_with_account_text_focused=0x7f020109;
		public static final int ic_com_sina_weibo_sdk_login_with_account_text_normal=0x7f02010a;
		public static final int ic_com_sina_weibo_sdk_login_with_account_text_pressed=0x7f02010b;
		public static final int ic_com_sina_weibo_sdk_login_with_text=0x7f02010c;
		public static final int ic_com_sina_weibo_sdk_logo=0x7f02010d;
		public static final int ic_launcher=0x7f02010e;
		public static final int ic_plusone_medium_off_client=0x7f02010f;
		public static final int ic_plusone_small_off_client=0x7f020110;
		public static final int ic_plusone_standard_off_client=0x7f020111;
		public static final int ic_plusone_tall_off_client=0x7f020112;
		public static final int icon=0x7f020113;
		public static final int icon_favorite_mini=0x7f020114;
		public static final int icon_genre_shadow=0x7f020115;
		public static final int icon_genzaichi_shadow=0x7f020116;
		public static final int icon_notification_mini=0x7f020117;
		public static final int icon_shadow=0x7f020118;
		public static final int info_background_version=0x7f020119;
		public static final int info_logo_zalsavel=0x7f02011a;
		public static final int info_logo_placeengine=0x7f02011b;
		public static final int info_logo_pochi=0x7f02011c;
		public static final int launcher_icon=0x7f02011d;
		public static final int list_background=0x7f02011e;
		public static final int list_background_readed=0x7f02011f;
		public static final int list_icon_50on=0x7f020120;
		public static final int list_icon_all=0x7f020121;
		public static final int list_icon_basic=0x7f020122;
		public static final int list_icon_category=0x7f020123;
		public static final int list_icon_facebook=0x7f020124;
		public static final int list_icon_favorite=0x7f020125;
		public static final int list_icon_feeling=0x7f020126;
		public static final int list_icon_floor=0x7f020127;
		public static final int list_icon_frame=0x7f020128;
		public static final int list_icon_item=0x7f020129;
		public static final int list_icon_list=0x7f02012a;
		public static final int list_icon_map=0x7f02012b;
		public static final int list_icon_mytweet=0x7f02012c;
		public static final int list_icon_noimage=0x7f02012d;
		public static final int list_icon_point=0x7f02012e;
		public static final int list_icon_rireki=0x7f02012f;
		public static final int list_icon_service=0x7f020130;
		public static final int list_icon_setting=0x7f020131;
		public static final int list_icon_shop=0x7f020132;
		public static final int list_icon_stamp=0x7f020133;
		public static final int list_icon_tweet=0x7f020134;
		public static final int list_icon_twitter=0x7f020135;
		public static final int list_icon_use=0x7f020136;
		public static final int loading_img=0x7f020137;
		public static final int map_changemap_button=0x7f020138;
		public static final int map_changemap_button_disable=0x7f020139;
		public static final int map_changemap_button_icon=0x7f02013a;
		public static final int map_changemap_button_off=0x7f02013b;
		public static final int map_changemap_button_tap=0x7f02013c;
		public static final int map_clear_button=0x7f02013d;
		public static final int map_currentplace_button=0x7f02013e;
		public static final int map_currentplace_button_disable=0x7f02013f;
		public static final int map_currentplace_button_icon=0x7f020140;
		public static final int map_currentplace_button_off=0x7f020141;
		public static final int map_currentplace_button_tap=0x7f020142;
		public static final int map_floorname=0x7f020143;
		public static final int map_fukan_button=0x7f020144;
		public static final int map_icon_genzaichi_01=0x7f020145;
		public static final int map_icon_genzaichi_02=0x7f020146;
		public static final int map_icon_genzaichi_handsdown=0x7f020147;
		public static final int map_icon_genzaichi_handsup=0x7f020148;
		public static final int map_icon_genzaichi_handsup_jump=0x7f020149;
		public static final int map_icon_genzaichi_shadow=0x7f02014a;
		public static final int map_tab_button_list_off=0x7f02014b;
		public static final int map_tab_button_list_on=0x7f02014c;
		public static final int map_tab_button_map_off=0x7f02014d;
		public static final int map_tab_button_map_on=0x7f02014e;
		public static final int map_tab_list_button=0x7f02014f;
		public static final int map_tab_map_button=0x7f020150;
		public static final int map_tab_shadow=0x7f020151;
		public static final int map_textbox_icon_clear_off=0x7f020152;
		public static final int map_textbox_icon_clear_tap=0x7f020153;
		public static final int map_textbox_icon_search=0x7f020154;
		public static final int map_textbox_open=0x7f020155;
		public static final int mark_status_end=0x7f020156;
		public static final int mark_status_item=0x7f020157;
		public static final int mark_status_use=0x7f020158;
		public static final int menu_background_image=0x7f020159;
		public static final int menu_circumference_button=0x7f02015a;
		public static final int menu_close_button=0x7f02015b;
		public static final int menu_favorite_button=0x7f02015c;
		public static final int menu_floor_button=0x7f02015d;
		public static final int menu_help_button=0x7f02015e;
		public static final int menu_icon_50_off=0x7f02015f;
		public static final int menu_icon_50_tap=0x7f020160;
		public static final int menu_icon_app=0x7f020161;
		public static final int menu_icon_back_off=0x7f020162;
		public static final int menu_icon_back_tap=0x7f020163;
		public static final int menu_icon_category_off=0x7f020164;
		public static final int menu_icon_category_tap=0x7f020165;
		public static final int menu_icon_coupon=0x7f020166;
		public static final int menu_icon_eat=0x7f020167;
		public static final int menu_icon_eat_off=0x7f020168;
		public static final int menu_icon_eat_tap=0x7f020169;
		public static final int menu_icon_etc=0x7f02016a;
		public static final int menu_icon_etc_off=0x7f02016b;
		public static final int menu_icon_etc_tap=0x7f02016c;
		public static final int menu_icon_fashion=0x7f02016d;
		public static final int menu_icon_fashion_off=0x7f02016e;
		public static final int menu_icon_fashion_tap=0x7f02016f;
		public static final int menu_icon_favorite_off=0x7f020170;
		public static final int menu_icon_favorite_tap=0x7f020171;
		public static final int menu_icon_filter_off=0x7f020172;
		public static final int menu_icon_filter_tap=0x7f020173;
		public static final int menu_icon_floorkirikae_off=0x7f020174;
		public static final int menu_icon_floorkirikae_tap=0x7f020175;
		public static final int menu_icon_floormap=0x7f020176;
		public static final int menu_icon_freeword_off=0x7f020177;
		public static final int menu_icon_freeword_tap=0x7f020178;
		public static final int menu_icon_help_off=0x7f020179;
		public static final int menu_icon_help_tap=0x7f02017a;
		public static final int menu_icon_info_off=0x7f02017b;
		public static final int menu_icon_info_tap=0x7f02017c;
		public static final int menu_icon_information=0x7f02017d;
		public static final int menu_icon_layer_off=0x7f02017e;
		public static final int menu_icon_layer_tap=0x7f02017f;
		public static final int menu_icon_leisure=0x7f020180;
		public static final int menu_icon_mypage=0x7f020181;
		public static final int menu_icon_newsfeed=0x7f020182;
		public static final int menu_icon_noimage=0x7f020183;
		public static final int menu_icon_noncategory=0x7f020184;
		public static final int menu_icon_noncategory_off=0x7f020185;
		public static final int menu_icon_noncategory_tap=0x7f020186;
		public static final int menu_icon_notification_default=0x7f020187;
		public static final int menu_icon_play_off=0x7f020188;
		public static final int menu_icon_play_tap=0x7f020189;
		public static final int menu_icon_point=0x7f02018a;
		public static final int menu_icon_questionnaire=0x7f02018b;
		public static final int menu_icon_rest=0x7f02018c;
		public static final int menu_icon_rest_off=0x7f02018d;
		public static final int menu_icon_rest_tap=0x7f02018e;
		public static final int menu_icon_set_off=0x7f02018f;
		public static final int menu_icon_set_tap=0x7f020190;
		public static final int menu_icon_shopsearch=0x7f020191;
		public static final int menu_icon_sociaty=0x7f020192;
		public static final int menu_icon_stampcard=0x7f020193;
		public static final int menu_icon_stopcar=0x7f020194;
		public static final int menu_icon_tl=0x7f020195;
		public static final int menu_icon_top_off=0x7f020196;
		public static final int menu_icon_top_tap=0x7f020197;
		public static final int menu_icon_tweet=0x7f020198;
		public static final int menu_infomation_button=0x7f020199;
		public static final int menu_keyword_button=0x7f02019a;
		public static final int menu_layer_button=0x7f02019b;
		public static final int menu_list_background=0x7f02019c;
		public static final int menu_logo_menu=0x7f02019d;
		public static final int menu_logo_pochi=0x7f02019e;
		public static final int menu_purpose_button=0x7f02019f;
		public static final int menu_read_qr=0x7f0201a0;
		public static final int menu_setting_button=0x7f0201a1;
		public static final int menu_syllabary_button=0x7f0201a2;
        public static final int menu_top_button=0x7f0201a3;
        public static final int navi_icon_changefloor_bg=0x7f0201a4;
        public static final int navi_icon_currentplace_0=0x7f0201a5;
        public static final int navi_icon_currentplace_1=0x7f0201a6;
        public static final int navi_icon_currentplace_2=0x7f0201a7;
        public static final int navi_icon_currentplace_3=0x7f0201a8;
        public static final int navi_icon_currentplace_4=0x7f0201a9;
        public static final int navi_icon_currentplace_list=0x7f0201aa;
        public static final int navi_icon_destination_0=0x7f0201ab;
        public static final int navi_icon_destination_1=0x7f0201ac;
        public static final int navi_icon_destination_2=0x7f0201ad;
        public static final int navi_icon_destination_3=0x7f0201ae;
        public static final int navi_icon_destination_4=0x7f0201af;
        public static final int navi_icon_destination_list=0x7f0201b0;
        public static final int navi_icon_elevator=0x7f0201b1;
        public static final int navi_icon_escalator=0x7f0201b2;
        public static final int navi_icon_move=0x7f0201b3;
        public static final int navi_icon_stairs=0x7f0201b4;
        public static final int navi_overview_background=0x7f0201b5;
        public static final int navi_root_line=0x7f0201b6;
        public static final int news_bookmark_button=0x7f0201b7;
        public static final int news_change_column_layout_button=0x7f0201b8;
        public static final int newsfeed_badge_button=0x7f0201b9;
        public static final int newsfeed_double_button=0x7f0201ba;
        public static final int newsfeed_double_button_off=0x7f0201bb;
        public static final int newsfeed_double_button_tap=0x7f0201bc;
        public static final int newsfeed_favorite_button=0x7f0201bd;
        public static final int newsfeed_favorite_button_off=0x7f0201be;
        public static final int newsfeed_favorite_button_tap=0x7f0201bf;
        public static final int newsfeed_single_button=0x7f0201c0;
        public static final int newsfeed_single_button_off=0x7f0201c1;
        public static final int newsfeed_single_button_tap=0x7f0201c2;
        public static final int notification_already_read_button=0x7f0201c3;
        public static final int notification_back_icon=0x7f0201c4;
        public static final int notification_balloon=0x7f0201c5;
        public static final int notification_balloon_off=0x7f0201c6;
        public static final int notification_balloon_tap=0x7f0201c7;
        public static final int notify_readed=0x7f0201c8;
        public static final int notify_unread=0x7f0201c9;
        public static final int overview_arrow_left_off=0x7f0201ca;
        public static final int overview_arrow_left_tap=0x7f0201cb;
        public static final int overview_arrow_right_off=0x7f0201cc;
        public static final int overview_arrow_right_tap=0x7f0201cd;
        public static final int overview_button_detail=0x7f0201ce;
        public static final int overview_button_detail_off=0x7f0201cf;
        public static final int overview_button_detail_out=0x7f0201d0;
        public static final int overview_button_detail_tap=0x7f0201d1;
        public static final int overview_button_favorite_minus=0x7f0201d2;
        public static final int overview_button_favorite_plus=0x7f0201d3;
        public static final int overview_button_favoriteminus_off=0x7f0201d4;
        public static final int overview_button_favoriteminus_out=0x7f0201d5;
        public static final int overview_button_favoriteminus_tap=0x7f0201d6;
        public static final int overview_button_favoriteplus_off=0x7f0201d7;
        public static final int overview_button_favoriteplus_out=0x7f0201d8;
        public static final int overview_button_favoriteplus_tap=0x7f0201d9;
        public static final int overview_button_floormap=0x7f0201da;
        public static final int overview_button_floormap_off=0x7f0201db;
        public static final int overview_button_floormap_out=0x7f0201dc;
        public static final int overview_button_floormap_tap=0x7f0201dd;
        public static final int overview_button_route=0x7f0201de;
        public static final int overview_button_route_off=0x7f0201df;
        public static final int overview_button_route_out=0x7f0201e0;
        public static final int overview_button_route_tap=0x7f0201e1;
        public static final int overview_photo=0x7f0201e2;
        public static final int overview_photo_flame=0x7f0201e3;
        public static final int overview_photo_noimage=0x7f0201e4;
        public static final int overview_window_back=0x7f0201e5;
        public static final int overview_window_shadow=0x7f0201e6;
        public static final int overview_window_white=0x7f0201e7;
        public static final int page=0x7f0201e8;
        public static final int page_now=0x7f0201e9;
        public static final int parking_indicator=0x7f0201ea;
        public static final int pin_icon_duplicate_places=0x7f0201eb;
        public static final int pin_icon_eat_large_off=0x7f0201ec;
        public static final int pin_icon_eat_large_tap=0x7f0201ed;
        public static final int pin_icon_eat_off=0x7f0201ee;
        public static final int pin_icon_eat_tap=0x7f0201ef;
        public static final int pin_icon_etc_large_off=0x7f0201f0;
        public static final int pin_icon_etc_large_tap=0x7f0201f1;
        public static final int pin_icon_etc_off=0x7f0201f2;
        public static final int pin_icon_etc_tap=0x7f0201f3;
        public static final int pin_icon_fashion_large_off=0x7f0201f4;
        public static final int pin_icon_fashion_large_tap=0x7f0201f5;
        public static final int pin_icon_fashion_off=0x7f0201f6;
        public static final int pin_icon_fashion_tap=0x7f0201f7;
        public static final int pin_icon_favorite_large_off=0x7f0201f8;
        public static final int pin_icon_favorite_large_tap=0x7f0201f9;
        public static final int pin_icon_favorite_mini=0x7f0201fa;
        public static final int pin_icon_favorite_off=0x7f0201fb;
        public static final int pin_icon_favorite_tap=0x7f0201fc;
        public static final int pin_icon_genre_shadow=0x7f0201fd;
        public static final int pin_icon_noncategory_large_off=0x7f0201fe;
        public static final int pin_icon_noncategory_large_tap=0x7f0201ff;
        public static final int pin_icon_notification_mini=0x7f020200;
        public static final int pin_icon_play_large_off=0x7f020201;
        public static final int pin_icon_play_large_tap=0x7f020202;
        public static final int pin_icon_play_off=0x7f020203;
        public static final int pin_icon_play_tap=0x7f020204;
        public static final int pin_icon_rest_large_off=0x7f020205;
        public static final int pin_icon_rest_large_tap=0x7f020206;
        public static final int pin_icon_rest_off=0x7f020207;
        public static final int pin_icon_rest_tap=0x7f020208;
        public static final int point_1=0x7f020209;
        public static final int point_2=0x7f02020a;
        public static final int point_3=0x7f02020b;
        public static final int point_4=0x7f02020c;
        public static final int popup_close_button=0x7f02020d;
        public static final int popup_close_button_off=0x7f02020e;
        public static final int popup_close_button_tap=0x7f02020f;
        public static final int popup_frame=0x7f020210;
        public static final int popup_sound_bg=0x7f020211;
        public static final int popup_sound_play=0x7f020212;
        public static final int popup_sound_play_off=0x7f020213;
        public static final int popup_sound_play_tap=0x7f020214;
        public static final int popup_sound_stop=0x7f020215;
        public static final int popup_sound_stop_off=0x7f020216;
        public static final int popup_sound_stop_tap=0x7f020217;
        public static final int porpose_back_icon=0x7f020218;
        public static final int pub_bin_default=0x7f020219;
        public static final int pub_bin_item=0x7f02021a;
        public static final int quickmenu_back=0x7f02021b;
        public static final int quickmenu_button_floor_down=0x7f02021c;
        public static final int quickmenu_button_floor_up=0x7f02021d;
        public static final int quickmenu_button_floordown_off=0x7f02021e;
        public static final int quickmenu_button_floordown_out=0x7f02021f;
        public static final int quickmenu_button_floordown_tap=0x7f020220;
        public static final int quickmenu_button_floorup_off=0x7f020221;
        public static final int quickmenu_button_floorup_out=0x7f020222;
        public static final int quickmenu_button_floorup_tap=0x7f020223;
        public static final int quickmenu_close_button=0x7f020224;
        public static final int quickmenu_open_button=0x7f020225;
        public static final int radio_button=0x7f020226;
        public static final int rounded_corner_bg_color_1=0x7f020227;
        public static final int rounded_corner_bg_color_3=0x7f020228;
        public static final int rounded_corner_bg_mono_5=0x7f020229;
        public static final int search_cancel_button=0x7f02022a;
        public static final int search_checkbox_button=0x7f02022b;
        public static final int search_clear_button=0x7f02022c;
        public static final int search_ok_button=0x7f02022d;
        public static final int search_release_button=0x7f02022e;
        public static final int search_result_list_background_even=0x7f02022f;
        public static final int search_result_list_background_odd=0x7f020230;
        public static final int search_textbox_delete_button=0x7f020231;
        public static final int settings_button=0x7f020232;
        public static final int settings_button_off=0x7f020233;
        public static final int settings_button_tap=0x7f020234;
        public static final int settings_icon_ashiato=0x7f020235;
        public static final int share_via_barcode=0x7f020236;
        public static final int shopper_icon=0x7f020237;
        public static final int splash=0x7f020238;
        public static final int stamp_status_a=0x7f020239;
        public static final int stamp_status_b=0x7f02023a;
        public static final int textbox_back=0x7f02023b;
        public static final int textbox_button_delete=0x7f02023c;
        public static final int textbox_button_delete_tap=0x7f02023d;
        public static final int textbox_icon_search=0x7f02023e;
        public static final int textbox_icon_search_tap=0x7f02023f;
        public static final int titlebar_back=0x7f020240;
        public static final int titlebar_button_cancel_off=0x7f020241;
        public static final int titlebar_button_cancel_tap=0x7f020242;
        public static final int titlebar_button_menu=0x7f020243;
        public static final int titlebar_logo_pochi=0x7f020244;
        public static final int titlebar_shadow=0x7f020245;
        public static final int titlebar_whiteline=0x7f020246;
        public static final int tweet_button_feeling=0x7f020247;
        public static final int tweet_delete_button=0x7f020248;
        public static final int tweet_delete_button_off=0x7f020249;
        public static final int tweet_delete_button_tap=0x7f02024a;
        public static final int tweet_facebook_button=0x7f02024b;
        public static final int tweet_facebook_button_disable_off=0x7f02024c;
        public static final int tweet_facebook_button_off=0x7f02024d;
        public static final int tweet_facebook_button_tap=0x7f02024e;
        public static final int tweet_feeling=0x7f02024f;
        public static final int tweet_feeling_off=0x7f020250;
        public static final int tweet_feeling_tap=0x7f020251;
        public static final int tweet_narrow_mark=0x7f020252;
        public static final int tweet_photo_button=0x7f020253;
        public static final int tweet_photo_button_disable=0x7f020254;
        public static final int tweet_photo_button_image=0x7f020255;
        public static final int tweet_photo_button_off=0x7f020256;
        public static final int tweet_photo_button_tap=0x7f020257;
        public static final int tweet_place_button=0x7f020258;
        public static final int tweet_place_button_image=0x7f020259;
        public static final int tweet_place_button_off=0x7f02025a;
        public static final int tweet_place_button_tap=0x7f02025b;
        public static final int tweet_twitter_button=0x7f02025c;
        public static final int tweet_twitter_button_disable_off=0x7f02025d;
        public static final int tweet_twitter_button_off=0x7f02025e;
        public static final int tweet_twitter_button_tap=0x7f02025f;
        public static final int tweet_weixin_button=0x7f020260;
        public static final int tweet_weixin_button_disable_off=0x7f020261;
        public static final int tweet_weixin_button_off=0x7f020262;
        public static final int tweet_weixin_button_tap=0x7f020263;
        public static final int whats_new_bg_01=0x7f020264;
        public static final int whats_new_bg_02=0x7f020265;
        public static final int whats_new_bg_03=0x7f020266;
        public static final int whats_new_bg_04=0x7f020267;
    }
    public static final class id {
        public static final int accessory_layout=0x7f0b0255;
        public static final int activity_event_listview=0x7f0b00d6;
        public static final int activity_listview=0x7f0b00c1;
        public static final int activity_member_count=0x7f0b00b7;
        public static final int add_cell=0x7f0b01e8;
        public static final int afterDescendants=0x7f0b0035;
        public static final int agreement_layout=0x7f0b02c8;
        public static final int agreement_link=0x7f0b0178;
        public static final int aggrement_webview=0x7f0b02c7;
        public static final int agree_button=0x7f0b0042;
        public static final int agreement_button=0x7f0b0045;
        public static final int all=0x7f0b0033;
        public static final int alwaysScroll=0x7f0b0038;
        public static final int all_button=0x7f0b016d;
        public static final int all_read_button=0x7f0b00e3;
        public static final int always=0x7f0b001b;
        public static final int animation=0x7f0b0031;
        public static final int answer_button=0x7f0b0265;
        public static final int anyRtl=0x7f0b0028;
        public static final int area_group_name=0x7f0b0145;
        public static final int arrow=0x7f0b0111;
        public static final int arrow_bg=0x7f0b0110;
        public static final int arrow_button=0x7f0b016f;
        public static final int arrow_image=0x7f0b01e5;
        public static final int arrow_left=0x7f0b020d;
        public static final int arrow_right=0x7f0b020e;
        public static final int ashiatoLayout=0x7f0b02c9;
        public static final int ashiatoCircle=0x7f0b02ca;
        public static final int auto_focus=0x7f0b0005;
        public static final int auto=0x7f0b0018;
        public static final int available_get_period=0x7f0b00fa;
        public static final int available_period=0x7f0b00f9;
        public static final int back=0x7f0b024a;
        public static final int back_button=0x7f0b0089;
        public static final int beforeDescendants=0x7f0b0034;
        public static final int bookmark_button=0x7f0b01e2;
        public static final int bookmark_cell_left_anchor=0x7f0b0064;
        public static final int bookmark_cell_right_anchor=0x7f0b0069;
        public static final int bookmark_image=0x7f0b00ef;
        public static final int bookmark_icon=0x7f0b01ea;
        public static final int bookmark_list_cell_back=0x7f0b0053;
        public static final int bookmark_list_cell_fore=0x7f0b0054;
        public static final int bookmark_list_cell_fore_bg=0x7f0b0055;
        public static final int bookmark_list_cell_inner=0x7f0b0056;
        public static final int bookmark=0x7f0b0117;
        public static final int bottom_accessories=0x7f0b0205;
        public static final int bottom_status=0x7f0b00c4;
        public static final int bt_community_Activity=0x7f0b00b0;
        public static final int btnCancel=0x7f0b010b;
        public static final int btnOK=0x7f0b010c;
        public static final int camera_roll=0x7f0b009d;
        public static final int button_layout=0x7f0b0108;
        public static final int cancel_button=0x7f0b008a;
        public static final int category_label=0x7f0b021c;
        public static final int category_list_checkbox=0x7f0b01aa;
        public static final int category_list_checkbox_other=0x7f0b01af;
        public static final int category_switch_button_add=0x7f0b00a3;
        public static final int category_switch_button_delete=0x7f0b00a2;
        public static final int ceilidh_time=0x7f0b00de;
        public static final int ceilidh_venue=0x7f0b00dd;
        public static final int center=0x7f0b002c;
        public static final int change=0x7f0b0077;
        public static final int change_button=0x7f0b0299;
        public static final int change_layout_button=0x7f0b01e1;
        public static final int change_map_button=0x7f0b0148;
        public static final int check_box=0x7f0b027a;
        public static final int check_label=0x7f0b0067;
        public static final int check_mark=0x7f0b0068;
        public static final int circle_image=0x7f0b01e4;
        public static final int clear_button=0x7f0b0283;
        public static final int close_button=0x7f0b0040;
        public static final int column_list=0x7f0b01df;
        public static final int comingsoon_badge=0x7f0b00a6;
        public static final int comment=0x7f0b0187;
        public static final int common_page_image=0x7f0b0099;
        public static final int common_page_image_item=0x7f0b009a;
        public static final int common_show_image=0x7f0b00a7;
        public static final int community_Activity_listview=0x7f0b00b3;
        public static final int community_Activity_progress_layout=0x7f0b00b2;
        public static final int community_activity_apply=0x7f0b00d7;
        public static final int community_activity_item_layout=0x7f0b00db;
        public static final int community_activity_name_label=0x7f0b00dc;
        public static final int community_cast=0x7f0b00b9;
        public static final int community_event_category=0x7f0b00c9;
        public static final int community_event_date=0x7f0b00ca;
        public static final int community_event_detail_item_layout=0x7f0b00c6;
        public static final int community_event_information_tab=0x7f0b00d8;
        public static final int community_event_introduction=0x7f0b00c8;
        public static final int community_event_like=0x7f0b00d1;
        public static final int community_event_like_count=0x7f0b00d0;
        public static final int community_event_location=0x7f0b00cc;
        public static final int community_event_organizers=0x7f0b00c7;
        public static final int community_event_show_image_pager=0x7f0b00d4;
        public static final int community_event_show_name_label=0x7f0b00cf;
        public static final int community_event_tab_detail=0x7f0b00cd;
        public static final int community_event_tab_host=0x7f0b00c5;
        public static final int community_event_time=0x7f0b00cb;
        public static final int community_introduction_label=0x7f0b00b6;
        public static final int community_introduction_text=0x7f0b00e7;
        public static final int community_item_layout=0x7f0b00b5;
        public static final int community_join_button=0x7f0b00c3;
        public static final int community_like_button=0x7f0b00bf;
        public static final int community_like_count=0x7f0b00be;
        public static final int community_listview=0x7f0b00e5;
        public static final int community_location=0x7f0b00b8;
        public static final int community_manager_name=0x7f0b00e9;
        public static final int community_name=0x7f0b00df;
        public static final int community_name_label=0x7f0b00e6;
        public static final int community_recommend_target=0x7f0b00ba;
        public static final int community_show_activity_button=0x7f0b00c2;
        public static final int community_show_image_pager=0x7f0b00c0;
        public static final int community_show_name_label=0x7f0b00bd;
        public static final int community_tab_detail=0x7f0b00bb;
        public static final int community_tab_information=0x7f0b00e2;
        public static final int complete_message=0x7f0b023f;
        public static final int complete_message_layout=0x7f0b023e;
        public static final int confirm=0x7f0b0271;
        public static final int content_layout=0x7f0b0047;
        public static final int contents_layout=0x7f0b0157;
        public static final int baselayout=0x7f0b0142;
        public static final int beacon_touch_layout=0x7f0b02ba;
        public static final int body_layout=0x7f0b02b4;
        public static final int blocksDescendants=0x7f0b0036;
        public static final int content_view=0x7f0b0080;
        public static final int control_button_floor_down=0x7f0b026a;
        public static final int contents_container=0x7f0b0051;
        public static final int contents_horizontal_container=0x7f0b0052;
        public static final int control_button_floor_up=0x7f0b0269;
        public static final int control_button_goal=0x7f0b0267;
        public static final int control_button_stop_navi=0x7f0b0268;
        public static final int control_buttons_layout=0x7f0b0162;
        public static final int coupon_button=0x7f0b00f3;
        public static final int coupon_icon=0x7f0b01ee;
        public static final int coupon_tab_all=0x7f0b00ea;
        public static final int coupon_number_can_be_used=0x7f0b00f7;
        public static final int coupon_number_used=0x7f0b00f8;
        public static final int coupon_tab_having=0x7f0b00fd;
        public static final int credit=0x7f0b0044;
        public static final int crop_image=0x7f0b0219;
        public static final int coupon_mark=0x7f0b02a0;
        public static final int coupon_tab_bookmark=0x7f0b00ec;
        public static final int crop_finder=0x7f0b021a;
        public static final int current_position_button=0x7f0b0121;
        public static final int date_label=0x7f0b0059;
        public static final int date=0x7f0b005a;
        public static final int decode_failed=0x7f0b0007;
        public static final int decode_succeeded=0x7f0b0008;
        public static final int decode=0x7f0b0006;
        public static final int defaultPosition=0x7f0b001e;
        public static final int delete_label=0x7f0b006c;
        public static final int delete_mark=0x7f0b006d;
        public static final int description=0x7f0b0050;
        public static final int description_layout=0x7f0b004f;
        public static final int detail_button=0x7f0b0211;
        public static final int dialog_frame=0x7f0b003d;
        public static final int disabled=0x7f0b0037;
        public static final int disagree_button=0x7f0b0041;
        public static final int display_overlay_method=0x7f0b014c;
        public static final int display_shop_icon=0x7f0b014d;
        public static final int display_shop_name=0x7f0b014e;
        public static final int empty_favorite=0x7f0b005d;
        public static final int error_msg=0x7f0b026b;
        public static final int empty_text=0x7f0b0085;
        public static final int empty_layer=0x7f0b0063;
        public static final int birthdate=0x7f0b007f;
        public static final int event_description_layout=0x7f0b00d2;
        public static final int event_pages_icon=0x7f0b00d5;
        public static final int fade_layout=0x7f0b028a;
        public static final int favorite_layout=0x7f0b005b;
        public static final int favorite_list=0x7f0b005c;
        public static final int event_image_line=0x7f0b00d3;
        public static final int failed_layout_bookmark=0x7f0b02b2;
        public static final int failed_layout_inuse=0x7f0b02be;
        public static final int failed_layout_all=0x7f0b02ad;
        public static final int facebook_icon=0x7f0b01f1;
        public static final int favicon=0x7f0b02cd;
        public static final int favorite_add_button=0x7f0b012a;
        public static final int facility_map_image=0x7f0b011f;
        public static final int favorite_del_button=0x7f0b012b;
        public static final int facility_map_overlay=0x7f0b0120;
        public static final int favorite_plus_button=0x7f0b0212;
        public static final int favorite_minus_button=0x7f0b0213;
        public static final int settings_startup_show_menu = 0x7f0b0290;
        public static final int shadow_background = 0x7f0b021b;
        public static final int shop_category = 0x7f0b01ec;
        public static final int shop_contents = 0x7f0b02a7;
        public static final int shop_detail_button = 0x7f0b00f4;
        public static final int shop_detail_layout = 0x7f0b023b;
        public static final int shop_detail_line = 0x7f0b023c;
        public static final int shop_detail_service = 0x7f0b02a4;
        public static final int shop_images_layout = 0x7f0b02a6;
        public static final int shop_layout = 0x7f0b025c;
        public static final int shop_line = 0x7f0b025d;
        public static final int show_current_place_button = 0x7f0b0147;
        public static final int show_facility_map_dialog = 0x7f0b014b;
        public static final int singleChoice = 0x7f0b0039;
        public static final int single_select_check_image = 0x7f0b00a9;
        public static final int single_select_namelabel = 0x7f0b00a8;
        public static final int slide_boxes_layout = 0x7f0b01b1;
        public static final int slide_boxes_layout_container = 0x7f0b01b2;
        public static final int slide_top_layout = 0x7f0b01b8;
        public static final int software = 0x7f0b0021;
        public static final int splash_image = 0x7f0b021f;
        public static final int splash_layout = 0x7f0b021e;
        public static final int spot_category = 0x7f0b0204;
        public static final int spot_detail_button = 0x7f0b0206;
        public static final int spot_layout = 0x7f0b0215;
        public static final int spot_name = 0x7f0b0203;
        public static final int spot_navigate_button = 0x7f0b0207;
        public static final int spot_panel_category_label = 0x7f0b01b6;
        public static final int spot_panel_image = 0x7f0b01b4;
        public static final int spot_panel_name_label = 0x7f0b01b5;
        public static final int stamp_beacon_touch = 0x7f0b02bb;
        public static final int stamp_card = 0x7f0b02b6;
        public static final int stamp_card_count = 0x7f0b02b7;
        public static final int stamp_card_used_count = 0x7f0b02b8;
        public static final int stamp_icon = 0x7f0b0244;
        public static final int stamp_mark = 0x7f0b02a1;
        public static final int stamp_summary = 0x7f0b02b9;
        public static final int stamp_tab_all = 0x7f0b02ac;
        public static final int stamp_tab_bonus = 0x7f0b02af;
        public static final int stamp_tab_bookmark = 0x7f0b02b1;
        public static final int stamp_tab_history = 0x7f0b016a;
        public static final int stamp_tab_inuse = 0x7f0b02bc;
        public static final int status_area = 0x7f0b0081;
        public static final int stop_button = 0x7f0b022f;
        public static final int time = 0x7f0b0231;
        public static final int video_view = 0x7f0b0232;
        public static final int subtitle = 0x7f0b0058;
        public static final int summary = 0x7f0b00fc;
        public static final int summary_layout = 0x7f0b00fb;
        public static final int tab_favorite_button = 0x7f0b0060;
        public static final int tab_host = 0x7f0b00b4;
        public static final int tab_icon_text = 0x7f0b010e;
        public static final int tab_layer_button = 0x7f0b005f;
        public static final int tab_list_button = 0x7f0b01bb;
        public static final int tab_map_button = 0x7f0b01ba;
        public static final int temporary = 0x7f0b0177;
        public static final int terrain = 0x7f0b0003;
        public static final int testBtn = 0x7f0b00b1;
        public static final int test_mode_title_label = 0x7f0b008c;
        public static final int testlogin = 0x7f0b011b;
        public static final int testpendulum = 0x7f0b011c;
        public static final int text = 0x7f0b010f;
        public static final int textEnd = 0x7f0b002b;
        public static final int textStart = 0x7f0b002a;
        public static final int text_area = 0x7f0b02a5;
        public static final int text_area_floor = 0x7f0b0113;
        public static final int text_area_name = 0x7f0b0112;
        public static final int text_mood = 0x7f0b0185;
        public static final int textarea = 0x7f0b01ed;
        public static final int thumbnail = 0x7f0b01e9;
        public static final int thumbnail_image = 0x7f0b01a8;
        public static final int title = 0x7f0b003e;
        public static final int title_label = 0x7f0b008b;
        public static final int titlelayout = 0x7f0b0105;
        public static final int tl_mark = 0x7f0b029e;
        public static final int toast_layout = 0x7f0b0095;
        public static final int top_description_label = 0x7f0b023d;
        public static final int top_description_line = 0x7f0b0240;
        public static final int top_explanation = 0x7f0b0264;
        public static final int top_explanation_layout = 0x7f0b0263;
        public static final int top_greeting = 0x7f0b025f;
        public static final int top_greeting_layout = 0x7f0b025e;
        public static final int top_greeting_line = 0x7f0b0260;
        public static final int top_summary = 0x7f0b0262;
        public static final int top_summary_layout = 0x7f0b0261;
        public static final int trash_button = 0x7f0b017f;
        public static final int tvCheckbox = 0x7f0b0109;
        public static final int tvLoading = 0x7f0b0133;
        public static final int tvMsg = 0x7f0b0107;
        public static final int tvTitleMsg = 0x7f0b0106;
        public static final int tweet_count = 0x7f0b029c;
        public static final int tweet_icon = 0x7f0b01f0;
        public static final int tweet_item = 0x7f0b029b;
        public static final int tweet_list_new_button = 0x7f0b008d;
        public static final int tweet_new_attach_picture = 0x7f0b019c;
        public static final int tweet_new_connect_facebook = 0x7f0b019e;
        public static final int tweet_new_connect_twitter = 0x7f0b019d;
        public static final int tweet_new_connect_weixin = 0x7f0b019f;
        public static final int tweet_new_content = 0x7f0b019b;
        public static final int tweet_new_count_label = 0x7f0b01a1;
        public static final int tweet_new_mood = 0x7f0b01a0;
        public static final int tweet_new_nickname = 0x7f0b0191;
        public static final int tweet_new_profile = 0x7f0b0190;
        public static final int tweet_new_shop_name = 0x7f0b0192;
        public static final int tweet_new_tweet_label = 0x7f0b0193;
        public static final int tweet_new_tweet_picture1 = 0x7f0b0194;
        public static final int tweet_new_tweet_picture1_image = 0x7f0b0195;
        public static final int tweet_new_tweet_picture2 = 0x7f0b0196;
        public static final int tweet_new_tweet_picture2_image = 0x7f0b0197;
        public static final int tweet_new_tweet_picture3 = 0x7f0b0198;
        public static final int tweet_new_tweet_picture3_image = 0x7f0b0199;
        public static final int twitter_icon = 0x7f0b01f2;
        public static final int uneditable_checkbox = 0x7f0b0098;
        public static final int unregistered_layout = 0x7f0b01c3;
        public static final int update_button_area = 0x7f0b01e3;
        public static final int update_button_text = 0x7f0b01e6;
        public static final int value = 0x7f0b02cc;
        public static final int version = 0x7f0b0043;
        public static final int version_label = 0x7f0b0170;
        public static final int vertical = 0x7f0b0013;
        public static final int viewEnd = 0x7f0b002e;
        public static final int viewStart = 0x7f0b002d;
        public static final int view_flipper = 0x7f0b0153;
        public static final int view_pager = 0x7f0b0201;
        public static final int viewfinder_view = 0x7f0b0070;
        public static final int visible = 0x7f0b000f;
        public static final int web = 0x7f0b02ce;
        public static final int webview = 0x7f0b003f;
        public static final int whats_new_start_btn = 0x7f0b02d5;
        public static final int whatsnew_viewpager = 0x7f0b02d0;
        public static final int wifi_settings = 0x7f0b0119;
        public static final int withdraw = 0x7f0b02d7;
        public static final int withdraw_description = 0x7f0b02d6;
        public static final int word_search_icon = 0x7f0b0288;
        public static final int word_textbox_edit = 0x7f0b0289;
        public static final int yes = 0x7f0b002f;
    }
    public static final class layout {
        public static final int agreement_dialog = 0x7f030000;
        public static final int app_description = 0x7f030001;
        public static final int bonus_detail = 0x7f030002;
        public static final int bookmark = 0x7f030003;
        public static final int bookmark_favorite_cell = 0x7f030004;
        public static final int bookmark_favorite_list = 0x7f030005;
        public static final int bookmark_footer = 0x7f030006;
        public static final int bookmark_header = 0x7f030007;
        public static final int bookmark_layer_cell = 0x7f030008;
        public static final int bookmark_layer_list = 0x7f030009;
        public static final int bookmark_list_cell_left = 0x7f03000a;
        public static final int bookmark_list_cell_right = 0x7f03000b;
        public static final int bookmark_titlebar = 0x7f03000c;
        public static final int capture = 0x7f03000d;
        public static final int change_birthdate = 0x7f03000e;
        public static final int change_gender = 0x7f03000f;
        public static final int change_mailaddress = 0x7f030010;
        public static final int change_nickname = 0x7f030011;
        public static final int change_password = 0x7f030012;
        public static final int change_profile_image = 0x7f030013;
        public static final int common_birthdate_layout = 0x7f030014;
        public static final int common_content = 0x7f030015;
        public static final int common_failed_layout = 0x7f030016;
        public static final int common_gender_layout = 0x7f030017;
        public static final int common_grouped_list_empty = 0x7f030018;
        public static final int common_grouped_list_header = 0x7f030019;
        public static final int common_header = 0x7f03001a;
        public static final int common_multi_select = 0x7f03001b;
        public static final int common_multi_select_cell = 0x7f03001c;
        public static final int common_page_image = 0x7f03001d;
        public static final int common_page_image_item = 0x7f03001e;
        public static final int common_profile_layout = 0x7f03001f;
        public static final int common_progress_dark_layout = 0x7f030020;
        public static final int common_progress_light_layout = 0x7f030021;
        public static final int common_shop_list_item = 0x7f030022;
        public static final int common_show_image = 0x7f030023;
        public static final int common_single_select = 0x7f030024;
        public static final int common_single_select_cell = 0x7f030025;
        public static final int common_space_view = 0x7f030026;
        public static final int common_view_list_empty = 0x7f030027;
        public static final int common_view_list_endress_dummy = 0x7f030028;
        public static final int common_view_list_endress_footer = 0x7f030029;
        public static final int common_view_list_refresh_header = 0x7f03002a;
        public static final int common_web = 0x7f03002b;
        public static final int community_activity_list_item = 0x7f03002c;
        public static final int community_detail = 0x7f03002d;
        public static final int community_detail_list_item = 0x7f03002e;
        public static final int community_detail_tab = 0x7f03002f;
        public static final int community_event_detail = 0x7f030030;
        public static final int community_event_detail_list_item = 0x7f030031;
        public static final int community_event_detail_tab = 0x7f030032;
        public static final int community_event_information_tab = 0x7f030033;
        public static final int community_event_list = 0x7f030034;
        public static final int community_event_list_item = 0x7f030035;
        public static final int community_information_detail = 0x7f030036;
        public static final int community_information_list_item = 0x7f030037;
        public static final int community_information_tab = 0x7f030038;
        public static final int community_list = 0x7f030039;
        public static final int community_list_item = 0x7f03003a;
        public static final int coupon_all_tab = 0x7f03003b;
        public static final int coupon_bookmark_tab = 0x7f03003c;
        public static final int coupon_detail = 0x7f03003d;
        public static final int coupon_detail_tab = 0x7f03003e;
        public static final int coupon_having_tab = 0x7f03003f;
        public static final int coupon_list = 0x7f030040;
        public static final int coupon_list_item = 0x7f030041;
        public static final int custom_button_dialog = 0x7f030042;
        public static final int custom_button_dialog_button = 0x7f030043;
        public static final int custom_button_dialog_button_color3 = 0x7f030044;
        public static final int custom_dialog = 0x7f030045;
        public static final int custom_progress_dialog = 0x7f030046;
        public static final int custom_tab_indicator = 0x7f030047;
        public static final int custom_toast = 0x7f030048;
        public static final int custom_toast_floor = 0x7f030049;
        public static final int custom_toast_notification = 0x7f03004a;
        public static final int debuglauncher = 0x7f03004b;
        public static final int facility_map_dialog = 0x7f03004c;
        public static final int favorite_all_tab = 0x7f03004d;
        public static final int favorite_favorite_tab = 0x7f03004e;
        public static final int favorite_list = 0x7f03004f;
        public static final int favorite_list_item = 0x7f030050;
        public static final int floor_group_layout = 0x7f030051;
        public static final int floor_list_item = 0x7f030052;
        public static final int floor_list_layout = 0x7f030053;
        public static final int floor_loading_view = 0x7f030054;
        public static final int floor_select_list_item = 0x7f030055;
        public static final int floor_select_list_section = 0x7f030056;
        public static final int floornavi = 0x7f030057;
        public static final int floornavi_floorname = 0x7f030058;
        public static final int floornavi_list = 0x7f030059;
        public static final int floornavi_loading = 0x7f03005a;
        public static final int floornavi_map = 0x7f03005b;
        public static final int floornavi_setting = 0x7f03005c;
        public static final int floornavi_setting_facility_map_item_cell = 0x7f03005d;
        public static final int floornavi_setting_facility_map_section_cell = 0x7f03005e;
        public static final int floornavi_setting_map_annotation_type_item_cell = 0x7f03005f;
        public static final int floornavi_setting_map_annotation_type_section_cell = 0x7f030060;
        public static final int floornavi_setting_map_busy_section_cell = 0x7f030061;
        public static final int floornavi_setting_map_facility_section_cell = 0x7f030062;
        public static final int floornavi_setting_map_shop_section_cell = 0x7f030063;
        public static final int floorview_inner = 0x7f030064;
        public static final int global_menu = 0x7f030065;
        public static final int global_menu_list_cell = 0x7f030066;
        public static final int global_menu_list_header_first_level = 0x7f030067;
        public static final int global_menu_list_header_second_level = 0x7f030068;
        public static final int globalmap = 0x7f030069;
        public static final int history_tab_layout = 0x7f03006a;
        public static final int history_tab_list_item = 0x7f03006b;
        public static final int info = 0x7f03006c;
        public static final int information_detail = 0x7f03006d;
        public static final int information_list = 0x7f03006e;
        public static final int information_list_item = 0x7f03006f;
        public static final int loading = 0x7f030070;
        public static final int login = 0x7f030071;
        public static final int machi_tweet_comment_list_header = 0x7f030072;
        public static final int machi_tweet_comment_list_item = 0x7f030073;
        public static final int machi_tweet_detail = 0x7f030074;
        public static final int machi_tweet_list = 0x7f030075;
        public static final int machi_tweet_list_item = 0x7f030076;
        public static final int machi_tweet_list_tab = 0x7f030077;
        public static final int machi_tweet_my_list_tab = 0x7f030078;
        public static final int machi_tweet_post = 0x7f030079;
        public static final int machi_tweet_search_history_list_item = 0x7f03007a;
        public static final int machi_tweet_search_history_tab = 0x7f03007b;
        public static final int machi_tweet_search_list = 0x7f03007c;
        public static final int machi_tweet_search_list_tab = 0x7f03007d;
        public static final int machi_tweet_search_mood_tab = 0x7f03007e;
        public static final int map_busy_list_cell = 0x7f03007f;
        public static final int map_category_box = 0x7f030080;
        public static final int map_category_list_cell = 0x7f030081;
        public static final int map_header_layout = 0x7f030082;
        public static final int map_list_cell = 0x7f030083;
        public static final int map_list_layout = 0x7f030084;
        public static final int map_list_tab = 0x7f030085;
        public static final int map_textbox = 0x7f030086;
        public static final int member_setting = 0x7f030087;
        public static final int menu_inner = 0x7f030088;
        public static final int menu_list_layout_type_webimage = 0x7f030089;
        public static final int menu_outer = 0x7f03008a;
        public static final int menu_purpose_layout = 0x7f03008b;
        public static final int mood_list_item = 0x7f03008c;
        public static final int mood_select = 0x7f03008d;
        public static final int movie_activity = 0x7f03008e;
        public static final int mycode = 0x7f03008f;
        public static final int mypage = 0x7f030090;
        public static final int news_feed = 0x7f030091;
        public static final int news_feed_list_item_add = 0x7f030092;
        public static final int news_feed_list_item_large = 0x7f030093;
        public static final int news_feed_list_item_small = 0x7f030094;
        public static final int notification_inner = 0x7f030095;
        public static final int notification_list_layout = 0x7f030096;
        public static final int overview = 0x7f030097;
        public static final int overview_inner = 0x7f030098;
        public static final int overview_place_layout = 0x7f030099;
        public static final int overview_spot_layout = 0x7f03009a;
        public static final int parking_space_map = 0x7f03009b;
        public static final int picture_crop = 0x7f03009c;
        public static final int place_balloon = 0x7f03009d;
        public static final int pochi = 0x7f03009e;
        public static final int point_bonus_list_item = 0x7f03009f;
        public static final int point_info = 0x7f0300a0;
        public static final int point_info_bonus_tab = 0x7f0300a1;
        public static final int point_info_point_tab = 0x7f0300a2;
        public static final int popup_image = 0x7f0300a3;
        public static final int popup_sound = 0x7f0300a4;
        public static final int progress_video_view = 0x7f0300a5;
        public static final int purpose_inner = 0x7f0300a6;
        public static final int questionnaire_all_tab = 0x7f0300a7;
        public static final int questionnaire_already_answered_tab = 0x7f0300a8;
        public static final int questionnaire_complete = 0x7f0300a9;
        public static final int questionnaire_detail_question_choose = 0x7f0300aa;
        public static final int questionnaire_detail_question_footer = 0x7f0300ab;
        public static final int questionnaire_detail_question_header = 0x7f0300ac;
        public static final int questionnaire_detail_question_inner_checkbox = 0x7f0300ad;
        public static final int questionnaire_detail_question_inner_date = 0x7f0300ae;
        public static final int questionnaire_detail_question_inner_freetext = 0x7f0300af;
        public static final int questionnaire_detail_question_inner_radio = 0x7f0300b0;
        public static final int questionnaire_detail_question_inner_text = 0x7f0300b1;
        public static final int questionnaire_detail_question_item_checkbox = 0x7f0300b2;
        public static final int questionnaire_detail_question_item_radio = 0x7f0300b3;
        public static final int questionnaire_detail_top = 0x7f0300b4;
        public static final int questionnaire_list = 0x7f0300b5;
        public static final int questionnaire_list_item = 0x7f0300b6;
        public static final int quick_menu = 0x7f0300b7;
        public static final int read_qr = 0x7f0300b8;
        public static final int read_qr_action = 0x7f0300b9;
        public static final int register_member = 0x7f0300ba;
        public static final int register_member_inner_birthdate = 0x7f0300bb;
        public static final int register_member_inner_gender = 0x7f0300bc;
        public static final int register_member_inner_mailaddress = 0x7f0300bd;
        public static final int register_member_inner_nickname = 0x7f0300be;
        public static final int register_member_inner_password = 0x7f0300bf;
        public static final int register_member_inner_phonenumber = 0x7f0300c0;
        public static final int register_member_inner_profile = 0x7f0300c1;
        public static final int register_member_inner_regist = 0x7f0300c2;
        public static final int reissue_change_password = 0x7f0300c3;
        public static final int reissue_password = 0x7f0300c4;
        public static final int search_condition_cell = 0x7f0300c5;
        public static final int search_condition_header = 0x7f0300c6;
        public static final int search_condition_layout = 0x7f0300c7;
        public static final int search_textbox = 0x7f0300c8;
        public static final int setting = 0x7f0300c9;
        public static final int settings = 0x7f0300ca;
        public static final int settings_custom_list_divider = 0x7f0300cb;
        public static final int settings_custom_list_image = 0x7f0300cc;
        public static final int settings_custom_list_one_row = 0x7f0300cd;
        public static final int settings_custom_list_two_rows = 0x7f0300ce;
        public static final int shop_detail = 0x7f0300cf;
        public static final int shop_detail_contents_cell = 0x7f0300d0;
        public static final int shop_detail_contents_desc_cell = 0x7f0300d1;
        public static final int shop_detail_contents_image_cell = 0x7f0300d2;
        public static final int shop_detail_service_section_cell = 0x7f0300d3;
        public static final int shop_detail_service_tab = 0x7f0300d4;
        public static final int shop_detail_service_text_cell = 0x7f0300d5;
        public static final int shop_detail_tab = 0x7f0300d6;
        public static final int shop_list = 0x7f0300d7;
        public static final int shop_list_item = 0x7f0300d8;
        public static final int shop_list_section_item = 0x7f0300d9;
        public static final int shop_list_shop_item = 0x7f0300da;
        public static final int shop_search = 0x7f0300db;
        public static final int shop_search_tab_category = 0x7f0300dc;
        public static final int shop_search_tab_floor = 0x7f0300dd;
        public static final int shop_search_tab_search = 0x7f0300de;
        public static final int sns_detail = 0x7f0300df;
        public static final int splash = 0x7f0300e0;
        public static final int stamp_all_tab = 0x7f0300e1;
        public static final int stamp_bonus_list_item = 0x7f0300e2;
        public static final int stamp_bonus_tab = 0x7f0300e3;
        public static final int stamp_bookmark_tab = 0x7f0300e4;
        public static final int stamp_card_body_layout = 0x7f0300e5;
        public static final int stamp_card_layout = 0x7f0300e6;
        public static final int stamp_detail = 0x7f0300e7;
        public static final int stamp_detail_tab = 0x7f0300e8;
        public static final int stamp_inuse_tab = 0x7f0300e9;
        public static final int stamp_list = 0x7f0300ea;
        public static final int stamp_list_item = 0x7f0300eb;
        public static final int testlogin = 0x7f0300ec;
        public static final int timeline_list_item = 0x7f0300ed;
        public static final int titlebar = 0x7f0300ee;
        public static final int titlebar_shadow = 0x7f0300ef;
        public static final int titlebar_with_menu = 0x7f0300f0;
        public static final int titlebar_with_menu_and_floor = 0x7f0300f1;
        public static final int tou_agreement = 0x7f0300f2;
        public static final int uploading_view = 0x7f0300f3;
        public static final int vlist = 0x7f0300f4;
        public static final int web = 0x7f0300f5;
        public static final int welcome_activity = 0x7f0300f6;
        public static final int whats_news_gallery_four = 0x7f0300f7;
        public static final int whats_news_gallery_one = 0x7f0300f8;
        public static final int whats_news_gallery_three = 0x7f0300f9;
        public static final int whats_news_gallery_two = 0x7f0300fa;
        public static final int withdraw_member = 0x7f0300fb;
    }
    public static final class menu {
        public static final int back=0x7f0d0000;
        public static final int web=0x7f0d0001;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
        public static final int floornavi_db_template=0x7f060001;
        public static final int floornavi_extra=0x7f060002;
        public static final int function_settings=0x7f060003;
        public static final int initdb=0x7f060004;
        public static final int menu=0x7f060005;
        public static final int pochi_db_20121116175122=0x7f060006;
        public static final int pochi_db_20130117230130=0x7f060007;
        public static final int pochi_db_20130430150130=0x7f060008;
        public static final int pochi_db_20140207215600=0x7f060009;
        public static final int pochi_db_20140616163100=0x7f06000a;
        public static final int pochi_db_20140722115500=0x7f06000b;
        public static final int pochi_db_20141204103800=0x7f06000c;
        public static final int pochi_db_20150116130000=0x7f06000d;
    }
    public static final class string {
        public static final int about_app_help=0x7f080200;
        public static final int about_app_tou=0x7f080201;
        public static final int action_dest_label=0x7f08013f;
        public static final int action_location_label=0x7f080140;
        public static final int action_route_label=0x7f080141;
        public static final int action_tweet_label=0x7f080142;
        public static final int activity_member_count=0x7f0802cd;
        public static final int agreement_agree=0x7f080091;
        public static final int agreement_close=0x7f080093;
        public static final int agreement_disagree=0x7f080092;
        public static final int agreement_file=0x7f08009d;
        public static final int agreement_title=0x7f080090;
        public static final int app_abbreviation=0x7f08026f;
        public static final int app_cancel=0x7f08029c;
        public static final int app_name=0x7f08026e;
        public static final int app_share=0x7f08029b;
        public static final int area_list_title=0x7f080143;
        public static final int auth_client_needs_enabling_title=0x7f0800b2;
        public static final int auth_client_needs_installation_title=0x7f0800b3;
        public static final int auth_client_needs_update_title=0x7f0800b4;
        public static final int auth_client_play_services_err_notification_msg=0x7f0800b5;
        public static final int auth_client_requested_by_msg=0x7f0800b6;
        public static final int auth_client_using_bad_version_title=0x7f0800b1;
        public static final int balloon_button_detail=0x7f080082;
        public static final int balloon_button_notification=0x7f080083;
        public static final int balloon_button_route=0x7f080081;
        public static final int balloon_category_name=0x7f080084;
        public static final int bookmark_action_cancel=0x7f08007f;
        public static final int bookmark_action_check=0x7f08007a;
        public static final int bookmark_action_delete=0x7f08007d;
        public static final int bookmark_action_detail=0x7f08007c;
        public static final int bookmark_action_disable_menu=0x7f08007e;
        public static final int bookmark_action_title=0x7f080079;
        public static final int bookmark_action_uncheck=0x7f08007b;
        public static final int bookmark_empty_favorite=0x7f080078;
        public static final int bookmark_empty_layer=0x7f080077;
        public static final int bookmark_not_selected=0x7f080080;
        public static final int bookmark_title_favorite=0x7f080076;
        public static final int bookmark_title_layer=0x7f080075;
        public static final int button_confirm=0x7f0802a5;
        public static final int caption_cancel=0x7f080144;
        public static final int caption_credit=0x7f080145;
        public static final int caption_decision=0x7f080146;
        public static final int caption_detail=0x7f080147;
        public static final int caption_floornavi=0x7f080148;
        public static final int caption_help=0x7f080149;
        public static final int caption_license=0x7f08014a;
        public static final int caption_machi_member_setting=0x7f08014b;
        public static final int caption_machinavi=0x7f08014c;
        public static final int caption_no=0x7f08014d;
        public static final int caption_ok=0x7f08014e;
        public static final int caption_route=0x7f08014f;
        public static final int caption_save=0x7f080150;
        public static final int caption_share=0x7f080151;
        public static final int caption_skip=0x7f080152;
        public static final int caption_tou=0x7f080153;
        public static final int caption_user=0x7f080154;
        public static final int caption_user_guide=0x7f080155;
        public static final int caption_user_policy=0x7f080156;
        public static final int caption_yes=0x7f080157;
        public static final int change_floor_to=0x7f080158;
        public static final int change_mailaddress_description=0x7f0801c3;
        public static final int change_mailaddress_new_title=0x7f0801c4;
        public static final int change_mailaddress_password_title=0x7f0801c5;
        public static final int change_mailaddress_title=0x7f0801c6;
        public static final int change_nickname_title=0x7f0801c7;
        public static final int change_password_confirm=0x7f0801c8;
        public static final int change_password_confirm_placeholder=0x7f0801c9;
        public static final int change_password_error_password_unmatch=0x7f0801ca;
        public static final int change_password_new=0x7f0801cb;
        public static final int change_password_new_placeholder=0x7f0801cc;
        public static final int change_password_old=0x7f0801cd;
        public static final int change_password_old_placeholder=0x7f0801ce;
        public static final int change_password_title=0x7f0801cf;
        public static final int check_timeline_supported=0x7f080296;
        public static final int com_sina_weibo_sdk_login=0x7f080001;
        public static final int com_sina_weibo_sdk_login_with_weibo_account=0x7f080000;
        public static final int com_sina_weibo_sdk_logout=0x7f080002;
        public static final int common_acquisition_period=0x7f080206;
        public static final int common_add_favorites=0x7f080207;
        public static final int common_all=0x7f080208;
        public static final int common_amenity=0x7f080209;
        public static final int common_authenticated=0x7f08020a;
        public static final int common_back=0x7f08020b;
        public static final int common_badge_comming_soon=0x7f08020c;
        public static final int common_badge_new=0x7f08020d;
        public static final int common_birthdate=0x7f08020e;
        public static final int common_birthdate_placeholder=0x7f08020f;
        public static final int common_birthday_placeholder=0x7f0802a0;
        public static final int common_cancel=0x7f080210;
        public static final int common_change=0x7f080211;
        public static final int common_change_short=0x7f080212;
        public static final int common_choose_from_cameraroll=0x7f080213;
        public static final int common_content_not_found=0x7f080269;
        public static final int common_coupon=0x7f080214;
        public static final int common_coupon_history=0x7f080215;
        public static final int common_date_default_birthdate=0x7f080217;
        public static final int common_date_format=0x7f080216;
        public static final int common_datetime_format=0x7f080218;
        public static final int common_datetime_nosec_format=0x7f080219;
        public static final int common_description=0x7f08021a;
        public static final int common_detail=0x7f08021b;
        public static final int common_error_get_shop=0x7f08021d;
        public static final int common_error_no_shop=0x7f08021e;
        public static final int common_expiration_date=0x7f08021f;
        public static final int common_expiration_period=0x7f080220;
        public static final int common_facebook=0x7f080221;
        public static final int common_favorites=0x7f080222;
        public static final int common_female=0x7f080223;
        public static final int common_gender=0x7f080224;
        public static final int common_google_play_services_enable_button=0x7f0800a4;
        public static final int common_google_play_services_enable_text=0x7f0800a3;
        public static final int common_google_play_services_enable_title=0x7f0800a2;
        public static final int common_google_play_services_install_button=0x7f0800a1;
        public static final int common_google_play_services_install_text_phone=0x7f08009f;
        public static final int common_google_play_services_install_text_tablet=0x7f0800a0;
        public static final int common_google_play_services_install_title=0x7f08009e;
        public static final int common_google_play_services_invalid_account_text=0x7f0800aa;
        public static final int common_google_play_services_invalid_account_title=0x7f0800a9;
        public static final int common_google_play_services_network_error_text=0x7f0800a8;
        public static final int common_google_play_services_network_error_title=0x7f0800a7;
        public static final int common_google_play_services_unknown_issue=0x7f0800ab;
        public static final int common_google_play_services_unsupported_text=0x7f0800ad;
        public static final int common_google_play_services_unsupported_title=0x7f0800ac;
        public static final int common_google_play_services_update_button=0x7f0800ae;
        public static final int common_google_play_services_update_text=0x7f0800a6;
        public static final int common_google_play_services_update_title=0x7f0800a5;
        public static final int common_history_no_list_error=0x7f080225;
        public static final int common_history_short=0x7f080226;
        public static final int common_invalid_email=0x7f080265;
        public static final int common_invalid_nickname=0x7f080268;
        public static final int common_invalid_password=0x7f080266;
        public static final int common_invalid_password_confirm=0x7f080267;
        public static final int common_invalid_phone=0x7f0802ad;
        public static final int common_like=0x7f080227;
        public static final int common_like_history=0x7f080228;
        public static final int common_login=0x7f080229;
        public static final int common_logout=0x7f08022a;
        public static final int common_mailaddress=0x7f08022b;
        public static final int common_mailaddress_placeholder=0x7f08022c;
        public static final int common_male=0x7f08022d;
        public static final int common_minus=0x7f08026b;
        public static final int common_mood=0x7f08022e;
        public static final int common_mycode=0x7f08022f;
        public static final int common_navigate=0x7f08021c;
        public static final int common_new_contents=0x7f08026c;
        public static final int common_next=0x7f080230;
        public static final int common_nickname=0x7f080231;
        public static final int common_nickname_placeholder=0x7f080232;
        public static final int common_no=0x7f080233;
        public static final int common_not_authenticated=0x7f080234;
        public static final int common_notification=0x7f080235;
        public static final int common_notification_no_receive=0x7f080236;
        public static final int common_notification_receive_all=0x7f080237;
        public static final int common_notification_receive_from_favorites=0x7f080238;
        public static final int common_ok=0x7f080239;
        public static final int common_password=0x7f08023a;
        public static final int common_password_confirm_placeholder=0x7f08023c;
        public static final int common_password_placeholder=0x7f08023b;
        public static final int common_period_format=0x7f08023d;
        public static final int common_phone_number_placeholder=0x7f08029f;
        public static final int common_phonenumber=0x7f0802a1;
        public static final int common_phonenumber_placeholder=0x7f0802a2;
        public static final int common_piece=0x7f08023e;
        public static final int common_please_register=0x7f08023f;
        public static final int common_please_update=0x7f080240;
        public static final int common_plus=0x7f08026a;
        public static final int common_point=0x7f080241;
        public static final int common_point_history=0x7f080242;
        public static final int common_post=0x7f080243;
        public static final int common_profile=0x7f080244;
        public static final int common_profileimage=0x7f080245;
        public static final int common_questionnaire=0x7f080246;
        public static final int common_questionnaire_detail=0x7f080247;
        public static final int common_questionnaire_history=0x7f080248;
        public static final int common_questionnaire_placeholder=0x7f080249;
        public static final int common_recommend=0x7f08024a;
        public static final int common_reference_mark=0x7f08024b;
        public static final int common_register=0x7f08024c;
        public static final int common_register_short=0x7f08024d;
        public static final int common_report=0x7f08024e;
        public static final int common_retry=0x7f08024f;
        public static final int common_reward=0x7f080250;
        public static final int common_reward_period=0x7f080251;
        public static final int common_search=0x7f080252;
        public static final int common_select=0x7f080253;
        public static final int common_select_all=0x7f080254;
        public static final int common_setting=0x7f080255;
        public static final int common_shop_detail=0x7f080256;
        public static final int common_signin_button_text=0x7f0800af;
        public static final int common_signin_button_text_long=0x7f0800b0;
        public static final int common_stamp=0x7f080257;
        public static final int common_stamp_card=0x7f080258;
        public static final int common_stamp_card_history=0x7f080259;
        public static final int common_timeline=0x7f08025a;
        public static final int common_tweet=0x7f08025b;
        public static final int common_twitter=0x7f08025c;
        public static final int common_unlimited=0x7f08025d;
        public static final int common_unselect_all=0x7f08025e;
        public static final int common_unspecified=0x7f08025f;
        public static final int common_updating=0x7f08026d;
        public static final int common_user_id=0x7f080260;
        public static final int common_user_rank=0x7f080261;
        public static final int common_user_register=0x7f080262;
        public static final int common_withdraw=0x7f080263;
        public static final int common_yes=0x7f080264;
        public static final int community_activity=0x7f0802b6;
        public static final int community_activity_list=0x7f0802c9;
        public static final int community_event_apply_join=0x7f0802b8;
        public static final int community_event_category=0x7f0802b2;
        public static final int community_event_date=0x7f0802b3;
        public static final int community_event_have_participated=0x7f0802b9;
        public static final int community_event_location=0x7f0802b0;
        public static final int community_event_organizers=0x7f0802b1;
        public static final int community_event_time=0x7f0802b4;
        public static final int community_follow=0x7f0802c7;
        public static final int community_join=0x7f0802c4;
        public static final int community_like_text=0x7f0802c8;
        public static final int community_list_detail=0x7f0802c1;
        public static final int community_list_tab_all=0x7f0802d0;
        public static final int community_list_tab_information=0x7f0802d1;
        public static final int community_location=0x7f0802ce;
        public static final int community_manager=0x7f0802cc;
        public static final int community_ok=0x7f0802c5;
        public static final int community_quit=0x7f0802c3;
        public static final int community_recommend_target=0x7f0802cf;
        public static final int community_share=0x7f0802c2;
        public static final int community_unfollow=0x7f0802c6;
        public static final int confirm_finish_application=0x7f080272;
        public static final int confirm_new_password=0x7f0802a8;
        public static final int confirm_user_info=0x7f0802a3;
        public static final int confirm_user_info_description=0x7f0802a4;
        public static final int control_button_goal=0x7f080087;
        public static final int control_button_here=0x7f080088;
        public static final int control_button_next=0x7f080086;
        public static final int control_button_prev=0x7f080085;
        public static final int control_button_stop_navi=0x7f080089;
        public static final int coupon_acquired=0x7f0800fc;
        public static final int coupon_detail_title=0x7f0800fd;
        public static final int coupon_get=0x7f0800fe;
        public static final int coupon_history_add_format=0x7f0800ff;
        public static final int coupon_history_delete_format=0x7f080100;
        public static final int coupon_history_expire_format=0x7f080101;
        public static final int coupon_history_get_format=0x7f080102;
        public static final int coupon_history_tab_add_format=0x7f080103;
        public static final int coupon_history_tab_delete_format=0x7f080104;
        public static final int coupon_history_tab_expire_format=0x7f080105;
        public static final int coupon_history_tab_get_format=0x7f080106;
        public static final int coupon_history_tab_use_format=0x7f080107;
        public static final int coupon_history_use_format=0x7f080108;
        public static final int coupon_list_tab_all=0x7f080109;
        public static final int coupon_list_tab_from_favorites=0x7f08010a;
        public static final int coupon_list_tab_my_coupons=0x7f08010b;
        public static final int coupon_no_data_all=0x7f08010f;
        public static final int coupon_no_data_bookmark=0x7f080111;
        public static final int coupon_no_data_having=0x7f080110;
        public static final int coupon_number_can_be_used=0x7f08010c;
        public static final int coupon_number_used=0x7f08010d;
        public static final int coupon_used=0x7f08010e;
        public static final int elapsed_30day=0x7f080273;
        public static final int elapsed_day=0x7f080274;
        public static final int elapsed_hour=0x7f080275;
        public static final int elapsed_min=0x7f080276;
        public static final int errcode_cancel=0x7f080298;
        public static final int errcode_deny=0x7f080299;
        public static final int errcode_success=0x7f080297;
        public static final int errcode_unknown=0x7f08029a;
        public static final int errorpage_url=0x7f080277;
        public static final int event_detail=0x7f0802b5;
        public static final int event_introduction=0x7f0802b7;
        public static final int facebook_app_id=0x7f0800b7;
        public static final int favorite_list_add=0x7f0800fa;
        public static final int favorite_list_delete=0x7f0800fb;
        public static final int floor_navi_default_goal_name=0x7f080029;
        public static final int floornavi_help_floorchange=0x7f080159;
        public static final int floornavi_help_globalmenu=0x7f08015a;
        public static final int floornavi_help_overviewarea=0x7f08015b;
        public static final int floornavi_list_noshop=0x7f08015e;
        public static final int floornavi_route_button_off=0x7f08015c;
        public static final int floornavi_route_button_on=0x7f08015d;
        public static final int forgot_password_change=0x7f0801d0;
        public static final int forgot_password_description=0x7f0801d1;
        public static final int forgot_password_title=0x7f0801d2;
        public static final int global_map_common_title=0x7f08002f;
        public static final int global_search_result_count_label=0x7f08015f;
        public static final int global_search_section_shop_site=0x7f080160;
        public static final int global_search_section_user=0x7f080161;
        public static final int global_search_text_hint=0x7f080162;
        public static final int goto_send=0x7f080294;
        public static final int help_desc=0x7f080270;
        public static final int image_desc=0x7f080271;
        public static final int img_logo=0x7f0802af;
        public static final int info_copyright=0x7f08005f;
        public static final int info_powered_by_label=0x7f08005e;
        public static final int info_produced_by_label=0x7f08005d;
        public static final int info_title=0x7f08005b;
        public static final int info_version_label=0x7f08005c;
        public static final int initial_loading_build_map_data=0x7f080163;
        public static final int initial_loading_check_location=0x7f080164;
        public static final int initial_loading_extract_map_data=0x7f080165;
        public static final int initial_loading_fetch_map_data=0x7f080166;
        public static final int initial_loading_get_member_info=0x7f080167;
        public static final int initial_loading_regist_member=0x7f080168;
        public static final int initial_loading_set_member_info=0x7f080169;
        public static final int initial_loading_set_member_lang_info=0x7f08016a;
        public static final int initial_loading_set_member_sns_setting_info=0x7f08016b;
        public static final int initial_setting_user_policy_html=0x7f08016c;
        public static final int input_new_password=0x7f0802a7;
        public static final int kCaption_Cancel=0x7f080025;
        public static final int kCaption_No=0x7f080027;
        public static final int kCaption_OK=0x7f080024;
        public static final int kCaption_Settings=0x7f080028;
        public static final int kCaption_Yes=0x7f080026;
        public static final int kError_ErrorUnknown=0x7f080009;
        public static final int kError_FailedToDetectRoute=0x7f080008;
        public static final int kError_FailedToExtract=0x7f080005;
        public static final int kError_FailedToGetLocation=0x7f080007;
        public static final int kError_FailedToLoadFloorMap=0x7f080006;
        public static final int kError_FailedToParseJson=0x7f080004;
        public static final int kError_FailedToSearchPlaces=0x7f080003;
        public static final int kError_HttpClientException_ErrorCanceled=0x7f08000c;
        public static final int kError_HttpClientException_ErrorFailedToExtract=0x7f080010;
        public static final int kError_HttpClientException_ErrorNetwork=0x7f08000b;
        public static final int kError_HttpClientException_ErrorOpenFile=0x7f08000d;
        public static final int kError_HttpClientException_ErrorUnknown=0x7f08000f;
        public static final int kError_HttpClientException_ErrorWriteFile=0x7f08000e;
        public static final int kError_OutOfMemory=0x7f08000a;
        public static final int launch_wx=0x7f080295;
        public static final int like_count=0x7f0802ca;
        public static final int like_history_like_format=0x7f0800f3;
        public static final int like_history_like_timeline_format=0x7f0800f6;
        public static final int like_history_like_tweet_comment_format=0x7f0800f5;
        public static final int like_history_like_tweet_format=0x7f0800f4;
        public static final int loading_movie=0x7f08002e;
        public static final int login_confirm_description=0x7f0801d3;
        public static final int login_forgot_password=0x7f0801d4;
        public static final int login_login_area_subtitle=0x7f0801d5;
        public static final int login_login_area_title=0x7f0801d6;
        public static final int login_no_login_area_title=0x7f0801d7;
        public static final int login_temporary_login=0x7f0801d8;
        public static final int map_annotation_type=0x7f080183;
        public static final int map_busy=0x7f080188;
        public static final int map_change_map=0x7f080184;
        public static final int map_check_location=0x7f080185;
        public static final int map_date_needed_to_download=0x7f080202;
        public static final int map_date_needed_to_update=0x7f080203;
        public static final int map_display_shop_icon=0x7f080186;
        public static final int map_display_shop_name=0x7f080187;
        public static final int map_distance_another_building=0x7f08003b;
        public static final int map_distance_another_floor=0x7f08003a;
        public static final int map_distance_format_km=0x7f080038;
        public static final int map_distance_format_m=0x7f080037;
        public static final int map_distance_too_close=0x7f080039;
        public static final int map_distance_too_far=0x7f080036;
        public static final int map_facility=0x7f080189;
        public static final int map_facility_map_section=0x7f080191;
        public static final int map_facility_map_setting_label=0x7f080192;
        public static final int map_favorite_button_label=0x7f080034;
        public static final int map_layer_button_label=0x7f080033;
        public static final int map_list_button_label=0x7f080032;
        public static final int map_list_empty=0x7f08003d;
        public static final int map_location_disable=0x7f0802dc;
        public static final int map_map_button_label=0x7f080031;
        public static final int map_middle_string=0x7f08003e;

        /**
         * Common.
         */
        public static final int ptr_pull_to_refresh = 2131230904;
        public static final int ptr_release_to_refresh = 2131230905;
        public static final int ptr_refreshing = 2131230906;
        public static final int ptr_last_updated = 2131230907;

        public static final int name = 2131230908;


        /**
         * ErrorMessage.
         */
        public static final int webapi_010_003_failed = 2131230909;
        public static final int webapi_020_002_failed = 2131230910;
        public static final int webapi_020_002_nodata = 2131230911;
        public static final int webapi_030_002_failed = 2131230912;
        public static final int webapi_030_004_failed = 2131230913;
        public static final int webapi_030_004_success = 2131230914;
        public static final int webapi_030_005_failed = 2131230915;
        public static final int webapi_040_001_failed = 2131230916;
        public static final int webapi_040_001_nodata = 2131230917;
        public static final int webapi_040_002_failed = 2131230918;
        public static final int webapi_040_002_EZ_013 = 2131230919;
        public static final int webapi_040_003_failed = 2131230920;
        public static final int webapi_040_004_failed = 2131230921;
        public static final int webapi_040_005_failed = 2131230922;
        public static final int webapi_040_005_success = 2131230923;
        public static final int webapi_060_002_failed = 2131230924;
        public static final int webapi_060_002_success = 2131230925;
        public static final int webapi_060_002_failed_duplicate = 2131230926;
        public static final int webapi_060_003_failed = 2131230927;
        public static final int webapi_060_003_EZ_007 = 2131230928;
        public static final int webapi_060_004_failed = 2131230929;
        public static final int webapi_060_004_success = 2131230930;
        public static final int webapi_060_005_failed = 2131230931;
        public static final int webapi_060_006_failed = 2131230932;
        public static final int webapi_060_007_failed = 2131230933;




        public static final int map_navigation_disable = 2131231453;



        public static final int map_shop = 2131231114;
        public static final int map_show_current_position = 2131231115;
        public static final int map_show_facility_map = 2131231116;
        public static final int map_tab_list = 2131231117;
        public static final int map_tab_map = 2131231118;
        public static final int map_tab_setting = 2131231119;
        public static final int map_show_current_map = 2131231120;


        public static final int map_view_map = 2131230780;


        public static final int spot_list_sort_button = 2131231097;


        public static final int spot_sort_select_title = 2131231106;
        public static final int spot_sort_name_1 = 2131231103;
        public static final int spot_sort_name_2 = 2131231104;
        public static final int spot_sort_name_3 = 2131231105;


        public static final int spot_show_tweet_title_label = 2131231102;
        public static final int spot_show_tweet_empty_label = 2131231100;
        public static final int spot_show_tweet_loading_label = 2131231101;
        public static final int spot_panel_distance_label = 2131231098;
        public static final int spot_show_title = 2131231099;

        /**
         * StampCard
         */
        public static final int stamp_card_description = 2131231014;
        public static final int stamp_card_has_been_expired = 2131231015;
        public static final int stamp_card_list_tab_all = 2131231016;
        public static final int stamp_card_list_tab_participated = 2131231017;
        public static final int stamp_card_load_failed = 2131231018;
        public static final int stamp_card_number_stamp_cards_needed = 2131231019;
        public static final int stamp_card_number_stamp_cards_owned = 2131231020;
        public static final int stamp_card_number_stamp_cards_used = 2131231021;
        public static final int stamp_card_number_stamps_owned = 2131231022;
        public static final int stamp_card_no_data_all = 2131231023;
        public static final int stamp_card_no_data_inuse = 2131231024;
        public static final int stamp_card_no_data_bookmark = 2131231025;
        public static final int stamp_card_beacon_touch = 2131231026;

        public static final int stamp_history_add_format = 2131231027;
        public static final int stamp_history_cancel_format = 2131231028;
        public static final int stamp_history_delete_format = 2131231029;
        public static final int stamp_history_expire_format = 2131231030;
        public static final int stamp_history_get_format = 2131231031;
        public static final int stamp_history_tab_add_format = 2131231032;
        public static final int stamp_history_tab_cancel_format = 2131231033;
        public static final int stamp_history_tab_delete_format = 2131231034;
        public static final int stamp_history_tab_expire_format = 2131231035;
        public static final int stamp_history_tab_get_format = 2131231036;
        public static final int stamp_history_tab_use_format = 2131231037;
        public static final int stamp_history_use_format = 2131231038;


        public static final int point_tab_point = 2131231133;
        public static final int point_rank_name = 2131231132;
        public static final int point_point_needed = 2131231131;
        public static final int point_next_rank_format = 2131231130;
        public static final int point_cumulative_points = 2131231124;
        public static final int point_active_points = 2131231123;

        public static final int point_history_get_format = 2131231128;
        public static final int point_history_use_format = 2131231129;
        public static final int point_history_add_format = 2131231125;
        public static final int point_history_delete_format = 2131231126;
        public static final int point_history_expire_format = 2131231127;

        /**
         * NoticeList
         */
        public static final int notification_alreadyRead = 2131230833;
        public static final int notification_location = 2131230834;
        public static final int notification_toast = 2131230835;
        public static final int notification_empty = 2131230836;
        public static final int notification_detail_open_default_browser = 2131230967;
        public static final int notification_list_mark_all_as_read = 2131230968;
        public static final int notification_open_custom_url_failed = 2131230969;


        /**
         * MenuView
         */
        public static final int menu_favorite_title_text = 2131230831;
        public static final int menu_favorite_date_label = 2131230832;
        public static final int menu_floorselect_title_text = 2131230829;
        public static final int menu_notification_title_text = 2131230830;
        public static final int menu_purpose_title_text = 2131230828;
        public static final int menu_infomationLabel = 2131230816;
        public static final int menu_favoriteLabel = 2131230817;
        public static final int menu_layerLabel = 2131230818;
        public static final int menu_keyWordLabel = 2131230819;
        public static final int menu_syllabaryLabel = 2131230820;
        public static final int menu_purposeLabel = 2131230821;
        public static final int menu_circumferenceLabel = 2131230822;
        public static final int menu_settingLabel = 2131230823;
        public static final int menu_helpLabel = 2131230824;
        public static final int menu_floorLabel = 2131230825;
        public static final int menu_topLabel = 2131230826;
        public static final int menu_closeLabel = 2131230827;
        public static final int menu_point = 2131231167;
        public static final int menu_news_feed = 2131231166;
        public static final int menu_floormap = 2131231163;
        public static final int menu_read_qr = 2131231165;
        public static final int menu_my_page = 2131231164;
        public static final int menu_about_app = 2131231162;
        public static final int menu_shop_search = 2131231168;
        public static final int menu_stamp_card = 2131231169;
        public static final int menu_questionnaire = 2131231170;
        public static final int menu_parkingSpace=2131231442;
        public static final int menu_community_list=2131231424;


        // 添付したイメージファイルが無いエラーメッセージ
        public static final int send_img_file_not_exist = 2131231389;

        public static final int show_from_wx_tip = 2131231390;


        public static final int menu_item_back = 2131230858;
        public static final int menu_web_reload = 2131230859;
        public static final int menu_web_stop = 2131230860;
        public static final int menu_web_back = 2131230861;
        public static final int menu_web_forward = 2131230862;
        public static final int menu_web_open_browser = 2131230863;




        /*
         * Movement
         */
        public static final int message_launch_google_maps_app = 2131230737;


        public static final int message_enable_location_service = 2131230739;
        public static final int message_enable_wifi = 2131230738;


        /**
         * Reissue Password View
         */
        public static final int reissue_password_failed = 2131231376;

        /**
         * Registration View
         */
        public static final int user_register_birthdate_area_title = 2131231218;
        public static final int user_register_birthday_area_description = 2131231374;
        public static final int user_register_confirm_area_title = 2131231220;
        public static final int user_register_confirm_area_description = 2131231219;
        public static final int user_register_gender_area_title = 2131231221;
        public static final int user_register_gendar_description = 2131231375;
        public static final int user_register_password_area_title = 2131231224;
        public static final int user_register_password_confirm_area_title = 2131231225;
        public static final int user_register_mailaddress_area_title = 2131231222;
        public static final int user_register_nickname_area_title = 2131231227;
        public static final int user_register_nickname_area_description = 2131231226;
        public static final int user_register_phonenumber_area_title = 2131231223;
        public static final int user_register_phonenumber_description = 2131231377;
        public static final int user_register_password_description = 2131231378;
        public static final int user_register_profileimage_area_subtitle = 2131231228;
        public static final int user_register_profileimage_area_title = 2131231229;
        public static final int user_setting_please_register = 2131231230;

        public static final int terms_of_use_agree = 2131231213;
        public static final int terms_of_use_disagree = 2131231214;
        public static final int terms_of_use_load_failure = 2131231215;
        public static final int terms_of_use_must_agree = 2131231216;
        public static final int terms_of_use_url = 2131231217;

        public static final int reset = 2131231404;
        public static final int reg = 2131231379;




        public static final int reset_password = 2131231398;
        public static final int reset_password_dialog_message_01 = 2131231401;
        public static final int reset_password_new_placeholder = 2131231402;
        public static final int reset_password_confirm_placeholder = 2131231403;


        /**
         * Questionnaire View
         */
        public static final int questionnaire_confirm_answer = 2131231357;
        public static final int questionnaire_confirm_cancel = 2131231358;
        public static final int questionnaire_list_tab_all = 2131231359;
        public static final int questionnaire_list_tab_already_answered = 2131231360;
        public static final int questionnaire_no_data = 2131231362;
        public static final int questionnaire_no_answered_data = 2131231363;
        public static final int questionnaire_answer_period = 2131231361;
        public static final int questionnaire_answer_button = 2131231364;
        public static final int questionnaire_coupon_button = 2131231365;
        public static final int questionnaire_not_exist_error = 2131231356;
        public static final int questionnaire_max_selection = 2131231367;
        public static final int questionnaire_history_format = 2131231366;
        public static final int questionnaire_point_button = 2131231368;
        public static final int questionnaire_regist_answer = 2131231369;
        public static final int questionnaire_required = 2131231370;
        public static final int questionnaire_required_selection = 2131231371;
        public static final int questionnaire_hint = 2131231373;
        public static final int questionnaire_stamp_button = 2131231372;
        public static final int questionnaire_register = 2131231458;

        public static final int resource_loading = 2131231095;
        public static final int server_processing = 2131231096;
        public static final int message_offline_error = 2131231094;

        /**
         * Sync data Activity
         */
        public static final int needs_updating_data = 2131231354;

        /**
         * Setup View
         */
        public static final int sync_data_retry = 2131231237;
        public static final int sync_data_failed = 2131231236;
        public static final int message_error_download_floornavi = 2131231092;
        public static final int message_api003_getMemberInfo_default = 2131231090;


        public static final int message_enable_GPS = 2131231091;

        public static final int message_error_server_maintenance = 2131231093;



        /**
         * Common text for Error.
         */
        public static final int message_error_common = 2131231353;
        public static final int message_error_0001 = 2131231352;
        public static final int period_label = 2131231355;

        public static final int member_show_title = 2131231087;
        public static final int member_show_twitter_label = 2131231089;
        public static final int member_show_facebook_label = 2131231085;
        public static final int member_show_group_edit_button = 2131231086;
        public static final int member_show_tweet_list_button = 2131231088;
        public static final int member_count = 2131231435;


        /******* Common  *************/

        public static final int titlebar_button_menu = 2131230768;


        public static final int progress_label_loading = 2131230762;
        public static final int progress_label_uploading = 2131230763;
        public static final int progress_label_deleting = 2131230764;
        public static final int progress_label_reseting = 2131230765;


        public static final int toast_not_found_places = 2131230754;
        public static final int toast_not_found_place_pins = 2131230755;

        // Favorite
        public static final int message_confirm_delete_favorite = 2131230748;
        public static final int message_regist_favorite_failure = 2131230752;
        public static final int message_delete_favorite_failure = 2131230753;

        public static final int message_uuid_failure = 2131230751;
        public static final int message_test_login_failure = 2131230750;
        public static final int message_test_login_success = 2131230749;


        public static final int message_failed_to_upload_log = 2131230746;
        public static final int message_failed_to_delete_log = 2131230747;

        public static final int message_confirm_delete_log = 2131230745;

        /*
         * Settings View
         */
        public static final int settings_title = 2131230783;

        public static final int settings_log_title = 2131230784;
        public static final int settings_log_cnt = 2131230785;
        public static final int settings_log_upload_date = 2131230786;
        public static final int settings_log_upload = 2131230787;
        public static final int settings_log_delete = 2131230788;


        public static final int settings_reset_title = 2131230789;
        public static final int settings_reset_caption = 2131230790;
        public static final int settings_reset_do = 2131230791;
        public static final int message_confirm_reset = 2131230744;

        public static final int settings_route_priority_title = 2131230792;
        public static final int settings_route_priority_caption = 2131230793;
        public static final int settings_route_priority_stairs = 2131230794;
        public static final int settings_route_priority_elevator = 2131230795;
        public static final int settings_route_priority_escalator = 2131230796;


        public static final int settings_common_settings_title = 2131230797;
        public static final int settings_show_menu_when_startup = 2131230798;
        public static final int settings_show_menu_when_cell_of_bookmark_list_selected = 2131230799;
        public static final int settings_notification_distance_title = 2131230800;
        public static final int settings_notification_distance_caption = 2131230801;
        public static final int settings_notification_distance_near = 2131230802;
        public static final int settings_notification_distance_normal = 2131230803;
        public static final int settings_notification_distance_far = 2131230804;


        public static final int settings_launch_information_title = 2131230805;
        public static final int settings_launch_information_caption = 2131230806;
        public static final int settings_launch_information_button = 2131230807;

        public static final int settings_show_agreement_title = 2131230808;
        public static final int settings_show_agreement_caption = 2131230809;
        public static final int settings_show_agreement_button = 2131230810;


        /**
         * Shop Information View
         */
        public static final int map_textbox_hint = 2131230773;

        public static final int shop_detail_category = 2131230994;
        public static final int shop_detail_confirm_call = 2131230995;
        public static final int shop_detail_coupon_nodata = 2131230996;
        public static final int shop_detail_load_old_notification = 2131230997;
        public static final int shop_detail_location = 2131230998;
        public static final int shop_detail_notification_nodata = 2131230999;
        public static final int shop_detail_open_hour = 2131231000;
        public static final int shop_detail_open_hour_format = 2131231001;
        public static final int shop_detail_questionnaire_nodata = 2131231002;
        public static final int shop_detail_shop_info = 2131231003;
        public static final int shop_detail_stamp_card = 2131231004;
        public static final int shop_detail_stamp_card_nodata = 2131231005;
        public static final int shop_detail_tab_service = 2131231006;
        public static final int shop_detail_tab_shop_info = 2131231007;
        public static final int shop_detail_tel = 2131231008;
        public static final int shop_detail_timeline_nodata = 2131231009;
        public static final int shop_detail_url = 2131231010;

        public static final int shop_search_tab_alphabetical = 2131231011;
        public static final int shop_search_tab_by_category = 2131231012;
        public static final int shop_search_tab_by_floor = 2131231013;

        public static final int search_header_title = 2131230868;
        public static final int search_free_word = 2131230869;
        public static final int search_category = 2131230870;
        public static final int search_clear = 2131230871;
        public static final int search_cancel = 2131230872;
        public static final int search_ok = 2131230873;
        public static final int search_filter_word = 2131230874;
        public static final int search_release = 2131230875;
        public static final int search_released = 2131230876;

        /**
         * Notice
         */
        public static final int message_goal_msg = 2131230740;
        public static final int message_get_stamp = 2131230741;
        public static final int message_route_detection_failure = 2131230742;
        public static final int message_start_navi_failure = 2131230743;

        /* ====评论View是使用的String====*/
        public static final int tweet_find_type_hashtag = 2131231150;
        public static final int tweet_find_type_shop = 2131231152;
        public static final int tweet_find_type_facility = 2131231149;
        public static final int tweet_find_type_nickname = 2131231151;
        public static final int tweet_find_tab_shop_list = 2131231148;
        public static final int tweet_find_placeholder = 2131231147;
        public static final int tweet_list_tab_mytweet = 2131231153;
        public static final int tweet_confirm_delete_mood = 2131231136;


        //Post Tweet
        public static final int tweet_post_facebook_post_failed= 2131231155;
        public static final int tweet_post_twitter_post_failed=2131231159;
        public static final int tweet_post_sns_post_failed = 2131231158;
        public static final int tweet_post_image_confirm_never_again=2131231156;
        public static final int tweet_post_only_one_image_confirm=2131231157;
        public static final int tweet_take_picture=2131231161;
        public static final int tweet_select_picture_failed=2131231160;
        public static final int tweet_num_characters=2131231154;
        public static final int tweet_confirm_delete_attachment=2131231135;
        public static final int tweet_confirm_add_picture=2131231134;


        //Tweet Detail View
        public static final int tweet_detail_delete_tweet = 2131231141;
        public static final int tweet_detail_report_tweet = 2131231144;
        public static final int tweet_detail_delete_comment = 2131231140;
        public static final int tweet_detail_report_comment = 2131231143;
        public static final int tweet_detail_comment_placeholder= 2131231139;
        public static final int tweet_detail_tweet_confirm_delete= 2131231145;
        public static final int tweet_detail_tweet_confirm_report= 2131231146;
        public static final int tweet_detail_comment_confirm_delete= 2131231137;
        public static final int tweet_detail_comment_confirm_report= 2131231138;
        public static final int tweet_detail_load_old_comment=2131231142;


        /**
         * My Page
         */
        public static final int mypage_logout_confirm = 2131231196;
        public static final int mycode_description = 2131231193;
        public static final int mycode_please_register = 2131231194;
        public static final int mycode_user_id = 2131231195;


        /**
         * 設定画面
         */
        public static final int setting_push_notification = 2131231205;
        public static final int setting_push_notification_confirm = 2131231206;
        public static final int setting_email_notification = 2131231197;
        public static final int setting_email_notification_confirm = 2131231198;
        public static final int setting_oauth_unlink=2131231204;


        public static final int setting_facebook_oauth=2131231200;
        public static final int setting_sina_weibo_oauth = 2131231209;
        public static final int setting_sina_weibo_oauth_succeed = 2131231210;
        public static final int setting_sina_weibo_logout_confirm = 2131231211;
        public static final int setting_sina_weibo_logout_succeed = 2131231212;



        public static final int setting_sns_account_confirm = 2131231207;
        public static final int setting_sns_select_account = 2131231208;

        public static final int setting_get_facebook_account_failed = 2131231201;
        public static final int setting_get_twitter_account_failed_iphone = 2131231203;
        public static final int setting_get_twitter_account_failed = 2131231202;
        public static final int setting_facebook_logout_confirm = 2131231199;

        public static final int sns_tip_001 = 2131231472;

        /*QR内容判定後のメッセージ  */
        public static final int scan_label_1 = 2131231461;
        public static final int scan_label_2 = 2131231462;
        public static final int scan_label_3 = 2131231463;
        public static final int scan_label_4 = 2131231464;

        /*QR タイトル */
        public static final int scan_title_1 = 2131231459;
        public static final int scan_title_2 = 2131231460;



        public static final int scan_shop_time = 2131231465;

        /*QRコードのエラーメッセージ */
        public static final int scan_error_default = 2131231466;
        public static final int scan_error_ez002 = 2131231467;
        public static final int scan_error_ez021 = 2131231468;
        public static final int scan_error_ez022 = 2131231469;
        public static final int scan_error_ez023 = 2131231470;
        public static final int scan_error_ez024 = 2131231471;


        public static final int step_start_button_1 = 2131231454;
        public static final int step_start_button_2 = 2131231455;
        public static final int qr_msg_camera_framework_bug = 2131231456;
        public static final int qr_button_ok = 2131231457;

        //駐車場機能用
        public static final int parking_map_switch=2131231443;
        public static final int parking_save=2131231444;
        public static final int parking_navigation=2131231445;
        public static final int parking_ok=2131231446;
        public static final int parking_confirm=2131231447;
        public static final int parking_over_confirm=2131231448;
        public static final int parking_navigation_disable=2131231449;
        public static final int parking_save_disable=2131231450;
        public static final int parking_succuce=2131231451;



    }
    public static final class styleable {
        public static final int[] AbsListView = {
            0x7f010068, 
            0x7f010069, 
            0x7f01006a, 
            0x7f01006b, 
            0x7f01006c, 
            0x7f01006d, 
            0x7f01006e, 
            0x7f01006f, 
            0x7f010070, 
            0x7f010071, 
            0x7f010072
        };
        public static final int AbsListView_drawSelectorOnTop = 1;
        public static final int AbsListView_stackFromBottom = 2;
        public static final int AbsListView_scrollingCache = 3;
        public static final int AbsListView_textFilterEnabled = 4;
        public static final int AbsListView_transcriptMode = 5;
        public static final int AbsListView_cacheColorHint = 6;
        public static final int AbsListView_fastScrollEnabled = 7;
        public static final int AbsListView_smoothScrollbar = 8;
        public static final int AbsListView_fastScrollAlwaysVisible = 10;
        public static final int AbsListView_listSelector = 0;
        public static final int AbsListView_choiceMode = 9;
        public static final int[] CustomDialog = {
            0x7f010014
        };
        public static final int CustomDialog_maxWidth = 0;
        public static final int[] ListView = {
            0x7f010073, 
            0x7f010074, 
            0x7f010075, 
            0x7f010076, 
            0x7f010077
        };
        public static final int ListView_dividerHeight = 0;
        public static final int ListView_headerDividersEnabled = 1;
        public static final int ListView_footerDividersEnabled = 2;
        public static final int ListView_overScrollHeader = 3;
        public static final int ListView_overScrollFooter = 4;
        public static final int[] MapAttrs = {
            0x7f010000, 
            0x7f010001, 
            0x7f010002, 
            0x7f010003, 
            0x7f010004, 
            0x7f010005, 
            0x7f010006, 
            0x7f010007, 
            0x7f010008, 
            0x7f010009, 
            0x7f01000a, 
            0x7f01000b, 
            0x7f01000c, 
            0x7f01000d
        };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int MapAttrs_mapType = 0;
        public static final int[] PinterestLikeAdapterView = {
            0x7f010017, 
            0x7f010018, 
            0x7f010019, 
            0x7f01001a
        };
        public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;
        public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;
        public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;
        public static final int PinterestLikeAdapterView_plaColumnNumber = 0;
        public static final int[] ProfileGridView = {
            0x7f010012, 
            0x7f010013
        };
        public static final int ProfileGridView_imageWidth = 0;
        public static final int ProfileGridView_imageHeight = 1;
        public static final int[] ViewGroup = {
            0x7f01005e, 
            0x7f01005f, 
            0x7f010060, 
            0x7f010061, 
            0x7f010062, 
            0x7f010063, 
            0x7f010064, 
            0x7f010065, 
            0x7f010066, 
            0x7f010067
        };
        public static final int ViewGroup_animateLayoutChanges = 0;
        public static final int ViewGroup_clipChildren = 1;
        public static final int ViewGroup_clipToPadding = 2;
        public static final int ViewGroup_layoutAnimation = 3;
        public static final int ViewGroup_animationCache = 4;
        public static final int ViewGroup_persistentDrawingCache = 5;
        public static final int ViewGroup_alwaysDrawnWithCache = 6;
        public static final int ViewGroup_addStatesFromChildren = 7;
        public static final int ViewGroup_descendantFocusability = 8;
        public static final int ViewGroup_splitMotionEvents = 9;
        public static final int[] ViewIndicator = {
            0x7f01000e, 
            0x7f01000f, 
            0x7f010010, 
            0x7f010011
        };
        public static final int ViewIndicator_active = 0;
        public static final int ViewIndicator_inactive = 1;
        public static final int ViewIndicator_radius = 2;
        public static final int ViewIndicator_distance = 3;
        public static final int[] View = {
            0x7f01001b, 
            0x7f01001c, 
            0x7f01001d, 
            0x7f01001e, 
            0x7f01001f, 
            0x7f010020, 
            0x7f010021, 
            0x7f010022, 
            0x7f010023, 
            0x7f010024, 
            0x7f010025, 
            0x7f010026, 
            0x7f010027, 
            0x7f010028, 
            0x7f010029, 
            0x7f01002a, 
            0x7f01002b, 
            0x7f01002c, 
            0x7f01002d, 
            0x7f01002e, 
            0x7f01002f, 
            0x7f010030, 
            0x7f010031, 
            0x7f010032, 
            0x7f010033, 
            0x7f010034, 
            0x7f010035, 
            0x7f010036, 
            0x7f010037, 
            0x7f010038, 
            0x7f010039, 
            0x7f01003a, 
            0x7f01003b, 
            0x7f01003c, 
            0x7f01003d, 
            0x7f01003e, 
            0x7f01003f, 
            0x7f010040, 
            0x7f010041, 
            0x7f010042, 
            0x7f010043, 
            0x7f010044, 
            0x7f010045, 
            0x7f010046, 
            0x7f010047, 
            0x7f010048, 
            0x7f010049, 
            0x7f01004a, 
            0x7f01004b, 
            0x7f01004c, 
            0x7f01004d, 
            0x7f01004e, 
            0x7f01004f, 
            0x7f010050, 
            0x7f010051, 
            0x7f010052, 
            0x7f010053, 
            0x7f010054, 
            0x7f010055, 
            0x7f010056, 
            0x7f010057, 
            0x7f010058, 
            0x7f010059, 
            0x7f01005a, 
            0x7f01005b, 
            0x7f01005c, 
            0x7f01005d
        };
        public static final int View_accessibilityFocusable = 66;
        public static final int View_alpha = 50;
        public static final int View_clickable = 36;
        public static final int View_contentDescription = 47;
        public static final int View_drawingCacheQuality = 40;
        public static final int View_duplicateParentState = 42;
        public static final int View_fadeScrollbars = 18;
        public static final int View_fadingEdge = 28;
        public static final int View_fadingEdgeLength = 30;
        public static final int View_filterTouchesWhenObscured = 39;
        public static final int View_fitsSystemWindows = 14;
        public static final int View_focusable = 11;
        public static final int View_focusableInTouchMode = 12;
        public static final int View_hapticFeedbackEnabled = 46;
        public static final int View_id = 0;
        public static final int View_importantForAccessibility = 65;
        public static final int View_isScrollContainer = 17;
        public static final int View_keepScreenOn = 41;
        public static final int View_layerType = 61;
        public static final int View_layoutDirection = 62;
        public static final int View_longClickable = 37;
        public static final int View_minHeight = 43;
        public static final int View_minWidth = 44;
        public static final int View_nextFocusDown = 34;
        public static final int View_nextFocusForward = 35;
        public static final int View_nextFocusLeft = 31;
        public static final int View_nextFocusRight = 32;
        public static final int View_nextFocusUp = 33;
        public static final int View_onClick = 48;
        public static final int View_overScrollMode = 49;
        public static final int View_padding = 4;
        public static final int View_paddingBottom = 8;
        public static final int View_paddingEnd = 10;
        public static final int View_paddingLeft = 5;
        public static final int View_paddingRight = 7;
        public static final int View_paddingStart = 9;
        public static final int View_paddingTop = 6;
        public static final int View_requiresFadingEdge = 29;
        public static final int View_rotation = 55;
        public static final int View_rotationX = 56;
        public static final int View_rotationY = 57;
        public static final int View_saveEnabled = 38;
        public static final int View_scaleX = 58;
        public static final int View_scaleY = 59;
        public static final int View_scrollX = 2;
        public static final int View_scrollY = 3;
        public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
        public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
        public static final int View_scrollbarDefaultDelayBeforeFade = 20;
        public static final int View_scrollbarFadeDuration = 19;
        public static final int View_scrollbarSize = 21;
        public static final int View_scrollbarStyle = 16;
        public static final int View_scrollbarThumbHorizontal = 22;
        public static final int View_scrollbarThumbVertical = 23;
        public static final int View_scrollbarTrackHorizontal = 24;
        public static final int View_scrollbarTrackVertical = 25;
        public static final int View_scrollbars = 15;
        public static final int View_soundEffectsEnabled = 45;
        public static final int View_tag = 1;
        public static final int View_textAlignment = 64;
        public static final int View_textDirection = 63;
        public static final int View_transformPivotX = 53;
        public static final int View_transformPivotY = 54;
        public static final int View_translationX = 51;
        public static final int View_translationY = 52;
        public static final int View_verticalScrollbarPosition = 60;
        public static final int View_visibility = 13;
    }
    public static final class xml {

        public static final int preferences = 0x7f050000;
    }
}

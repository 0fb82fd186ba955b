package com.zalsavel.pochi;

public final class R {
    public static final class anim {
        public static final int enter=0x7f040000;
        public static final int exit=0x7f040001;
        public static final int overshoot=0x7f040007;
        public static final int push_left_in=0x7f040008;
        public static final int push_left_out=0x7f040009;
        public static final int push_right_in=0x7f04000a;
        public static final int push_right_out=0x7f04000b;
        public static final int toast_enter=0x7f04000c;
        public static final int toast_exit=0x7f04000d;
    }
    public static final class color {
        public static final int bookmark_green=0x7f0a001c;
        public static final int bookmark_yellow=0x7f0a001d;
        public static final int button_current_text=0x7f0a0072;
        public static final int custom_tag_text=0x7f0a0077;
        public static final int favorite_button_edit_color=0x7f0a0078;
        public static final int favorite_button_edit_off_color=0x7f0a0019;
        public static final int favorite_button_edit_out_color=0x7f0a0017;
        public static final int favorite_button_edit_tap_color=0x7f0a0018;
        /**  ----------------------------------------------- お気に入りタブボタンのフォントカラー 
         */
        public static final int favorite_button_finish_off_color=0x7f0a0016;
        public static final int favorite_button_finish_out_color=0x7f0a0014;
        public static final int favorite_button_finish_tap_color=0x7f0a0015;
        public static final int kidoku_text=0x7f0a0079;
        public static final int list_row=0x7f0a007b;
        public static final int loding_pink=0x7f0a0008;
        /* Color */
        public static final int main_pink=0x7f0a0003;
        public static final int menu_list_background=0x7f0a000f;
        public static final int menu_list_group_backColor=0x7f0a0009;
        public static final int menu_list_normal_backColor=0x7f0a000b;
        public static final int menu_list_press_backColor=0x7f0a000a;
        public static final int menu_list_text=0x7f0a007c;
        public static final int menu_list_text_normal=0x7f0a000d;
        public static final int menu_list_text_pink=0x7f0a007d;
        public static final int menu_list_text_pressed=0x7f0a000e;
        public static final int menu_list_text_shadow=0x7f0a000c;
        public static final int menu_list_title_text=0x7f0a0010;
        public static final int pendulum_led_color=0x7f0a0005;
        public static final int search_result_list_background_even=0x7f0a0013;
        public static final int search_result_list_background_odd=0x7f0a0012;
        public static final int search_result_list_background_press=0x7f0a0011;
        public static final int settings_btn_text=0x7f0a007e;
        public static final int settings_header_color=0x7f0a0007;
        /**  
                ロード画面の背景のグラデーションの色--------------------
             
         */
        public static final int splash_background_bottom=0x7f0a001b;
        public static final int splash_background_top=0x7f0a001a;
        public static final int text_pink=0x7f0a0004;
        public static final int titlebar_button_menu=0x7f0a007f;
        /** 透明 
         */
        public static final int transparent=0x7f0a0002;
        public static final int white_background=0x7f0a0006;
    }
    public static final class dimen {
        public static final int balloon_offset_x=0x7f070009;
        public static final int balloon_offset_y=0x7f07000a;
    }
    public static final class drawable {
        public static final int arrow_button_left=0x7f020000;
        public static final int arrow_button_right=0x7f020001;
        public static final int ashiato=0x7f020002;
        public static final int ashiato_loading=0x7f020003;
        public static final int back_bottom=0x7f020004;
        public static final int back_bottom_shadow=0x7f020005;
        /**  リスト背景 
         */
        public static final int back_list_deeppink=0x7f020006;
        public static final int back_list_lightpink=0x7f020007;
        public static final int back_pink=0x7f020008;
        public static final int back_top=0x7f020009;
        public static final int back_top_shadow=0x7f02000a;
        /**  足跡画面背景関連 
         */
        public static final int background_ashiato_gray=0x7f02000b;
        public static final int background_ashiato_pink=0x7f02000c;
        /**  吹き出し画面関連 
         */
        public static final int balloon_button_close=0x7f02000d;
        public static final int balloon_button_detail=0x7f02000e;
        public static final int balloon_button_route=0x7f02000f;
        public static final int balloon_outline_button_detail_off=0x7f020010;
        public static final int balloon_outline_button_detail_out=0x7f020011;
        public static final int balloon_outline_button_detail_tap=0x7f020012;
        public static final int balloon_outline_button_route_off=0x7f020013;
        public static final int balloon_outline_button_route_out=0x7f020014;
        public static final int balloon_outline_button_route_tap=0x7f020015;
        public static final int balloon_outline_close_off=0x7f020016;
        public static final int balloon_outline_close_tap=0x7f020017;
        public static final int balloon_outline_noimage=0x7f020018;
        public static final int balloon_outline_window_black=0x7f020019;
        /**  ブックマーク一覧関連 
         */
        public static final int bookmark_check_label=0x7f02001b;
        public static final int bookmark_check_mark=0x7f02001c;
        public static final int bookmark_delete_label=0x7f02001d;
        public static final int bookmark_delete_mark=0x7f02001e;
        public static final int bookmark_list_cell_anchor_bg=0x7f02001f;
        public static final int bookmark_list_cell_bg=0x7f020020;
        public static final int bookmark_list_cell_shadow=0x7f020021;
        public static final int bookmark_map_button=0x7f020022;
        public static final int bookmark_map_button_off=0x7f020023;
        public static final int bookmark_map_button_tap=0x7f020024;
        public static final int btn_check_off=0x7f020029;
        public static final int btn_check_off_pressed=0x7f02002a;
        public static final int btn_check_off_selected=0x7f02002b;
        public static final int btn_check_on=0x7f02002c;
        public static final int btn_check_on_pressed=0x7f02002d;
        public static final int btn_check_on_selected=0x7f02002e;
        public static final int btn_radio_off=0x7f02002f;
        public static final int btn_radio_off_pressed=0x7f020030;
        public static final int btn_radio_off_selected=0x7f020031;
        public static final int btn_radio_on=0x7f020032;
        public static final int btn_radio_on_pressed=0x7f020033;
        public static final int btn_radio_on_selected=0x7f020034;
        public static final int button_kidoku=0x7f020035;
        public static final int button_kidoku_off=0x7f020036;
        public static final int button_kidoku_out=0x7f020037;
        public static final int button_kidoku_tap=0x7f020038;
        /**  メインメニュー関連 
         */
        public static final int button_main_quickmenu_off=0x7f020039;
        public static final int button_main_quickmenu_on=0x7f02003a;
        public static final int button_main_quickmenu_out=0x7f02003b;
        public static final int button_main_quickmenuoff_off=0x7f02003c;
        public static final int button_menu_off=0x7f02003d;
        public static final int button_menu_tap=0x7f02003e;
        public static final int button_ok_off=0x7f02003f;
        public static final int button_ok_out=0x7f020040;
        public static final int button_ok_tap=0x7f020041;
        public static final int button_right_arrow=0x7f020042;
        public static final int button_route_off=0x7f020043;
        public static final int button_route_tap=0x7f020044;
        /**  キャラ足関連関連 
         */
        public static final int character_legs=0x7f020046;
        public static final int checkbox_button=0x7f020047;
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
        /**  カスタムトースト関連 
         */
        public static final int custom_toast_arrow=0x7f0200b7;
        public static final int custom_toast_arrow_bg=0x7f0200b8;
        public static final int custom_toast_background=0x7f0200b9;
        public static final int custom_toast_background2=0x7f0200ba;
        public static final int custom_toast_icon=0x7f0200bb;
        /**  カスタムダイアログ 
         */
        public static final int customdialog_bg=0x7f0200bc;
        public static final int customdialog_btn_bg_image=0x7f0200bd;
        public static final int customdialog_btn_bg_off=0x7f0200be;
        public static final int customdialog_btn_bg_tap=0x7f0200bf;
        public static final int customdialog_tiltle_bg=0x7f0200c0;
        /**  お気に入り一覧関連 
         */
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
        /**  検索（ワード・条件）関連 
         */
        public static final int filter_button_clear_not_enabled=0x7f0200cc;
        public static final int filter_button_clear_off=0x7f0200cd;
        public static final int filter_button_clear_out=0x7f0200ce;
        public static final int filter_button_clear_tap=0x7f0200cf;
        public static final int filter_button_search=0x7f0200d0;
        public static final int filter_button_search_off=0x7f0200d1;
        public static final int filter_button_search_tap=0x7f0200d2;
        public static final int filter_checkbox=0x7f0200d3;
        public static final int filter_checkmark=0x7f0200d4;
        /**  フロア切り替え認識器関連 
         */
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
        /**  フッター関連 
         */
        public static final int footer_background_shadow=0x7f0200f8;
        public static final int footer_character_shiba=0x7f0200f9;
        public static final int footer_character_tosa=0x7f0200fa;
        public static final int goal_icon_shiba=0x7f0200fd;
        public static final int here_running=0x7f0200fe;
        public static final int here_standing=0x7f0200ff;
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
        /**  リスト共通 
         */
        public static final int list_icon_frame=0x7f020128;
        public static final int list_icon_noimage=0x7f02012d;
        /**  マップ画面関連 
         */
        public static final int map_clear_button=0x7f02013d;
        public static final int map_icon_genzaichi_01=0x7f020145;
        public static final int map_icon_genzaichi_02=0x7f020146;
        public static final int map_icon_genzaichi_handsdown=0x7f020147;
        public static final int map_icon_genzaichi_handsup=0x7f020148;
        public static final int map_icon_genzaichi_handsup_jump=0x7f020149;
        public static final int map_icon_genzaichi_shadow=0x7f02014a;
        /** マップタブ関連 
         */
        public static final int map_tab_button_list_off=0x7f02014b;
        public static final int map_tab_button_list_on=0x7f02014c;
        public static final int map_tab_button_map_off=0x7f02014d;
        public static final int map_tab_button_map_on=0x7f02014e;
        public static final int map_tab_list_button=0x7f02014f;
        public static final int map_tab_map_button=0x7f020150;
        public static final int map_tab_shadow=0x7f020151;
        /**  検索ボックス関連 
         */
        public static final int map_textbox_icon_clear_off=0x7f020152;
        public static final int map_textbox_icon_clear_tap=0x7f020153;
        public static final int map_textbox_icon_search=0x7f020154;
        public static final int map_textbox_open=0x7f020155;
        /**  メニュー関連 
         */
        public static final int menu_background_image=0x7f020159;
        public static final int menu_circumference_button=0x7f02015a;
        public static final int menu_close_button=0x7f02015b;
        public static final int menu_favorite_button=0x7f02015c;
        public static final int menu_floor_button=0x7f02015d;
        public static final int menu_help_button=0x7f02015e;
        public static final int menu_icon_50_off=0x7f02015f;
        public static final int menu_icon_50_tap=0x7f020160;
        public static final int menu_icon_back_off=0x7f020162;
        public static final int menu_icon_back_tap=0x7f020163;
        public static final int menu_icon_category_off=0x7f020164;
        public static final int menu_icon_category_tap=0x7f020165;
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
        public static final int menu_icon_freeword_off=0x7f020177;
        public static final int menu_icon_freeword_tap=0x7f020178;
        public static final int menu_icon_help_off=0x7f020179;
        public static final int menu_icon_help_tap=0x7f02017a;
        public static final int menu_icon_info_off=0x7f02017b;
        public static final int menu_icon_info_tap=0x7f02017c;
        public static final int menu_icon_layer_off=0x7f02017e;
        public static final int menu_icon_layer_tap=0x7f02017f;
        public static final int menu_icon_leisure=0x7f020180;
        public static final int menu_icon_noimage=0x7f020183;
        public static final int menu_icon_noncategory=0x7f020184;
        public static final int menu_icon_noncategory_off=0x7f020185;
        public static final int menu_icon_noncategory_tap=0x7f020186;
        public static final int menu_icon_notification_default=0x7f020187;
        public static final int menu_icon_play_off=0x7f020188;
        public static final int menu_icon_play_tap=0x7f020189;
        public static final int menu_icon_rest=0x7f02018c;
        public static final int menu_icon_rest_off=0x7f02018d;
        public static final int menu_icon_rest_tap=0x7f02018e;
        public static final int menu_icon_set_off=0x7f02018f;
        public static final int menu_icon_set_tap=0x7f020190;
        public static final int menu_icon_top_off=0x7f020196;
        public static final int menu_icon_top_tap=0x7f020197;
        public static final int menu_infomation_button=0x7f020199;
        public static final int menu_keyword_button=0x7f02019a;
        public static final int menu_layer_button=0x7f02019b;
        public static final int menu_list_background=0x7f02019c;
        public static final int menu_logo_menu=0x7f02019d;
        public static final int menu_logo_pochi=0x7f02019e;
        public static final int menu_purpose_button=0x7f02019f;
        public static final int menu_setting_button=0x7f0201a1;
        public static final int menu_syllabary_button=0x7f0201a2;
        public static final int menu_top_button=0x7f0201a3;
        /**  通知関連--------------------------------------------------- 
         */
        public static final int notification_already_read_button=0x7f0201c3;
        public static final int notification_back_icon=0x7f0201c4;
        public static final int notification_balloon=0x7f0201c5;
        public static final int notification_balloon_off=0x7f0201c6;
        public static final int notification_balloon_tap=0x7f0201c7;
        /**  お知らせの未読既読の画像------------------------------------------ 
         */
        public static final int notify_readed=0x7f0201c8;
        public static final int notify_unread=0x7f0201c9;
        /**  スポット詳細関連 
         */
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
        public static final int pin_icon_duplicate_places=0x7f0201eb;
        public static final int pin_icon_eat_large_off=0x7f0201ec;
        public static final int pin_icon_eat_large_tap=0x7f0201ed;
        /**  ピンアイコン関連 
         */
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
        public static final int splash=0x7f020238;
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
    }
    public static final class id {
        public static final int agree_button=0x7f0b0042;
        public static final int arrow=0x7f0b0111;
        public static final int arrow_bg=0x7f0b0110;
        public static final int arrow_left=0x7f0b020d;
        public static final int arrow_right=0x7f0b020e;
        public static final int ashiatoCircle=0x7f0b02ca;
        public static final int ashiatoLayout=0x7f0b02c9;
        public static final int baselayout=0x7f0b0142;
        public static final int bookmark=0x7f0b0117;
        public static final int bookmark_cell_left_anchor=0x7f0b0064;
        public static final int bookmark_cell_right_anchor=0x7f0b0069;
        public static final int bookmark_list_cell_back=0x7f0b0053;
        public static final int bookmark_list_cell_fore=0x7f0b0054;
        public static final int bookmark_list_cell_fore_bg=0x7f0b0055;
        public static final int bookmark_list_cell_inner=0x7f0b0056;
        public static final int btnCancel=0x7f0b010b;
        public static final int btnOK=0x7f0b010c;
        public static final int cancel_button=0x7f0b008a;
        public static final int category_label=0x7f0b021c;
        public static final int check_box=0x7f0b027a;
        public static final int check_label=0x7f0b0067;
        public static final int check_mark=0x7f0b0068;
        public static final int clear_button=0x7f0b0283;
        public static final int close_button=0x7f0b0040;
        public static final int contents_container=0x7f0b0051;
        public static final int contents_horizontal_container=0x7f0b0052;
        public static final int control_button_floor_down=0x7f0b026a;
        public static final int control_button_floor_up=0x7f0b0269;
        public static final int control_button_goal=0x7f0b0267;
        public static final int control_button_stop_navi=0x7f0b0268;
        public static final int control_buttons_layout=0x7f0b0162;
        public static final int date=0x7f0b005a;
        public static final int date_label=0x7f0b0059;
        public static final int delete_label=0x7f0b006c;
        public static final int delete_mark=0x7f0b006d;
        public static final int detail_button=0x7f0b0211;
        public static final int dialog_frame=0x7f0b003d;
        public static final int disagree_button=0x7f0b0041;
        public static final int empty_favorite=0x7f0b005d;
        public static final int empty_layer=0x7f0b0063;
        public static final int fade_layout=0x7f0b028a;
        public static final int favicon=0x7f0b02cd;
        public static final int favorite_layout=0x7f0b005b;
        public static final int favorite_list=0x7f0b005c;
        public static final int favorite_minus_button=0x7f0b0213;
        public static final int favorite_plus_button=0x7f0b0212;
        public static final int floorMsg=0x7f0b0132;
        public static final int floor_navi_layout=0x7f0b0139;
        public static final int floorlayoutouter=0x7f0b012c;
        public static final int floormap_button=0x7f0b0214;
        public static final int floorname_floorname=0x7f0b013e;
        public static final int floorname_layout=0x7f0b013d;
        public static final int floornavi=0x7f0b0116;
        public static final int floortext=0x7f0b012e;
        public static final int globalmap=0x7f0b0115;
        public static final int globalmap_layout=0x7f0b0160;
        public static final int group_indent=0x7f0b0130;
        public static final int header_slide_layout=0x7f0b01b0;
        public static final int icon=0x7f0b0057;
        public static final int icon_frame=0x7f0b0131;
        public static final int icon_notification=0x7f0b0209;
        public static final int image=0x7f0b0114;
        public static final int inner_background=0x7f0b01c7;
        public static final int innter_out=0x7f0b01c4;
        public static final int layer_layout=0x7f0b0061;
        public static final int layer_list=0x7f0b0062;
        public static final int left_anchor_bg=0x7f0b0065;
        public static final int left_anchor_bg_shadow=0x7f0b0066;
        public static final int linearLayout1=0x7f0b010a;
        public static final int linearLayout2=0x7f0b0104;
        public static final int linearLayoutEven=0x7f0b0134;
        public static final int linearLayoutOdd=0x7f0b0135;
        public static final int list_floor_image=0x7f0b012d;
        public static final int list_linear_parent=0x7f0b01f8;
        public static final int listlayoutwebouter=0x7f0b01ca;
        public static final int listpurposeimage=0x7f0b01d0;
        public static final int listpurposelayoutouter=0x7f0b01cf;
        public static final int listpurposetext=0x7f0b01d1;
        public static final int listwebimage=0x7f0b01cb;
        public static final int listwebtext=0x7f0b01cc;
        public static final int loading=0x7f0b0230;
        public static final int location_settings=0x7f0b011a;
        public static final int map_button=0x7f0b005e;
        public static final int map_category_box_layout=0x7f0b01ab;
        public static final int map_category_box_text=0x7f0b01ac;
        public static final int map_clear_category_button=0x7f0b01ad;
        public static final int map_clear_textbox_button=0x7f0b01c2;
        public static final int map_dog_layout=0x7f0b0165;
        public static final int map_dog_legs_layout=0x7f0b0167;
        public static final int map_header_layout=0x7f0b0168;
        public static final int map_here_button=0x7f0b0166;
        public static final int map_hidebox=0x7f0b01b3;
        public static final int map_layout=0x7f0b0161;
        public static final int map_list_layout=0x7f0b0141;
        public static final int map_listview_layout=0x7f0b01b9;
        public static final int map_menu_button=0x7f0b02c5;
        public static final int map_search_icon=0x7f0b01c0;
        public static final int map_textbox_edit=0x7f0b01c1;
        public static final int map_textbox_layout=0x7f0b01bf;
        public static final int mapview=0x7f0b0143;
        public static final int menu_back=0x7f0b02d8;
        public static final int menu_button_over=0x7f0b01c6;
        public static final int menu_title_over=0x7f0b01c5;
        public static final int menu_view=0x7f0b01ce;
        public static final int menu_web_back=0x7f0b02db;
        public static final int menu_web_forward=0x7f0b02dc;
        public static final int menu_web_open_browser=0x7f0b02dd;
        public static final int menu_web_reload=0x7f0b02d9;
        public static final int menu_web_stop=0x7f0b02da;
        public static final int menuicon=0x7f0b01c8;
        public static final int menuinlineouter=0x7f0b01cd;
        public static final int menutitle=0x7f0b01c9;
        /** お知らせ関連 
         */
        public static final int notifi_company_text=0x7f0b01fe;
        public static final int notifi_date_text=0x7f0b01fd;
        public static final int notifi_outer=0x7f0b01fa;
        public static final int notifi_thumbnail=0x7f0b01fb;
        public static final int notifi_title_text=0x7f0b01fc;
        public static final int notification_background=0x7f0b01f4;
        public static final int notification_background_image=0x7f0b01f5;
        public static final int notification_balloon=0x7f0b02c6;
        public static final int notification_button=0x7f0b021d;
        /** 下記に通知がありません表示 
         */
        public static final int notification_empty_text=0x7f0b01f9;
        public static final int notification_innter_out=0x7f0b01f3;
        /** お知らせタイトル 
         */
        public static final int notification_title_text=0x7f0b01f6;
        public static final int notify_readed=0x7f0b01ff;
        public static final int notify_unread=0x7f0b0200;
        public static final int ok_button=0x7f0b008e;
        public static final int overview_view=0x7f0b0149;
        public static final int pendiulum_view=0x7f0b011d;
        public static final int pendulum_view=0x7f0b01be;
        public static final int place_layout=0x7f0b020f;
        public static final int play_button=0x7f0b022e;
        public static final int popup=0x7f0b003c;
        public static final int popup_frame=0x7f0b022c;
        public static final int popup_sound=0x7f0b022d;
        public static final int porpose_background=0x7f0b0233;
        public static final int porpose_background_image=0x7f0b0234;
        public static final int progress=0x7f0b01e7;
        public static final int progressImage=0x7f0b02cf;
        public static final int progress_video_view=0x7f0b01d3;
        public static final int purpose_title_text=0x7f0b0235;
        public static final int quick_menu_view=0x7f0b0266;
        public static final int quickmenu_button=0x7f0b0164;
        public static final int quickmenu_control_layout=0x7f0b0163;
        public static final int readAlreadyBtn=0x7f0b01f7;
        public static final int relativeLayout2=0x7f0b02cb;
        public static final int release_button=0x7f0b0281;
        public static final int remain_control_layout=0x7f0b0144;
        public static final int right_anchor_bg=0x7f0b006a;
        public static final int right_anchor_bg_shadow=0x7f0b006b;
        public static final int route_button=0x7f0b0210;
        public static final int search_bottom_shadow=0x7f0b027c;
        public static final int search_button=0x7f0b01bd;
        public static final int search_category_listview=0x7f0b0284;
        public static final int search_condition_area=0x7f0b01bc;
        public static final int search_condition_cell=0x7f0b0279;
        public static final int search_condition_filter_layout=0x7f0b027f;
        public static final int search_condition_footer_layout=0x7f0b0285;
        public static final int search_condition_header_layout=0x7f0b027d;
        public static final int search_condition_layout=0x7f0b0169;
        public static final int search_condition_middle_layout=0x7f0b0282;
        public static final int search_condition_not_enable_layout=0x7f0b0286;
        public static final int search_filter_word=0x7f0b0280;
        public static final int search_slide_layout=0x7f0b027e;
        public static final int search_textbox_layout=0x7f0b0287;
        public static final int search_top_shadow=0x7f0b027b;
        public static final int settings=0x7f0b0118;
        public static final int settings_bookmark_list_show_menu=0x7f0b0291;
        public static final int settings_launch_information_button=0x7f0b0296;
        public static final int settings_notification_distance_far=0x7f0b0295;
        public static final int settings_notification_distance_near=0x7f0b0293;
        public static final int settings_notification_distance_normal=0x7f0b0294;
        public static final int settings_notification_distance_radio_group=0x7f0b0292;
        public static final int settings_reset_button=0x7f0b028b;
        public static final int settings_route_priority_elevator=0x7f0b028e;
        public static final int settings_route_priority_escalator=0x7f0b028f;
        public static final int settings_route_priority_stairs=0x7f0b028d;
        public static final int settings_route_proirity_radio_group=0x7f0b028c;
        public static final int settings_show_agreement_button=0x7f0b0297;
        public static final int settings_startup_show_menu=0x7f0b0290;
        public static final int shadow_background=0x7f0b021b;
        public static final int slide_boxes_layout=0x7f0b01b1;
        public static final int slide_boxes_layout_container=0x7f0b01b2;
        public static final int slide_top_layout=0x7f0b01b8;
        public static final int splash_image=0x7f0b021f;
        public static final int splash_layout=0x7f0b021e;
        public static final int spot_category=0x7f0b0204;
        public static final int spot_layout=0x7f0b0215;
        public static final int spot_name=0x7f0b0203;
        public static final int stop_button=0x7f0b022f;
        public static final int subtitle=0x7f0b0058;
        public static final int tab_favorite_button=0x7f0b0060;
        public static final int tab_layer_button=0x7f0b005f;
        public static final int tab_list_button=0x7f0b01bb;
        public static final int tab_map_button=0x7f0b01ba;
        public static final int testlogin=0x7f0b011b;
        public static final int testpendulum=0x7f0b011c;
        public static final int text=0x7f0b010f;
        public static final int text_area_floor=0x7f0b0113;
        public static final int text_area_name=0x7f0b0112;
        public static final int thumbnail=0x7f0b01e9;
        public static final int time=0x7f0b0231;
        public static final int title=0x7f0b003e;
        public static final int title_label=0x7f0b008b;
        public static final int titlelayout=0x7f0b0105;
        public static final int toast_layout=0x7f0b0095;
        public static final int tvLoading=0x7f0b0133;
        public static final int tvMsg=0x7f0b0107;
        public static final int tvTitleMsg=0x7f0b0106;
        public static final int version_label=0x7f0b0170;
        public static final int video_view=0x7f0b0232;
        public static final int view_pager=0x7f0b0201;
        public static final int web=0x7f0b02ce;
        public static final int webview=0x7f0b003f;
        public static final int wifi_settings=0x7f0b0119;
        public static final int word_search_icon=0x7f0b0288;
        public static final int word_textbox_edit=0x7f0b0289;
    }
    public static final class layout {
        public static final int agreement_dialog=0x7f030000;
        public static final int bookmark=0x7f030003;
        public static final int bookmark_favorite_cell=0x7f030004;
        public static final int bookmark_favorite_list=0x7f030005;
        public static final int bookmark_footer=0x7f030006;
        public static final int bookmark_header=0x7f030007;
        public static final int bookmark_layer_cell=0x7f030008;
        public static final int bookmark_layer_list=0x7f030009;
        public static final int bookmark_list_cell_left=0x7f03000a;
        public static final int bookmark_list_cell_right=0x7f03000b;
        public static final int bookmark_titlebar=0x7f03000c;
        public static final int custom_dialog=0x7f030045;
        public static final int custom_toast=0x7f030048;
        public static final int custom_toast_floor=0x7f030049;
        public static final int custom_toast_notification=0x7f03004a;
        public static final int debuglauncher=0x7f03004b;
        public static final int floor_group_layout=0x7f030051;
        public static final int floor_list_layout=0x7f030053;
        public static final int floor_loading_view=0x7f030054;
        public static final int floornavi=0x7f030057;
        public static final int floornavi_floorname=0x7f030058;
        public static final int floornavi_loading=0x7f03005a;
        public static final int floorview_inner=0x7f030064;
        public static final int globalmap=0x7f030069;
        public static final int info=0x7f03006c;
        public static final int map_category_box=0x7f030080;
        public static final int map_header_layout=0x7f030082;
        public static final int map_list_cell=0x7f030083;
        public static final int map_list_layout=0x7f030084;
        public static final int map_list_tab=0x7f030085;
        public static final int map_textbox=0x7f030086;
        public static final int menu_inner=0x7f030088;
        public static final int menu_list_layout_type_webimage=0x7f030089;
        public static final int menu_outer=0x7f03008a;
        public static final int menu_purpose_layout=0x7f03008b;
        public static final int movie_activity=0x7f03008e;
        public static final int notification_inner=0x7f030095;
        public static final int notification_list_layout=0x7f030096;
        public static final int overview=0x7f030097;
        public static final int overview_inner=0x7f030098;
        public static final int overview_place_layout=0x7f030099;
        public static final int overview_spot_layout=0x7f03009a;
        public static final int place_balloon=0x7f03009d;
        public static final int pochi=0x7f03009e;
        public static final int popup_image=0x7f0300a3;
        public static final int popup_sound=0x7f0300a4;
        public static final int progress_video_view=0x7f0300a5;
        public static final int purpose_inner=0x7f0300a6;
        public static final int quick_menu=0x7f0300b7;
        public static final int search_condition_cell=0x7f0300c5;
        public static final int search_condition_header=0x7f0300c6;
        public static final int search_condition_layout=0x7f0300c7;
        public static final int search_textbox=0x7f0300c8;
        public static final int settings=0x7f0300ca;
        public static final int testlogin=0x7f0300ec;
        public static final int titlebar=0x7f0300ee;
        public static final int titlebar_shadow=0x7f0300ef;
        public static final int titlebar_with_menu=0x7f0300f0;
        public static final int titlebar_with_menu_and_floor=0x7f0300f1;
        public static final int uploading_view=0x7f0300f3;
        public static final int web=0x7f0300f5;
    }
    public static final class menu {
        public static final int back=0x7f0d0000;
        public static final int web=0x7f0d0001;
    }
    public static final class raw {
        public static final int initdb=0x7f060004;
        public static final int pochi_db_20121116175122=0x7f060006;
        public static final int pochi_db_20130117230130=0x7f060007;
        public static final int pochi_db_20130430150130=0x7f060008;
    }
    public static final class string {
        public static final int agreement_agree=0x7f080091;
        public static final int agreement_close=0x7f080093;
        public static final int agreement_disagree=0x7f080092;
        public static final int agreement_file=0x7f08009d;
        public static final int agreement_title=0x7f080090;
        /**  吹き出しボタン 
         */
        public static final int balloon_button_detail=0x7f080082;
        public static final int balloon_button_notification=0x7f080083;
        public static final int balloon_button_route=0x7f080081;
        /**  吹き出しカテゴリ名 
         */
        public static final int balloon_category_name=0x7f080084;
        /**  ブックマーク機構 
         */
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
        /**  Navigation 
         */
        public static final int control_button_goal=0x7f080087;
        public static final int control_button_here=0x7f080088;
        public static final int control_button_next=0x7f080086;
        public static final int control_button_prev=0x7f080085;
        public static final int control_button_stop_navi=0x7f080089;
        /**  フロアナビの設定 
         */
        public static final int floor_navi_default_goal_name=0x7f080029;
        /** GlobalMap共通 
         */
        public static final int global_map_common_title=0x7f08002f;
        public static final int info_copyright=0x7f08005f;
        public static final int info_powered_by_label=0x7f08005e;
        public static final int info_produced_by_label=0x7f08005d;
        public static final int info_title=0x7f08005b;
        public static final int info_version_label=0x7f08005c;
        /**  共通 
         */
        public static final int kCaption_Cancel=0x7f080025;
        public static final int kCaption_No=0x7f080027;
        public static final int kCaption_OK=0x7f080024;
        public static final int kCaption_Settings=0x7f080028;
        public static final int kCaption_Yes=0x7f080026;
        /**  エラーメッセージ 
         */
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
        public static final int loading_movie=0x7f08002e;
        /**  地図一覧画面関連 
         */
        public static final int map_distance_another_building=0x7f08003b;
        public static final int map_distance_another_floor=0x7f08003a;
        public static final int map_distance_format_km=0x7f080038;
        public static final int map_distance_format_m=0x7f080037;
        public static final int map_distance_too_close=0x7f080039;
        public static final int map_distance_too_far=0x7f080036;
        public static final int map_favorite_button_label=0x7f080034;
        public static final int map_layer_button_label=0x7f080033;
        public static final int map_list_button_label=0x7f080032;
        public static final int map_list_empty=0x7f08003d;
        public static final int map_map_button_label=0x7f080031;
        public static final int map_middle_string=0x7f08003e;
        public static final int map_textbox_hint=0x7f080035;
        public static final int map_view_map=0x7f08003c;
        public static final int menu_circumferenceLabel=0x7f080066;
        public static final int menu_closeLabel=0x7f08006b;
        public static final int menu_favoriteLabel=0x7f080061;
        public static final int menu_favorite_date_label=0x7f080070;
        public static final int menu_favorite_title_text=0x7f08006f;
        public static final int menu_floorLabel=0x7f080069;
        public static final int menu_floorselect_title_text=0x7f08006d;
        public static final int menu_helpLabel=0x7f080068;
        public static final int menu_infomationLabel=0x7f080060;
        public static final int menu_item_back=0x7f08008a;
        public static final int menu_keyWordLabel=0x7f080063;
        public static final int menu_layerLabel=0x7f080062;
        public static final int menu_notification_title_text=0x7f08006e;
        public static final int menu_purposeLabel=0x7f080065;
        public static final int menu_purpose_title_text=0x7f08006c;
        public static final int menu_settingLabel=0x7f080067;
        public static final int menu_syllabaryLabel=0x7f080064;
        public static final int menu_topLabel=0x7f08006a;
        public static final int menu_web_back=0x7f08008d;
        public static final int menu_web_forward=0x7f08008e;
        public static final int menu_web_open_browser=0x7f08008f;
        public static final int menu_web_reload=0x7f08008b;
        public static final int menu_web_stop=0x7f08008c;
        public static final int message_confirm_delete_favorite=0x7f08001c;
        public static final int message_confirm_delete_log=0x7f080019;
        public static final int message_confirm_reset=0x7f080018;
        public static final int message_delete_favorite_failure=0x7f080021;
        public static final int message_enable_location_service=0x7f080013;
        public static final int message_enable_wifi=0x7f080012;
        public static final int message_failed_to_delete_log=0x7f08001b;
        public static final int message_failed_to_upload_log=0x7f08001a;
        public static final int message_get_stamp=0x7f080015;
        public static final int message_goal_msg=0x7f080014;
        public static final int message_launch_google_maps_app=0x7f080011;
        public static final int message_regist_favorite_failure=0x7f080020;
        public static final int message_route_detection_failure=0x7f080016;
        public static final int message_start_navi_failure=0x7f080017;
        public static final int message_test_login_failure=0x7f08001e;
        public static final int message_test_login_success=0x7f08001d;
        public static final int message_uuid_failure=0x7f08001f;
        /**  お知らせ */
        public static final int notification_alreadyRead=0x7f080071;
        public static final int notification_empty=0x7f080074;
        public static final int notification_location=0x7f080072;
        public static final int notification_toast=0x7f080073;
        public static final int progress_label_deleting=0x7f08002c;
        public static final int progress_label_loading=0x7f08002a;
        public static final int progress_label_reseting=0x7f08002d;
        public static final int progress_label_uploading=0x7f08002b;
        public static final int search_cancel=0x7f080098;
        public static final int search_category=0x7f080096;
        public static final int search_clear=0x7f080097;
        public static final int search_filter_word=0x7f08009a;
        public static final int search_free_word=0x7f080095;
        /**  検索関連 
         */
        public static final int search_header_title=0x7f080094;
        public static final int search_ok=0x7f080099;
        public static final int search_release=0x7f08009b;
        public static final int search_released=0x7f08009c;
        /**  通用設定 ラベル 
         */
        public static final int settings_common_settings_title=0x7f08004d;
        public static final int settings_launch_information_button=0x7f080057;
        public static final int settings_launch_information_caption=0x7f080056;
        public static final int settings_launch_information_title=0x7f080055;
        public static final int settings_log_cnt=0x7f080041;
        public static final int settings_log_delete=0x7f080044;
        public static final int settings_log_title=0x7f080040;
        public static final int settings_log_upload=0x7f080043;
        public static final int settings_log_upload_date=0x7f080042;
        public static final int settings_notification_distance_caption=0x7f080051;
        public static final int settings_notification_distance_far=0x7f080054;
        public static final int settings_notification_distance_near=0x7f080052;
        public static final int settings_notification_distance_normal=0x7f080053;
        public static final int settings_notification_distance_title=0x7f080050;
        public static final int settings_reset_caption=0x7f080046;
        public static final int settings_reset_do=0x7f080047;
        public static final int settings_reset_title=0x7f080045;
        public static final int settings_route_priority_caption=0x7f080049;
        public static final int settings_route_priority_elevator=0x7f08004b;
        public static final int settings_route_priority_escalator=0x7f08004c;
        public static final int settings_route_priority_stairs=0x7f08004a;
        public static final int settings_route_priority_title=0x7f080048;
        public static final int settings_show_agreement_button=0x7f08005a;
        public static final int settings_show_agreement_caption=0x7f080059;
        public static final int settings_show_agreement_title=0x7f080058;
        public static final int settings_show_menu_when_cell_of_bookmark_list_selected=0x7f08004f;
        public static final int settings_show_menu_when_startup=0x7f08004e;
        public static final int settings_title=0x7f08003f;
        public static final int titlebar_button_menu=0x7f080030;
        public static final int toast_not_found_place_pins=0x7f080023;
        public static final int toast_not_found_places=0x7f080022;
    }
    public static final class style {
        public static final int CustomDialog=0x7f090004;
        public static final int MenuTheme=0x7f090005;
        public static final int Theme_CustomDialog=0x7f090006;
    }
}

package jp.co.prinera.fooop.connect;

public final class R {

    //Expose string resource members.
    public static final class string {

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

}

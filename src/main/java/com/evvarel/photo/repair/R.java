package com.evvarel.photo.repair;

public final class R {
    public static final class anim {
        public static final int dialog_in = 2130771996;
        public static final int dialog_out = 2130771997;
    }

    public static final class array {
        public static final int style_full_title = 2130903040;
    }

    public static final class attr {
        /**
         * 测量控件的方向
         */
        public static final int orientation = 2130969277;
    }

    public static final class color {
        public static final int black = 2131099682;
        public static final int black_60 = 2131099683;
        public static final int btnendbg = 2131099690;
        public static final int buy_coins_check_count_color = 2131099693;
        public static final int buy_coins_check_text_color = 2131099694;
        public static final int color_333 = 2131099706;
        public static final int color_666666 = 2131099707;
        public static final int color_sheet_title = 2131099708;
        public static final int default_gray = 2131099713;
        public static final int dotted_line = 2131099756;
        public static final int eraser_point = 2131099757;
        public static final int failed_text_color = 2131099760;
        public static final int fmt_bg = 2131099761;
        public static final int frambg = 2131099764;
        public static final int free_coins_tips_solid = 2131099765;
        public static final int free_coins_tips_stroke = 2131099766;
        public static final int free_coins_tips_text = 2131099767;
        public static final int gradient_purple = 2131099768;
        public static final int gray_bg = 2131099770;
        public static final int light_blue = 2131099773;
        public static final int light_gray = 2131099774;
        public static final int light_pruple_text = 2131099775;
        public static final int line_gray = 2131099776;
        public static final int mainbg = 2131100093;
        public static final int photo_bg_blue = 2131100248;
        public static final int photo_bg_gray = 2131100249;
        public static final int photo_bg_green = 2131100250;
        public static final int photo_bg_red = 2131100251;
        public static final int recycler_shadow = 2131100261;
        public static final int style_tab_selector_text = 2131100268;
        public static final int teal_200 = 2131100276;
        public static final int teal_700 = 2131100277;
        public static final int text_black = 2131100281;
        public static final int text_gray = 2131100283;
        public static final int text_red_color = 2131100284;
        public static final int transparent = 2131100287;
        public static final int white = 2131100293;
    }

    public static final class dimen {
        public static final int clothes_edit_height = 2131165271;
    }

    public static final class drawable {
        public static final int beauty_click = 2131230807;
        public static final int buy_coins_check_bg = 2131230818;
        public static final int clothes_female01 = 2131230819;
        public static final int clothes_female02 = 2131230820;
        public static final int clothes_female03 = 2131230821;
        public static final int clothes_female04 = 2131230822;
        public static final int clothes_female05 = 2131230823;
        public static final int clothes_female06 = 2131230824;
        public static final int clothes_female07 = 2131230825;
        public static final int clothes_female08 = 2131230826;
        public static final int clothes_male01 = 2131230827;
        public static final int clothes_male02 = 2131230828;
        public static final int clothes_male03 = 2131230829;
        public static final int clothes_male04 = 2131230830;
        public static final int clothes_male05 = 2131230831;
        public static final int clothes_male06 = 2131230832;
        public static final int clothes_male07 = 2131230833;
        public static final int clothes_male08 = 2131230834;
        public static final int clothes_none = 2131230835;
        public static final int coins_not_enough_cancel_bg = 2131230836;
        public static final int corner_top_white_radius16 = 2131230837;
        public static final int dialog_bg = 2131230843;
        public static final int dialog_updating_version_bg = 2131230844;
        public static final int eraser_bg = 2131230845;
        public static final int free_coins_bg = 2131230846;
        public static final int idphoto_blue_bg = 2131230856;
        public static final int idphoto_gray_bg = 2131230857;
        public static final int idphoto_green_bg = 2131230858;
        public static final int idphoto_red_bg = 2131230859;
        public static final int idphoto_white_bg = 2131230860;
        public static final int input_state_bg = 2131230861;
        public static final int item_idphoto_type_bg = 2131230862;
        public static final int login_btn_bg = 2131232768;
        public static final int login_check_box = 2131230864;
        public static final int login_fram = 2131230865;
        public static final int login_icon_frame = 2131230866;
        public static final int loginout_bg = 2131230867;
        public static final int loginout_btn_bg = 2131230868;
        public static final int main_desktop_btn_bg = 2131230877;
        public static final int main_left_top_corner = 2131230878;
        public static final int mine_bottom_bg = 2131230889;
        public static final int mine_item_selector = 2131230890;
        public static final int pay_method_select_btn = 2131230914;
        public static final int pay_method_white_bg = 2131230915;
        public static final int photo_edit_tab_bg = 2131230916;
        public static final int photo_save_bg = 2131230917;
        public static final int photo_type_tab_bg = 2131230918;
        public static final int policy_white_corner_bg = 2131230919;
        public static final int purple_corner_btn = 2131230920;
        public static final int repair_btn = 2131230921;
        public static final int repair_btn_bg = 2131230922;
        public static final int repair_frame_bg = 2131230923;
        public static final int repar_btn_select = 2131230924;
        public static final int select_frame_bg = 2131230925;
        public static final int sheet_content_bg = 2131230926;
        public static final int sheet_title_bg = 2131230927;
        public static final int style_tab_selector = 2131230928;
        public static final int t_horizontal = 2131230929;
        public static final int t_vertical = 2131230930;
        public static final int tab_main_bg = 2131230931;
        public static final int tab_mine_bg = 2131230932;
        public static final int tips_bg = 2131230935;
        public static final int title_text_bg = 2131230936;
        public static final int updating_progress_bar = 2131230939;
        public static final int upload_frame_bg = 2131230940;
        public static final int white_corner_bg = 2131230942;
        public static final int white_corner_btn = 2131230943;
        public static final int white_stroke_btn = 2131230944;
    }

    public static final class id {
        public static final int about_back = 2131296274;
        public static final int beauty_activity_title = 2131296347;
        public static final int beauty_back_btn = 2131296348;
        public static final int beauty_btn = 2131296349;
        public static final int beauty_scroll_view = 2131296350;
        public static final int beauty_test_show_recview = 2131296351;
        public static final int beauty_upload_activity_title = 2131296352;
        public static final int beauty_upload_back_btn = 2131296353;
        public static final int beauty_upload_comfim_repair_btn = 2131296354;
        public static final int beauty_upload_reselect_btn = 2131296355;
        public static final int beauty_upload_select_img = 2131296356;
        public static final int beauty_upload_use_gold_text = 2131296357;
        public static final int beauty_use_num_text = 2131296358;
        public static final int btn_browser_cancel = 2131296364;
        public static final int btn_browser_open = 2131296365;
        public static final int btn_camera_permission_ok = 2131296366;
        public static final int btn_cancel = 2131296367;
        public static final int btn_edit_back_cancel = 2131296368;
        public static final int btn_edit_back_confirm = 2131296369;
        public static final int btn_gift_buy = 2131296370;
        public static final int btn_gift_ok = 2131296371;
        public static final int btn_goto_setting_permission_ok = 2131296372;
        public static final int btn_idphoto_save = 2131296373;
        public static final int btn_idphoto_save_success = 2131296374;
        public static final int btn_logout_now = 2131296375;
        public static final int btn_ok = 2131296376;
        public static final int btn_save_back_cancel = 2131296377;
        public static final int btn_save_back_confirm = 2131296378;
        public static final int btn_save_fail = 2131296379;
        public static final int btn_save_success = 2131296380;
        public static final int btn_update_cancel = 2131296381;
        public static final int btn_update_exit = 2131296382;
        public static final int btn_update_now = 2131296383;
        public static final int btn_update_permission = 2131296384;
        public static final int buy_coins_back_btn = 2131296386;
        public static final int buy_coins_btn = 2131296387;
        public static final int buy_coins_count_tv = 2131296388;
        public static final int buy_coins_history_btn = 2131296389;
        public static final int buy_coins_price_tv = 2131296390;
        public static final int buy_coins_type_ll = 2131296391;
        public static final int buy_history_back_btn = 2131296392;
        public static final int buy_history_coin_count_tv = 2131296393;
        public static final int buy_history_date_tv = 2131296394;
        public static final int buy_history_list = 2131296395;
        public static final int buy_history_price_tv = 2131296396;
        public static final int camera_album = 2131296398;
        public static final int camera_back = 2131296399;
        public static final int camera_container = 2131296400;
        public static final int camera_reverse = 2131296401;
        public static final int cancel_button = 2131296403;
        public static final int cartoon_activity_title = 2131296404;
        public static final int cartoon_back_btn = 2131296405;
        public static final int cartoon_btn = 2131296406;
        public static final int cartoon_scroll_view = 2131296407;
        public static final int cartoon_test_show_recview = 2131296408;
        public static final int cartoon_upload_activity_title = 2131296409;
        public static final int cartoon_upload_back_btn = 2131296410;
        public static final int cartoon_upload_confirm_repair_btn = 2131296411;
        public static final int cartoon_upload_reselect_btn = 2131296412;
        public static final int cartoon_upload_select_img = 2131296413;
        public static final int cartoon_upload_use_gold_text = 2131296414;
        public static final int cartoon_use_num_text = 2131296415;
        public static final int choice_cv = 2131296256;
        public static final int choice_ok = 2131296428;
        public static final int choose_size_back = 2131296429;
        public static final int coin_list_recycle_view = 2131296436;
        public static final int color_activity_title = 2131296438;
        public static final int color_back_btn = 2131296439;
        public static final int color_btn = 2131296440;
        public static final int color_scroll_view = 2131296441;
        public static final int color_test_show_recview = 2131296442;
        public static final int color_upload_activity_title = 2131296443;
        public static final int color_upload_back_btn = 2131296444;
        public static final int color_upload_comfim_repair_btn = 2131296445;
        public static final int color_upload_reselect_btn = 2131296446;
        public static final int color_upload_select_img = 2131296447;
        public static final int color_upload_use_gold_text = 2131296448;
        public static final int color_use_num_text = 2131296449;
        public static final int compare_text_view = 2131296450;
        public static final int compare_view = 2131296451;
        public static final int compare_view_fit = 2131296452;
        public static final int dialog_updating_cancel = 2131296479;
        public static final int dialog_updating_progress_bar = 2131296480;
        public static final int dialog_updating_progress_percent = 2131296481;
        public static final int dialog_updating_title = 2131296482;
        public static final int face_repair_activity_title = 2131296509;
        public static final int face_repair_back_btn = 2131296510;
        public static final int face_repair_btn = 2131296511;
        public static final int face_repair_scroll_view = 2131296512;
        public static final int face_repair_test_show_recview = 2131296513;
        public static final int face_repair_upload_activity_title = 2131296514;
        public static final int face_repair_upload_back_btn = 2131296515;
        public static final int face_repair_upload_comfim_repair_btn = 2131296516;
        public static final int face_repair_upload_reselect_btn = 2131296517;
        public static final int face_repair_upload_select_img = 2131296518;
        public static final int face_repair_upload_use_gold_text = 2131296519;
        public static final int face_repair_use_num_text = 2131296520;
        public static final int feedback_back = 2131296522;
        public static final int feedback_content_et = 2131296523;
        public static final int feedback_count_tv = 2131296524;
        public static final int feedback_email_et = 2131296525;
        public static final int feedback_submit_btn = 2131296526;
        public static final int first_gift_content_tv = 2131296531;
        public static final int fl_photo_edit = 2131296534;
        public static final int fragment_container = 2131296538;
        public static final int func_detail_back = 2131296541;
        public static final int gestureImageView = 2131296542;
        public static final int get_message_code = 2131296543;
        public static final int get_message_fl = 2131296544;
        public static final int group_photo_beauty = 2131296552;
        public static final int group_photo_bg = 2131296553;
        public static final int group_photo_clothes = 2131296554;
        public static final int history_back_btn = 2131296560;
        public static final int history_list = 2131296561;
        public static final int horizontal = 2131296565;
        public static final int ib_clothes_cancel = 2131296566;
        public static final int ib_clothes_confirm = 2131296567;
        public static final int ib_eraser = 2131296568;
        public static final int icon_tumb = 2131296571;
        public static final int iv_digital_photo = 2131296585;
        public static final int iv_main_tab = 2131296586;
        public static final int iv_multi_photo = 2131296587;
        public static final int iv_store_icon = 2131296588;
        public static final int load_image = 2131296600;
        public static final int login_btn = 2131296608;
        public static final int login_out_btn = 2131296609;
        public static final int login_privacy_policy_tv = 2131296610;
        public static final int loginout_back_btn = 2131296611;
        public static final int loginout_unregister_btn = 2131296612;
        public static final int loginout_username = 2131296613;
        public static final int main_beauty_btn = 2131296614;
        public static final int main_color_btn = 2131296615;
        public static final int main_desktop_btn = 2131296616;
        public static final int main_id_photo_btn = 2131296617;
        public static final int main_repair_btn = 2131296618;
        public static final int main_style_btn = 2131296619;
        public static final int main_tab = 2131296620;
        public static final int measure_height_mm = 2131296641;
        public static final int measure_height_px = 2131296642;
        public static final int measure_width_mm = 2131296643;
        public static final int measure_width_px = 2131296644;
        public static final int message_num_text = 2131296647;
        public static final int mine_about_btn = 2131296649;
        public static final int mine_coin_buy_btn = 2131296650;
        public static final int mine_coin_tv = 2131296651;
        public static final int mine_feedback_btn = 2131296652;
        public static final int mine_history_btn = 2131296653;
        public static final int mine_login_btn = 2131296654;
        public static final int mine_phone_tv = 2131296655;
        public static final int mine_user_msg_rl = 2131296656;
        public static final int mine_usermanger_layout = 2131296657;
        public static final int pay_cancel_ok_btn = 2131296719;
        public static final int pay_method_alipay_btn = 2131296720;
        public static final int pay_method_wechat_btn = 2131296721;
        public static final int pay_success_close_btn = 2131296722;
        public static final int permission_detail_back = 2131296726;
        public static final int phone_num_text = 2131296727;
        public static final int photo_edit_back = 2131296728;
        public static final int photo_edit_bg = 2131296729;
        public static final int photo_edit_next = 2131296730;
        public static final int photo_edit_title = 2131296731;
        public static final int photo_edit_watermark = 2131296732;
        public static final int photo_editor = 2131296733;
        public static final int photo_save_back = 2131296734;
        public static final int photo_save_give_up = 2131296735;
        public static final int policy_agree_btn = 2131296737;
        public static final int policy_content_tv = 2131296738;
        public static final int policy_disagree_btn = 2131296739;
        public static final int policy_terms_webview = 2131296740;
        public static final int privacy_policy = 2131296257;
        public static final int rb_beauty_click = 2131296747;
        public static final int rb_beauty_none = 2131296748;
        public static final int rb_blue = 2131296749;
        public static final int rb_clothes0 = 2131296750;
        public static final int rb_clothes1 = 2131296751;
        public static final int rb_clothes2 = 2131296752;
        public static final int rb_clothes3 = 2131296753;
        public static final int rb_clothes4 = 2131296754;
        public static final int rb_clothes5 = 2131296755;
        public static final int rb_clothes6 = 2131296756;
        public static final int rb_clothes7 = 2131296757;
        public static final int rb_clothes8 = 2131296758;
        public static final int rb_gray = 2131296759;
        public static final int rb_green = 2131296760;
        public static final int rb_red = 2131296761;
        public static final int rb_white = 2131296762;
        public static final int rl_privacy_policy = 2131306496;
        public static final int rv_app_store = 2131296772;
        public static final int rv_idphoto_type = 2131296773;
        public static final int save_back_btn = 2131296774;
        public static final int save_to_phone_btn = 2131296777;
        public static final int save_top_title = 2131296778;
        public static final int style_option_0 = 2131296831;
        public static final int style_option_1 = 2131296832;
        public static final int style_option_2 = 2131296833;
        public static final int style_option_3 = 2131296834;
        public static final int style_option_4 = 2131296835;
        public static final int style_option_5 = 2131296836;
        public static final int style_sample_right_arrow = 2131296837;
        public static final int style_tab_layout = 2131296838;
        public static final int style_tab_layout_text = 2131296839;
        public static final int tab_idphoto_title = 2131296843;
        public static final int take_picture = 2131296857;
        public static final int test_item = 2131296860;
        public static final int text_time = 2131296874;
        public static final int textureView = 2131296882;
        public static final int tips_agree_btn = 2131296884;
        public static final int tips_cancel_btn = 2131296885;
        public static final int tips_cotent_text = 2131296886;
        public static final int tips_titie_text = 2131296887;
        public static final int tipsnoicon_agree_btn = 2131296888;
        public static final int tipsnoicon_cotent_text = 2131296889;
        public static final int tipsnoicon_disagree_btn = 2131296890;
        public static final int tipsnoicon_disagree_relayout = 2131296891;
        public static final int tipsnoicon_titie_text = 2131296892;
        public static final int title_icon = 2131296895;
        public static final int title_text = 2131296897;
        public static final int titletext = 2131296898;
        public static final int tl_idphoto_type = 2131296899;
        public static final int tl_photo_edit = 2131296900;
        public static final int tv_about_function = 2131296913;
        public static final int tv_about_permission = 2131296914;
        public static final int tv_about_privacy = 2131296915;
        public static final int tv_about_user_agreement = 2131296916;
        public static final int tv_about_version = 2131296917;
        public static final int tv_female_clothes = 2131296918;
        public static final int tv_height_pixel = 2131296919;
        public static final int tv_idphoto_coins_num = 2131296920;
        public static final int tv_idphoto_name = 2131296921;
        public static final int tv_idphoto_size = 2131296922;
        public static final int tv_idphoto_use_coins = 2131296923;
        public static final int tv_main_tab = 2131296925;
        public static final int tv_male_clothes = 2131296926;
        public static final int tv_measure_value = 2131296927;
        public static final int tv_newest_version = 2131296929;
        public static final int tv_normal_pixel = 2131296930;
        public static final int tv_permission_tips = 2131296931;
        public static final int tv_photo_edit_tab = 2131296932;
        public static final int tv_print_size = 2131296933;
        public static final int tv_save_size = 2131296935;
        public static final int tv_store_name = 2131296936;
        public static final int tv_website = 2131296937;
        public static final int unregister_btn = 2131306499;
        public static final int unregister_choice_ok = 2131306498;
        public static final int unregster_back_btn = 2131306497;
        public static final int user_agreement = 2131296258;
        public static final int vertical = 2131296947;
        public static final int view_layout = 2131296949;
        public static final int vp_idphoto_type = 2131296956;
    }

    public static final class layout {
        public static final int act_auto_beauty = 2131492892;
        public static final int act_auto_beauty_upload = 2131492893;
        public static final int act_buy_coins = 2131492894;
        public static final int act_buy_history = 2131492895;
        public static final int act_cartoon = 2131492896;
        public static final int act_cartoon_upload = 2131492897;
        public static final int act_color = 2131492898;
        public static final int act_color_upload = 2131492899;
        public static final int act_face_repair = 2131492900;
        public static final int act_face_repair_upload = 2131492901;
        public static final int act_idphoto = 2131492902;
        public static final int act_photo_save = 2131492903;
        public static final int act_policy_terms = 2131492904;
        public static final int act_welcome = 2131492905;
        public static final int activity_about = 2131492906;
        public static final int activity_camera = 2131492907;
        public static final int activity_feedback = 2131492908;
        public static final int activity_fixup = 2131503104;
        public static final int activity_function_detail = 2131492909;
        public static final int activity_login = 2131492910;
        public static final int activity_loginout = 2131492911;
        public static final int activity_main = 2131492912;
        public static final int activity_pay_history = 2131492913;
        public static final int activity_permission_detail = 2131492914;
        public static final int activity_photo_edit = 2131492915;
        public static final int activity_save = 2131492916;
        public static final int activity_unregister = 2131503106;
        public static final int activity_upload = 2131503105;
        public static final int dialog_app_store = 2131492935;
        public static final int dialog_camera_permission = 2131492936;
        public static final int dialog_cancel_pay = 2131492937;
        public static final int dialog_first_gift = 2131492938;
        public static final int dialog_goto_browser = 2131492939;
        public static final int dialog_goto_permission_setting = 2131492940;
        public static final int dialog_idphoto_save_success = 2131492941;
        public static final int dialog_logout = 2131492943;
        public static final int dialog_pay_method = 2131492944;
        public static final int dialog_pay_success = 2131492945;
        public static final int dialog_photo_edit_back = 2131492946;
        public static final int dialog_photo_save_back = 2131492947;
        public static final int dialog_policy = 2131492948;
        public static final int dialog_save_fail = 2131492949;
        public static final int dialog_save_success = 2131492950;
        public static final int dialog_storage_permission = 2131492951;
        public static final int dialog_update_permission = 2131492952;
        public static final int dialog_updating_version = 2131492953;
        public static final int dialog_version_update = 2131492954;
        public static final int farmview_layout = 2131492955;
        public static final int fmt_id_photo_type = 2131492956;
        public static final int fmt_main = 2131492957;
        public static final int fmt_mine = 2131492958;
        public static final int fragment_camera = 2131492960;
        public static final int history_item = 2131492961;
        public static final int item_app_store = 2131492962;
        public static final int item_buy_history = 2131492963;
        public static final int item_coins = 2131492964;
        public static final int item_idphoto_type = 2131492965;
        public static final int item_main_tab = 2131492966;
        public static final int loading_dialog = 2131492968;
        public static final int pop_clothes_editor = 2131493030;
        public static final int style_tab_layout_item = 2131493034;
        public static final int tab_idphoto_type = 2131493036;
        public static final int tab_photo_edit = 2131493037;
        public static final int tips_dailog = 2131493053;
        public static final int tips_dialog_no_icon = 2131493054;
        public static final int view_history_empty = 2131493056;
        public static final int view_measure_horizontal = 2131493057;
        public static final int view_measure_vertical = 2131493058;
        public static final int view_photo_editor = 2131493059;
        public static final int view_preview_compare = 2131493060;
        public static final int view_repair_history_empty = 2131493062;
    }

    public static final class mipmap {
        public static final int alipay_icon = 2131623936;
        public static final int app_logo = 2131623937;
        public static final int back_icon = 2131623938;
        public static final int beauty_checked = 2131623939;
        public static final int beauty_handle_demo_1 = 2131623940;
        public static final int beauty_handle_demo_2 = 2131623941;
        public static final int beauty_original_demo_1 = 2131623942;
        public static final int beauty_original_demo_2 = 2131623943;
        public static final int beauty_unchecked = 2131623944;
        public static final int blue_checked = 2131623945;
        public static final int blue_unchecked = 2131623946;
        public static final int buy_history_coin_icon = 2131623947;
        public static final int camera = 2131623948;
        public static final int camera_album = 2131623949;
        public static final int camera_reverse = 2131623950;
        public static final int cance_icon = 2131623951;
        public static final int cartoon_handle_demo_1 = 2131623952;
        public static final int cartoon_handle_demo_2 = 2131623953;
        public static final int cartoon_handle_demo_3 = 2131623954;
        public static final int cartoon_orignal_demo_1 = 2131623955;
        public static final int cartoon_orignal_demo_2 = 2131623956;
        public static final int cartoon_orignal_demo_3 = 2131623957;
        public static final int clothes_edit_cancel = 2131623958;
        public static final int clothes_edit_confirm = 2131623959;
        public static final int clothes_female01 = 2131623960;
        public static final int clothes_female01_checked = 2131623961;
        public static final int clothes_female01_unchecked = 2131623962;
        public static final int clothes_female02 = 2131623963;
        public static final int clothes_female02_checked = 2131623964;
        public static final int clothes_female02_unchecked = 2131623965;
        public static final int clothes_female03 = 2131623966;
        public static final int clothes_female03_checked = 2131623967;
        public static final int clothes_female03_unchecked = 2131623968;
        public static final int clothes_female04 = 2131623969;
        public static final int clothes_female04_checked = 2131623970;
        public static final int clothes_female04_unchecked = 2131623971;
        public static final int clothes_female05 = 2131623972;
        public static final int clothes_female05_checked = 2131623973;
        public static final int clothes_female05_unchecked = 2131623974;
        public static final int clothes_female06 = 2131623975;
        public static final int clothes_female06_checked = 2131623976;
        public static final int clothes_female06_unchecked = 2131623977;
        public static final int clothes_female07 = 2131623978;
        public static final int clothes_female07_checked = 2131623979;
        public static final int clothes_female07_unchecked = 2131623980;
        public static final int clothes_female08 = 2131623981;
        public static final int clothes_female08_checked = 2131623982;
        public static final int clothes_female08_unchecked = 2131623983;
        public static final int clothes_male01 = 2131623984;
        public static final int clothes_male01_checked = 2131623985;
        public static final int clothes_male01_unchecked = 2131623986;
        public static final int clothes_male02 = 2131623987;
        public static final int clothes_male02_checked = 2131623988;
        public static final int clothes_male02_unchecked = 2131623989;
        public static final int clothes_male03 = 2131623990;
        public static final int clothes_male03_checked = 2131623991;
        public static final int clothes_male03_unchecked = 2131623992;
        public static final int clothes_male04 = 2131623993;
        public static final int clothes_male04_checked = 2131623994;
        public static final int clothes_male04_unchecked = 2131623995;
        public static final int clothes_male05 = 2131623996;
        public static final int clothes_male05_checked = 2131623997;
        public static final int clothes_male05_unchecked = 2131623998;
        public static final int clothes_male06 = 2131623999;
        public static final int clothes_male06_checked = 2131624000;
        public static final int clothes_male06_unchecked = 2131624001;
        public static final int clothes_male07 = 2131624002;
        public static final int clothes_male07_checked = 2131624003;
        public static final int clothes_male07_unchecked = 2131624004;
        public static final int clothes_male08 = 2131624005;
        public static final int clothes_male08_checked = 2131624006;
        public static final int clothes_male08_unchecked = 2131624007;
        public static final int clothes_none_checked = 2131624008;
        public static final int clothes_none_unchecked = 2131624009;
        public static final int color_handle_demo_1 = 2131624010;
        public static final int color_handle_demo_2 = 2131624011;
        public static final int color_handle_demo_3 = 2131624012;
        public static final int color_orignal_demo_1 = 2131624013;
        public static final int color_orignal_demo_2 = 2131624014;
        public static final int color_orignal_demo_3 = 2131624015;
        public static final int compareview_tubm_icon = 2131624016;
        public static final int default_head_icon = 2131624017;
        public static final int desktop_left_icon = 2131624018;
        public static final int desktop_right_icon = 2131624019;
        public static final int eraser_selected = 2131624020;
        public static final int eraser_unselected = 2131624021;
        public static final int gold_sure = 2131624022;
        public static final int gray_checked = 2131624023;
        public static final int gray_unchecked = 2131624024;
        public static final int green_checked = 2131624025;
        public static final int green_unchecked = 2131624026;
        public static final int history_empty_icon = 2131624027;
        public static final int icon_huawei = 2131624028;
        public static final int icon_main_tab_normal = 2131624029;
        public static final int icon_main_tab_selected = 2131624030;
        public static final int icon_mine_tab_normal = 2131624031;
        public static final int icon_mine_tab_selected = 2131624032;
        public static final int icon_miui = 2131624033;
        public static final int icon_oppo = 2131624034;
        public static final int icon_phone_permission = 2131624035;
        public static final int icon_photo_lost = 2131624036;
        public static final int icon_repair_empty = 2131624037;
        public static final int icon_storage_permission = 2131624038;
        public static final int icon_vivo = 2131624039;
        public static final int idphoto_watermark = 2131624040;
        public static final int loading_dialog_icon = 2131624041;
        public static final int login_check_numol = 2131624043;
        public static final int login_check_select = 2131624044;
        public static final int loginbg = 2131624045;
        public static final int main_beauty_btn_bg = 2131624046;
        public static final int main_beauty_btn_icon = 2131624047;
        public static final int main_beauty_handle_icon = 2131624048;
        public static final int main_beauty_original_icon = 2131624049;
        public static final int main_cartoon_btn_bg = 2131624050;
        public static final int main_cartoon_btn_icon = 2131624051;
        public static final int main_cartoon_handle_icon = 2131624052;
        public static final int main_cartoon_orignal_icon = 2131624053;
        public static final int main_color_btn_bg = 2131624054;
        public static final int main_color_btn_icon = 2131624055;
        public static final int main_color_handle_icon = 2131624056;
        public static final int main_color_orignal_icon = 2131624057;
        public static final int main_desktop_btn_bg = 2131624058;
        public static final int main_id_btn_bg = 2131624059;
        public static final int main_id_btn_icon = 2131624060;
        public static final int main_idphoto_handle_icon = 2131624061;
        public static final int main_idphoto_original_icon = 2131624062;
        public static final int main_repair_btn_bg = 2131624063;
        public static final int main_repair_btn_icon = 2131624064;
        public static final int main_repair_handle_icon = 2131624065;
        public static final int main_repair_orignal_icon = 2131624066;
        public static final int main_top_banner_bg = 2131624067;
        public static final int mine_about_icon = 2131624068;
        public static final int mine_coin_bg = 2131624069;
        public static final int mine_coin_icon = 2131624070;
        public static final int mine_color_top_bg = 2131624071;
        public static final int mine_history_icon = 2131624072;
        public static final int mine_question_icon = 2131624073;
        public static final int nav_back = 2131624074;
        public static final int nav_back_white = 2131624075;
        public static final int pay_success_icon = 2131624076;
        public static final int photo_save_bg = 2131624077;
        public static final int pic_border = 2131624078;
        public static final int red_checked = 2131624079;
        public static final int red_unchecked = 2131624080;
        public static final int repair_handle_demo_1 = 2131624081;
        public static final int repair_handle_demo_2 = 2131624082;
        public static final int repair_handle_demo_3 = 2131624083;
        public static final int repair_orignal_demo_1 = 2131624084;
        public static final int repair_orignal_demo_2 = 2131624085;
        public static final int repair_orignal_demo_3 = 2131624086;
        public static final int right_black_icon = 2131624087;
        public static final int smile_icon = 2131624088;
        public static final int style_3d_handle_demo_1 = 2131624089;
        public static final int style_3d_handle_demo_2 = 2131624090;
        public static final int style_3d_original_demo_1 = 2131624091;
        public static final int style_3d_original_demo_2 = 2131624092;
        public static final int style_artistic_handle_demo_1 = 2131624093;
        public static final int style_artistic_handle_demo_2 = 2131624094;
        public static final int style_artistic_original_demo_1 = 2131624095;
        public static final int style_artistic_original_demo_2 = 2131624096;
        public static final int style_handdrawn_handle_demo_1 = 2131624097;
        public static final int style_handdrawn_handle_demo_2 = 2131624098;
        public static final int style_handdrawn_original_demo_1 = 2131624099;
        public static final int style_handdrawn_original_demo_2 = 2131624100;
        public static final int style_pencil_handle_demo_1 = 2131624101;
        public static final int style_pencil_handle_demo_2 = 2131624102;
        public static final int style_pencil_original_demo_1 = 2131624103;
        public static final int style_pencil_original_demo_2 = 2131624104;
        public static final int style_sample_right_arrow = 2131624105;
        public static final int style_sketch_handle_demo_1 = 2131624106;
        public static final int style_sketch_handle_demo_2 = 2131624107;
        public static final int style_sketch_original_demo_1 = 2131624108;
        public static final int style_sketch_original_demo_2 = 2131624109;
        public static final int take_picture = 2131624110;
        public static final int tips_fail = 2131624111;
        public static final int tips_icon = 2131624112;
        public static final int tips_mini = 2131624113;
        public static final int tips_ok = 2131624114;
        public static final int warn_tips = 2131624115;
        public static final int wechat_icon = 2131624116;
        public static final int welcome_icon = 2131624117;
        public static final int white_checked = 2131624118;
        public static final int white_unchecked = 2131624119;
    }

    public static final class string {
        /**
         * 关于 文本
         */
        public static final int about_content = 2131755035;
        public static final int after = 2131755036;
        public static final int agree = 2131755037;
        public static final int agreement_privacy_title = 2131755038;
        public static final int agreementprivacy = 2131755039;
        public static final int album = 2131755040;
        public static final int app_name = 2131755042;
        public static final int app_permission = 2131755043;
        public static final int audio_permission = 2131755045;
        public static final int audio_permission_content = 2131755046;
        public static final int background = 2131755047;
        public static final int beauty = 2131755048;
        public static final int beauty_tips = 2131755049;
        public static final int beauty_tips_text0 = 2131755050;
        public static final int beauty_tips_text1 = 2131755051;
        public static final int beauty_tips_text2 = 2131755052;
        public static final int before = 2131755053;
        public static final int blue = 2131755054;
        public static final int buy_coins_tips_1 = 2131755061;
        public static final int buy_coins_tips_2 = 2131755062;
        public static final int buy_coins_title_text = 2131755063;
        public static final int buy_history_count_text = 2131755064;
        public static final int buy_history_title_text = 2131755065;
        public static final int buy_text = 2131755066;
        public static final int camera_permission_setting_tips = 2131755067;
        public static final int camera_permission_tips = 2131755068;
        public static final int camera_permission_title = 2131755069;
        public static final int cancel = 2131755070;
        public static final int cancel_done = 2131755012;
        public static final int canceling = 2131755071;
        public static final int change_style_tab0 = 2131755072;
        public static final int change_style_tab1 = 2131755073;
        public static final int change_style_tab2 = 2131755074;
        public static final int change_style_tab3 = 2131755075;
        public static final int change_style_tab4 = 2131755076;
        public static final int change_style_tab5 = 2131755077;
        public static final int click_beauty = 2131755083;
        public static final int click_to_exit = 2131755084;
        public static final int closetips = 2131755085;
        public static final int clothes = 2131755086;
        public static final int code_error_text = 2131755087;
        public static final int code_input_error = 2131755088;
        public static final int code_tip_disabled = 2131755089;
        public static final int code_tip_empty = 2131755090;
        public static final int code_tip_limit = 2131755091;
        public static final int code_tip_nocorrect = 2131755092;
        public static final int code_tip_often = 2131755093;
        public static final int coin_balance_label = 2131761152;
        public static final int coins_loading_text = 2131755094;
        public static final int coins_now_count = 2131755095;
        public static final int confirm = 2131755096;
        public static final int confirm_buy_text = 2131755097;
        public static final int confirmrepair = 2131755098;
        public static final int customer_service = 2131755099;
        public static final int customer_service_info = 2131755100;
        public static final int deep_blue = 2131755101;
        public static final int developer = 2131755102;
        public static final int digital_photo = 2131755103;
        public static final int digital_photo_list = 2131755104;
        public static final int disagree = 2131755105;
        public static final int disagree2 = 2131755106;
        public static final int down_done = 2131755107;
        public static final int downding = 2131755108;
        public static final int exit = 2131755110;
        public static final int facerepairtext1 = 2131755114;
        public static final int facerepairtext2 = 2131755115;
        public static final int facerepairtext3 = 2131755116;
        public static final int facerepairtext4 = 2131755117;
        public static final int facerepairtext5 = 2131755118;
        public static final int fail_repair = 2131755119;
        public static final int fail_upload = 2131755120;
        public static final int features_detail = 2131755121;
        public static final int feed_back_char_count = 2131755122;
        public static final int feedback_content = 2131755123;
        public static final int feedback_content_empty = 2131755124;
        public static final int feedback_content_hint = 2131755125;
        public static final int feedback_email = 2131755126;
        public static final int feedback_error_format_text = 2131755010;
        public static final int feedback_failed_text = 2131755127;
        public static final int feedback_submit = 2131755128;
        public static final int feedback_title = 2131755129;
        public static final int female_clothes = 2131755130;
        public static final int female_clothes_order = 2131755131;
        public static final int format_detail = 2131755132;
        public static final int free_coins_tips = 2131755133;
        public static final int func_descryption = 2131755134;
        public static final int func_detail = 2131755135;
        public static final int func_detail_title = 2131755136;
        public static final int func_features = 2131755137;
        public static final int get_messagecode = 2131755138;
        public static final int get_messagecode_success = 2131755139;
        public static final int give_up = 2131755140;
        public static final int goto_permission_setting_title = 2131755141;
        public static final int gray = 2131755142;
        public static final int guide_input_hint = 2131755143;
        public static final int height_pixel = 2131755144;
        public static final int history = 2131755146;
        public static final int historytoday = 2131755147;
        public static final int historyyesterday = 2131755148;
        /**
         * 关于 ICP
         */
        public static final int icp_case_number = 2131755151;
        public static final int idphoto = 2131755152;
        public static final int idphoto_generate = 2131755013;
        public static final int idphoto_save = 2131755153;
        public static final int idphoto_save_content = 2131755154;
        public static final int idphoto_save_detail = 2131755155;
        public static final int idphoto_save_success_text = 2131755156;
        public static final int idphoto_save_title = 2131755157;
        public static final int idphoto_template = 2131755158;
        public static final int ikown = 2131755159;
        public static final int input_messagecode = 2131755160;
        public static final int input_phonenum = 2131755161;
        public static final int language_detail = 2131755164;
        public static final int loading = 2131755165;
        public static final int login_error_text = 2131755166;
        public static final int login_text = 2131755167;
        public static final int loginout = 2131755168;
        public static final int loginoutok = 2131755169;
        public static final int main_beauty_text = 2131755195;
        public static final int main_beauty_text_introduction = 2131755196;
        public static final int main_beauty_text_sample = 2131755197;
        public static final int main_cartoon_text = 2131755198;
        public static final int main_cartoon_text_introduction = 2131755199;
        public static final int main_color_text = 2131755200;
        public static final int main_color_text_introduction = 2131755201;
        public static final int main_demo_text = 2131755202;
        public static final int main_desktop_text = 2131755203;
        public static final int main_id_photo_text = 2131755204;
        public static final int main_id_photo_text_introduction = 2131755205;
        public static final int main_repair_text = 2131755206;
        public static final int main_repair_text_introduction = 2131755207;
        public static final int main_tab_etxt = 2131755208;
        public static final int male_clothes = 2131755209;
        public static final int male_clothes_order = 2131755210;
        public static final int messagecode = 2131755231;
        public static final int mine_about_text = 2131755232;
        public static final int mine_history_text = 2131755233;
        public static final int mine_question_text = 2131755234;
        public static final int mine_tab_etxt = 2131755235;
        public static final int mm = 2131755237;
        public static final int network_error = 2131755274;
        public static final int new_version_tips = 2131755275;
        public static final int newest_version = 2131755276;
        public static final int next = 2131755277;
        public static final int no_coins_text = 2131755278;
        public static final int no_coins_title = 2131755279;
        public static final int noface = 2131755280;
        public static final int none = 2131755281;
        public static final int normal_pixel = 2131755282;
        /**
         * 关于 公告
         */
        public static final int notice = 2131755283;
        public static final int notice_content = 2131755284;
        public static final int notice_logout = 2131755285;
        public static final int ok = 2131755286;
        public static final int ok_repair = 2131755287;
        public static final int ok_upload = 2131755288;
        public static final int open = 2131755289;
        public static final int open_camera_error = 2131763200;
        public static final int order_failed_text = 2131755008;
        public static final int oss_null = 2131755290;
        public static final int oss_uploading_fail = 2131755291;
        public static final int param_error_format = 2131755292;
        public static final int param_error_isnotfile = 2131755293;
        public static final int param_error_notfile = 2131755294;
        public static final int param_error_size = 2131755295;
        public static final int pay_cancel_text = 2131755300;
        public static final int pay_choose_plan_text = 2131755009;
        public static final int pay_coins_btn = 2131755301;
        public static final int pay_failed = 2131755302;
        public static final int pay_failed_text = 2131755303;
        public static final int pay_method_alipay_text = 2131755304;
        public static final int pay_method_wechat_text = 2131755305;
        public static final int pay_success_content_text = 2131755306;
        public static final int pay_success_text = 2131755307;
        public static final int permission_detail_content = 2131755308;
        public static final int permission_detail_subtitle = 2131755309;
        public static final int permission_detail_title = 2131755310;
        public static final int phone_permission = 2131755311;
        public static final int phone_permission_tips = 2131755312;
        public static final int phoneerror = 2131755313;
        public static final int phonenum = 2131755314;
        public static final int photo_edit_back_tips = 2131755315;
        public static final int photo_edit_back_title = 2131755316;
        /**
         * 关于 相册
         */
        public static final int photo_permission = 2131755317;
        public static final int photo_permission_content = 2131755318;
        public static final int photo_permission_tips = 2131755319;
        public static final int photo_save_back_tips = 2131755320;
        public static final int photo_save_back_title = 2131755321;
        public static final int photo_save_give_up = 2131755322;
        public static final int please_install_wechat = 2131755323;
        public static final int policy_text = 2131755324;
        public static final int price_text = 2131755325;
        public static final int prices_text = 2131755326;
        public static final int print_resolution = 2131755327;
        public static final int print_resolution_value = 2131755328;
        public static final int print_size = 2131755329;
        public static final int privacy_append_textpart1 = 2131755330;
        public static final int privacy_append_textpart3 = 2131755331;
        public static final int privacy_append_textpart4 = 2131755332;
        public static final int privacy_append_textpart5 = 2131755333;
        public static final int privacy_append_textpart6 = 2131755334;
        public static final int privacy_policy_tips = 2131765254;
        /**
         * 关于 隐私 权限
         */
        public static final int privacy_text = 2131755335;
        public static final int product_function = 2131755336;
        public static final int px = 2131755337;
        public static final int re_election = 2131755338;
        public static final int recharge_empty_text = 2131755339;
        public static final int recover_way1_input_email = 2131755340;
        public static final int red = 2131755341;
        public static final int reget_code = 2131755342;
        public static final int register_gift_tips = 2131755343;
        public static final int register_ok = 2131755344;
        public static final int remove_watermark = 2131755345;
        public static final int repair_empty_text = 2131755346;
        public static final int repairdone = 2131755347;
        public static final int repaired_photo_lost = 2131755348;
        /**
         * 关于 反转
         */
        public static final int reverse = 2131755349;
        public static final int save_done = 2131755350;
        public static final int save_fail = 2131755351;
        public static final int save_success = 2131755352;
        public static final int savetophone = 2131755353;
        /**
         * 关于 底部对话框
         */
        public static final int sheet_content1 = 2131755355;
        public static final int sheet_content10 = 2131755356;
        public static final int sheet_content11 = 2131755357;
        public static final int sheet_content12 = 2131755358;
        public static final int sheet_content2 = 2131755359;
        public static final int sheet_content3 = 2131755360;
        public static final int sheet_content4 = 2131755361;
        public static final int sheet_content5 = 2131755362;
        public static final int sheet_content6 = 2131755363;
        public static final int sheet_content7 = 2131755364;
        public static final int sheet_content8 = 2131755365;
        public static final int sheet_content9 = 2131755366;
        public static final int sheet_title1 = 2131755367;
        public static final int sheet_title2 = 2131755368;
        public static final int sheet_title3 = 2131755369;
        /**
         * 智能修复
         */
        public static final int smartrepair = 2131755370;
        public static final int start_repair = 2131755371;
        public static final int start_upload = 2131755372;
        /**
         * 权限 存储
         */
        public static final int storage_permission = 2131755374;
        public static final int storage_permission_setting_tips = 2131755375;
        public static final int submit_success_text = 2131755011;
        public static final int support_format = 2131755376;
        public static final int support_language = 2131755377;
        public static final int thanks_feed_back = 2131755378;
        public static final int think_again = 2131755379;
        public static final int tips = 2131755380;
        public static final int tips_to_browser = 2131755381;
        /**
         * 关于 注销
         */
        public static final int unregister = 2131755382;
        public static final int unregister_agree = 2131765253;
        public static final int unregister_fail = 2131765251;
        public static final int unregister_success = 2131765250;
        public static final int unregister_warn_text = 2131765252;
        public static final int update = 2131755383;
        public static final int update_permission_content = 2131755384;
        public static final int update_permission_open = 2131755385;
        public static final int update_permission_title = 2131755386;
        public static final int updating_cancel = 2131755387;
        public static final int updating_process = 2131755388;
        public static final int updating_text = 2131755389;
        public static final int upload_use_gold_text = 2131755390;
        public static final int uploading = 2131755391;
        public static final int use_have_cancel = 2131755392;
        /**
         * 关于 用户协议
         */
        public static final int user_agreement = 2131755393;
        /**
         * 权限 视频
         */
        public static final int video_permission = 2131755394;
        public static final int video_permission_content = 2131755395;
        public static final int warn = 2131765248;
        public static final int warntext = 2131765249;
        public static final int website = 2131755396;
        public static final int welcome_main_copyright = 2131755397;
        public static final int white = 2131755398;
    }

    public static final class style {
        public static final int Theme_DalnoNiaPhotoRepair = 2131821123;
        /**
         * 支付方式弹窗的样式
         */
        public static final int payMethodBottomDialog = 2131821570;
    }

    /**
     * Attributes that can be used with a MeasureView.
     *
     * @see #MeasureView_orientation
     */
    public static final class styleable {
        /**
         * 设置测量控件的显示方向
         *
         * @attr name com.evvarel.photo.repair:orientation
         */
        public static final int MeasureView_orientation = 0;

        /**
         * Attributes that can be used with a MeasureView.
         *
         * @see #MeasureView_orientation
         */
        public static final int[] MeasureView = {
                2130969277
        };
    }

    public static final class xml {
        public static final int provider_paths = 2131951616;
    }
}

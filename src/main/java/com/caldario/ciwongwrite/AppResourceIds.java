/*
 * Holds fixed integer identifiers in six nested static holder classes, with no methods and no
 * instance state. Callers read a value by its qualified name, such as
 * AppResourceIds.Drawables.brush, and nothing is computed at run time. Every int member has a
 * literal initializer, which makes it a compile-time constant: the Java compiler copies the value
 * into each class that reads it, so a changed value only reaches classes that are recompiled.
 * Styleables also pairs int arrays with index constants that select positions inside those arrays,
 * so an array and its indices must stay in step.
 */
package com.caldario.ciwongwrite;

/**
 * Declared final and filled only with static nested classes, so it works as a namespace and
 * callers never need an instance. The same member name can appear in more than one nested class
 * with a different value (brush_black, delete, camera, title_bar, loading), so always qualify a
 * member with its nested class name rather than relying on a static import of two classes at once.
 */
public final class AppResourceIds {
    /**
     * Members are listed in name order, and in this class the values rise in that same order, from
     * alipay_icon at 2130903043 to zxing_line at 2130903541, with gaps between some neighbours. A
     * new entry placed by name should also keep this rising order if other code scans or compares
     * these values.
     */
    public static final class Drawables {
        /**
         * Because each member here is a constant variable, it can serve as a case label in a
         * switch statement; any value that reads the same as another in the switch would be
         * rejected at compile time.
         */
        public static final int alipay_icon = 2130903043;
        /**
         * Each normal and pressed pair sits at consecutive values, normal first: 2130903058 and
         * 2130903059 here, and the same holds for the blue, green, orange, purple, red, white and
         * yellow brush pairs further down.
         */
        public static final int back_brush_normal = 2130903058;
        public static final int back_brush_pressed = 2130903059;
        public static final int blue_brush_normal = 2130903062;
        public static final int blue_brush_pressed = 2130903063;
        public static final int book_bottom_bg = 2130903064;
        /**
         * brush and brush_background take 2130903079 and 2130903080. After them come eight
         * colours, each with a plain member and an _l member one apart, for example brush_black at
         * 2130903081 and brush_black_l at 2130903082, through brush_yellow_l at 2130903098.
         */
        public static final int brush = 2130903079;
        public static final int brush_background = 2130903080;
        /**
         * Drawables.brush_black is 2130903081 while Ids.brush_black is 2131689970, so the nested
         * class name decides which value a caller gets.
         */
        public static final int brush_black = 2130903081;
        public static final int brush_black_l = 2130903082;
        public static final int brush_blue = 2130903083;
        public static final int brush_blue_l = 2130903084;
        public static final int brush_green = 2130903085;
        public static final int brush_green_l = 2130903086;
        public static final int brush_orange = 2130903087;
        public static final int brush_orange_l = 2130903088;
        public static final int brush_purple = 2130903089;
        public static final int brush_purple_l = 2130903090;
        public static final int brush_rad = 2130903091;
        public static final int brush_rad_l = 2130903092;
        public static final int brush_thumb_normal = 2130903093;
        public static final int brush_thumb_pressed = 2130903094;
        public static final int brush_white = 2130903095;
        public static final int brush_white_l = 2130903096;
        public static final int brush_yellow = 2130903097;
        public static final int brush_yellow_l = 2130903098;
        public static final int bule = 2130903107;
        public static final int celebrate_success = 2130903110;
        /**
         * The three check_circle members run 2130903111 to 2130903113 in the order checked,
         * normal, press.
         */
        public static final int check_circle_checked = 2130903111;
        public static final int check_circle_normal = 2130903112;
        public static final int check_circle_press = 2130903113;
        public static final int circle = 2130903116;
        /**
         * The seven content_icon members take the unbroken run 2130903125 to 2130903131 in name
         * order.
         */
        public static final int content_icon_btl = 2130903125;
        public static final int content_icon_dycs = 2130903126;
        public static final int content_icon_jnxl = 2130903127;
        public static final int content_icon_sw = 2130903128;
        public static final int content_icon_tbgd = 2130903129;
        public static final int content_icon_tbjl = 2130903130;
        public static final int content_icon_tsmk = 2130903131;
        public static final int cw_icon = 2130903135;
        /**
         * The ten dialog members fill 2130903139 to 2130903148 with no gap; each direction keeps
         * normal just before push, e.g. dialog_left_normal 2130903144 and dialog_left_push
         * 2130903145, and dialog_up closes the run alone.
         */
        public static final int dialog_center_normal = 2130903139;
        public static final int dialog_center_push = 2130903140;
        public static final int dialog_floor_noline_normal = 2130903141;
        public static final int dialog_floor_normal = 2130903142;
        public static final int dialog_floor_push = 2130903143;
        public static final int dialog_left_normal = 2130903144;
        public static final int dialog_left_push = 2130903145;
        public static final int dialog_right_normal = 2130903146;
        public static final int dialog_right_push = 2130903147;
        public static final int dialog_up = 2130903148;
        public static final int download_btn_delete = 2130903151;
        public static final int duijiao1 = 2130903154;
        public static final int easer_select = 2130903155;
        public static final int easer_unselect = 2130903156;
        public static final int exit = 2130903165;
        /**
         * go_back_normal and go_back_press are one apart, as are the six graff members in three
         * normal/pressed pairs from 2130903170 to 2130903175.
         */
        public static final int go_back_normal = 2130903168;
        public static final int go_back_press = 2130903169;
        public static final int graff_brush_normal = 2130903170;
        public static final int graff_brush_pressed = 2130903171;
        public static final int graff_eraser_normal = 2130903172;
        public static final int graff_eraser_pressed = 2130903173;
        public static final int graff_rubber_normal = 2130903174;
        public static final int graff_rubber_pressed = 2130903175;
        public static final int green_brush_normal = 2130903176;
        public static final int green_brush_pressed = 2130903177;
        /**
         * hearing_btn_play and hearing_btn_stop are adjacent values, 2130903183 and 2130903184.
         */
        public static final int hearing_btn_play = 2130903183;
        public static final int hearing_btn_stop = 2130903184;
        public static final int hole = 2130903187;
        public static final int ic_launcher = 2130903193;
        public static final int ic_update = 2130903199;
        public static final int ico_add = 2130903200;
        public static final int ico_clock = 2130903201;
        public static final int ico_ok = 2130903202;
        public static final int icon_del_nomal = 2130903211;
        public static final int icon_turn_left = 2130903265;
        public static final int icon_turn_right = 2130903266;
        public static final int ios_thumb = 2130903281;
        public static final int item_load_icon = 2130903282;
        /**
         * The iv_ members form normal/pressed pairs one apart, e.g. iv_camera_normal 2130903283
         * and iv_camera_pressed 2130903284, with iv_learn_record_no_net between the graff and send
         * pairs.
         */
        public static final int iv_camera_normal = 2130903283;
        public static final int iv_camera_pressed = 2130903284;
        public static final int iv_graff_normal = 2130903285;
        public static final int iv_graff_pressed = 2130903286;
        public static final int iv_learn_record_no_net = 2130903287;
        public static final int iv_send_normal = 2130903290;
        public static final int iv_send_pressed = 2130903291;
        public static final int lib_default_rect = 2130903297;
        public static final int lib_default_rect_failed = 2130903298;
        public static final int libs_cw_checkbox_selected = 2130903299;
        public static final int libs_cw_checkbox_unselect = 2130903300;
        public static final int libs_listview_arrow = 2130903301;
        public static final int libs_loading = 2130903302;
        public static final int light_normal = 2130903303;
        public static final int light_push = 2130903304;
        public static final int line = 2130903305;
        public static final int loading = 2130903306;
        /**
         * The ten msg_press_pop members fill 2130903360 to 2130903369; for each of bottom, left,
         * middle, right and single the normal value comes first, so in this run every normal value
         * is even and every press value odd.
         */
        public static final int msg_press_pop_bottom_normal = 2130903360;
        public static final int msg_press_pop_bottom_press = 2130903361;
        public static final int msg_press_pop_left_normal = 2130903362;
        public static final int msg_press_pop_left_press = 2130903363;
        public static final int msg_press_pop_middle_normal = 2130903364;
        public static final int msg_press_pop_middle_press = 2130903365;
        public static final int msg_press_pop_right_normal = 2130903366;
        public static final int msg_press_pop_right_press = 2130903367;
        public static final int msg_press_pop_single_normal = 2130903368;
        public static final int msg_press_pop_single_press = 2130903369;
        public static final int nav_btn_return_left = 2130903370;
        public static final int orange_brush_normal = 2130903378;
        public static final int orange_brush_pressed = 2130903379;
        /**
         * The six p_ members run 2130903380 to 2130903385 as down, middle, up, each normal then
         * push.
         */
        public static final int p_down_normal = 2130903380;
        public static final int p_down_push = 2130903381;
        public static final int p_middle_normal = 2130903382;
        public static final int p_middle_push = 2130903383;
        public static final int p_up_normal = 2130903384;
        public static final int p_up_push = 2130903385;
        /**
         * paint_select is 2130903386 and paint_unselect 2130903393, and the six paint_style
         * members fill the values between them, each colour's plain member one below its _select
         * member.
         */
        public static final int paint_select = 2130903386;
        public static final int paint_style_balck = 2130903387;
        public static final int paint_style_balck_select = 2130903388;
        public static final int paint_style_blue = 2130903389;
        public static final int paint_style_blue_select = 2130903390;
        public static final int paint_style_red = 2130903391;
        public static final int paint_style_red_select = 2130903392;
        public static final int paint_unselect = 2130903393;
        public static final int pay_btn_enabled = 2130903394;
        public static final int pay_btn_normal = 2130903395;
        public static final int pay_btn_press = 2130903396;
        public static final int play_dictation_seekbar_style = 2130903399;
        public static final int player = 2130903400;
        public static final int pop_line = 2130903401;
        public static final int popmenu_bg = 2130903402;
        public static final int purple_brush_normal = 2130903404;
        public static final int purple_brush_pressed = 2130903405;
        public static final int pyp_tool_bg = 2130903406;
        public static final int red_brush_normal = 2130903411;
        public static final int red_brush_pressed = 2130903412;
        public static final int relation_head_bg = 2130903413;
        public static final int relation_menu_nor = 2130903414;
        public static final int relation_menu_sel = 2130903415;
        /**
         * The four rotate members take 2130903419 to 2130903422 in name order.
         */
        public static final int rotate_horizontalrotate_a = 2130903419;
        public static final int rotate_horizontalrotate_c = 2130903420;
        public static final int rotate_verticalrotate_a = 2130903421;
        public static final int rotate_verticalrotate_c = 2130903422;
        public static final int save = 2130903424;
        public static final int scan_line = 2130903439;
        public static final int sorry_fail = 2130903468;
        public static final int sound_play_normal = 2130903471;
        public static final int sound_stop_normal = 2130903473;
        /**
         * The five download animation members are consecutive, so member n equals 2130903474 + n;
         * for example anim3 is 2130903474 + 3 = 2130903477.
         */
        public static final int stat_sys_download_anim1 = 2130903475;
        public static final int stat_sys_download_anim2 = 2130903476;
        public static final int stat_sys_download_anim3 = 2130903477;
        public static final int stat_sys_download_anim4 = 2130903478;
        public static final int stat_sys_download_anim5 = 2130903479;
        public static final int tishi_normal = 2130903486;
        public static final int tishi_push = 2130903487;
        public static final int turn_normal = 2130903490;
        public static final int turn_push = 2130903491;
        public static final int unionpay_icon = 2130903501;
        public static final int weixin_icon = 2130903529;
        public static final int white_brush_normal = 2130903530;
        public static final int white_brush_pressed = 2130903531;
        public static final int xiangji1 = 2130903532;
        public static final int xiangji2 = 2130903533;
        public static final int yellow_brush_normal = 2130903537;
        public static final int yellow_brush_pressed = 2130903538;
        public static final int zxing_line = 2130903541;
    }

    /**
     * Five constants listed in name order, but here value order differs:
     * libs_cw_dialog_content_font_size, listed fourth, holds the smallest value, 2131492865, while
     * the other four lie between 2131492869 and 2131492873.
     */
    public static final class Dimens {
        public static final int cw_anim_duf_duration = 2131492869;
        public static final int cw_dialog_content_font_size = 2131492870;
        public static final int cw_work_page_size = 2131492871;
        public static final int libs_cw_dialog_content_font_size = 2131492865;
        public static final int popu_paint_style_width = 2131492873;
    }

    /**
     * Listed in name order, but unlike Drawables and Layouts the values do not rise with it: above
     * is 2131689530 and app_version_info is 2131690371, yet decode, further down the list, is
     * 2131689477. To find a member by its value, search the whole class rather than relying on
     * position.
     */
    public static final class Ids {
        public static final int above = 2131689530;
        /**
         * The three activity_base members take 2131689610 to 2131689612, but by value the order is
         * container, titlebar, content, not the listed name order.
         */
        public static final int activity_base_container = 2131689610;
        public static final int activity_base_content = 2131689612;
        public static final int activity_base_titlebar = 2131689611;
        public static final int app_version_info = 2131690371;
        public static final int auto_focus = 2131689476;
        public static final int blew = 2131689531;
        public static final int bottom_contain = 2131689812;
        /**
         * The eight brush colour ids run by value rad 2131689963, yellow, orange, blue, purple,
         * green, white, black 2131689970, then brush_choice_size 2131689971, so their alphabetical
         * listing differs from their value order.
         */
        public static final int brush_black = 2131689970;
        public static final int brush_blue = 2131689966;
        public static final int brush_choice_size = 2131689971;
        public static final int brush_green = 2131689968;
        public static final int brush_orange = 2131689965;
        public static final int brush_purple = 2131689967;
        public static final int brush_rad = 2131689963;
        public static final int brush_white = 2131689969;
        public static final int brush_yellow = 2131689964;
        public static final int btn_try_again = 2131689634;
        public static final int button_right = 2131690556;
        public static final int camera = 2131690561;
        public static final int cameraTitle = 2131689977;
        /**
         * camera_camera at 2131689972 starts an unbroken run to 2131689982 that also covers the
         * flashlight members, cameraTitle, selectCamera, camera_fra_layout, camera_source,
         * camera_take_photo and camera_cancel, even though these names are scattered across the
         * list.
         */
        public static final int camera_camera = 2131689972;
        public static final int camera_cancel = 2131689982;
        public static final int camera_fra_layout = 2131689979;
        public static final int camera_source = 2131689980;
        public static final int camera_take_photo = 2131689981;
        /**
         * circle1 to circle7 are consecutive, 2131690460 to 2131690466, so circleN equals
         * 2131690459 + N; the three square members sit just below them at 2131690457 to 2131690459
         * in the order red, black, blue.
         */
        public static final int circle1 = 2131690460;
        public static final int circle2 = 2131690461;
        public static final int circle3 = 2131690462;
        public static final int circle4 = 2131690463;
        public static final int circle5 = 2131690464;
        public static final int circle6 = 2131690465;
        public static final int circle7 = 2131690466;
        public static final int className = 2131690008;
        public static final int classic = 2131689532;
        public static final int container = 2131689711;
        public static final int corp_bottom_container = 2131690012;
        public static final int corp_cancel = 2131690013;
        public static final int corp_ok = 2131690016;
        public static final int cropImg = 2131690011;
        /**
         * The cw_dialog members fall in two separate runs: 2131690020 to 2131690027
         * (title_container, icon, title, divider, container, button_container, ok, cancel) and
         * 2131690366 to 2131690369 (top_layout, content_container, button_neutral, button_floor).
         */
        public static final int cw_dialog_button_cancel = 2131690027;
        public static final int cw_dialog_button_container = 2131690025;
        public static final int cw_dialog_button_floor = 2131690369;
        public static final int cw_dialog_button_neutral = 2131690368;
        public static final int cw_dialog_button_ok = 2131690026;
        public static final int cw_dialog_container = 2131690024;
        public static final int cw_dialog_content_container = 2131690367;
        public static final int cw_dialog_divider = 2131690023;
        public static final int cw_dialog_icon = 2131690021;
        public static final int cw_dialog_title = 2131690022;
        public static final int cw_dialog_title_container = 2131690020;
        public static final int cw_dialog_top_layout = 2131690366;
        public static final int decode = 2131689477;
        public static final int decode_failed = 2131689478;
        public static final int decode_succeeded = 2131689479;
        public static final int delete = 2131690596;
        /**
         * downloadAppSize, downloadPercent and downloadProgress (2131690387, 2131690386,
         * 2131690385) are distinct from download_app_size, download_percent and download_progress
         * (2131690374, 2131690372, 2131690373); the exact spelling chosen decides which id a
         * caller gets.
         */
        public static final int downloadAppSize = 2131690387;
        public static final int downloadPercent = 2131690386;
        public static final int downloadProgress = 2131690385;
        public static final int download_app_size = 2131690374;
        public static final int download_indicate = 2131690370;
        public static final int download_percent = 2131690372;
        public static final int download_progress = 2131690373;
        public static final int flashlight = 2131689973;
        public static final int flashlightContainer = 2131689974;
        public static final int flashlightTyp1 = 2131689975;
        public static final int flashlightTyp2 = 2131689976;
        public static final int focus = 2131690562;
        public static final int go_back_img = 2131690394;
        public static final int go_back_title = 2131690549;
        public static final int hasLock = 2131690007;
        public static final int icon = 2131689543;
        public static final int image_nodata = 2131689633;
        public static final int img_btn_right = 2131690557;
        public static final int indexs = 2131690005;
        public static final int invisible = 2131689506;
        public static final int item_touch_helper_previous_elevation = 2131689481;
        public static final int iv_add_page = 2131690428;
        public static final int iv_exit = 2131690422;
        public static final int iv_pay_qr = 2131689784;
        public static final int iv_pop_center = 2131690553;
        public static final int iv_save = 2131690425;
        public static final int lastJournalTime = 2131690009;
        public static final int launch_product_query = 2131689482;
        public static final int layout1 = 2131690006;
        /**
         * The ten libs_listview members fill 2131690375 to 2131690384: the three footer members
         * first, then the seven header members in the order content, text, hint_textview, time,
         * arrow, progressbar, splite.
         */
        public static final int libs_listview_footer_content = 2131690375;
        public static final int libs_listview_footer_hint_textview = 2131690377;
        public static final int libs_listview_footer_progressbar = 2131690376;
        public static final int libs_listview_header_arrow = 2131690382;
        public static final int libs_listview_header_content = 2131690378;
        public static final int libs_listview_header_hint_textview = 2131690380;
        public static final int libs_listview_header_progressbar = 2131690383;
        public static final int libs_listview_header_splite = 2131690384;
        public static final int libs_listview_header_text = 2131690379;
        public static final int libs_listview_header_time = 2131690381;
        public static final int mainContainer = 2131690421;
        public static final int message = 2131690560;
        public static final int msg_left_sanjiao_iv = 2131690197;
        public static final int msg_only_layout = 2131690195;
        public static final int msg_only_text = 2131690196;
        public static final int msg_status_progressbar = 2131690314;
        /**
         * The seven p1p members take 2131690450 to 2131690456 in the order container, pallete,
         * menu_container, menus_pen, menus_eraser, menus_clear, chose_teacher.
         */
        public static final int p1p_chose_teacher = 2131690456;
        public static final int p1p_container = 2131690450;
        public static final int p1p_menu_container = 2131690452;
        public static final int p1p_menus_clear = 2131690455;
        public static final int p1p_menus_eraser = 2131690454;
        public static final int p1p_menus_pen = 2131690453;
        public static final int p1p_pallete = 2131690451;
        public static final int pallete = 2131690427;
        public static final int panel = 2131690426;
        public static final int pay_pro = 2131689630;
        public static final int pay_status_title = 2131689779;
        public static final int pay_webview = 2131689629;
        public static final int popMenuLV = 2131690467;
        public static final int pro_bar_center = 2131690087;
        /**
         * pro_bar_left and pro_bar_right belong to a run from title_bar_left at 2131690547 to
         * view_titlebar_divider at 2131690559 that also holds the go_back_title, title_center,
         * title_selector, iv_pop_center, button_right, img_btn_right and right_indicate_text
         * members.
         */
        public static final int pro_bar_left = 2131690548;
        public static final int pro_bar_right = 2131690555;
        public static final int quit = 2131689485;
        public static final int rb_eraser = 2131690424;
        public static final int rb_paintStyle = 2131690423;
        public static final int rel_no_net_work = 2131689632;
        public static final int rel_pay_container = 2131689628;
        public static final int restart_preview = 2131689486;
        public static final int return_scan_result = 2131689487;
        public static final int right_indicate_text = 2131690558;
        public static final int scale = 2131689533;
        /**
         * scan_img_p1p through scan_img_menu are consecutive, 2131690494 to 2131690499, in the
         * order p1p, graff, send, close, tip, menu; scan_img_container at 2131689809 lies well
         * outside that run.
         */
        public static final int scan_img_close = 2131690497;
        public static final int scan_img_container = 2131689809;
        public static final int scan_img_graff = 2131690495;
        public static final int scan_img_menu = 2131690499;
        public static final int scan_img_p1p = 2131690494;
        public static final int scan_img_send = 2131690496;
        public static final int scan_img_tip = 2131690498;
        public static final int see_photo_title_container = 2131689811;
        public static final int selectCamera = 2131689978;
        public static final int send_graff_layout = 2131689813;
        public static final int slide_text1 = 2131690595;
        public static final int slide_view_content = 2131690593;
        public static final int slide_view_slideLayout = 2131690594;
        public static final int squareBlack = 2131690458;
        public static final int squareBlue = 2131690459;
        public static final int squareRed = 2131690457;
        public static final int swipe_load_more_footer = 2131689489;
        public static final int swipe_refresh_header = 2131689490;
        public static final int swipe_target = 2131689491;
        public static final int title = 2131689544;
        /**
         * Ids.title_bar is 2131689783 while Layouts.title_bar is 2130968871; the two are unrelated
         * values that only share a name.
         */
        public static final int title_bar = 2131689783;
        public static final int title_bar_center = 2131690550;
        public static final int title_bar_left = 2131690547;
        public static final int title_bar_right = 2131690554;
        public static final int title_center = 2131690551;
        public static final int title_selector = 2131690552;
        public static final int tv_popmenu = 2131690468;
        public static final int tv_turn_left = 2131690014;
        public static final int tv_turn_right = 2131690015;
        public static final int tx_book_number = 2131689782;
        public static final int tx_pay_statues = 2131689780;
        public static final int tx_service_name = 2131689781;
        public static final int updateInfos = 2131690365;
        public static final int video_container = 2131689631;
        public static final int view_titlebar_divider = 2131690559;
        public static final int viewer = 2131689810;
        /**
         * visible is 2131689507, one above invisible at 2131689506.
         */
        public static final int visible = 2131689507;
    }

    /**
     * Listed in name order, and as in Drawables the values rise with that order, from
     * activity_base at 2130968604 to widget_slide_view at 2130968886. Layouts.camera (2130968689)
     * and Ids.camera (2131690561) share a name only.
     */
    public static final class Layouts {
        public static final int activity_base = 2130968604;
        public static final int activity_browser = 2130968608;
        public static final int activity_pay_status = 2130968639;
        public static final int activity_qrcode = 2130968640;
        public static final int activity_scan_image = 2130968647;
        public static final int brush_color = 2130968687;
        public static final int brush_color_luzhi = 2130968688;
        public static final int camera = 2130968689;
        public static final int content_item = 2130968693;
        public static final int crop_headimg_layout = 2130968695;
        public static final int cw_dialog_mini = 2130968697;
        public static final int def_line = 2130968699;
        public static final int item_msg = 2130968751;
        public static final int item_msg_delete = 2130968752;
        public static final int layout_widget_progress_bar = 2130968789;
        public static final int libs_apk_update_info = 2130968814;
        public static final int libs_cw_dialog = 2130968815;
        public static final int libs_download_notice_view = 2130968816;
        public static final int libs_list_view = 2130968817;
        public static final int libs_listview_footer = 2130968818;
        public static final int libs_listview_header = 2130968819;
        public static final int libs_update_download = 2130968820;
        public static final int main = 2130968831;
        public static final int p1p_main = 2130968843;
        public static final int paint_style = 2130968844;
        public static final int popmenu = 2130968846;
        public static final int popmenu_item = 2130968847;
        public static final int scan_image_bottom = 2130968854;
        public static final int scan_image_title = 2130968855;
        public static final int title_bar = 2130968871;
        public static final int toast = 2130968872;
        public static final int touch_focus_camera = 2130968873;
        public static final int widget_slide_view = 2130968886;
    }

    /**
     * Listed in name order, but the values do not all follow it: app_name at 2131230771 and
     * net_error at 2131230788 are lower than add_quickly_work at 2131230832, the first member
     * listed. Strings.delete and Ids.delete, and Strings.loading and Drawables.loading, share
     * names but hold different values.
     */
    public static final class Strings {
        public static final int add_quickly_work = 2131230832;
        public static final int add_save_confirm = 2131230833;
        public static final int added_quickly_work = 2131230834;
        public static final int all_class_type = 2131230837;
        public static final int all_content = 2131230838;
        public static final int app_error_tips = 2131230850;
        public static final int app_name = 2131230771;
        /**
         * The four app_request members are consecutive, 2131230851 to 2131230854.
         */
        public static final int app_request_update_url = 2131230851;
        public static final int app_request_url = 2131230852;
        public static final int app_request_url_publish_blog = 2131230853;
        public static final int app_request_url_upload_attachment = 2131230854;
        public static final int before_yestoday = 2131230864;
        public static final int button_cancel = 2131230873;
        public static final int button_del = 2131230874;
        public static final int button_ok = 2131230875;
        public static final int button_quxiao = 2131230876;
        public static final int class_name_live = 2131230900;
        public static final int class_name_lock = 2131230901;
        public static final int class_name_not_allow_none = 2131230902;
        public static final int class_name_other = 2131230903;
        public static final int class_name_person = 2131230904;
        public static final int class_name_study = 2131230905;
        public static final int click_me_add_title = 2131230910;
        public static final int confirm = 2131230915;
        public static final int confirm_finish = 2131230920;
        public static final int connect_camera_failed = 2131230924;
        public static final int connect_disable = 2131230925;
        public static final int del_cg = 2131230944;
        public static final int del_error = 2131230945;
        public static final int delete = 2131230947;
        public static final int delete_alert = 2131230948;
        public static final int delete_confirm = 2131230949;
        public static final int delete_confirm_no = 2131230950;
        public static final int delete_confirm_yes = 2131230951;
        public static final int delete_content_alert = 2131230952;
        public static final int delete_content_confirm = 2131230953;
        public static final int downing_update = 2131230960;
        public static final int download_apk_failed = 2131230962;
        public static final int downloading = 2131230967;
        public static final int dummy_button = 2131230969;
        public static final int dummy_content = 2131230970;
        public static final int exit_alert = 2131230993;
        public static final int exit_confirm = 2131230994;
        public static final int failure_password = 2131231002;
        public static final int first_page = 2131231006;
        public static final int flashlight_auto = 2131231007;
        public static final int flashlight_close = 2131231008;
        public static final int flashlight_open = 2131231009;
        public static final int go_back = 2131231013;
        public static final int graff_clear = 2131231017;
        public static final int graff_eraser = 2131231018;
        public static final int graff_pen = 2131231019;
        public static final int has_lock = 2131231020;
        public static final int hello = 2131231021;
        public static final int journal_null = 2131231028;
        public static final int last_page = 2131231029;
        public static final int libs_listview_footer_data_load_complete = 2131231033;
        public static final int libs_listview_footer_hint_fail = 2131231034;
        public static final int libs_listview_footer_hint_normal = 2131231035;
        public static final int libs_listview_footer_hint_ready = 2131231036;
        public static final int libs_listview_header_hint_loading = 2131231037;
        public static final int libs_listview_header_hint_normal = 2131231038;
        public static final int libs_listview_header_hint_ready = 2131231039;
        public static final int libs_listview_header_last_time = 2131231040;
        public static final int libs_listview_header_last_time_none = 2131231041;
        public static final int load_pic_failed = 2131231051;
        public static final int loading = 2131231053;
        public static final int move_and_zoom = 2131231094;
        public static final int msg_press_pop_p1p = 2131231096;
        public static final int need_no = 2131231107;
        public static final int need_yes = 2131231108;
        public static final int net_error = 2131230788;
        public static final int next_step = 2131231113;
        public static final int no_camera_permission = 2131231123;
        public static final int no_class_content = 2131231125;
        public static final int no_class_type = 2131231127;
        public static final int no_content = 2131231128;
        public static final int not_iswrite = 2131231146;
        public static final int not_save = 2131231148;
        public static final int operat_alert = 2131231157;
        public static final int operating = 2131231158;
        public static final int pat_by_pat = 2131231168;
        /**
         * The 22 members from permission_password_modify_alert to permission_valid fill 2131231172
         * to 2131231193 with no gap and in name order.
         */
        public static final int permission_password_modify_alert = 2131231172;
        public static final int permission_see_alert = 2131231173;
        public static final int permission_set = 2131231174;
        public static final int permission_set_authorized_alert = 2131231175;
        public static final int permission_set_authorized_password = 2131231176;
        public static final int permission_set_cancel_password = 2131231177;
        public static final int permission_set_confirm_password = 2131231178;
        public static final int permission_set_error_input_pwd = 2131231179;
        public static final int permission_set_error_primary_password = 2131231180;
        public static final int permission_set_input_confirm_pwd = 2131231181;
        public static final int permission_set_input_error_confirm = 2131231182;
        public static final int permission_set_input_new_pwd = 2131231183;
        public static final int permission_set_input_primary_pwd = 2131231184;
        public static final int permission_set_input_pwd = 2131231185;
        public static final int permission_set_modify_failure = 2131231186;
        public static final int permission_set_modify_password = 2131231187;
        public static final int permission_set_open = 2131231188;
        public static final int permission_set_password = 2131231189;
        public static final int permission_set_primary_password = 2131231190;
        public static final int permission_set_set_failure = 2131231191;
        public static final int permission_set_set_password = 2131231192;
        public static final int permission_valid = 2131231193;
        public static final int photo_select_capeture = 2131231195;
        public static final int photo_select_media = 2131231196;
        public static final int photograph = 2131231197;
        public static final int plase_add_page = 2131231198;
        public static final int plase_input_content_title = 2131231199;
        public static final int plase_select_class_type = 2131231200;
        public static final int please_input_titile = 2131231208;
        public static final int please_set_passowrd = 2131231216;
        public static final int prev_step = 2131231217;
        /**
         * The eleven pull_to_refresh members (2131231220 to 2131231230) run straight into the five
         * pushmsg_center members (2131231231 to 2131231235).
         */
        public static final int pull_to_refresh_footer_hint_ready = 2131231220;
        public static final int pull_to_refresh_header_hint_loading = 2131231221;
        public static final int pull_to_refresh_header_hint_normal = 2131231222;
        public static final int pull_to_refresh_header_hint_normal2 = 2131231223;
        public static final int pull_to_refresh_header_hint_normal3 = 2131231224;
        public static final int pull_to_refresh_header_hint_ready = 2131231225;
        public static final int pull_to_refresh_header_last_time = 2131231226;
        public static final int pull_to_refresh_network_error = 2131231227;
        public static final int pull_to_refresh_no_more_data = 2131231228;
        public static final int pull_to_refresh_refreshing_label = 2131231229;
        public static final int pull_to_refresh_request_data_error = 2131231230;
        public static final int pushmsg_center_load_more_ongoing_text = 2131231231;
        public static final int pushmsg_center_no_more_msg = 2131231232;
        public static final int pushmsg_center_pull_down_text = 2131231233;
        public static final int pushmsg_center_pull_down_update_time = 2131231234;
        public static final int pushmsg_center_pull_release_text = 2131231235;
        public static final int request_error = 2131231270;
        public static final int request_error_file = 2131231271;
        public static final int request_error_ssl = 2131231272;
        public static final int request_error_time_out = 2131231273;
        public static final int save = 2131231290;
        public static final int save_content_title = 2131231291;
        public static final int save_favorite = 2131231292;
        public static final int save_folder = 2131231293;
        public static final int send = 2131231302;
        public static final int share_failure = 2131231326;
        public static final int share_success = 2131231327;
        public static final int share_to_caldario = 2131231329;
        public static final int share_upload_alert = 2131231330;
        public static final int share_upload_confirm = 2131231331;
        public static final int take_photo_share = 2131231451;
        public static final int tips = 2131231466;
        public static final int tishi = 2131231469;
        public static final int tishizifu = 2131231470;
        public static final int today = 2131231472;
        public static final int tomorrow = 2131231474;
        public static final int transmit = 2131231476;
        public static final int turn_left = 2131231478;
        public static final int turn_right = 2131231479;
        /**
         * The seven update_ members run 2131231487 to 2131231493 in name order, and version_code,
         * version_too_low_alert and version_too_low_info sit at 2131231507 to 2131231509.
         */
        public static final int update_background = 2131231487;
        public static final int update_content_title = 2131231488;
        public static final int update_download_complete = 2131231489;
        public static final int update_immediately = 2131231490;
        public static final int update_info = 2131231491;
        public static final int update_no_remain_me = 2131231492;
        public static final int update_temporary = 2131231493;
        public static final int verify_error = 2131231503;
        public static final int version_code = 2131231507;
        public static final int version_too_low_alert = 2131231508;
        public static final int version_too_low_info = 2131231509;
        public static final int yestoday = 2131231532;
    }

    /**
     * Holds two kinds of member: int arrays, and int constants named ArrayName_attribute whose
     * value is a zero-based position in that array. A lookup reads array[index]; for example
     * NumberProgressBar[NumberProgressBar_progress_reached_color] is NumberProgressBar[3], the
     * fourth element, 2130772057. For every array here the index constants cover each position
     * exactly once and none is out of range, so adding, removing or reordering an array element
     * means updating the indices of that element and of every element after it.
     */
    public static final class Styleables {
        /**
         * The graph_ indices are declared before the graph array itself; that is legal because
         * they are plain ints. Written in hex, 0x00000001 is simply 1. The four indices map radius
         * 0, checked 1, colors 2 and select_drawable 3 onto the four elements of graph.
         */
        public static final int graph_checked = 0x00000001;
        public static final int graph_colors = 0x00000002;
        public static final int graph_radius = 0x00000000;
        public static final int graph_select_drawable = 0x00000003;
        /**
         * The three microphone indices are listed as color 0, image 2, stroke 1, so listing order
         * is not index order; stroke selects the second element, 2130772285.
         */
        public static final int microphone_microphone_color = 0x00000000;
        public static final int microphone_microphone_image = 0x00000002;
        public static final int microphone_microphone_stroke = 0x00000001;
        /**
         * multy_pic_view has a single element, so picSpace can only be index 0, which selects
         * 2130772287.
         */
        public static final int multy_pic_view_picSpace = 0x00000000;
        /**
         * The six progress_button indices are written in decimal and cover 0 to 5: progress_color
         * 0, buffering_image 1, stroke 2, sound_play 3, sound_stop 4, sound_text_size 5. For
         * example, sound_stop selects 2130772293.
         */
        public static final int progress_button_buffering_image = 1;
        public static final int progress_button_progress_color = 0;
        public static final int progress_button_sound_play = 3;
        public static final int progress_button_sound_stop = 4;
        public static final int progress_button_sound_text_size = 5;
        public static final int progress_button_stroke = 2;
        /**
         * relation_menu2 has two elements: menus selects 2130772295 and selector_background
         * selects 2130772296.
         */
        public static final int relation_menu2_menus = 0;
        public static final int relation_menu2_selector_background = 1;
        /**
         * Unlike the int members, the arrays are not compile-time constants, so each read goes
         * through the field at run time instead of being copied into the caller. Here
         * metaButtonBarStyle 0 selects 2130772017 and metaButtonBarButtonStyle 1 selects
         * 2130772018.
         */
        public static final int[] ButtonBarContainerTheme = new int[]{2130772017, 2130772018};
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
        /**
         * Thirteen consecutive elements, so the element at index i equals 2130772020 + i; for
         * example mlpb_max, index 9, gives 2130772029, and mlpb_progress_text_visibility, index
         * 12, the last position, gives 2130772032.
         */
        public static final int[] CircleProgressBar = new int[]{2130772020, 2130772021, 2130772022, 2130772023,
                2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031,
                2130772032};
        public static final int CircleProgressBar_mlpb_arrow_height = 7;
        public static final int CircleProgressBar_mlpb_arrow_width = 6;
        public static final int CircleProgressBar_mlpb_background_color = 1;
        public static final int CircleProgressBar_mlpb_enable_circle_background = 5;
        public static final int CircleProgressBar_mlpb_inner_radius = 0;
        public static final int CircleProgressBar_mlpb_max = 9;
        public static final int CircleProgressBar_mlpb_progress = 8;
        public static final int CircleProgressBar_mlpb_progress_color = 2;
        public static final int CircleProgressBar_mlpb_progress_stoke_width = 3;
        public static final int CircleProgressBar_mlpb_progress_text_color = 11;
        public static final int CircleProgressBar_mlpb_progress_text_size = 10;
        public static final int CircleProgressBar_mlpb_progress_text_visibility = 12;
        public static final int CircleProgressBar_mlpb_show_arrow = 4;
        /**
         * Ten consecutive elements, so the element at index i equals 2130772054 + i;
         * progress_text_visibility at index 9 selects the last element, 2130772063, and
         * progress_bar at index 0 selects the first.
         */
        public static final int[] NumberProgressBar = new int[]{2130772054, 2130772055, 2130772056, 2130772057,
                2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063};
        public static final int NumberProgressBar_max_bar = 1;
        public static final int NumberProgressBar_progress_bar = 0;
        public static final int NumberProgressBar_progress_reached_bar_height = 4;
        public static final int NumberProgressBar_progress_reached_color = 3;
        public static final int NumberProgressBar_progress_text_color = 7;
        public static final int NumberProgressBar_progress_text_offset = 8;
        public static final int NumberProgressBar_progress_text_size = 6;
        public static final int NumberProgressBar_progress_text_visibility = 9;
        public static final int NumberProgressBar_progress_unreached_bar_height = 5;
        public static final int NumberProgressBar_progress_unreached_color = 2;
        /**
         * The first two elements, 16842948 and 16842993, are far below the rest and not one apart,
         * so the first-plus-index shortcut used for other arrays does not hold here. Indices 0 and
         * 1 (android_orientation, android_descendantFocusability) select those two, and
         * layoutManager 2, spanCount 3, reverseLayout 4 and stackFromEnd 5 select 2130772076 to
         * 2130772079.
         */
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130772076, 2130772077, 2130772078,
                2130772079};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        /**
         * Eighteen consecutive elements from 2130772110 to 2130772127, matched by eighteen index
         * constants covering 0 to 17; the element at index i equals 2130772110 + i. For example,
         * drag_ratio at index 3 selects 2130772113 and default_to_loading_more_scrolling_duration
         * at index 17 selects the last element.
         */
        public static final int[] SwipeToLoadLayout = new int[]{2130772110, 2130772111, 2130772112, 2130772113,
                2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120, 2130772121,
                2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127};
        public static final int SwipeToLoadLayout_default_to_loading_more_scrolling_duration = 17;
        public static final int SwipeToLoadLayout_default_to_refreshing_scrolling_duration = 12;
        public static final int SwipeToLoadLayout_drag_ratio = 3;
        public static final int SwipeToLoadLayout_load_more_complete_delay_duration = 15;
        public static final int SwipeToLoadLayout_load_more_complete_to_default_scrolling_duration = 16;
        public static final int SwipeToLoadLayout_load_more_enabled = 1;
        public static final int SwipeToLoadLayout_load_more_final_drag_offset = 7;
        public static final int SwipeToLoadLayout_load_more_trigger_offset = 5;
        public static final int SwipeToLoadLayout_refresh_complete_delay_duration = 10;
        public static final int SwipeToLoadLayout_refresh_complete_to_default_scrolling_duration = 11;
        public static final int SwipeToLoadLayout_refresh_enabled = 0;
        public static final int SwipeToLoadLayout_refresh_final_drag_offset = 6;
        public static final int SwipeToLoadLayout_refresh_trigger_offset = 4;
        public static final int SwipeToLoadLayout_release_to_loading_more_scrolling_duration = 14;
        public static final int SwipeToLoadLayout_release_to_refreshing_scrolling_duration = 9;
        public static final int SwipeToLoadLayout_swipe_style = 2;
        public static final int SwipeToLoadLayout_swiping_to_load_more_to_default_scrolling_duration = 13;
        public static final int SwipeToLoadLayout_swiping_to_refresh_to_default_scrolling_duration = 8;
        /**
         * Themes has one element, selected by Themes_numberProgressBarStyle at index 0.
         */
        public static final int[] Themes = new int[]{2130772243};
        public static final int Themes_numberProgressBarStyle = 0;
        /**
         * Read through the graph_ indices declared at the top of this class; its length of four
         * matches their range 0 to 3.
         */
        public static final int[] graph = new int[]{2130772280, 2130772281, 2130772282, 2130772283};
        /**
         * Read through the three microphone_ indices, whose range 0 to 2 matches this length.
         */
        public static final int[] microphone = new int[]{2130772284, 2130772285, 2130772286};
        public static final int[] multy_pic_view = new int[]{2130772287};
        /**
         * Six elements from 2130772289 to 2130772294, one for each progress_button_ index from 0
         * to 5.
         */
        public static final int[] progress_button = new int[]{2130772289, 2130772290, 2130772291, 2130772292,
                2130772293, 2130772294};
        /**
         * Two elements, read through relation_menu2_menus at index 0 and
         * relation_menu2_selector_background at index 1.
         */
        public static final int[] relation_menu2 = new int[]{2130772295, 2130772296};
    }
}

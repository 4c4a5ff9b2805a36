/*
 * Holds integer resource identifiers grouped by kind into nested classes: attribute sets, strings,
 * raw files, images, selectors, layouts, view ids, dimensions, colours, attributes and animations.
 * Nothing here computes anything, and every member is a public static final value that callers
 * read directly. StyleableRes ties the groups together. Each of its int[] arrays lists attribute
 * ids, most of which also appear in AttrRes, and each index constant beside it gives the slot of
 * one attribute in that array. The int fields are compile-time constants, so their values are
 * built into the classes that use them.
 */
package com.caldario.mobilelib;

/***
 * 资源ID的常量类
 */
public final class ResourceIds {

	/** 统计所有styleable的常量池 **/
	public static final class StyleableRes {
		/**
		 * A styleable index is a position in its array, not an id. Index 1 picks the second entry
		 * of ButtonBarContainerTheme, 2130772018, which is the same number as
		 * AttrRes.metaButtonBarButtonStyle. If the array order changes, this constant has to
		 * change with it.
		 */
		public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
		/**
		 * Index 0 reads 2130772017, equal to AttrRes.metaButtonBarStyle. The two
		 * ButtonBarContainerTheme indexes cover both slots of a two-entry array, so neither may go
		 * above 1.
		 */
		public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
		/**
		 * The CircleProgressBar indexes are declared alphabetically, not by slot: arrow_height is
		 * 7 and inner_radius is 0. The thirteen values 0 through 12 each occur exactly once, one
		 * for each of the array's thirteen entries, so the set has no gap and no repeat.
		 */
		public static final int CircleProgressBar_mlpb_arrow_height = 7;
		public static final int CircleProgressBar_mlpb_arrow_width = 6;
		public static final int CircleProgressBar_mlpb_background_color = 1;
		public static final int CircleProgressBar_mlpb_enable_circle_background = 5;
		/**
		 * Traced example: index 0 reads CircleProgressBar[0] = 2130772020, which equals
		 * AttrRes.mlpb_inner_radius. Index 9 (mlpb_max) reads 2130772029, which equals
		 * AttrRes.mlpb_max. If the array were reordered without renumbering, each attribute would
		 * read another attribute's slot.
		 */
		public static final int CircleProgressBar_mlpb_inner_radius = 0;
		public static final int CircleProgressBar_mlpb_max = 9;
		public static final int CircleProgressBar_mlpb_progress = 8;
		public static final int CircleProgressBar_mlpb_progress_color = 2;
		public static final int CircleProgressBar_mlpb_progress_stoke_width = 3;
		public static final int CircleProgressBar_mlpb_progress_text_color = 11;
		public static final int CircleProgressBar_mlpb_progress_text_size = 10;
		/**
		 * 12 is the last slot of the 13-entry array. To add an attribute, append an id to the
		 * array and give the new constant the value 13. Inserting an id in the middle instead
		 * means renumbering every constant that sits after the insertion point.
		 */
		public static final int CircleProgressBar_mlpb_progress_text_visibility = 12;
		public static final int CircleProgressBar_mlpb_show_arrow = 4;
		/**
		 * The NumberProgressBar indexes run from 0 to 9 over ten ids starting at 2130772054. Index
		 * 1 gives 2130772055, the same number as AttrRes.max_bar.
		 */
		public static final int NumberProgressBar_max_bar = 1;
		public static final int NumberProgressBar_progress_bar = 0;
		public static final int NumberProgressBar_progress_reached_bar_height = 4;
		public static final int NumberProgressBar_progress_reached_color = 3;
		/**
		 * Index 7 reads 2130772061, which matches AttrRes.progress_text_color. In this array the
		 * ids rise by exactly one per slot, so 2130772054 plus the index gives the attribute id.
		 */
		public static final int NumberProgressBar_progress_text_color = 7;
		public static final int NumberProgressBar_progress_text_offset = 8;
		public static final int NumberProgressBar_progress_text_size = 6;
		public static final int NumberProgressBar_progress_text_visibility = 9;
		public static final int NumberProgressBar_progress_unreached_bar_height = 5;
		public static final int NumberProgressBar_progress_unreached_color = 2;
		/**
		 * Indexes 0 and 1 read 16842948 and 16842993. These are the only two RecyclerView entries
		 * with no counterpart in AttrRes. Indexes 2 to 5 read the values of AttrRes.layoutManager,
		 * spanCount, reverseLayout and stackFromEnd, in that order.
		 */
		public static final int RecyclerView_android_descendantFocusability = 1;
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_stackFromEnd = 5;
		/**
		 * SwipeToLoadLayout has eighteen index constants, 0 through 17 with none repeated, one for
		 * each entry of its 18-id array. Index 17 reads 2130772127, which equals
		 * AttrRes.default_to_loading_more_scrolling_duration.
		 */
		public static final int SwipeToLoadLayout_default_to_loading_more_scrolling_duration = 17;
		/**
		 * Index 12 reads 2130772122, which AttrRes names default_to_refreshing_scrolling_duration.
		 * Index 13 reads 2130772123, which AttrRes names
		 * swiping_to_load_more_to_default_scrolling_duration. AttrRes declares these two in the
		 * opposite order, so pair them by value, not by where they sit in the source.
		 */
		public static final int SwipeToLoadLayout_default_to_refreshing_scrolling_duration = 12;
		public static final int SwipeToLoadLayout_drag_ratio = 3;
		public static final int SwipeToLoadLayout_load_more_complete_delay_duration = 15;
		public static final int SwipeToLoadLayout_load_more_complete_to_default_scrolling_duration = 16;
		public static final int SwipeToLoadLayout_load_more_enabled = 1;
		public static final int SwipeToLoadLayout_load_more_final_drag_offset = 7;
		public static final int SwipeToLoadLayout_load_more_trigger_offset = 5;
		public static final int SwipeToLoadLayout_refresh_complete_delay_duration = 10;
		public static final int SwipeToLoadLayout_refresh_complete_to_default_scrolling_duration = 11;
		/**
		 * The two switches take the first two slots: refresh_enabled at 0 reads 2130772110, and
		 * load_more_enabled at 1 reads 2130772111.
		 */
		public static final int SwipeToLoadLayout_refresh_enabled = 0;
		public static final int SwipeToLoadLayout_refresh_final_drag_offset = 6;
		public static final int SwipeToLoadLayout_refresh_trigger_offset = 4;
		public static final int SwipeToLoadLayout_release_to_loading_more_scrolling_duration = 14;
		public static final int SwipeToLoadLayout_release_to_refreshing_scrolling_duration = 9;
		public static final int SwipeToLoadLayout_swipe_style = 2;
		public static final int SwipeToLoadLayout_swiping_to_load_more_to_default_scrolling_duration = 13;
		public static final int SwipeToLoadLayout_swiping_to_refresh_to_default_scrolling_duration = 8;
		/**
		 * Themes has a single entry, so 0 is its only valid index; reading Themes[1] throws
		 * ArrayIndexOutOfBoundsException. Themes[0] is 2130772243, the same number as
		 * AttrRes.numberProgressBarStyle.
		 */
		public static final int Themes_numberProgressBarStyle = 0;
		/**
		 * The lines are declared color, image, stroke, but the slots are color 0, stroke 1, image
		 * 2. microphone[2] is 2130772286, which is AttrRes.microphone_image.
		 */
		public static final int microphone_microphone_color = 0;
		public static final int microphone_microphone_image = 2;
		public static final int microphone_microphone_stroke = 1;
		/**
		 * This is the only index into the one-entry multy_pic_view array. It reads 2130772287, the
		 * same value as AttrRes.picSpace.
		 */
		public static final int multy_pic_view_picSpace = 0;
		/**
		 * The progress_button slots follow the ids: progress_color 0 (2130772289), buffering_image
		 * 1, stroke 2, sound_play 3, sound_stop 4, sound_text_size 5 (2130772294). Each slot
		 * equals the AttrRes field of the same name.
		 */
		public static final int progress_button_buffering_image = 1;
		public static final int progress_button_progress_color = 0;
		public static final int progress_button_sound_play = 3;
		public static final int progress_button_sound_stop = 4;
		public static final int progress_button_sound_text_size = 5;
		public static final int progress_button_stroke = 2;
		/**
		 * relation_menu2[0] is 2130772295, equal to AttrRes.menus. relation_menu2[1] is
		 * 2130772296, equal to AttrRes.selector_background.
		 */
		public static final int relation_menu2_menus = 0;
		public static final int relation_menu2_selector_background = 1;
		/**
		 * Every styleable array lists its ids in ascending order, and the index constants above
		 * follow that order. The arrays are not compile-time constants, so callers read them from
		 * this class at run time. Changed index constants only reach callers when those callers
		 * are rebuilt, so an array and its indexes can drift apart if only part of the code is
		 * compiled again.
		 */
		public static final int[] ButtonBarContainerTheme = {2130772017, 2130772018};
		/**
		 * Thirteen consecutive ids from 2130772020 to 2130772032, read through the
		 * CircleProgressBar indexes 0 to 12.
		 */
		public static final int[] CircleProgressBar = {2130772020, 2130772021, 2130772022, 2130772023, 2130772024,
				2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032};
		public static final int[] NumberProgressBar = {2130772054, 2130772055, 2130772056, 2130772057, 2130772058,
				2130772059, 2130772060, 2130772061, 2130772062, 2130772063};
		/**
		 * Ascending like the other arrays: the two lower ids come first, so they take indexes 0
		 * and 1, and the four AttrRes ids follow from index 2.
		 */
		public static final int[] RecyclerView = {16842948, 16842993, 2130772076, 2130772077, 2130772078, 2130772079};
		/**
		 * Eighteen consecutive ids, 2130772110 to 2130772127. The last one is read through
		 * SwipeToLoadLayout_default_to_loading_more_scrolling_duration, which is 17.
		 */
		public static final int[] SwipeToLoadLayout = {2130772110, 2130772111, 2130772112, 2130772113, 2130772114,
				2130772115, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120, 2130772121, 2130772122,
				2130772123, 2130772124, 2130772125, 2130772126, 2130772127};
		public static final int[] Themes = {2130772243};
		public static final int[] microphone = {2130772284, 2130772285, 2130772286};
		public static final int[] multy_pic_view = {2130772287};
		public static final int[] progress_button = {2130772289, 2130772290, 2130772291, 2130772292, 2130772293,
				2130772294};
		public static final int[] relation_menu2 = {2130772295, 2130772296};
	}

	/** 统计所有的string资源产生的常量池 **/
	public static final class StringRes {
		/**
		 * Java treats each of these int fields as a constant and builds its value into every class
		 * that reads it. If 2131230771 is changed here, classes built against the old number keep
		 * using it until they are rebuilt. The string ids are also not in numeric order:
		 * download_apk_failed, declared later, is 2131230962, which is below downloading's
		 * 2131230967.
		 */
		public static final int app_name = 2131230771;
		public static final int downloading = 2131230967;
		public static final int flashlight_auto = 2131231007;
		public static final int flashlight_close = 2131231008;
		public static final int flashlight_open = 2131231009;
		public static final int download_apk_failed = 2131230962;
		public static final int version_too_low_info = 2131231509;
		public static final int update_info = 2131231491;
		public static final int tips = 2131231466;
		public static final int update_background = 2131231487;
		public static final int downing_update = 2131230960;
		public static final int connect_camera_failed = 2131230924;
		public static final int no_camera_permission = 2131231123;
		public static final int move_and_zoom = 2131231094;
		public static final int confirm_finish = 2131230920;
		public static final int version_code = 2131231507;
		public static final int version_too_low_alert = 2131231508;
		public static final int go_back = 2131231013;
		public static final int update_temporary = 2131231493;
		public static final int update_immediately = 2131231490;
		public static final int load_pic_failed = 2131231051;
		public static final int update_download_complete = 2131231489;
		public static final int add_quickly_work = 2131230832;
		public static final int added_quickly_work = 2131230834;
		public static final int app_error_tips = 2131230850;
		public static final int before_yestoday = 2131230864;
		public static final int confirm = 2131230915;
		public static final int delete = 2131230947;
		public static final int dummy_button = 2131230969;
		public static final int dummy_content = 2131230970;
		public static final int graff_clear = 2131231017;
		public static final int graff_eraser = 2131231018;
		public static final int graff_pen = 2131231019;
		/**
		 * The libs_listview footer and header strings take nine consecutive ids, 2131231033 to
		 * 2131231041. The pull_to_refresh strings below take a separate run, 2131231220 to
		 * 2131231230. Each string is its own entry, so a header text and a footer text are never
		 * shared.
		 */
		public static final int libs_listview_footer_data_load_complete = 2131231033;
		public static final int libs_listview_footer_hint_fail = 2131231034;
		public static final int libs_listview_footer_hint_normal = 2131231035;
		public static final int libs_listview_footer_hint_ready = 2131231036;
		public static final int libs_listview_header_hint_loading = 2131231037;
		public static final int libs_listview_header_hint_normal = 2131231038;
		public static final int libs_listview_header_hint_ready = 2131231039;
		public static final int libs_listview_header_last_time = 2131231040;
		public static final int libs_listview_header_last_time_none = 2131231041;
		public static final int msg_press_pop_p1p = 2131231096;
		public static final int pat_by_pat = 2131231168;
		public static final int photograph = 2131231197;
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
		/**
		 * The five pushmsg_center strings hold consecutive ids, 2131231231 to 2131231235, directly
		 * following the last pull_to_refresh id.
		 */
		public static final int pushmsg_center_load_more_ongoing_text = 2131231231;
		public static final int pushmsg_center_no_more_msg = 2131231232;
		public static final int pushmsg_center_pull_down_text = 2131231233;
		public static final int pushmsg_center_pull_down_update_time = 2131231234;
		public static final int pushmsg_center_pull_release_text = 2131231235;
		public static final int save_favorite = 2131231292;
		public static final int save_folder = 2131231293;
		public static final int send = 2131231302;
		public static final int take_photo_share = 2131231451;
		public static final int today = 2131231472;
		public static final int tomorrow = 2131231474;
		public static final int transmit = 2131231476;
		public static final int turn_left = 2131231478;
		public static final int turn_right = 2131231479;
		public static final int update_no_remain_me = 2131231492;
		/**
		 * yestoday, 2131231532, is the highest string id listed. It is spelled as shown, so
		 * callers must use this exact name.
		 */
		public static final int yestoday = 2131231532;

	}

	/** 统计所有raw资源的常量池 **/
	public static final class RawRes {
		/**
		 * Each of the four raw ids names a separate resource. answer_card_beep (2131165187) and
		 * beep (2131165193) are distinct, so choosing one never yields the other.
		 */
		public static final int answer_card_beep = 2131165187;
		public static final int beep = 2131165193;
		public static final int focus_failure = 2131165212;
		/**
		 * focus_success and focus_failure hold adjacent ids, 2131165213 and 2131165212. They still
		 * differ, so callers must choose between them explicitly.
		 */
		public static final int focus_success = 2131165213;
	}

	/** 统计所有DrawableRes产生的id常量池 **/
	public static final class DrawableRes {
		/**
		 * The DrawableRes values shown lie between 2130903043 and 2130903541. The SelectorRes
		 * values lie between 2130837574 and 2130837915, so the two classes never share a number
		 * even where they share a name.
		 */
		public static final int ic_launcher = 2130903193;

		public static final int alipay_icon = 2130903043;
		public static final int check_circle_checked = 2130903111;
		public static final int check_circle_normal = 2130903112;
		public static final int hearing_btn_play = 2130903183;
		public static final int hearing_btn_stop = 2130903184;
		public static final int celebrate_success = 2130903110;
		public static final int pay_btn_normal = 2130903395;
		public static final int pay_btn_press = 2130903396;
		public static final int pay_btn_enabled = 2130903394;
		public static final int weixin_icon = 2130903529;
		public static final int unionpay_icon = 2130903501;
		/**
		 * The five download frames hold consecutive ids, 2130903475 to 2130903479, so anim1 plus 4
		 * equals anim5. Any code that steps through them by offset depends on them staying
		 * consecutive.
		 */
		public static final int stat_sys_download_anim1 = 2130903475;
		public static final int stat_sys_download_anim2 = 2130903476;
		public static final int stat_sys_download_anim3 = 2130903477;
		public static final int stat_sys_download_anim4 = 2130903478;
		public static final int stat_sys_download_anim5 = 2130903479;
		public static final int player = 2130903400;
		public static final int icon_turn_right = 2130903266;
		public static final int icon_turn_left = 2130903265;
		public static final int check_circle_press = 2130903113;
		public static final int icon_del_nomal = 2130903211;
		public static final int scan_line = 2130903439;
		public static final int cw_icon = 2130903135;
		/**
		 * The name ios_thumb also appears in SelectorRes, with 2130837684 instead of 2130903281.
		 * If both classes are statically imported on demand, an unqualified ios_thumb does not
		 * compile, so write DrawableRes.ios_thumb or SelectorRes.ios_thumb.
		 */
		public static final int ios_thumb = 2130903281;
		public static final int libs_loading = 2130903302;
		public static final int lib_default_rect_failed = 2130903298;
		public static final int lib_default_rect = 2130903297;
		public static final int loading = 2130903306;
		public static final int ic_update = 2130903199;
		public static final int libs_cw_checkbox_selected = 2130903299;
		public static final int line = 2130903305;
		public static final int go_back_press = 2130903169;
		public static final int duijiao1 = 2130903154;
		public static final int back_brush_normal = 2130903058;
		public static final int back_brush_pressed = 2130903059;
		public static final int blue_brush_normal = 2130903062;
		public static final int blue_brush_pressed = 2130903063;
		public static final int book_bottom_bg = 2130903064;
		public static final int brush_background = 2130903080;
		/**
		 * brush_black occurs in three classes with three different values: 2130903081 here,
		 * 2131689970 in IdRes and 2131623966 in ColorRes. All are plain int, so passing the wrong
		 * one compiles without complaint and only the qualifying class tells them apart.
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
		public static final int circle = 2130903116;
		public static final int content_icon_btl = 2130903125;
		public static final int content_icon_dycs = 2130903126;
		public static final int content_icon_jnxl = 2130903127;
		public static final int content_icon_sw = 2130903128;
		public static final int content_icon_tbgd = 2130903129;
		public static final int content_icon_tbjl = 2130903130;
		public static final int content_icon_tsmk = 2130903131;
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
		public static final int go_back_normal = 2130903168;
		public static final int graff_brush_normal = 2130903170;
		public static final int graff_brush_pressed = 2130903171;
		public static final int graff_eraser_normal = 2130903172;
		public static final int graff_eraser_pressed = 2130903173;
		public static final int graff_rubber_normal = 2130903174;
		public static final int graff_rubber_pressed = 2130903175;
		public static final int green_brush_normal = 2130903176;
		public static final int green_brush_pressed = 2130903177;
		public static final int ico_add = 2130903200;
		public static final int ico_clock = 2130903201;
		public static final int ico_ok = 2130903202;
		public static final int item_load_icon = 2130903282;
		public static final int iv_camera_normal = 2130903283;
		public static final int iv_camera_pressed = 2130903284;
		public static final int iv_graff_normal = 2130903285;
		public static final int iv_graff_pressed = 2130903286;
		public static final int iv_learn_record_no_net = 2130903287;
		public static final int iv_send_normal = 2130903290;
		public static final int iv_send_pressed = 2130903291;
		public static final int libs_cw_checkbox_unselect = 2130903300;
		public static final int libs_listview_arrow = 2130903301;
		public static final int light_normal = 2130903303;
		public static final int light_push = 2130903304;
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
		public static final int p_down_normal = 2130903380;
		public static final int p_down_push = 2130903381;
		public static final int p_middle_normal = 2130903382;
		public static final int p_middle_push = 2130903383;
		public static final int p_up_normal = 2130903384;
		public static final int p_up_push = 2130903385;
		/**
		 * SelectorRes also declares play_dictation_seekbar_style, as 2130837806. This one is
		 * 2130903399. Qualify the name with the class you mean.
		 */
		public static final int play_dictation_seekbar_style = 2130903399;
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
		public static final int sorry_fail = 2130903468;
		public static final int sound_play_normal = 2130903471;
		public static final int sound_stop_normal = 2130903473;
		public static final int tishi_normal = 2130903486;
		public static final int tishi_push = 2130903487;
		public static final int turn_normal = 2130903490;
		public static final int turn_push = 2130903491;
		public static final int white_brush_normal = 2130903530;
		public static final int white_brush_pressed = 2130903531;
		public static final int xiangji1 = 2130903532;
		public static final int xiangji2 = 2130903533;
		public static final int yellow_brush_normal = 2130903537;
		public static final int yellow_brush_pressed = 2130903538;
		public static final int zxing_line = 2130903541;
	}
	/** 统计所有drawable(含selector)产生的常量池 **/
	public static final class SelectorRes {
		public static final int title_bar_bg = 2130837897;
		/**
		 * The four change_face selectors are declared btn, middle, down, up, but their ids run btn
		 * 2130837631, down 2130837632, middle 2130837633, up 2130837634. Read them by name, not by
		 * line order.
		 */
		public static final int change_face_btn_sel = 2130837631;
		public static final int change_face_middle_btn_sel = 2130837633;
		public static final int change_face_down_btn_sel = 2130837632;
		public static final int change_face_up_btn_sel = 2130837634;
		public static final int ios_off = 2130837683;
		public static final int go_back_selector = 2130837669;
		public static final int commodity_info_bg = 2130837641;
		public static final int add_homework_bg = 2130837574;
		public static final int black_brush_selector = 2130837588;
		public static final int blue_brush_selector = 2130837589;
		public static final int book_bg_selector = 2130837592;
		public static final int brush_seekbar_normal = 2130837595;
		public static final int brush_seekbar_progress = 2130837596;
		public static final int btn_add_friend_color_selector = 2130837597;
		public static final int btn_green_selector2 = 2130837613;
		public static final int camera_selector = 2130837627;
		public static final int camera_text_selector = 2130837628;
		public static final int camera_turn_selector = 2130837629;
		public static final int crop_head_turn_text_color_selector = 2130837644;
		public static final int dialog_center_selector = 2130837650;
		public static final int dialog_floor_selector = 2130837655;
		public static final int dialog_left_selector = 2130837657;
		public static final int dialog_right_selector = 2130837658;
		public static final int flash_light_selector = 2130837668;
		public static final int graff_eraser_image = 2130837670;
		public static final int graff_rubber_image = 2130837671;
		public static final int green_brush_selector = 2130837673;
		public static final int ios_thumb = 2130837684;
		public static final int item_bookcase_add_homework_selector = 2130837685;
		public static final int iv_graff = 2130837687;
		public static final int iv_pat_pat = 2130837688;
		public static final int iv_send = 2130837689;
		public static final int libs_cw_checkbox_selector = 2130837763;
		public static final int libs_loading_progress = 2130837764;
		public static final int loading_progress = 2130837769;
		public static final int msg_press_pop_bottom_selector = 2130837795;
		public static final int msg_press_pop_left_selector = 2130837796;
		public static final int msg_press_pop_middle_selector = 2130837797;
		public static final int msg_press_pop_right_selector = 2130837798;
		public static final int msg_press_pop_single_selector = 2130837799;
		public static final int orange_brush_selector = 2130837800;
		public static final int p1p_send_selector = 2130837801;
		/**
		 * This has the same name as DrawableRes.play_dictation_seekbar_style (2130903399) but
		 * holds 2130837806. The two are not interchangeable.
		 */
		public static final int play_dictation_seekbar_style = 2130837806;
		public static final int pop_menu_item_text_color_selector = 2130837807;
		public static final int purple_brush_selector = 2130837812;
		public static final int radiu_bg = 2130837813;
		public static final int red_brush_selector = 2130837816;
		public static final int sound_play_selector = 2130837885;
		public static final int sound_stop_selector = 2130837886;
		public static final int thumb = 2130837892;
		public static final int thumb_voice = 2130837893;
		public static final int title_bar_text_color_selector = 2130837898;
		public static final int webview_progressbar_style = 2130837906;
		public static final int white_brush_selector = 2130837908;
		public static final int yellow_brush_selector = 2130837915;
	}

	/** 统计所有layout产生的常量池 **/
	public static final class LayoutRes {

		/**
		 * title_bar here is a layout id, 2130968871, while IdRes.title_bar is 2131689783. Using
		 * one where the other is expected compiles, because both are int, but it refers to a
		 * different resource.
		 */
		public static final int title_bar = 2130968871;
		public static final int activity_pay_status = 2130968639;
		public static final int activity_base = 2130968604;
		public static final int libs_download_notice_view = 2130968816;
		public static final int libs_update_download = 2130968820;
		public static final int libs_apk_update_info = 2130968814;
		public static final int camera = 2130968689;
		public static final int touch_focus_camera = 2130968873;
		public static final int scan_image_title = 2130968855;
		public static final int scan_image_bottom = 2130968854;
		public static final int layout_widget_progress_bar = 2130968789;
		public static final int activity_scan_image = 2130968647;
		public static final int activity_qrcode = 2130968640;
		public static final int activity_browser = 2130968608;
		public static final int crop_headimg_layout = 2130968695;
		public static final int brush_color = 2130968687;
		public static final int brush_color_luzhi = 2130968688;
		public static final int def_line = 2130968699;
		public static final int item_msg = 2130968751;
		public static final int item_msg_delete = 2130968752;
		public static final int libs_cw_dialog = 2130968815;
		public static final int libs_list_view = 2130968817;
		public static final int libs_listview_footer = 2130968818;
		public static final int libs_listview_header = 2130968819;
		public static final int p1p_main = 2130968843;
		public static final int popmenu = 2130968846;
		public static final int popmenu_item = 2130968847;
		public static final int widget_slide_view = 2130968886;
	}

	/** 统计所有相关资源的id常量池 **/
	public static final class IdRes {

		/**
		 * Because these ids are constants, they can serve as case labels in a switch. This only
		 * compiles while no two labels in the same switch share a value. The title bar ids,
		 * 2131690547 to 2131690559, are spread over this class rather than kept together.
		 */
		public static final int title_bar_left = 2131690547;
		public static final int title_bar_center = 2131690550;
		public static final int title_bar_right = 2131690554;
		public static final int cw_dialog_icon = 2131690021;
		public static final int cw_dialog_title = 2131690022;
		public static final int cw_dialog_title_container = 2131690020;
		public static final int cw_dialog_button_container = 2131690025;
		public static final int cw_dialog_button_ok = 2131690026;
		public static final int cw_dialog_button_cancel = 2131690027;
		public static final int pay_status_title = 2131689779;
		public static final int cw_dialog_container = 2131690024;
		public static final int viewer = 2131689810;
		public static final int slide_view_content = 2131690593;
		public static final int slide_text1 = 2131690595;
		public static final int rel_no_net_work = 2131689632;
		public static final int cropImg = 2131690011;
		public static final int corp_bottom_container = 2131690012;
		public static final int corp_cancel = 2131690013;
		public static final int corp_ok = 2131690016;
		public static final int rel_pay_container = 2131689628;
		public static final int activity_base_titlebar = 2131689611;
		public static final int activity_base_container = 2131689610;
		public static final int activity_base_content = 2131689612;
		public static final int view_titlebar_divider = 2131690559;
		public static final int right_indicate_text = 2131690558;
		public static final int button_right = 2131690556;
		public static final int img_btn_right = 2131690557;
		public static final int container = 2131689711;
		public static final int download_percent = 2131690372;
		public static final int download_progress = 2131690373;
		public static final int download_indicate = 2131690370;
		public static final int app_version_info = 2131690371;
		public static final int updateInfos = 2131690365;
		public static final int btn_try_again = 2131689634;
		public static final int image_nodata = 2131689633;
		public static final int pay_pro = 2131689630;
		public static final int tx_pay_statues = 2131689780;
		public static final int tx_service_name = 2131689781;
		public static final int tx_book_number = 2131689782;
		public static final int title_center = 2131690551;
		public static final int title_bar = 2131689783;
		public static final int iv_pay_qr = 2131689784;
		public static final int pro_bar_center = 2131690087;
		public static final int video_container = 2131689631;
		public static final int pay_webview = 2131689629;
		/**
		 * downloadProgress (2131690385) and download_progress (2131690373) differ only in spelling
		 * style but are separate ids. The same holds for downloadPercent and download_percent, and
		 * for downloadAppSize and download_app_size, so none of these pairs can be swapped.
		 */
		public static final int downloadProgress = 2131690385;
		public static final int downloadPercent = 2131690386;
		public static final int downloadAppSize = 2131690387;
		public static final int slide_view_slideLayout = 2131690594;
		public static final int libs_listview_header_progressbar = 2131690383;
		public static final int download_app_size = 2131690374;
		public static final int libs_listview_footer_progressbar = 2131690376;
		public static final int iv_pop_center = 2131690553;
		public static final int msg_only_layout = 2131690195;
		public static final int msg_status_progressbar = 2131690314;
		public static final int msg_only_text = 2131690196;
		public static final int msg_left_sanjiao_iv = 2131690197;
		public static final int scan_img_container = 2131689809;
		public static final int scan_img_p1p = 2131690494;
		public static final int scan_img_graff = 2131690495;
		public static final int scan_img_send = 2131690496;
		public static final int classic = 2131689532;
		public static final int scan_img_close = 2131690497;
		public static final int p1p_container = 2131690450;
		public static final int send_graff_layout = 2131689813;
		public static final int p1p_pallete = 2131690451;
		public static final int p1p_menu_container = 2131690452;
		public static final int p1p_menus_pen = 2131690453;
		public static final int p1p_menus_eraser = 2131690454;
		public static final int p1p_menus_clear = 2131690455;
		public static final int p1p_chose_teacher = 2131690456;
		public static final int brush_rad = 2131689963;
		public static final int brush_purple = 2131689967;
		public static final int brush_orange = 2131689965;
		public static final int brush_yellow = 2131689964;
		public static final int brush_blue = 2131689966;
		public static final int brush_green = 2131689968;
		public static final int brush_white = 2131689969;
		public static final int brush_black = 2131689970;
		public static final int brush_choice_size = 2131689971;
		public static final int selectCamera = 2131689978;
		public static final int camera_fra_layout = 2131689979;
		public static final int camera_camera = 2131689972;
		public static final int flashlight = 2131689973;
		public static final int flashlightContainer = 2131689974;
		public static final int camera_source = 2131689980;
		public static final int camera_take_photo = 2131689981;
		public static final int camera_cancel = 2131689982;
		public static final int tv_turn_left = 2131690014;
		public static final int tv_turn_right = 2131690015;
		public static final int see_photo_title_container = 2131689811;
		public static final int bottom_contain = 2131689812;
		public static final int cameraTitle = 2131689977;
		/**
		 * invisible and visible are resource ids, 2131689506 and 2131689507, not visibility state
		 * values. Passing them where a visibility state is expected compiles but supplies an
		 * unrelated number.
		 */
		public static final int invisible = 2131689506;
		public static final int visible = 2131689507;
		public static final int popMenuLV = 2131690467;
		/**
		 * These ids sit next to each other, 2131689476 to 2131689487, apart from the view ids. As
		 * int constants they fit switch labels, where each value is distinct from the others in
		 * this run.
		 */
		public static final int launch_product_query = 2131689482;
		public static final int restart_preview = 2131689486;
		public static final int quit = 2131689485;
		public static final int return_scan_result = 2131689487;
		public static final int decode_succeeded = 2131689479;
		public static final int decode_failed = 2131689478;
		public static final int swipe_target = 2131689491;
		public static final int swipe_refresh_header = 2131689490;
		public static final int swipe_load_more_footer = 2131689489;
		public static final int flashlightTyp1 = 2131689975;
		public static final int flashlightTyp2 = 2131689976;

		public static final int auto_focus = 2131689476;
		public static final int decode = 2131689477;

		public static final int focus = 2131690562;
		/**
		 * StringRes.delete (2131230947) and IdRes.delete (2131690596) share a name but are
		 * different resources. Inside this class, delete always means the id.
		 */
		public static final int delete = 2131690596;
		public static final int item_touch_helper_previous_elevation = 2131689481;
		public static final int tv_popmenu = 2131690468;
		public static final int above = 2131689530;
		public static final int blew = 2131689531;
		public static final int scale = 2131689533;
		/**
		 * LayoutRes.camera is 2130968689 and IdRes.camera is 2131690561. Which one is meant
		 * depends only on the class named before the dot.
		 */
		public static final int camera = 2131690561;
		public static final int cw_dialog_button_floor = 2131690369;
		public static final int cw_dialog_button_neutral = 2131690368;
		public static final int cw_dialog_content_container = 2131690367;
		public static final int cw_dialog_top_layout = 2131690366;
		public static final int go_back_img = 2131690394;
		public static final int go_back_title = 2131690549;
		public static final int libs_listview_footer_content = 2131690375;
		public static final int libs_listview_footer_hint_textview = 2131690377;
		public static final int libs_listview_header_arrow = 2131690382;
		public static final int libs_listview_header_content = 2131690378;
		public static final int libs_listview_header_hint_textview = 2131690380;
		public static final int libs_listview_header_splite = 2131690384;
		public static final int libs_listview_header_text = 2131690379;
		public static final int libs_listview_header_time = 2131690381;
		public static final int pro_bar_left = 2131690548;
		public static final int pro_bar_right = 2131690555;
		public static final int scan_img_menu = 2131690499;
		public static final int scan_img_tip = 2131690498;
		public static final int title_selector = 2131690552;

	}

	/** 统计所有的dimen的常量池 **/
	public static final class DimenRes {
		/**
		 * Each field holds an id such as 2131361882, not the size its name spells, so it cannot
		 * serve as a length until it is looked up. Ids are not ordered by size either: dp_10 is
		 * 2131361886, which is below dp_2 at 2131361902.
		 */
		public static final int dp_0 = 2131361882;
		public static final int dp_0_3 = 2131361883;
		public static final int dp_0_5 = 2131361884;
		public static final int dp_1 = 2131361885;
		public static final int dp_2 = 2131361902;
		public static final int dp_2_5 = 2131361903;
		public static final int dp_3 = 2131361913;
		public static final int dp_5 = 2131361924;
		public static final int dp_6 = 2131361931;
		public static final int dp_7 = 2131361934;
		public static final int dp_8 = 2131361936;
		public static final int dp_9 = 2131361938;
		public static final int dp_10 = 2131361886;
		public static final int dp_12 = 2131361889;
		public static final int dp_13 = 2131361891;
		public static final int dp_14 = 2131361894;
		public static final int dp_15 = 2131361896;
		public static final int dp_16 = 2131361898;
		public static final int dp_18 = 2131361901;
		public static final int dp_20 = 2131361904;
		public static final int dp_21 = 2131361906;
		public static final int dp_22 = 2131361907;
		public static final int dp_23 = 2131361908;
		public static final int dp_25 = 2131361909;
		public static final int dp_26 = 2131361910;
		public static final int dp_27 = 2131361911;
		public static final int dp_28 = 2131361912;
		public static final int dp_30 = 2131361914;
		public static final int dp_35 = 2131361915;
		public static final int dp_38 = 2131361916;
		public static final int dp_40 = 2131361917;
		public static final int dp_42 = 2131361919;
		public static final int dp_43 = 2131361920;
		public static final int dp_45 = 2131361921;
		public static final int dp_47 = 2131361922;
		public static final int dp_48 = 2131361923;
		public static final int dp_50 = 2131361925;
		public static final int dp_52 = 2131361926;
		public static final int dp_53 = 2131361927;
		public static final int dp_55 = 2131361928;
		public static final int dp_56 = 2131361929;
		public static final int dp_57 = 2131361930;
		public static final int dp_60 = 2131361932;
		public static final int dp_65 = 2131361933;
		public static final int dp_70 = 2131361935;
		public static final int dp_80 = 2131361937;
		public static final int dp_90 = 2131361939;
		public static final int dp_95 = 2131361940;
		/**
		 * dp_100 (2131361887) sits one id above dp_10 (2131361886), so an id tells nothing about
		 * how large the dimension is.
		 */
		public static final int dp_100 = 2131361887;
		public static final int dp_110 = 2131361888;
		public static final int dp_120 = 2131361890;
		public static final int dp_130 = 2131361892;
		public static final int dp_135 = 2131361893;
		public static final int dp_140 = 2131361895;
		public static final int dp_150 = 2131361897;
		public static final int dp_160 = 2131361899;
		public static final int dp_170 = 2131361900;
		public static final int dp_200 = 2131361905;
		public static final int dp_400 = 2131361918;

		/**
		 * sp_9 has the highest id of the sp group, 2131361996, above sp_80's 2131361995. Comparing
		 * ids cannot pick the smaller or larger text size.
		 */
		public static final int sp_9 = 2131361996;
		public static final int sp_10 = 2131361981;
		public static final int sp_12 = 2131361982;
		public static final int sp_13 = 2131361983;
		public static final int sp_14 = 2131361984;
		public static final int sp_15 = 2131361985;
		public static final int sp_16 = 2131361986;
		public static final int sp_18 = 2131361987;
		public static final int sp_20 = 2131361988;
		public static final int sp_22 = 2131361989;
		public static final int sp_30 = 2131361990;
		public static final int sp_40 = 2131361991;
		public static final int sp_42 = 2131361992;
		public static final int sp_45 = 2131361993;
		public static final int sp_50 = 2131361994;
		public static final int sp_80 = 2131361995;

		public static final int title_bar_height = 2131362014;
		public static final int title_bar_center_size = 2131362013;

		public static final int center_title_max_width = 2131361873;

		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361947;
		public static final int item_touch_helper_swipe_escape_velocity = 2131361949;
		/**
		 * escape_max_velocity holds 2131361948, one below escape_velocity's 2131361949. Here too,
		 * id order differs from declaration order.
		 */
		public static final int item_touch_helper_swipe_escape_max_velocity = 2131361948;

		public static final int camera_bottom_height = 2131361867;
		public static final int camera_bottom_img_w_h = 2131361868;
		public static final int camera_flashlight_text_margin = 2131361869;
		public static final int camera_flashlight_text_size = 2131361870;
		public static final int camera_title_bar_height = 2131361871;
		public static final int camera_title_bar_text_size = 2131361872;
		/**
		 * The six text_size ids are declared default, very_large, large, medium, mini, micro, yet
		 * micro's id (2131362010) is below mini's (2131362011). Choose each one by name.
		 */
		public static final int text_size_default = 2131362007;
		public static final int text_size_very_large = 2131362012;
		public static final int text_size_large = 2131362008;
		public static final int text_size_medium = 2131362009;
		public static final int text_size_mini = 2131362011;
		public static final int text_size_micro = 2131362010;

		public static final int libs_dialog_min_width = 2131361955;
		public static final int libs_dialog_check_text_padding = 2131361954;

		public static final int item_high_55 = 2131361946;
		public static final int libs_dialog_title_size = 2131361956;
		public static final int libs_listview_def_footer_height = 2131361957;

		public static final int picture_pull_to_refresh_last_update_time_text_size = 2131361971;
		public static final int picture_pull_to_refresh_footer_height = 2131361970;
		public static final int picture_pull_to_refresh_loading_text_size = 2131361973;
		public static final int picture_pull_to_refresh_last_update_time_top_margin = 2131361972;
		public static final int line_height = 2131361958;
	}

	/** 统计所有的color的常量池 **/
	public static final class ColorRes {
		/**
		 * A ColorRes field is an id (2131623953 for black), not a colour value, and has to be
		 * resolved before it can be used as a colour.
		 */
		public static final int black = 2131623953;
		public static final int black_overlay = 2131623954;
		public static final int blue = 2131623955;
		public static final int book_item_selected = 2131623957;
		public static final int bottom_menu_nor_cor = 2131623959;
		public static final int brush_black = 2131623966;
		public static final int brush_blue = 2131623967;
		public static final int brush_green = 2131623968;
		public static final int brush_orange = 2131623969;
		public static final int brush_purple = 2131623970;
		/**
		 * brush_rad also exists in DrawableRes (2130903091) and IdRes (2131689963). This one,
		 * 2131623971, is the colour entry, and only the class prefix distinguishes the three.
		 */
		public static final int brush_rad = 2131623971;
		public static final int brush_white = 2131623972;
		public static final int brush_yellow = 2131623973;
		public static final int camera_bar_bg_color = 2131623976;
		public static final int camera_flashlight_text_color = 2131623977;
		public static final int container_color = 2131623992;
		public static final int cw_popmenu_border = 2131623995;
		public static final int def_line_color = 2131623997;
		public static final int gray = 2131624031;
		public static final int green = 2131624032;
		public static final int green_pressed = 2131624033;
		public static final int homework_color = 2131624039;
		public static final int item_def_press = 2131624041;
		public static final int iv_change_bg_color = 2131624047;
		public static final int lib_light_gray22 = 2131624056;
		public static final int libs_dailog_list_text_color = 2131624057;
		public static final int libs_dialog_content_color = 2131624058;
		public static final int libs_dialog_title_color = 2131624059;
		public static final int libs_notificateion_text_color = 2131624060;
		public static final int libs_toast_content_color = 2131624061;
		public static final int main_bg_color = 2131624091;
		public static final int menu_gray = 2131624105;
		public static final int menu_text_color = 2131624108;
		public static final int multy_pic_gray = 2131624109;
		public static final int ok = 2131624110;
		public static final int orange = 2131624111;
		public static final int org_btn = 2131624114;
		public static final int possible_result_points = 2131624115;
		public static final int red = 2131624125;
		public static final int repeat_but = 2131624129;
		public static final int result_view = 2131624133;
		public static final int scan_image_color = 2131624137;
		public static final int scan_top_bar_bg = 2131624138;
		public static final int test_gray = 2131624159;
		public static final int test_gray2 = 2131624160;
		public static final int title_bg_color = 2131624162;
		public static final int title_line_color = 2131624164;
		public static final int title_text_color = 2131624166;
		public static final int tran_white_2 = 2131624168;
		public static final int tran_white_5 = 2131624169;
		public static final int translucence = 2131624170;
		public static final int transparent = 2131624171;
		public static final int unit_preview_item_color = 2131624174;
		public static final int unit_preview_item_color_selected = 2131624175;
		public static final int viewfinder_frame = 2131624182;
		public static final int viewfinder_laser = 2131624183;
		public static final int viewfinder_mask = 2131624184;
		public static final int white = 2131624186;
		public static final int white_transprant_color = 2131624187;
	}

	/** 统计所有的attr的常量池 **/
	public static final class AttrRes {
		/**
		 * The AttrRes values are the same numbers that fill the StyleableRes arrays:
		 * buffering_image 2130772290 is progress_button[1]. The declaration order here does not
		 * match slot order, since progress_color comes later but is slot 0, so this list cannot be
		 * used to rebuild an array by position.
		 */
		public static final int buffering_image = 2130772290;
		public static final int sound_play = 2130772292;
		public static final int sound_stop = 2130772293;
		public static final int progress_color = 2130772289;
		public static final int stroke = 2130772291;
		/**
		 * progress_unreached_color (2130772056) is NumberProgressBar[2], matching
		 * StyleableRes.NumberProgressBar_progress_unreached_color = 2.
		 */
		public static final int progress_unreached_color = 2130772056;
		public static final int progress_bar = 2130772054;
		public static final int max_bar = 2130772055;
		public static final int progress_reached_color = 2130772057;
		public static final int progress_reached_bar_height = 2130772058;
		public static final int progress_text_size = 2130772060;
		public static final int progress_unreached_bar_height = 2130772059;
		public static final int progress_text_color = 2130772061;
		public static final int progress_text_offset = 2130772062;
		public static final int progress_text_visibility = 2130772063;
		/**
		 * numberProgressBarStyle (2130772243) is the sole entry of StyleableRes.Themes.
		 */
		public static final int numberProgressBarStyle = 2130772243;
		/**
		 * The swipe attributes run 2130772110 to 2130772127 and fill SwipeToLoadLayout in that
		 * order. The two lines that swap 2130772122 and 2130772123 are the only place where the
		 * declaration order breaks.
		 */
		public static final int refresh_enabled = 2130772110;
		public static final int load_more_enabled = 2130772111;
		public static final int swipe_style = 2130772112;
		public static final int drag_ratio = 2130772113;
		public static final int refresh_trigger_offset = 2130772114;
		public static final int load_more_trigger_offset = 2130772115;
		public static final int refresh_final_drag_offset = 2130772116;
		public static final int load_more_final_drag_offset = 2130772117;
		public static final int swiping_to_refresh_to_default_scrolling_duration = 2130772118;
		public static final int release_to_refreshing_scrolling_duration = 2130772119;
		public static final int refresh_complete_delay_duration = 2130772120;
		public static final int refresh_complete_to_default_scrolling_duration = 2130772121;
		public static final int swiping_to_load_more_to_default_scrolling_duration = 2130772123;
		public static final int default_to_refreshing_scrolling_duration = 2130772122;
		public static final int release_to_loading_more_scrolling_duration = 2130772124;
		public static final int load_more_complete_delay_duration = 2130772125;
		public static final int load_more_complete_to_default_scrolling_duration = 2130772126;
		public static final int default_to_loading_more_scrolling_duration = 2130772127;
		/**
		 * The mlpb attributes are split into two runs by the microphone and picSpace lines.
		 * mlpb_inner_radius (2130772020) is the lowest and fills CircleProgressBar[0].
		 */
		public static final int mlpb_show_arrow = 2130772024;
		public static final int mlpb_enable_circle_background = 2130772025;
		public static final int mlpb_arrow_width = 2130772026;
		public static final int mlpb_arrow_height = 2130772027;
		public static final int mlpb_progress = 2130772028;
		public static final int mlpb_max = 2130772029;
		public static final int microphone_image = 2130772286;
		public static final int microphone_stroke = 2130772285;
		public static final int microphone_color = 2130772284;
		public static final int picSpace = 2130772287;
		public static final int mlpb_inner_radius = 2130772020;
		public static final int mlpb_progress_text_size = 2130772030;
		public static final int mlpb_progress_text_color = 2130772031;
		public static final int mlpb_progress_stoke_width = 2130772023;
		public static final int mlpb_progress_color = 2130772022;
		public static final int mlpb_progress_text_visibility = 2130772032;
		public static final int mlpb_background_color = 2130772021;
		/**
		 * layoutManager, spanCount, reverseLayout and stackFromEnd (2130772076 to 2130772079) fill
		 * slots 2 to 5 of StyleableRes.RecyclerView.
		 */
		public static final int layoutManager = 2130772076;
		public static final int spanCount = 2130772077;
		public static final int reverseLayout = 2130772078;
		public static final int stackFromEnd = 2130772079;
		/**
		 * metaButtonBarStyle and metaButtonBarButtonStyle are ButtonBarContainerTheme[0] and [1].
		 */
		public static final int metaButtonBarStyle = 2130772017;
		public static final int metaButtonBarButtonStyle = 2130772018;
		public static final int menus = 2130772295;
		public static final int selector_background = 2130772296;
		/**
		 * sound_text_size (2130772294) is progress_button[5], the last slot of that six-entry
		 * array.
		 */
		public static final int sound_text_size = 2130772294;
	}

	/** 统计所有的anim的常量池 **/
	public static final class AnimRes {
		/**
		 * all_menu_in and all_menu_out (2131034124 and 2131034125) hold consecutive ids, as do
		 * bottom_enter and bottom_exit (2131034126 and 2131034127). dialog_show (2131034130) is
		 * one above dialog_dismiss (2131034129).
		 */
		public static final int all_menu_in = 2131034124;
		public static final int all_menu_out = 2131034125;
		public static final int bottom_enter = 2131034126;
		public static final int bottom_exit = 2131034127;
		public static final int dialog_dismiss = 2131034129;
		public static final int dialog_show = 2131034130;
		/**
		 * focus_anim shares its prefix with RawRes.focus_success, RawRes.focus_failure and
		 * IdRes.focus, but it lives in its own class with its own value, 2131034133.
		 */
		public static final int focus_anim = 2131034133;
		public static final int right_enter = 2131034138;
	}

}

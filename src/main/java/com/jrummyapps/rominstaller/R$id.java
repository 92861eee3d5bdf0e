/*
 * Holds integer constants for view identifiers, each lying between 2131362039 (0x7F0A00F7) and
 * 2131363956 (0x7F0A0874), so all share the high bytes 0x7F and 0x0A. In the Android resource-ID
 * format these bytes are the package and the resource type, and the low 16 bits are the entry
 * index. There are 126 fields named id_ followed by hex digits, listed in an interleaved, unsorted
 * order, and then 159 fields prefixed mbridge_ that take consecutive values. The class has no
 * behaviour and no instances; it only carries these values, and field order has no effect at
 * runtime.
 */
package com.jrummyapps.rominstaller;

/**
 * Declared final and holding only static constants, so it is never subclassed and has no state.
 * Each field is a static final int with a constant initializer, so the Java compiler copies the
 * number into every class that reads it. Changing a value here therefore reaches those classes
 * only after they are recompiled as well.
 */
public final class R$id {
  /**
   * Worked example of the format: 2131362403 is 0x7F0A0263, which splits into package byte 0x7F,
   * type byte 0x0A and entry 0x0263 (611). Because these fields are compile-time constants, they
   * can also serve as case labels in a switch statement.
   */
  public static final int id_7f0a0263 = 2131362403;
  /**
   * The listing alternates between lower and higher entries, here jumping from entry 0x0263 to
   * 0x0542 (1346). Java gives the declaration order of constants no meaning, so reordering these
   * lines changes nothing.
   */
  public static final int id_7f0a0542 = 2131363138;
  /**
   * Java requires each field name in the class to be unique, but it does not check that values are
   * unique. Two fields holding the same number would compile without error.
   */
  public static final int id_7f0a026f = 2131362415;
  public static final int id_7f0a057c = 2131363196;
  public static final int id_7f0a0274 = 2131362420;
  public static final int id_7f0a057d = 2131363197;
  public static final int id_7f0a0275 = 2131362421;
  public static final int id_7f0a05a8 = 2131363240;
  public static final int id_7f0a0277 = 2131362423;
  public static final int id_7f0a05ed = 2131363309;
  public static final int id_7f0a0279 = 2131362425;
  public static final int id_7f0a05f9 = 2131363321;
  public static final int id_7f0a027a = 2131362426;
  public static final int id_7f0a060c = 2131363340;
  public static final int id_7f0a028d = 2131362445;
  public static final int id_7f0a060d = 2131363341;
  public static final int id_7f0a028e = 2131362446;
  public static final int id_7f0a061f = 2131363359;
  public static final int id_7f0a0295 = 2131362453;
  public static final int id_7f0a0622 = 2131363362;
  public static final int id_7f0a029a = 2131362458;
  public static final int id_7f0a062d = 2131363373;
  public static final int id_7f0a02b2 = 2131362482;
  public static final int id_7f0a062e = 2131363374;
  public static final int id_7f0a02b3 = 2131362483;
  public static final int id_7f0a062f = 2131363375;
  public static final int id_7f0a02b6 = 2131362486;
  public static final int id_7f0a0630 = 2131363376;
  public static final int id_7f0a02e1 = 2131362529;
  public static final int id_7f0a0634 = 2131363380;
  public static final int id_7f0a02e3 = 2131362531;
  public static final int id_7f0a0650 = 2131363408;
  public static final int id_7f0a0346 = 2131362630;
  public static final int id_7f0a0659 = 2131363417;
  public static final int id_7f0a0349 = 2131362633;
  public static final int id_7f0a065e = 2131363422;
  public static final int id_7f0a0357 = 2131362647;
  public static final int id_7f0a065f = 2131363423;
  public static final int id_7f0a035b = 2131362651;
  public static final int id_7f0a0660 = 2131363424;
  public static final int id_7f0a0368 = 2131362664;
  public static final int id_7f0a0661 = 2131363425;
  public static final int id_7f0a0369 = 2131362665;
  public static final int id_7f0a0662 = 2131363426;
  public static final int id_7f0a037a = 2131362682;
  public static final int id_7f0a0663 = 2131363427;
  public static final int id_7f0a03df = 2131362783;
  public static final int id_7f0a0664 = 2131363428;
  public static final int id_7f0a03e2 = 2131362786;
  public static final int id_7f0a0665 = 2131363429;
  public static final int id_7f0a03e3 = 2131362787;
  public static final int id_7f0a0666 = 2131363430;
  /**
   * 2131362039 is 0x7F0A00F7, the smallest value in the class, even though it sits midway down the
   * list. From here three ascending sequences are interleaved instead of two.
   */
  public static final int id_7f0a00f7 = 2131362039;
  public static final int id_7f0a03e4 = 2131362788;
  public static final int id_7f0a0667 = 2131363431;
  public static final int id_7f0a00f8 = 2131362040;
  public static final int id_7f0a03e5 = 2131362789;
  public static final int id_7f0a067f = 2131363455;
  /**
   * Entries need not be contiguous: this sequence goes 0x00F7, 0x00F8 and then 0x00FF
   * (2131362047), skipping six entry numbers between them.
   */
  public static final int id_7f0a00ff = 2131362047;
  public static final int id_7f0a03e6 = 2131362790;
  public static final int id_7f0a06b0 = 2131363504;
  public static final int id_7f0a0113 = 2131362067;
  public static final int id_7f0a03e9 = 2131362793;
  public static final int id_7f0a06b1 = 2131363505;
  public static final int id_7f0a0114 = 2131362068;
  public static final int id_7f0a03ea = 2131362794;
  public static final int id_7f0a06d1 = 2131363537;
  public static final int id_7f0a0115 = 2131362069;
  public static final int id_7f0a03f3 = 2131362803;
  public static final int id_7f0a06d4 = 2131363540;
  public static final int id_7f0a0152 = 2131362130;
  public static final int id_7f0a03fb = 2131362811;
  public static final int id_7f0a06fb = 2131363579;
  public static final int id_7f0a015b = 2131362139;
  public static final int id_7f0a041b = 2131362843;
  public static final int id_7f0a0704 = 2131363588;
  public static final int id_7f0a0199 = 2131362201;
  public static final int id_7f0a041c = 2131362844;
  public static final int id_7f0a0705 = 2131363589;
  public static final int id_7f0a01cc = 2131362252;
  /**
   * 2131362845 is 0x7F0A041D, the last id_ value below the mbridge_ run, which begins just after
   * it at 0x0421 (2131362849).
   */
  public static final int id_7f0a041d = 2131362845;
  public static final int id_7f0a0735 = 2131363637;
  public static final int id_7f0a01e2 = 2131362274;
  /**
   * 2131363016 is 0x7F0A04C8, the first entry above the mbridge_ run, which ends at 0x04BF.
   */
  public static final int id_7f0a04c8 = 2131363016;
  public static final int id_7f0a0737 = 2131363639;
  public static final int id_7f0a01ea = 2131362282;
  public static final int id_7f0a04cc = 2131363020;
  public static final int id_7f0a074c = 2131363660;
  public static final int id_7f0a01ef = 2131362287;
  public static final int id_7f0a04d3 = 2131363027;
  public static final int id_7f0a076c = 2131363692;
  public static final int id_7f0a01f1 = 2131362289;
  public static final int id_7f0a04f9 = 2131363065;
  public static final int id_7f0a0775 = 2131363701;
  public static final int id_7f0a01f8 = 2131362296;
  public static final int id_7f0a04fc = 2131363068;
  public static final int id_7f0a0786 = 2131363718;
  public static final int id_7f0a01fa = 2131362298;
  public static final int id_7f0a04ff = 2131363071;
  public static final int id_7f0a078f = 2131363727;
  public static final int id_7f0a01fd = 2131362301;
  public static final int id_7f0a0501 = 2131363073;
  public static final int id_7f0a07a1 = 2131363745;
  public static final int id_7f0a0208 = 2131362312;
  public static final int id_7f0a0506 = 2131363078;
  public static final int id_7f0a07b8 = 2131363768;
  public static final int id_7f0a022f = 2131362351;
  public static final int id_7f0a050c = 2131363084;
  public static final int id_7f0a0813 = 2131363859;
  public static final int id_7f0a0230 = 2131362352;
  public static final int id_7f0a050d = 2131363085;
  public static final int id_7f0a084e = 2131363918;
  public static final int id_7f0a0231 = 2131362353;
  public static final int id_7f0a050e = 2131363086;
  public static final int id_7f0a0850 = 2131363920;
  public static final int id_7f0a0234 = 2131362356;
  public static final int id_7f0a050f = 2131363087;
  /**
   * 2131363956 is 0x7F0A0874, the largest value in the class, so every ID here stays below
   * 0x7F0B0000 and keeps type byte 0x0A.
   */
  public static final int id_7f0a0874 = 2131363956;
  public static final int id_7f0a0235 = 2131362357;
  public static final int id_7f0a0510 = 2131363088;
  /**
   * The highest of the three interleaved sequences has ended, so the remaining id_ fields
   * alternate between only two ascending sequences.
   */
  public static final int id_7f0a023e = 2131362366;
  public static final int id_7f0a0512 = 2131363090;
  public static final int id_7f0a025f = 2131362399;
  public static final int id_7f0a0514 = 2131363092;
  public static final int id_7f0a0261 = 2131362401;
  /**
   * 2131363130 is 0x7F0A053A (entry 1338), the last id_ field, yet it lies numerically above the
   * whole mbridge_ run that follows. Textual position says nothing about numeric position.
   */
  public static final int id_7f0a053a = 2131363130;
  /**
   * From here to the end, the mbridge_ fields take consecutive values from 2131362849 (0x7F0A0421)
   * to 2131363007 (0x7F0A04BF). Entries 1215 minus 1057 plus 1 give 159, exactly one value per
   * field with no gaps. They appear in ascending value order, which matches the character-code
   * order of their names.
   */
  public static final int mbridge_animation_click_view = 2131362849;
  public static final int mbridge_bottom_finger_bg = 2131362850;
  public static final int mbridge_bottom_icon_iv = 2131362851;
  public static final int mbridge_bottom_item_rl = 2131362852;
  public static final int mbridge_bottom_iv = 2131362853;
  public static final int mbridge_bottom_play_bg = 2131362854;
  public static final int mbridge_bottom_ration = 2131362855;
  public static final int mbridge_bottom_title_tv = 2131362856;
  public static final int mbridge_bt_container = 2131362857;
  public static final int mbridge_bt_container_root = 2131362858;
  public static final int mbridge_center_view = 2131362859;
  public static final int mbridge_choice_frl = 2131362860;
  public static final int mbridge_choice_one_countdown_tv = 2131362861;
  public static final int mbridge_cta_layout = 2131362862;
  public static final int mbridge_ec_layout_center = 2131362863;
  public static final int mbridge_ec_layout_top = 2131362864;
  public static final int mbridge_full_animation_content = 2131362865;
  public static final int mbridge_full_animation_player = 2131362866;
  public static final int mbridge_full_iv_close = 2131362867;
  public static final int mbridge_full_pb_loading = 2131362868;
  public static final int mbridge_full_player_parent = 2131362869;
  public static final int mbridge_full_rl_close = 2131362870;
  public static final int mbridge_full_rl_playcontainer = 2131362871;
  public static final int mbridge_full_tv_display_content = 2131362872;
  public static final int mbridge_full_tv_display_description = 2131362873;
  public static final int mbridge_full_tv_display_icon = 2131362874;
  public static final int mbridge_full_tv_display_title = 2131362875;
  public static final int mbridge_full_tv_feeds_star = 2131362876;
  public static final int mbridge_full_tv_install = 2131362877;
  public static final int mbridge_interstitial_iv_close = 2131362878;
  public static final int mbridge_interstitial_pb = 2131362879;
  public static final int mbridge_interstitial_wv = 2131362880;
  public static final int mbridge_iv_adbanner = 2131362881;
  public static final int mbridge_iv_adbanner_bg = 2131362882;
  public static final int mbridge_iv_appicon = 2131362883;
  public static final int mbridge_iv_close = 2131362884;
  public static final int mbridge_iv_flag = 2131362885;
  public static final int mbridge_iv_icon = 2131362886;
  public static final int mbridge_iv_iconbg = 2131362887;
  public static final int mbridge_iv_link = 2131362888;
  public static final int mbridge_iv_logo = 2131362889;
  public static final int mbridge_iv_pause = 2131362890;
  public static final int mbridge_iv_play = 2131362891;
  public static final int mbridge_iv_playend_pic = 2131362892;
  public static final int mbridge_iv_sound = 2131362893;
  public static final int mbridge_iv_sound_animation = 2131362894;
  public static final int mbridge_iv_vastclose = 2131362895;
  public static final int mbridge_iv_vastok = 2131362896;
  public static final int mbridge_layout_bottomLayout = 2131362897;
  public static final int mbridge_ll_loading = 2131362898;
  public static final int mbridge_ll_playerview_container = 2131362899;
  public static final int mbridge_lv_desc_tv = 2131362900;
  public static final int mbridge_lv_icon_iv = 2131362901;
  public static final int mbridge_lv_item_rl = 2131362902;
  public static final int mbridge_lv_iv = 2131362903;
  public static final int mbridge_lv_iv_bg = 2131362904;
  public static final int mbridge_lv_iv_burl = 2131362905;
  public static final int mbridge_lv_iv_cover = 2131362906;
  public static final int mbridge_lv_sv_starlevel = 2131362907;
  public static final int mbridge_lv_title_tv = 2131362908;
  public static final int mbridge_lv_tv_install = 2131362909;
  public static final int mbridge_more_offer_ll_item = 2131362910;
  public static final int mbridge_moreoffer_hls = 2131362911;
  public static final int mbridge_my_big_img = 2131362912;
  public static final int mbridge_native_ec_controller = 2131362913;
  public static final int mbridge_native_ec_layer_layout = 2131362914;
  public static final int mbridge_native_ec_layout = 2131362915;
  public static final int mbridge_native_endcard_feed_btn = 2131362916;
  public static final int mbridge_native_order_camp_controller = 2131362917;
  public static final int mbridge_native_order_camp_feed_btn = 2131362918;
  public static final int mbridge_native_pb = 2131362919;
  public static final int mbridge_native_rl_root = 2131362920;
  public static final int mbridge_nativex_webview_layout = 2131362921;
  public static final int mbridge_nativex_webview_layout_webview = 2131362922;
  public static final int mbridge_order_view_h_lv = 2131362923;
  public static final int mbridge_order_view_iv_close = 2131362924;
  public static final int mbridge_order_view_lv = 2131362925;
  public static final int mbridge_order_viewed_tv = 2131362926;
  public static final int mbridge_playercommon_ll_loading = 2131362927;
  public static final int mbridge_playercommon_ll_sur_container = 2131362928;
  public static final int mbridge_playercommon_rl_root = 2131362929;
  public static final int mbridge_progress = 2131362930;
  /**
   * mbridge_progressBar and mbridge_progressBar1 differ only by the trailing digit but hold
   * distinct adjacent values, 2131362931 and 2131362932. Using one name in place of the other
   * yields a different ID.
   */
  public static final int mbridge_progressBar = 2131362931;
  public static final int mbridge_progressBar1 = 2131362932;
  public static final int mbridge_reward_bottom_layout = 2131362933;
  public static final int mbridge_reward_bottom_widget = 2131362934;
  public static final int mbridge_reward_choice_one_like_iv = 2131362935;
  public static final int mbridge_reward_click_tv = 2131362936;
  public static final int mbridge_reward_cta_layout = 2131362937;
  public static final int mbridge_reward_desc_tv = 2131362938;
  public static final int mbridge_reward_end_card_item_iv = 2131362939;
  public static final int mbridge_reward_end_card_item_title_tv = 2131362940;
  public static final int mbridge_reward_end_card_like_tv = 2131362941;
  public static final int mbridge_reward_end_card_more_offer_rl = 2131362942;
  public static final int mbridge_reward_end_card_offer_title_rl = 2131362943;
  public static final int mbridge_reward_header_layout = 2131362944;
  public static final int mbridge_reward_icon_riv = 2131362945;
  public static final int mbridge_reward_logo_iv = 2131362946;
  public static final int mbridge_reward_popview = 2131362947;
  public static final int mbridge_reward_root_container = 2131362948;
  public static final int mbridge_reward_scale_webview_layout = 2131362949;
  public static final int mbridge_reward_segment_progressbar = 2131362950;
  public static final int mbridge_reward_stars_mllv = 2131362951;
  public static final int mbridge_reward_title_tv = 2131362952;
  public static final int mbridge_rl_content = 2131362953;
  public static final int mbridge_rl_mediaview_root = 2131362954;
  public static final int mbridge_rl_playing_close = 2131362955;
  public static final int mbridge_sound_switch = 2131362956;
  public static final int mbridge_sv_starlevel = 2131362957;
  public static final int mbridge_tag_icon = 2131362958;
  public static final int mbridge_tag_title = 2131362959;
  public static final int mbridge_temp_container = 2131362960;
  /**
   * 2131362961 (0x7F0A0491) comes before mbridge_text_layout, which is consistent with the run's
   * character-code order: uppercase V (86) precedes the underscore (95).
   */
  public static final int mbridge_textView = 2131362961;
  public static final int mbridge_text_layout = 2131362962;
  public static final int mbridge_textureview = 2131362963;
  public static final int mbridge_title_layout = 2131362964;
  public static final int mbridge_top_control = 2131362965;
  public static final int mbridge_top_finger_bg = 2131362966;
  public static final int mbridge_top_icon_iv = 2131362967;
  public static final int mbridge_top_item_rl = 2131362968;
  public static final int mbridge_top_iv = 2131362969;
  public static final int mbridge_top_play_bg = 2131362970;
  public static final int mbridge_top_ration = 2131362971;
  public static final int mbridge_top_title_tv = 2131362972;
  public static final int mbridge_tv_appdesc = 2131362973;
  public static final int mbridge_tv_apptitle = 2131362974;
  public static final int mbridge_tv_count = 2131362975;
  public static final int mbridge_tv_cta = 2131362976;
  public static final int mbridge_tv_desc = 2131362977;
  public static final int mbridge_tv_install = 2131362978;
  public static final int mbridge_tv_number = 2131362979;
  public static final int mbridge_tv_number_layout = 2131362980;
  public static final int mbridge_tv_reward_status = 2131362981;
  public static final int mbridge_tv_title = 2131362982;
  public static final int mbridge_tv_vasttag = 2131362983;
  public static final int mbridge_tv_vasttitle = 2131362984;
  public static final int mbridge_vec_btn = 2131362985;
  public static final int mbridge_vec_iv_close = 2131362986;
  public static final int mbridge_vec_iv_icon = 2131362987;
  public static final int mbridge_vec_tv_desc = 2131362988;
  public static final int mbridge_vec_tv_title = 2131362989;
  public static final int mbridge_vfpv = 2131362990;
  public static final int mbridge_vfpv_fl = 2131362991;
  /**
   * The six mbridge_video_common_alertview_ fields take the consecutive values 2131362992 to
   * 2131362997, in name order.
   */
  public static final int mbridge_video_common_alertview_cancel_button = 2131362992;
  public static final int mbridge_video_common_alertview_confirm_button = 2131362993;
  public static final int mbridge_video_common_alertview_contentview = 2131362994;
  public static final int mbridge_video_common_alertview_contentview_scrollview = 2131362995;
  public static final int mbridge_video_common_alertview_private_action_button = 2131362996;
  public static final int mbridge_video_common_alertview_titleview = 2131362997;
  public static final int mbridge_video_progress_bar = 2131362998;
  public static final int mbridge_video_templete_container = 2131362999;
  public static final int mbridge_video_templete_progressbar = 2131363000;
  public static final int mbridge_video_templete_videoview = 2131363001;
  public static final int mbridge_video_templete_webview_parent = 2131363002;
  public static final int mbridge_videoview_bg = 2131363003;
  public static final int mbridge_view_cover = 2131363004;
  public static final int mbridge_viewgroup_ctaroot = 2131363005;
  public static final int mbridge_windwv_close = 2131363006;
  /**
   * 2131363007 is 0x7F0A04BF, which closes the mbridge_ run. A field appended after it would keep
   * the run gap-free only with the value 2131363008.
   */
  public static final int mbridge_windwv_content_rl = 2131363007;

  /**
   * Private and empty, so no instance can be created from outside; everything in the class is
   * reached through its static fields.
   */
  private R$id() {
  }

}

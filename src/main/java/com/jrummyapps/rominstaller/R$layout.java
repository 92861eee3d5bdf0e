/*
 * Holds integer constants for layout resources, all with high bytes 0x7F0D in the Android
 * resource-ID format, ranging from 2131558432 (0x7F0D0020) to 2131558817 (0x7F0D01A1).
 * Twenty-eight layout_ fields come first, followed by 39 mbridge_ fields with consecutive values.
 * The class carries no behaviour.
 */
package com.jrummyapps.rominstaller;

public final class R$layout {
  /**
   * The first two fields, 0x7F0D0189 and 0x7F0D01A1, sit ahead of the rest out of numeric order;
   * the listing order carries no meaning.
   */
  public static final int layout_7f0d0189 = 2131558793;
  public static final int layout_7f0d01a1 = 2131558817;
  public static final int layout_7f0d0020 = 2131558432;
  public static final int layout_7f0d0021 = 2131558433;
  public static final int layout_7f0d0045 = 2131558469;
  public static final int layout_7f0d0050 = 2131558480;
  public static final int layout_7f0d0061 = 2131558497;
  public static final int layout_7f0d0074 = 2131558516;
  public static final int layout_7f0d0078 = 2131558520;
  public static final int layout_7f0d00a2 = 2131558562;
  public static final int layout_7f0d00a3 = 2131558563;
  public static final int layout_7f0d00a4 = 2131558564;
  public static final int layout_7f0d00a5 = 2131558565;
  public static final int layout_7f0d00a6 = 2131558566;
  public static final int layout_7f0d00a7 = 2131558567;
  public static final int layout_7f0d00af = 2131558575;
  public static final int layout_7f0d00b6 = 2131558582;
  /**
   * 2131558609 is 0x7F0D00D1, the entry directly before the mbridge_ run, which starts at 0x00D2.
   */
  public static final int layout_7f0d00d1 = 2131558609;
  /**
   * This jumps to 0x7F0D0101 (2131558657), above the mbridge_ run, which ends at 0x00F8.
   */
  public static final int layout_7f0d0101 = 2131558657;
  public static final int layout_7f0d0169 = 2131558761;
  public static final int layout_7f0d0180 = 2131558784;
  public static final int layout_7f0d0182 = 2131558786;
  public static final int layout_7f0d0183 = 2131558787;
  public static final int layout_7f0d0184 = 2131558788;
  public static final int layout_7f0d0185 = 2131558789;
  public static final int layout_7f0d0186 = 2131558790;
  public static final int layout_7f0d0187 = 2131558791;
  public static final int layout_7f0d0188 = 2131558792;
  /**
   * The 39 mbridge_ values run from 2131558610 to 2131558648 (0x7F0D00D2 to 0x7F0D00F8) without
   * gaps, in the character-code order of their names. mbridge_bt_container shares its name with a
   * field in R$id, but the two are separate constants: 2131558610 here and 2131362857 there.
   */
  public static final int mbridge_bt_container = 2131558610;
  public static final int mbridge_cm_alertview = 2131558611;
  public static final int mbridge_cm_feedback_notice_layout = 2131558612;
  public static final int mbridge_cm_feedbackview = 2131558613;
  public static final int mbridge_cm_loading_layout = 2131558614;
  public static final int mbridge_interstitial_activity = 2131558615;
  public static final int mbridge_more_offer_activity = 2131558616;
  public static final int mbridge_nativex_fullbasescreen = 2131558617;
  public static final int mbridge_nativex_fullscreen_top = 2131558618;
  public static final int mbridge_nativex_mbmediaview = 2131558619;
  public static final int mbridge_nativex_playerview = 2131558620;
  public static final int mbridge_order_layout_item = 2131558621;
  public static final int mbridge_order_layout_list_landscape = 2131558622;
  public static final int mbridge_order_layout_list_portrait = 2131558623;
  public static final int mbridge_playercommon_player_view = 2131558624;
  public static final int mbridge_reward_activity_video_templete = 2131558625;
  public static final int mbridge_reward_activity_video_templete_transparent = 2131558626;
  public static final int mbridge_reward_clickable_cta = 2131558627;
  public static final int mbridge_reward_end_card_layout_landscape = 2131558628;
  public static final int mbridge_reward_end_card_layout_portrait = 2131558629;
  public static final int mbridge_reward_end_card_more_offer_item = 2131558630;
  public static final int mbridge_reward_endcard_h5 = 2131558631;
  public static final int mbridge_reward_endcard_native_half_landscape = 2131558632;
  public static final int mbridge_reward_endcard_native_half_portrait = 2131558633;
  public static final int mbridge_reward_endcard_native_hor = 2131558634;
  public static final int mbridge_reward_endcard_native_land = 2131558635;
  public static final int mbridge_reward_endcard_vast = 2131558636;
  public static final int mbridge_reward_layer_floor = 2131558637;
  /**
   * The numeric suffixes sort as characters, so _302 precedes _5002010, which precedes _802 and
   * _904, each one value above the last.
   */
  public static final int mbridge_reward_layer_floor_302 = 2131558638;
  public static final int mbridge_reward_layer_floor_5002010 = 2131558639;
  public static final int mbridge_reward_layer_floor_802 = 2131558640;
  public static final int mbridge_reward_layer_floor_904 = 2131558641;
  public static final int mbridge_reward_layer_floor_bottom = 2131558642;
  public static final int mbridge_reward_more_offer_view = 2131558643;
  public static final int mbridge_reward_videoend_cover = 2131558644;
  public static final int mbridge_reward_videoview_item = 2131558645;
  public static final int mbridge_reward_view_tag_item = 2131558646;
  public static final int mbridge_same_choice_one_layout_landscape = 2131558647;
  /**
   * 2131558648 is 0x7F0D00F8, the last entry of the run.
   */
  public static final int mbridge_same_choice_one_layout_portrait = 2131558648;

  /**
   * Private, because the class only carries static constants.
   */
  private R$layout() {
  }

}

/*
 * Fixed table of home background grid items, built once when the class is first loaded. Each of
 * the 50 entries is a HomeBgGridItem made from a leading int, a BgItemType, a drawable resource,
 * one or two further values and a trailing int. The table holds one SKIN, one GALLERY, eight
 * COLOR, two CROP and thirty-eight PATTERN entries. The leading ints run -1, 0, then 5 through 52,
 * with each value used once.
 */
package com.welsatra.camera.open.common.home.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.home.background.HomeBgGridItem;
import com.welsatra.camera.open.common.home.background.HomeBgGridItem.BgItemType;
import com.welsatra.camera.open.common.home.background.HomeBgGridItem.PatternType;

/**
 * Carries no instance state: everything lives in the static array, so callers read
 * HomeBgProperties.BACKGROUD_ITEMS directly. The one entry that passes
 * PatternType.VERTICAL_STRETCH.ordinal() stores that constant's position in the enum declaration
 * rather than a fixed number. Reordering or inserting PatternType constants ahead of
 * VERTICAL_STRETCH therefore changes the value this entry carries, even though nothing in this
 * file changes. That entry is also the only one with six arguments, the extra pattern value
 * sitting between its two drawable ids and its trailing int.
 */
public class HomeBgProperties {

  /**
   * From the third entry on, the trailing int always equals the leading int minus one; for example
   * 5 gives 4, 14 gives 13 and 52 gives 51. The first two entries break this pattern, with -1
   * giving -3 and 0 giving -2. In the fourth position, the COLOR entries pass a signed int
   * literal, the CROP entries and most PATTERN entries pass a second R.drawable id, and the SKIN
   * and GALLERY entries pass 0. When adding an entry, keep its leading int distinct from the
   * existing ones and follow the trailing-int pattern so the sequence stays unbroken.
   */
  public static final HomeBgGridItem[] BACKGROUD_ITEMS = {

      new HomeBgGridItem(-1, BgItemType.SKIN, R.drawable.camera_home_pattern_default_skin_flat, 0, -3),
      new HomeBgGridItem(0, BgItemType.GALLERY, R.drawable.camera_home_pattern_gallery, 0, -2),
      new HomeBgGridItem(5, BgItemType.PATTERN, R.drawable.camera_home_pattern_simple, R.drawable.camera_home_bg_simple, PatternType.VERTICAL_STRETCH.ordinal(), 4),

      new HomeBgGridItem(6, BgItemType.COLOR, R.drawable.camera_home_pattern01, -0x1, 5),
      new HomeBgGridItem(7, BgItemType.COLOR, R.drawable.camera_home_pattern02, -920843, 6),
      new HomeBgGridItem(8, BgItemType.COLOR, R.drawable.camera_home_pattern03, -396565, 7),
      new HomeBgGridItem(9, BgItemType.COLOR, R.drawable.camera_home_pattern04, -263440, 8),
      new HomeBgGridItem(10, BgItemType.COLOR, R.drawable.camera_home_pattern05, -985360, 9),
      new HomeBgGridItem(11, BgItemType.COLOR, R.drawable.camera_home_pattern06, -397579, 10),
      new HomeBgGridItem(12, BgItemType.COLOR, R.drawable.camera_home_pattern07, -332823, 11),
      new HomeBgGridItem(13, BgItemType.COLOR, R.drawable.camera_home_pattern08, -0x1000000, 12),

      new HomeBgGridItem(14, BgItemType.PATTERN, R.drawable.camera_home_pattern09, R.drawable.camera_draw_thumb36, 13),
      new HomeBgGridItem(15, BgItemType.PATTERN, R.drawable.camera_home_pattern10, R.drawable.camera_draw_thumb37, 14),
      new HomeBgGridItem(16, BgItemType.PATTERN, R.drawable.camera_home_pattern11, R.drawable.camera_draw_thumb38, 15),
      new HomeBgGridItem(17, BgItemType.PATTERN, R.drawable.camera_home_pattern12, R.drawable.camera_draw_thumb39, 16),
      new HomeBgGridItem(18, BgItemType.PATTERN, R.drawable.camera_home_pattern13, R.drawable.camera_draw_thumb40, 17),
      new HomeBgGridItem(19, BgItemType.CROP, R.drawable.camera_home_pattern14, R.drawable.camera_draw_pattern22, 18),
      new HomeBgGridItem(20, BgItemType.PATTERN, R.drawable.camera_home_pattern15, R.drawable.camera_draw_pattern15, 19),
      new HomeBgGridItem(21, BgItemType.PATTERN, R.drawable.camera_home_pattern16, R.drawable.camera_draw_pattern16, 20),
      new HomeBgGridItem(22, BgItemType.PATTERN, R.drawable.camera_home_pattern17, R.drawable.camera_draw_pattern17, 21),
      new HomeBgGridItem(23, BgItemType.CROP, R.drawable.camera_home_pattern18, R.drawable.camera_draw_pattern23, 22),
      new HomeBgGridItem(24, BgItemType.PATTERN, R.drawable.camera_home_pattern19, R.drawable.camera_draw_pattern12, 23),
      new HomeBgGridItem(25, BgItemType.PATTERN, R.drawable.camera_home_pattern20, R.drawable.camera_draw_pattern13, 24),
      new HomeBgGridItem(26, BgItemType.PATTERN, R.drawable.camera_home_pattern21, R.drawable.camera_draw_pattern14, 25),
      new HomeBgGridItem(27, BgItemType.PATTERN, R.drawable.camera_home_pattern22, R.drawable.camera_draw_pattern25, 26),
      new HomeBgGridItem(28, BgItemType.PATTERN, R.drawable.camera_home_pattern23, R.drawable.camera_draw_pattern24, 27),
      new HomeBgGridItem(29, BgItemType.PATTERN, R.drawable.camera_home_pattern24, R.drawable.camera_draw_pattern18, 28),
      new HomeBgGridItem(30, BgItemType.PATTERN, R.drawable.camera_home_pattern25, R.drawable.camera_draw_pattern19, 29),
      new HomeBgGridItem(31, BgItemType.PATTERN, R.drawable.camera_home_pattern26, R.drawable.camera_draw_pattern11, 30),
      new HomeBgGridItem(32, BgItemType.PATTERN, R.drawable.camera_home_pattern27, R.drawable.camera_draw_pattern20, 31),
      new HomeBgGridItem(33, BgItemType.PATTERN, R.drawable.camera_home_pattern28, R.drawable.camera_draw_pattern26, 32),
      new HomeBgGridItem(34, BgItemType.PATTERN, R.drawable.camera_home_pattern29, R.drawable.camera_draw_pattern27, 33),
      new HomeBgGridItem(35, BgItemType.PATTERN, R.drawable.camera_home_pattern30, R.drawable.camera_draw_pattern31, 34),
      new HomeBgGridItem(36, BgItemType.PATTERN, R.drawable.camera_home_pattern31, R.drawable.camera_draw_pattern30, 35),
      new HomeBgGridItem(37, BgItemType.PATTERN, R.drawable.camera_home_pattern32, R.drawable.camera_draw_pattern28, 36),
      new HomeBgGridItem(38, BgItemType.PATTERN, R.drawable.camera_home_pattern33, R.drawable.camera_draw_pattern29, 37),
      new HomeBgGridItem(39, BgItemType.PATTERN, R.drawable.camera_home_pattern34, R.drawable.camera_draw_pattern33, 38),
      new HomeBgGridItem(40, BgItemType.PATTERN, R.drawable.camera_home_pattern35, R.drawable.camera_draw_pattern35, 39),
      new HomeBgGridItem(41, BgItemType.PATTERN, R.drawable.camera_home_pattern36, R.drawable.camera_draw_pattern32, 40),
      new HomeBgGridItem(42, BgItemType.PATTERN, R.drawable.camera_home_pattern37, R.drawable.camera_draw_pattern34, 41),
      new HomeBgGridItem(43, BgItemType.PATTERN, R.drawable.camera_home_pattern38, R.drawable.camera_draw_pattern03, 42),
      new HomeBgGridItem(44, BgItemType.PATTERN, R.drawable.camera_home_pattern39, R.drawable.camera_draw_pattern04, 43),
      new HomeBgGridItem(45, BgItemType.PATTERN, R.drawable.camera_home_pattern40, R.drawable.camera_draw_pattern05, 44),
      new HomeBgGridItem(46, BgItemType.PATTERN, R.drawable.camera_home_pattern41, R.drawable.camera_draw_pattern06, 45),
      new HomeBgGridItem(47, BgItemType.PATTERN, R.drawable.camera_home_pattern42, R.drawable.camera_draw_pattern07, 46),
      new HomeBgGridItem(48, BgItemType.PATTERN, R.drawable.camera_home_pattern43, R.drawable.camera_draw_pattern08, 47),
      new HomeBgGridItem(49, BgItemType.PATTERN, R.drawable.camera_home_pattern44, R.drawable.camera_draw_pattern09, 48),
      new HomeBgGridItem(50, BgItemType.PATTERN, R.drawable.camera_home_pattern45, R.drawable.camera_draw_pattern10, 49),
      new HomeBgGridItem(51, BgItemType.PATTERN, R.drawable.camera_home_pattern46, R.drawable.camera_draw_pattern46, 50),
      new HomeBgGridItem(52, BgItemType.PATTERN, R.drawable.camera_home_pattern47, R.drawable.camera_draw_pattern47, 51),

  };

}

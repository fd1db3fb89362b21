/*
 * Gives each generic section kind a fixed numeric section id, grouped by range: brushes at 0 and 2
 * to 25, text at 100 to 199, stamp histories at 200 and 201, fonts at 300 to 305, frame history at
 * 400 and external photo stamps at 100000. The two static helpers classify raw ids by range, not
 * by looking up a constant, so ids outside the listed constants can still match.
 */
package com.welsatra.camera.open.common.db;

public enum GenericSectionType {

	BRUSH_HISTORY(0L),
	BRUSH_DEFAULT(2L),
	BRUSH_BORDER(3L),
	BRUSH_SHADOW(4L),
	BRUSH_SEE_THROUGH(5L),
	BRUSH_NEON(6L),
	BRUSH_INNER(7L),
	BRUSH_IN_OUT(8L),
	BRUSH_PATTERN(9L),
	BRUSH_PIN_DOT(10L),
	BRUSH_POLKA_DOT(11L),
	BRUSH_GLITTER(12L),
	BRUSH_DASHED_LINE(13L),
	BRUSH_DASH(14L),
	BRUSH_ROLL_HEART(15L),
	BRUSH_ROLL_STAR(16L),
	BRUSH_BEAM(17L),
	BRUSH_ROLL_NOTE(18L),
	BRUSH_ROLL_STEP(19L),
	BRUSH_LEOPARD(20L),
	BRUSH_GIRAFFE(21L),
	BRUSH_ZEBRA(22L),
	BRUSH_ROLL_LINE(23L),
	BRUSH_ROLL_SPARKLES(24L),
	BRUSH_ROLL_CUTE(25L),

	TEXT_HISTORY(100L),
	TEXT_MY_STAMP(101L),
	TEXT_LOC_ALL(102L),
	TEXT_LOC_JP(103L),
	TEXT_LOC_KR(104L),
	TEXT_LOC_CN(105L),
	TEXT_LOC_TW(106L),
	TEXT_LOC_TH(107L),
	TEXT_LOC_FR(108L),
	TEXT_LOC_ES(109L),
	TEXT_LOC_IN(110L),
	TEXT_LOC_PT_BR(111L),
	TEXT_LOC_HI(112L),
	TEXT_LOC_RU(113L),
	TEXT_LOC_MS(114L),
	TEXT_LOC_VI(115L),
	TEXT_LOC_PT_PT(116L),
	TEXT_LOC_IT(117L),
	TEXT_LOC_DE(118L),
	TEXT_MY_FONTS(199L),
	STAMP_HISTORY(200L),
	STAMP_PHOTO_HISTORY(201L),
	/**
	 * Its id 1 sits between BRUSH_HISTORY and BRUSH_DEFAULT rather than in the 200 group.
	 */
	STAMP_DRAW_HISTORY(1L),

	FONT_DOWNLOAED_USER(300L),
	FONT_DOWNLOAED_DEVICE(301L),
	FONT_DOWNLOAED_ALL(302L),
	FONT_DOWNLOADABLE_USER(303L),
	FONT_DOWNLOADABLE_DEVICE(304L),
	FONT_DOWNLOADABLE_ALL(305L),

	FRAME_HISTORY(400L),

	EXTERNAL_COMMON_STAMP_PHOTO_HISTORY(100000L)
	;

	/** section id is unique value */
	private final long sectionId;

	public long getSectionId() {
		return sectionId;
	}

	private GenericSectionType(long sectionId) {
		this.sectionId = sectionId;
	}

	/**
	 * True for 300 to 302 inclusive; for example, 302 gives true and 303, the first downloadable
	 * id, gives false.
	 */
	public static boolean isDownloadedFontSection(long sectionId) {
		return (FONT_DOWNLOAED_USER.sectionId <= sectionId && sectionId < FONT_DOWNLOADABLE_USER.sectionId);
	}

	/**
	 * Any id of 100000 or more counts, not just the constant's own id.
	 */
	public static boolean isExternalPhotoStampSection(long sectionId) {
		return (sectionId >= EXTERNAL_COMMON_STAMP_PHOTO_HISTORY.sectionId);
	}
}

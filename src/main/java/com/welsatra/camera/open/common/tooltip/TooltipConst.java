/*
 * Holds the icon id that makes SmartTooltipPopup.show hide its icon.
 */
package com.welsatra.camera.open.common.tooltip;

public class TooltipConst {
	public static final int EMPTY_ICON_ID = -1;
}

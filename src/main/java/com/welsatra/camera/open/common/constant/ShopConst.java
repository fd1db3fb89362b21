/*
 * Holds one constant tag string and has no other state or behavior.
 */
package com.welsatra.camera.open.common.constant;

/**
 * SHOP定数
 */
public class ShopConst {
	public static final String TAG = "SHOP::";
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.welsatra.camera.open.edit.util;

public class CombineHelper {
	
}

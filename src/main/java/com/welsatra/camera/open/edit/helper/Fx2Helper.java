/*
 * Declares an empty helper class with no fields or methods.
 */
package com.welsatra.camera.open.edit.helper;

public class Fx2Helper {
}

/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.welsatra.camera.open.edit.controller;

public class DetailCtrl {
}

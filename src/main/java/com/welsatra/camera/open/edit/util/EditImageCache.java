/*
 * Holds at most one bitmap in a shared static stack. push drops any stored bitmap first, and pop
 * returns it once, then null while the stack is empty.
 */
package com.welsatra.camera.open.edit.util;

import android.graphics.Bitmap;

import java.util.Stack;

public class EditImageCache {
	
	private static Stack<Bitmap> stack = new Stack<Bitmap>();
	
	public static Bitmap pop() {
		if (stack.empty()) {
			return null;
		}
		
		return stack.pop();
	}
	
	public static void push(Bitmap bitmap) {
		stack.clear();
		
		stack.push(bitmap);
	}
	
	public static void clear() {
		stack.clear();
	}
}

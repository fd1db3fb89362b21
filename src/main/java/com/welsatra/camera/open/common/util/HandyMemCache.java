/*
 * Process-wide LIFO pool of bitmaps: push stores one, and pop returns the most recently pushed
 * one, or null when the pool is empty.
 */
package com.welsatra.camera.open.common.util;

import android.graphics.Bitmap;

import java.util.Stack;

public enum HandyMemCache {

    INSTANCE;
    private Stack<Bitmap> stack = new Stack<Bitmap>();

    public Bitmap pop(){
        if(stack.empty()){
            return null;
        }
        return stack.pop();
    }

    public void push(Bitmap bitmap){
        stack.push(bitmap);
    }
}

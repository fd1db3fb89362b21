/*
 * Keeps process-wide counters of live GL programs, framebuffers and textures in one enum instance,
 * fed by the GLES20Ex wrappers. Every method returns at once unless setDebug(true) was called, so
 * the counts only cover creates and deletes made while the flag is on. Each update logs the new
 * total with the owner, so creates and deletes can be matched in the log.
 */
package com.linecorp.b612.android.filter.gpuimage.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jp.naver.android.commons.lang.LogObject;

public enum LeakDebug {
    INTANCE;

    public LogObject LOG = new LogObject("LeakDebug");

    /**
     * AtomicInteger keeps each count consistent when updates come from more than one thread.
     */
    AtomicInteger programCount = new AtomicInteger();
    AtomicInteger bufferCount = new AtomicInteger();
    AtomicInteger textureCount = new AtomicInteger();

    private static boolean debug = false;
    public static void setDebug(boolean d) {
        debug = d;
    }

    private Map<Object, Object> owners = new HashMap();

    public void increaseProgram(Object owner) {
        if (!debug) {
            return;
        };

        int count = programCount.incrementAndGet();
        LOG.debug(String.format("(+)increaseProgram %d at %s", count, owner));
    }

    public void releaesProgram(Object owner) {
        if (!debug) {
            return;
        };

        int count = programCount.decrementAndGet();
        LOG.debug(String.format("(-)releaesProgram  %d at %s", count, owner));
    }

    public void increaseFrameBuffer(Object owner, int n) {
        if (!debug) {
            return;
        };

        // Starting from the current value means a call with n of 0 still logs the unchanged total;
        // with n of 3 starting from 5, the loop steps to 8 and logs 8.
        int count = bufferCount.get();
        for (int i = 0; i < n; i++) {
            count = bufferCount.incrementAndGet();
        }
        LOG.debug(String.format("(+)increaseFrameBuffer %d at %s", count, owner));
    }

    public void releaseFrameBuffer(Object owner, int n) {
        if (!debug) {
            return;
        };

        int count = bufferCount.get();
        for (int i = 0; i < n; i++) {
            count = bufferCount.decrementAndGet();
        }

        LOG.debug(String.format("(-)releaseFrameBuffer %d at %s", count, owner));
    }


    public void increaseTexture(Object owner, int n) {
        if (!debug) {
            return;
        };

        int count = textureCount.get();
        for (int i = 0; i < n; i++) {
            count = textureCount.incrementAndGet();
        }
        LOG.debug(String.format("(+)increaseTexture %d at %s", count, owner));
    }

    public void releaseTexture(Object owner, int n, int[] textures) {
        if (!debug) {
            return;
        };

        int count = textureCount.get();
        // Bounded by both n and the array length, and entries of -1 are not counted, so releasing
        // {5, -1} with n of 2 lowers the count by one.
        for (int i = 0; i < n && i < textures.length; i++) {

            // 적어도... -1이면 제거하지 않음.
            if (textures[i] != -1) {
                count = textureCount.decrementAndGet();
            }
        }

        LOG.debug(String.format("(-)releaseTexture --- %d at %s", count, owner));
    }


}

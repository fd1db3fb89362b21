/*
 * Keeps a weak reference to the most recently constructed RenderThread, so get returns null once
 * that thread has been collected.
 */
package com.welsatra.camera.open.shooting.record.video.encoder;

import java.lang.ref.WeakReference;

public class RenderThreadHolder {
    static public void set(RenderThread thread) {
        renderThreadRef = new WeakReference<RenderThread>(thread);
    }

    static public RenderThread get() {
        return renderThreadRef.get();
    }

    public static WeakReference<RenderThread> renderThreadRef;

}

package com.linecorp.b612.android.filter.gpuimage.attribute;

import java.nio.FloatBuffer;

public interface AbleToFilter {

    int onDraw(int i,
               FloatBuffer cubeBuffer,
               FloatBuffer textureBuffer);

    void init();

    void onOutputSizeChanged(int width, int height);

    void destroy();

    boolean needToDraw();


    public static AbleToFilter NULL = new AbleToFilter() {

        @Override
        public int onDraw(int i, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            return i;
        }

        @Override
        public void init() {

        }

        @Override
        public void onOutputSizeChanged(int width, int height) {

        }

        @Override
        public void destroy() {

        }

        @Override
        public boolean needToDraw() {
            return false;
        }
    };


    /**
     * As a class nested in an interface it is implicitly static, so it needs no enclosing
     * instance.
     */
    public abstract class SafeFilter implements AbleToFilter {

        private boolean inited;

        @Override
        public void init() {
            if (inited) {
                return;
            }
            // The flag is set only after onInit returns, so if onInit throws, the next init call
            // runs it again.
            onInit();
            inited = true;
        }

        protected abstract void onInit();

        @Override
        public void destroy() {
            if (!inited) {
                return;
            }
            // The flag is cleared after onDestroy, so a later init runs onInit again.
            onDestroy();
            inited = false;

        }

        protected abstract void onDestroy();
    }


}

/*
 * A filter is used in this order: init once with a GL context current, onOutputSizeChanged when
 * the frame size is known, onDraw for every frame, and destroy at the end, all on the GL thread.
 * Other threads change the filter only by queueing Runnables with runOnDraw; onDraw drains that
 * queue right after selecting the program, so the queued GL calls apply to this filter's program.
 * The output size is also copied into a static field of TextureRotationUtil, so the last filter
 * resized sets it for every user of that class.
 */
package com.linecorp.b612.android.filter.gpuimage;

import android.opengl.GLES20;

import com.linecorp.b612.android.filter.gpuimage.attribute.AbleToFilter;
import com.linecorp.b612.android.filter.gpuimage.util.GLES20Ex;
import com.linecorp.b612.android.filter.gpuimage.util.TextureRotationUtil;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One shader pass over an input texture: init builds the program, onDraw draws the texture with it
 * into the current target. Subclasses add uniforms in onInit and bind extra textures in
 * onDrawArraysPre; GL tasks queued with runOnDraw run at the start of the next draw, on the GL
 * thread.
 */
public class GPUImageFilter implements AbleToFilter {
    /**
     * Pass-through vertex shader: the position goes out unchanged and the texture coordinate is
     * forwarded to the fragment stage.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Guarded by its own monitor; any thread may add tasks, and only onDraw removes them.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int glProgId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    protected int outputWidth;
    protected int outputHeight;
    /**
     * Becomes true only after onInit returns, so onInitialized and draws see the attribute and
     * uniform locations already filled in.
     */
    private boolean initialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    @Override
    public final void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    public void onInit() {
        // Attribute and uniform names below must match the shader source; a name absent from the
        // program yields location -1.
        glProgId = OpenGlUtils.loadProgram(this, vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
    }

    public void onInitialized() {
    }

    @Override
    public final void destroy() {
        // Cleared first, so any onDraw after destroy only runs queued tasks and returns the input.
        initialized = false;
        GLES20Ex.glDeleteProgram(this, glProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        outputWidth = width;
        outputHeight = height;
        // Static and shared: all filters resized in sequence leave the last size in
        // TextureRotationUtil.
        TextureRotationUtil.setOutputSize(width, height);
    }

    @Override
    public boolean needToDraw() {
        return true;
    }

    /**
     * Draws textureId with the given vertex and texture coordinates and returns the id unchanged;
     * the result is in the bound target. Nothing is drawn before init.
     */
    @Override
    public int onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        // The program is made current before the queued tasks run, so uniforms they set land in
        // this program. The tasks run even before init, and then nothing is drawn.
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        if (!initialized) {
            return textureId;
        }

        // The buffers may be shared between filters, so each one is rewound before GL reads it;
        // the data is two floats per vertex, tightly packed.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // -1 means there is no input texture; unit 0 keeps whatever was bound there before.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        onDrawArraysPre();
        // Four vertices as a triangle strip make one quad, so both buffers must hold at least
        // eight floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        onDrawArraysAfter();
        // Unbinds the 2D texture on whichever unit is active now, which onDrawArraysPre may have
        // changed.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    protected void onDrawArraysPre() {
    }

    protected void onDrawArraysAfter() {
    }

    /**
     * The lock is held only for poll, so a task runs unlocked and may queue more tasks; those run
     * in the same pass.
     */
    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                task = runOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    public int getProgram() {
        return glProgId;
    }

    /**
     * Tasks run in the order they were queued, one pass per onDraw.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }
}

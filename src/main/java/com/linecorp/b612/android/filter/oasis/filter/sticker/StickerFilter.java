/*
 * Draws each sticker item of the owning StickerFilterChain as a textured quad with OpenGL ES 2.0.
 * init compiles a shader pair, using the blend fragment shader only when the chain has a blend
 * sticker. It then looks up the shader's locations, registers on the thread bus, and builds the
 * direct buffers and one background quad per anchor type. onDraw walks owner.pairList. Background
 * items use their anchor's quad, and face items reuse faceVertex, refilled for each matching face.
 * Each item picks a sprite cell or a sequence frame as its texture before one triangle-strip draw.
 * A collage-rect event rebuilds the background quads.
 */
package com.linecorp.b612.android.filter.oasis.filter.sticker;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.welsatra.camera.open.common.util.BusHolder;
import com.linecorp.b612.android.filter.gpuimage.OpenGlUtils;
import com.linecorp.b612.android.filter.gpuimage.attribute.AbleToFilter;
import com.linecorp.b612.android.filter.gpuimage.util.GLES20Ex;
import com.linecorp.b612.android.filter.gpuimage.util.TextureRotationUtil;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;
import com.linecorp.b612.android.filter.oasis.utils.GLMatrix;
import com.linecorp.b612.android.filter.oasis.utils.TextResourceReader;
import com.elbenix.kale.android.camera.shooting.sticker.FaceData;
import com.elbenix.kale.android.camera.shooting.sticker.FaceModel;
import com.elbenix.kale.android.camera.shooting.sticker.Sticker;
import com.elbenix.kale.android.camera.shooting.sticker.StickerItem;
import com.elbenix.kale.android.config.KaleConfig;
import com.elbenix.kale.android.config.KaleLog;
import com.squareup.otto.Subscribe;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class StickerFilter implements AbleToFilter {

    static KaleLog LOG = new KaleLog("StickerFilter");

    StickerFilterChain owner;

    /**
     * Set to width / height by onOutputSizeChanged; it stays 1 until the first size arrives.
     */
    public float aspectRatio = 1;

    VertexInfo faceVertex = new VertexInfo();
    /**
     * One quad per AnchorType, indexed by ordinal and filled by buildBackgroundVertex.
     */
    VertexInfo[] backgroundVertices = new VertexInfo[Sticker.AnchorType.values().length];

    FaceModel faceModel;

    public StickerFilter(StickerFilterChain owner) {
        this.owner = owner;
        // Fetched once here; getFaceModel returns this cached reference for every draw.
        faceModel = FilterOasisParam.getFaceModel();
    }

    private int progId;
    private int positionAttribute;
    private int textureCoordsAttribute;
    private int textureUniform;

    private int bgTextureCoordsAttribute;
    private int bgTextureUniform;
    private int blendModeUniform;

    @Override
    public void init() {
        String vertexShader = TextResourceReader.INSTANCE.getTextResource("shader/blend.vert");
        // The fragment shader is chosen once, at init.
        String fragmentShader = TextResourceReader.INSTANCE.getTextResource((
                owner.hasBlendSticker() ? "shader/blend.frag" : "shader/no_blend.frag"
        ));
        progId = OpenGlUtils.loadProgram(this, vertexShader, fragmentShader);
        positionAttribute = GLES20.glGetAttribLocation(progId, "a_position");
        textureCoordsAttribute = GLES20.glGetAttribLocation(progId, "a_texCoord");
        textureUniform = GLES20.glGetUniformLocation(progId, "u_texture");
        bgTextureCoordsAttribute = GLES20.glGetAttribLocation(progId, "a_bgTexCoord");
        bgTextureUniform = GLES20.glGetUniformLocation(progId, "u_bgTexture");
        blendModeUniform = GLES20.glGetUniformLocation(progId, "u_blendMode");

        // Registration lets onStatus receive CollageRectChanged; destroy unregisters.
        BusHolder.threadBus.register(this);
        buildBuffer();
        buildBackgroundVertex();
    }

    private FloatBuffer vertexFloatBuffer;
    private FloatBuffer textureFloatBuffer;
    private FloatBuffer bgTextureFloatBuffer;

    private void buildBuffer() {
        // Positions have four floats per vertex, which matches the 16-byte stride in putAttribute.
        vertexFloatBuffer = ByteBuffer.allocateDirect(OpenGlUtils.CUBE16.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexFloatBuffer.put(OpenGlUtils.CUBE16).position(0);
        textureFloatBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        bgTextureFloatBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private void buildBackgroundVertex() {
        Matrix m = new Matrix();
        // Maps the collage rect into clip space with x' = (x-0.5)*2 and y' = (y-0.5)*-2, flipping
        // y. Example: (0,0,0.5,0.5) becomes left -1, right 0, top 0, bottom 1 after sorting.
        m.postTranslate(-0.5f, -0.5f);
        m.postScale(2f, -2f);
        RectF r1 = new RectF();
        m.mapRect(r1, FilterOasisParam.getStickerCollageRect());
        for (Sticker.AnchorType type : Sticker.AnchorType.values()) {
            m.reset();
            RectF r = new RectF(r1);
            // Each anchor shifts the mapped rect by its own width and height times translateX and
            // translateY. A width of 2 with translateX 0.5 moves it right by 1.
            m.postTranslate(r.width() * type.translateX, r.height() * type.translateY);
            m.mapRect(r);
            backgroundVertices[type.ordinal()] = new VertexInfo(r);
        }
    }

    private void putAttribute() {
        // The Android binding reads from the buffer's current position, so it is rewound before
        // each pointer call.
        vertexFloatBuffer.position(0);
        glVertexAttribPointer(positionAttribute, 4, GL_FLOAT, false, 16, vertexFloatBuffer);
        textureFloatBuffer.position(0);
        glVertexAttribPointer(textureCoordsAttribute, 2, GL_FLOAT, false, 8, textureFloatBuffer);
    }

    private void setUniforms(StickerItemTexturePair pair) {
        // Set the active texture unit to texture unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

        // Bind the texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pair.textureID);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
        GLES20.glUniform1i(textureUniform, 1);
    }

    /**
     * A scratch array of four corner points, reused for every sprite item.
     */
    private final float[] textureBuffer = new float[8];
    public Matrix matrix = new Matrix();
    public GLMatrix gm = new GLMatrix();

    private boolean buildTextureEx(StickerItem item, FaceData facedata, StickerItemTexturePair pair) {
        long frameId = item.getSpriteFrame(getFaceModel(), facedata);
        // A negative frame means nothing to draw now, and drawItem then skips the item.
        if (frameId < 0) {
            return false;
        }
        if (item.resourceType.isSequence()) {
            buildSequenceTexture(item, pair, frameId);
        } else {
            buildSpriteTexture(item, frameId);
        }
        return true;
    }

    private void buildSequenceTexture(StickerItem item, StickerItemTexturePair pair, long frameId) {
        // The owner supplies the frame's own texture into pair, so the whole texture is sampled.
        owner.buildTexture(item, pair, frameId);
        textureFloatBuffer.position(0);
        textureFloatBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION);
    }

    private void buildSpriteTexture(StickerItem item, long frameId) {
        // extra pixel
        // left bottom
        float sx = item.getXStep();
        float sy = item.getYStep();
        float tx = 1 * item.xPerPixel;
        float ty = 1 * item.yPerPixel;
        if (!item.getDrawType().isBackground()) {
            tx = 0;
            ty = 1 * item.yPerPixel;
        }

        // Corners of one cell at the origin, inset by one pixel vertically. Background items are
        // also inset horizontally.
        OpenGlUtils.put(textureBuffer, tx, -ty + sy, -tx + sx, -ty + sy, tx, ty, -tx + sx, ty);

        int rowIdx = item.rowCount;
        int colIdx = item.columnCount;

        // frameId is long, so the division is integer. With 4 columns, 3 rows and frame 9, the
        // column is 9%4=1 and the row is (9/4)%3=2. That gives x=sx and y=2*sy. A column count of
        // 0 throws ArithmeticException, which drawItem's catch logs.
        float x = sx * ((frameId) % colIdx);
        float y = sy * ((frameId / colIdx) % rowIdx);

        // A row offset at or past the top edge falls back to row 0.
        if (y >= 1) {
            y = 0;
        }

        matrix.reset();
        matrix.postTranslate(x, y);
        // Shifts all four corners to the chosen cell, in place.
        matrix.mapPoints(textureBuffer);

        textureFloatBuffer.position(0);
        textureFloatBuffer.put(textureBuffer);
    }

    private FloatBuffer bgVertexBuffer;
    private FloatBuffer bgTextureBuffer;

    /**
     * The number of items drawn in the current onDraw pass; reset to 0 at the start.
     */
    int drawCount = 0;

    @Override
    public int onDraw(int textureID, FloatBuffer vertexBuffer, FloatBuffer cubeBuffer) {
        // Kept so a later blend item can redraw the background through bypass.
        bgVertexBuffer = vertexBuffer;
        bgTextureBuffer = cubeBuffer;
        drawCount = 0;
        for (StickerItemTexturePair pair : owner.pairList) {
            drawItem(pair);
        }
        return 0;
    }

    private void drawItem(StickerItemTexturePair pair) {
        try {
            StickerItem item = pair.item;
            switch (item.getDrawType()) {
                case BACKGROUND:
                    // With the LC server setting, background items are skipped unless the face
                    // model's orientation is normal.
                    if (KaleConfig.INSTANCE.server.isLC() && !getFaceModel().orientation.isNormal()) {
                        return;
                    }

                    // Uses the first face, so an empty face list throws. The exception is logged
                    // below and the item is skipped.
                    drawItem(backgroundVertices[item.anchorType.ordinal()], pair, item, getFaceModel().fds.get(0));
                    break;
                case FACE:
                    // Display orders 4 down to 0 are drawn in turn, so faces with lower orders
                    // land on top. A face whose order is outside 0..4 is never drawn.
                    for (int i = 4; i >= 0; i--) {
                        for (FaceData fd : getFaceModel().fds) {
                            if (fd.displayOrder == i && item.faceIdx == owner.sticker.getEffectiveFaceIdx(fd.id)) {
                                drawItem(faceVertex, pair, item, fd);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A failing item is only logged; the loop in onDraw goes on to the next pair.
            LOG.w(e);
        }
    }

    @Override
    public boolean needToDraw() {
        return owner.needToDraw();
    }

    private void drawItem(VertexInfo vertex, StickerItemTexturePair pair, StickerItem item, FaceData facedata) {
        if (!item.enabled()) {
            return;
        }

        if (!item.getTriggerType().checkAbleToDraw(facedata, item)) {
            return;
        }

        if (!buildTextureEx(item, facedata, pair)) {
            return;
        }

        // drawCount is 0 only for the first item drawn in this pass, so only later blend items get
        // the rebind and bypass redraw first.
        if (drawCount > 0 && item.blendType.isBlend()) {
            owner.unbind();
            owner.bind();
            owner.bypass.onDraw(owner.lastTextureId, bgVertexBuffer, bgTextureBuffer);
        }

        drawCount++;

        glUseProgram(progId);

        // With blendOff, blending stays disabled and the quad overwrites the target.
        if (!this.owner.sticker.blendOff) {
            glEnable(GLES20.GL_BLEND);
        }
        // Premultiplied-alpha blending: result = src + dst*(1-srcAlpha). For example, 0.5 +
        // 1*(1-0.5) = 1.0.
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);

        if (owner.hasBlendSticker()) {
            // The shader receives the enum ordinal, so reordering the blend types changes which
            // mode is chosen.
            glUniform1i(blendModeUniform, item.blendType.ordinal());
        }
        glEnableVertexAttribArray(positionAttribute);
        glEnableVertexAttribArray(textureCoordsAttribute);

        // buildVertex must fill vertex.v16 before it is copied into the position buffer below.
        buildVertex(vertex, item, facedata);

        setUniforms(pair);

        vertexFloatBuffer.position(0);
        vertexFloatBuffer.put(vertex.v16);

        putAttribute();
        if (owner.hasBlendSticker()) {
            glEnableVertexAttribArray(bgTextureCoordsAttribute);
            bgTextureFloatBuffer.position(0);
            // Background coordinates come from the same quad, so the last texture is sampled under
            // the sticker. A stride of 0 means tightly packed pairs.
            bgTextureFloatBuffer.put(vertex.buildTextureCoordinate());
            bgTextureFloatBuffer.position(0);

            glVertexAttribPointer(bgTextureCoordsAttribute, 2, GL_FLOAT, false, 0, bgTextureFloatBuffer);
            // The background texture goes on unit 0, while setUniforms put the sticker on unit 1.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, owner.lastTextureId);
            GLES20.glUniform1i(bgTextureUniform, 0);
        }

        // Four vertices as a triangle strip make one quad.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        if (owner.hasBlendSticker()) {
            glDisableVertexAttribArray(bgTextureCoordsAttribute);
        }
        glDisableVertexAttribArray(positionAttribute);
        glDisableVertexAttribArray(textureCoordsAttribute);

        // Return to the normal state.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Float division, so 720x1280 gives 0.5625; a height of 0 gives infinity or NaN.
        aspectRatio = (float) width / height;
    }

    @Override
    public void destroy() {
        BusHolder.threadBus.unregister(this);
        GLES20Ex.glDeleteProgram(this, progId);
    }

    private void buildVertex(VertexInfo vertex, StickerItem item, FaceData facedata) {
        item.getDrawType().buildVertex(this, vertex, item, facedata);
    }

    @Subscribe
    public void onStatus(FilterOasisParam.CollageRectChanged e) {
        // Rebuilds every anchor quad from the new collage rect.
        buildBackgroundVertex();
    }

    private FaceModel getFaceModel() {
        return faceModel;
    }
}

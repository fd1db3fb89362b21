/*
 * Draws a level overlay: an X-axis indicator rotated by the device angle, and a Z-axis marker that
 * slides along a baseline within a circular radius. A LevelListener writes raw angles into
 * inputOrientationX and inputOrientationZ. While the view is running, drawHandler turns them every
 * 33 ms into smoothed drawing values and invalidates the view, and onDraw renders only those
 * values. X values step toward the input through a wrap-aware distance, a low-pass filter and a
 * capped step; Z angles are mapped to signed degrees and then to pixels. Bitmaps are decoded in
 * init, released on detach, and decoded again on reattach.
 */
package com.welsatra.camera.open.shooting.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.util.LowPassFilter;
import com.welsatra.camera.open.common.util.OrientationUtil;
import com.welsatra.camera.open.shooting.helper.LevelListener;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.utils.helper.BitmapHelper;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.welsatra.common.android.utils.widget.Rotatable;

import jp.naver.android.commons.lang.LogObject;

public class LevelView extends View implements Rotatable {

    protected static final LogObject LOG = new LogObject("njapp");

    /**
     * Scales the Z offset; see translateToDrawValueAxZ for a worked value.
     */
    private static float AXZ_SHOW_DEGREE_RATIO = 3f; // 실제 경사각에 비해 경사계에서 표시되는 각의 비율

    private Bitmap indicatorAxX;
    private Bitmap consensusAxX;

    private Bitmap indicatorAxZ;
    private Bitmap baselineAxZ;
    private Bitmap consensusAxZ;

    private LevelListener inclinometerListener = null;
    /**
     * Each is -1 until the listener reports a value.
     */
    private int inputOrientationX = -1;
    private int drawOrientationX = -1;
    /**
     * The X angle treated as level, set by setOrientation; the consensus bitmap is drawn rotated
     * by exactly this angle.
     */
    private int orientationOffset = 0;
    private int displayOrientation = 0;

    private int inputOrientationZ = -1;
    private int drawOrientationZ = -1;
    /**
     * Pixel range of Z travel; onDraw hides the Z marker when the absolute value of
     * drawOrientationZ exceeds it.
     */
    private int radius = 0;

    private float cx = 0f;
    private float cy = 0f;

    private Handler drawHandler;
    private boolean isRunning;
    private LowPassFilter lowpassFilterAxX;
    private LowPassFilter lowpassFilterAxZ;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private void init(Context context) {
        indicatorAxX = BitmapFactoryEx.decodeResource(getResources(), R.drawable.take_option_inclinometer_01);
        consensusAxX = BitmapFactoryEx.decodeResource(getResources(), R.drawable.take_option_inclinometer_02);

        indicatorAxZ = BitmapFactoryEx.decodeResource(getResources(), R.drawable.take_option_inclinometer_z_01);
        baselineAxZ = BitmapFactoryEx.decodeResource(getResources(), R.drawable.take_option_inclinometer_z_01_bg);
        consensusAxZ = BitmapFactoryEx.decodeResource(getResources(), R.drawable.take_option_inclinometer_z_02);

        radius = getResources().getDimensionPixelSize(R.dimen.inclinometer_axis_z_range);

        displayOrientation = OrientationUtil.getDisplayRotation(context);

        lowpassFilterAxX = new LowPassFilter(10, displayOrientation);
        lowpassFilterAxZ = new LowPassFilter(10, 0);

        inclinometerListener = new LevelListener(context, 2) {

            @Override
            public void onAxXOrientationChanged(int orientation) {
                // Adds the display rotation so the X angle is relative to the screen rather than
                // to the sensor.
                inputOrientationX = orientation + displayOrientation;
            }

            @Override
            public void onAxZOrientationChanged(int orientation) {
                inputOrientationZ = orientation;
            }
        };
        isRunning = false;

        // Created without a Looper argument, so it runs on the thread that constructs the view.
        drawHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                drawOrientationX = translateToDrawValueAxX(inputOrientationX);
                drawOrientationZ = translateToDrawValueAxZ(inputOrientationZ);
                invalidate();
                // Reposting only while running ends the loop after disable; a message already
                // queued still runs once.
                if (isRunning) {
                    sendEmptyMessageDelayed(0, 33); // 30FPS
                }
            }
        };
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LevelView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // indicatorAxX serves as the check for all five bitmaps, which are always decoded and
        // released together.
        if (indicatorAxX == null || indicatorAxX.isRecycled()) {
            indicatorAxX = BitmapFactoryEx.decodeResource(getResources(), R.drawable.take_option_inclinometer_01);
            consensusAxX = BitmapFactoryEx.decodeResource(getResources(), R.drawable.take_option_inclinometer_02);
            indicatorAxZ = BitmapFactoryEx.decodeResource(getResources(), R.drawable.take_option_inclinometer_z_01);
            baselineAxZ = BitmapFactoryEx.decodeResource(getResources(), R.drawable.take_option_inclinometer_z_01_bg);
            consensusAxZ = BitmapFactoryEx.decodeResource(getResources(), R.drawable.take_option_inclinometer_z_02);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        BitmapHelper.releaseBitmapSafely(indicatorAxX);
        BitmapHelper.releaseBitmapSafely(consensusAxX);
        BitmapHelper.releaseBitmapSafely(indicatorAxZ);
        BitmapHelper.releaseBitmapSafely(baselineAxZ);
        BitmapHelper.releaseBitmapSafely(consensusAxZ);
        ImageLogger.info("InclinometerImageView.onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    public void enableOrientationEventListener(boolean enable) {
        if (enable) {
            inclinometerListener.enable();
            isRunning = true;

            // Sends the first message, which starts the self-reposting draw loop.
            drawHandler.sendEmptyMessageDelayed(0, 33); // 30FPS
        }
        else {
            inclinometerListener.disable();
            isRunning = false;
        }
    }

    @Override
    public void setOrientation(int ori, boolean animation) {
        orientationOffset = OrientationUtil.getNormalizedOrientation(ori);
    }

    //리스너 통해서 받은 각도 데이터를 변환하여 화면에 그린다.
    @Override
    public void onDraw(Canvas canvas) {
        // Recomputed on every draw, so every helper below rotates and centres around the current
        // size.
        cx = getWidth() / 2f;
        cy = getHeight() / 2f;

        if (isConsensusAxXHorizontal(drawOrientationX)) {
            drawConsensusAxX(canvas, paint);
        }
        else {
            drawIndicatorAxX(canvas, paint);
        }

        drawBaseLineAxZ(canvas, paint);

        // The baseline is still drawn; only the moving marker is hidden out of range.
        if (Math.abs(drawOrientationZ) > radius) { // 범위 밖에서는 그리지 않음
            return;
        }

        if (isConsensusAxZHorizontal(drawOrientationZ)) { // 가로 정렬인 경우 모양 변경
            drawConsensusAxZ(canvas, paint);
        }
        else { // 수직 이동 가능 범위 내에서는 이동시킴
            drawIndicatorAxZ(canvas, paint);
        }
    }

    //각도가 가로 정렬 상태로 인지될 만한 문턱값 범위 안에 있는지 판단한다.
    private boolean isConsensusAxXHorizontal(float flatness) {
        // Wrap-aware: flatness 359 with offset 1 gives diff 358, and min(358, 2) = 2, so it counts
        // as level.
        float diff = Math.abs(flatness - orientationOffset) % 360;
        return (Math.min(diff, 360 - diff) <= 2);
    }

    private boolean isConsensusAxZHorizontal(int dropness) {
        // dropness is a pixel offset, so this means within one pixel of centre.
        return (Math.abs(dropness) <= 1);
    }

    //X축 각도의 반대 방향으로 회전한 뒤 Z축 베이스라인 이미지를 배치한다.
    private void drawBaseLineAxZ(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.rotate(-drawOrientationX, cx, cy);
        drawBitmapInCenter(canvas, baselineAxZ, paint);
        canvas.restore();
    }

    private void drawConsensusAxX(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.rotate(-orientationOffset, cx, cy);
        drawBitmapInCenter(canvas, consensusAxX, paint);
        canvas.restore();
    }

    private void drawConsensusAxZ(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.rotate(-drawOrientationX, cx, cy);
        drawBitmapInCenter(canvas, consensusAxZ, paint);
        canvas.restore();
    }

    //사각 영역으로 표현되는 영역을 회전 각도 반대방향으로 변경 된 각도 만큼 회전하고, V자 로 표시되는 비트 이미지 배치.
    private void drawIndicatorAxX(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.rotate(-drawOrientationX, cx, cy);
        drawBitmapInCenter(canvas, indicatorAxX, paint);
        canvas.restore();
    }

    //회전 각도 반대방향으로 회전하고 Z축 값만큼 이동한 뒤, 반경을 넘는 좌우 폭은 잘라서 인디케이터 이미지 배치.
    private void drawIndicatorAxZ(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.rotate(-drawOrientationX, cx, cy);

        canvas.translate(0, drawOrientationZ);

        // Half the chord width of the radius circle at this offset; onDraw has already ensured the
        // offset is at most radius, so the square root is real. Example: radius 50 and offset 30
        // give 40, so a 120-wide bitmap (hw 60) gets clip 20. The whole src is drawn into the
        // 80-wide dest, which scales it horizontally.
        float size = (float) Math.sqrt(radius * radius - drawOrientationZ * drawOrientationZ);
        float hw = indicatorAxZ.getWidth() / 2f;
        float hh = indicatorAxZ.getHeight() / 2f;
        float clip = size < hw ? (hw - size) : 0f;
        Rect src = new Rect(0, 0, indicatorAxZ.getWidth(), indicatorAxZ.getHeight());
        RectF dest = new RectF(cx - hw + clip, cy - hh, cx + hw - clip, cy + hh);
        canvas.drawBitmap(indicatorAxZ, src, dest, paint);

        canvas.restore();
    }

    private void drawBitmapInCenter(Canvas canvas, Bitmap bmp, Paint paint) {
        canvas.drawBitmap(bmp, cx - bmp.getWidth() / 2f, cy - bmp.getHeight() / 2f, paint);
    }

    //입력 각도를 필터링하여 현재 표시 각도에서 조금씩 따라가도록 변환한다.
    private int translateToDrawValueAxX(int inputOrientation) {
        int baseOrientation = OrientationUtil.getNormalizedOrientation(inputOrientation);
        if (baseOrientation <= -1) {
            return baseOrientation; // 타 함수에서 사용하지 않도록
        }

        int targetOrientation = baseOrientation;
        // Steps the field drawOrientationX in place, and the handler then stores the normalized
        // result back into it.
        int deltaOrientation = calculateAxXDistance(drawOrientationX, targetOrientation);

        deltaOrientation = lowpassFilterAxX.normalize(deltaOrientation);
        deltaOrientation = calculateDeltaOrientation(deltaOrientation);
        drawOrientationX += deltaOrientation;

        return OrientationUtil.getNormalizedOrientation(drawOrientationX);
    }

    /**
     * Examples: ±1 becomes 0 as a dead zone, 14 becomes 1, 30 becomes 3, 45 becomes 4, and 46 or
     * more is capped at 4; -20 becomes -2.
     */
    private int calculateDeltaOrientation(int deltaOrientation) {
        // 한 번에 움직이는 각도를 차이에 따라 단계적으로 제한
        if (Math.abs(deltaOrientation) == 1) {
            deltaOrientation = 0;
        }
        else if (deltaOrientation > 45) {
            deltaOrientation = 4;
        }
        else if (deltaOrientation < -45) {
            deltaOrientation = -4;
        }
        else if (deltaOrientation > 0) {
            deltaOrientation = (deltaOrientation / 15) + 1;
        }
        else if (deltaOrientation < 0) {
            deltaOrientation = (deltaOrientation / 15) - 1;
        }

        return deltaOrientation;
    }

    //Z축 각도를 기울기 방향에 따라 부호 있는 각도로 매핑한 뒤 표시용 이동 픽셀로 변환한다.
    private int translateToDrawValueAxZ(int inputOrientation) {
        int baseOrientation = OrientationUtil.getNormalizedOrientation(inputOrientation);
        int targetOrientation = 0;
        // Maps 1..89 to itself, 91..179 and 181..270 to 180 − angle (100 → 80, 200 → −20), above
        // 270 to angle − 360 (350 → −10), and 0, 90 and 180 to 0.
        if (baseOrientation <= 0 || baseOrientation >= 90) {
            if (baseOrientation > 270) {
                targetOrientation = baseOrientation - 360;
            }
            else if (baseOrientation > 90 && baseOrientation < 180 || baseOrientation > 180) {
                targetOrientation = 180 - baseOrientation;
            }
            else {
                targetOrientation = 0;
            }
        }
        else {
            targetOrientation = baseOrientation;
        }
        // Example: 10° with radius 90 gives 10/90·90·3 = 30 px before filtering.
        int orientation = (int) (targetOrientation / 90f * radius * AXZ_SHOW_DEGREE_RATIO);
        orientation = lowpassFilterAxZ.normalize(orientation);

        return orientation;
    }

    //0/360 경계를 넘는 경우를 고려하여 두 각도의 차이를 구한다.
    private int calculateAxXDistance(int sYaw, int tYaw) {
        // Example: from 10 to 350 gives −20, and from 350 to 5 gives 15, instead of the long way
        // round.
        int targetYaw = tYaw;
        if (sYaw < 90) {
            if (tYaw > 270) {
                targetYaw -= 360;
            }
        }

        if (sYaw > 270) {
            if (tYaw < 90) {
                targetYaw += 360;
            }
        }

        return targetYaw - sYaw;
    }

}

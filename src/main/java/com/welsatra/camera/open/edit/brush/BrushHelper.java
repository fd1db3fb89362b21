package com.welsatra.camera.open.edit.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 브러쉬를 활용하는 곳에서 공통으로 사용하는 유틸리티 형태의 함수들을 가지고 있다.
 * 
 */
public abstract class BrushHelper
{
    /**
     * 펜 라인을 그릴 때 invalidate 영역을 최소화하도록 계산해주는 함수 이다.
     * 
     * @param v
     *            pendrawview 뷰정보
     * @param size
     *            현재 선택된 펜의 두께 정보
     * @param defx
     *            시작 x 위치 값
     * @param defy
     *            시작 y 위치 값
     * @param x
     *            현재 x 위치 값
     * @param y
     *            현재 y 위치 값
     * @param mChildMatrix
     *            매트릭스 정보
     * @return Rect invalidate 영역 값
     */
    public static Rect getInvalidateRect(View v, float size, float defx, float defy, float x, float y, Matrix mChildMatrix)
    {
        float[] matrix = new float[9];

        if (mChildMatrix != null)
        {
            mChildMatrix.getValues(matrix);
        }
        // Only the x scale (index 0) is used, so the brush is assumed to scale evenly; e.g. size
        // 10 at scale 2 pads the rect by 20 px.
        float cur_ratio = mChildMatrix != null ? matrix[0] : 1.0f;
        float fixBrushSize = size * cur_ratio;

        Rect invRect = getBaseInvalidateRect(defx, defy, x, y, fixBrushSize);
        // Negative edges are replaced by the view's own left and top, and far edges are capped at
        // the view's right and bottom.
        if (invRect.left < 0)
        {
            invRect.left = v.getLeft();
        }
        if (invRect.right > v.getRight())
        {
            invRect.right = v.getRight();
        }
        if (invRect.top < 0)
        {
            invRect.top = v.getTop();
        }
        if (invRect.bottom > v.getBottom())
        {
            invRect.bottom = v.getBottom();
        }
        return invRect;
    }

    /**
     * 기본 invalidate 정보를 구하기 위한 함수 이다.
     * 
     * @param defx
     *            시작 x 위치 값
     * @param defy
     *            시작 y 위치 값
     * @param x
     *            현재 x 위치 값
     * @param y
     *            현재 y 위치 값
     * @param fixBrushSize
     *            새로 계산된 펜의 두께 값
     * @return Rect invalidate 영역 값
     */
    private static Rect getBaseInvalidateRect(float defx, float defy, float x, float y, float fixBrushSize)
    {
        Rect invRect = new Rect();
        // A single touch point gives a square of twice the size centered on it.
        if (defx == x && defy == y)
        {
            invRect.set((int) (defx - fixBrushSize), (int) (defy - fixBrushSize), (int) (defx + fixBrushSize), (int) (defy + fixBrushSize));
        }
        else
        {
            // The rect covers both points, padded by the brush size on every side.
            invRect.left = (int) (defx < x ? defx - fixBrushSize : x - fixBrushSize);
            invRect.right = defx < x ? (int) (x + fixBrushSize) : (int) (defx + fixBrushSize);
            invRect.top = (int) (defy < y ? defy - fixBrushSize : y - fixBrushSize);
            invRect.bottom = defy < y ? (int) (y + fixBrushSize) : (int) (defy + fixBrushSize);
        }
        return invRect;
    }

    /**
     * bitmap 값이 투명한 값만 가지고 있는지 체크 한다.
     * 
     * @param context
     *            컨텍스트
     * @param bitmap
     *            전달 되는 bitmap 값
     * @return true/false 값 존재 여부
     */
    public static boolean isTransparentBitmap(Context context, Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return true;
        }
        // This assumes 4 bytes per pixel; other bitmap configs would not match the buffer size.
        int size = (bitmap.getWidth() * bitmap.getHeight()) * 4;
        ByteBuffer buf;

        try
        {
            buf = ByteBuffer.allocate(size);
        }
        catch (OutOfMemoryError e)
        {
            // If the buffer cannot be allocated, a warning is shown and the bitmap is treated as
            // transparent.
            CustomToastHelper.showWarn(context, R.string.exception_out_of_memory);
            return true;
        }

        bitmap.copyPixelsToBuffer(buf);
        byte[] array = buf.array();
        for (byte g : array)
        {
            // Any nonzero byte, whether color or alpha, counts as not transparent.
            if (g != 0)
            {
                ((Buffer) buf).clear();
                return false;
            }
        }
        ((Buffer) buf).clear();
        return true;
    }

    /**
     * 현재 좌표에 대한 새로운 X 좌표를 리턴 한다.
     * 
     * @param oldX
     *            기존 x 좌표 값
     * @param matrix
     *            매트릭스 정보
     * @return float 타입의 새로 계산된 x 좌표
     */
    public static float getNewX(float oldX, Matrix matrix)
    {
        if (matrix == null)
        {
            return oldX;
        }
        float[] matrixArray = new float[9];
        matrix.getValues(matrixArray);

        // This reverses scale and translation only, using the x scale (0) and x offset (2);
        // rotation and skew are not undone.
        return (oldX - matrixArray[2]) / matrixArray[0];
    }

    /**
     * 현재 좌표에 대한 새로운 Y 좌표를 리턴 한다.
     * 
     * @param oldY
     *            기존 y 좌표 값
     * @param matrix
     *            매트릭스 정보
     * @return float 타입의 새로 계산된 y 좌표
     */
    public static float getNewY(float oldY, Matrix matrix)
    {
        if (matrix == null)
        {
            return oldY;
        }
        float[] matrixArray = new float[9];
        matrix.getValues(matrixArray);

        // Uses the y offset (5) and y scale (4).
        return (oldY - matrixArray[5]) / matrixArray[4];
    }

    /**
     * 시작 점과 도착 점의 두 좌표로부터 현재 거리를 측정해 준다.
     * 
     * @param defx
     *            시작 x 위치 값
     * @param defy
     *            시작 y 위치 값
     * @param x
     *            도착 지점 x 위치 값
     * @param y
     *            도착 지점 y 위치 값
     */
    public static float getDistance(float defx, float defy, float x, float y)
    {
        float dxf = Math.abs(defx - x);
        float dyf = Math.abs(defy - y);
        return (float) Math.sqrt(dxf * dxf + dyf * dyf);
    }

    /**
     * 전달 받은 color 값의 반전 컬러를 리턴 한다.
     * 
     * @param brushColor
     *            현재 선택된 펜의 색상값
     * @return int 전달 받은 color의 반전 color 값
     */
    public static int getReverseColor(int brushColor)
    {
        // Each RGB channel is inverted while alpha is kept, e.g. 0xFF102030 becomes 0xFFEFDFCF.
        int red = 255 - Color.red(brushColor);
        int green = 255 - Color.green(brushColor);
        int blue = 255 - Color.blue(brushColor);
        int alpha = Color.alpha(brushColor);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * color 값에 alpha 값(153)을 설정해 준다.
     * 
     * @param color
     *            color 값
     * @return int alpha 값이 적용된 색상값
     */
    public static int addAlphaColor(int color)
    {
        // 153 of 255 is about 60% opacity.
        return Color.argb(153, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * color 값에 alpha 값이 존재 하는지 체크 한다.
     * 
     * @param color
     *            color 값
     * @return true/false 값 alpha 값의 적용 여부
     */
    public static boolean hasAlphaColor(int color)
    {
        return Color.alpha(color) != 255;
    }

    /**
     * color 값에 alpha 값을 제거 한다.
     * 
     * @param color
     *            color 값
     * @return int alpha 값이 제거된 color 값
     */
    public static int removeAlphaColor(int color)
    {
        return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }
}

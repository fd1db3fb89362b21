package com.welsatra.camera.open.edit.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Shader;

import com.welsatra.camera.open.edit.filter.HandyFilter;
import com.welsatra.camera.open.edit.model.BHSTProperties;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;

/**
 * 브러쉬 효과 타입 열거형 클래스 이다.
 * 
 */
public enum BrushEffectType
{
    /**
     * 기본 선형태의 브러쉬 타입.
     */
    DEFAULT(0)
    {
        // DEFAULT only sets the main paint's color; thickness is left to whatever stroke width the
        // caller already set, so applyBrushThickness does nothing here.
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(info.innerColor);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }

        public boolean isNecessaryBorder()
        {
            return true;
        }
    },

    /**
     * 기본 선 형태로 칠해지며 아래 요소들이 비쳐보이는 브러쉬 타입.
     */
    SEE_THROUGH(1)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(info.innerColor);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }

        public boolean isNecessaryBorder()
        {
            return true;
        }
    },

    /**
     * 흰색 외곽선 위에 안쪽 색상 선이 겹쳐 그려지는 브러쉬 타입.
     */
    BORDER(2)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            // A zero inner color means the transparent eraser-like case: both paints get 0 and
            // useDecoPaint is left as it was, so a previous true value stays in effect.
            if (info.innerColor == 0)
            {
                paint.setColor(info.innerColor);
                paint2.setColor(info.innerColor);
            }
            else
            {
                paint.setColor(Color.WHITE);
                paint2.setColor(info.innerColor);
                // Widths are applied only when a color is present, because the white outline must
                // be wider than the inner line to show as a border.
                applyBrushThickness(paint, paint2, paint3, brushSize);
                this.useDecoPaint = true;
            }
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            // The outline is 1.44 times the brush size, e.g. size 10 gives a 14.4 px white stroke
            // around a 10 px inner stroke.
            paint.setStrokeWidth((float)(((double)brushSize) * 1.44));
            paint2.setStrokeWidth(brushSize);
        }

        public boolean isNecessaryBorder()
        {
            return true;
        }
    },

    /**
     * Shadow Layer를 이용하여 그림자 효과를 내는 브러쉬 타입
     */
    SHADOW(3)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(info.innerColor);
            // With zero color the shadow layer is cleared with radius 0, since a shadow set by an
            // earlier stroke would otherwise stay on the reused paint.
            if (info.innerColor == 0)
            {
                paint.setShadowLayer(0, 0, 0, info.innerColor);
            }
            else
            {
                applyBrushThickness(paint, paint2, paint3, brushSize);
            }
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            // Shadow radius is 0.55 times the brush size with no offset, e.g. size 20 gives an 11
            // px black halo centered on the stroke.
            paint.setShadowLayer((float)(((double)brushSize) * 0.55), 0, 0, Color.BLACK);
        }

        public boolean isNecessaryBorder()
        {
            return true;
        }
    },
    /**
     * Shadow Layer를 이용하여 네온사인 효과를 내는 브러쉬 타입
     */
    NEON(4)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(info.innerColor);
            if (info.innerColor == 0)
            {
                paint.setShadowLayer(0, 0, 0, info.innerColor);
            }
            else
            {
                // The glow uses outerColor while the line uses innerColor; radius is 0.55 times
                // the size, same as SHADOW.
                paint.setShadowLayer((float)(((double)brushSize) * 0.55), 0, 0, info.outerColor);
            }
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }

        public boolean isNecessaryBorder()
        {
            return true;
        }
    },

    /**
     * 사용자 지정 선 색에서 안쪽만 칠해지고, 그 외곽은 사용자 지정 면 색으로 칠해지며 그 경계는 blur 처리 되는 브러쉬 타입.
     */
    INNER(5)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(info.outerColor);
            paint2.setColor(info.innerColor);
            // Only when both colors are zero is the blur mask removed and the extra paint turned
            // off; one nonzero color is enough to draw both layers.
            if ((info.innerColor == 0) && (info.outerColor == 0))
            {
                paint2.setMaskFilter(null);
                this.useDecoPaint = false;
            }
            else
            {
                applyBrushThickness(paint, paint2, paint3, brushSize);
                this.useDecoPaint = true;
            }
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            // The blur radius is half the gap between the full size and 55% of it, e.g. size 20
            // gives (20 - 11) / 2 = 4.5.
            double blurSize = brushSize * 0.55;
            paint2.setStrokeWidth(brushSize);
            paint2.setMaskFilter(new BlurMaskFilter((float)((brushSize - blurSize) / 2.0), BlurMaskFilter.Blur.NORMAL));
        }
    },

    /**
     * 전체 외곽은 outerColor 인데 그 안쪽은 midColor가 칠해지고 그 좀 더 안쪽 부분이 innerColor가 칠해지는 브러쉬 타입
     */
    IN_OUT(6)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(info.outerColor);
            paint2.setColor(info.midColor);
            paint3.setColor(info.innerColor);
            // All three colors must be zero to switch off the sub and deco paints; otherwise all
            // three layers are drawn.
            if ((info.innerColor == 0) && (info.midColor == 0) && (info.outerColor == 0))
            {
                paint3.setMaskFilter(null);
                this.useDecoPaint = false;
                this.useSubPaint = false;
            }
            else
            {
                applyBrushThickness(paint, paint2, paint3, brushSize);
                this.useDecoPaint = true;
                this.useSubPaint = true;
            }
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            // Worked example for size 20: outer 24.4, middle 20, inner 11, blur radius (20 - 11) /
            // 2 = 4.5.
            float innerSize = (float) (0.55 * brushSize);
            float blurSize = brushSize - innerSize;
            paint.setStrokeWidth((float)(((double)brushSize) * 1.22));
            paint2.setStrokeWidth(brushSize);
            
            paint3.setStrokeWidth(innerSize);
            paint3.setMaskFilter(new BlurMaskFilter(blurSize / 2.0f, BlurMaskFilter.Blur.NORMAL));
        }
    },

    /**
     * 점선 형태의 브러쉬 타입.
     */
    DASHED_LINE(7)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(info.innerColor);
            if (info.innerColor == 0)
            {
                paint.setPathEffect(null);
            }
            else
            {
                applyBrushThickness(paint, paint2, paint3, brushSize);
            }
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            // Dash and gap both equal 1.5 times the size, cut to an int, with phase 2; e.g. size
            // 10 gives 15 on, 15 off. A size below 2/3 gives zero-length intervals.
            paint.setPathEffect(new DashPathEffect(new float[]{(int) (brushSize * 3.0f / 2.0f), (int) (brushSize * 3.0f / 2.0f), (int) (brushSize * 3.0f / 2.0f), (int) (brushSize * 3.0f / 2.0f)}, 2));
        }
    },

    /**
     * 바깥쪽 색상 선 위에 안쪽 색상의 얇은 점선이 겹쳐 그려지는 브러쉬 타입.
     */
    DASH(8)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(info.outerColor);
            paint2.setColor(info.innerColor);
            if ((info.innerColor == 0) && (info.outerColor == 0))
            {
                paint2.setPathEffect(null);
                this.useDecoPaint = false;
            }
            else
            {
                applyBrushThickness(paint, paint2, paint3, brushSize);
                this.useDecoPaint = true;
            }
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            // The dash length is half the size, cut to an int, and the stroke is 0.27 times the
            // size, e.g. size 20 gives 10 on, 10 off on a 5.4 px line.
            paint2.setPathEffect(new DashPathEffect(new float[]{(int) (brushSize / 2.0f), (int) (brushSize / 2.0f), (int) (brushSize / 2.0f), (int) (brushSize / 2.0f)},2));
            paint2.setStrokeWidth((float) (((double)brushSize) * 0.27));
        }
    },

    /**
     * 패턴 이미지로 칠해지는 브러쉬 타입.
     */
    PATTERN(9)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            setPattern(context, paint, info, filter, brushSize);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * 핀 도트 패턴 이미지로 칠해지는 브러쉬 타입.
     */
    PIN_DOT(10)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            setPattern(context, paint, info, filter, brushSize);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * 점 무늬 패턴 이미지로 칠해지는 브러쉬 타입.
     */
    POLKA_DOT(11)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            setPattern(context, paint, info, filter, brushSize);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * 반짝이 패턴 이미지로 칠해지는 브러쉬 타입.
     */
    GLITTER(12)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            setPattern(context, paint, info, filter, brushSize);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * 하트 모양이 찍히면서 그려지는 Rolling 브러쉬 타입.
     */
    ROLLING_HEART(13)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            // Rolling types paint their stamps elsewhere; the stroke paint is made transparent so
            // the path itself leaves no visible line.
            paint.setColor(Color.TRANSPARENT);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * 별 모양이 찍히면서 그려지는 Rolling 브러쉬 타입.
     */
    ROLLING_START(14)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(Color.TRANSPARENT);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * 음표가 찍히면서 그려지는 Rolling 브러쉬 타입.
     */
    ROLLING_NOTE(15)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(Color.TRANSPARENT);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * 스텝 모양이 찍히면서 그려지는 Rolling 브러쉬 타입.
     */
    ROLLING_STEP(16)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(Color.TRANSPARENT);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * Shadow Layer를 이용하여 광선 효과를 내는 브러쉬 타입
     */
    BEAM(17)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(info.innerColor);
            if (info.innerColor == 0)
            {
                paint.setShadowLayer(0, 0, 0, info.innerColor);
            }
            else
            {
                // BEAM works like NEON but with a larger glow radius of 0.9 times the size.
                paint.setShadowLayer((float)(((double)brushSize) * 0.9), 0, 0, info.outerColor);
            }
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }

        public boolean isNecessaryBorder()
        {
            return true;
        }
    },

    /**
     * 레오파드 무늬 패턴으로 칠해지는 브러쉬 타입.
     */
    LEOPARD(18)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            // These types draw the outer color on the main paint and the pattern on the sub paint;
            // useDecoPaint follows whether a shader could be set.
            setPatternAndOutColor(context, paint, paint2, info, filter, brushSize);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            // The outer ring is 1.22 times the pattern stroke, e.g. size 10 gives 12.2 around 10.
            paint.setStrokeWidth((float) (((double)brushSize) * 1.22));
            paint2.setStrokeWidth(brushSize);
        }
    },

    /**
     * 기린 무늬 패턴으로 칠해지는 브러쉬 타입.
     */
    GIRAFFE(19)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            setPatternAndOutColor(context, paint, paint2, info, filter, brushSize);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            paint.setStrokeWidth((float) (((double)brushSize) * 1.22));
            paint2.setStrokeWidth(brushSize);
        }
    },

    /**
     * 지브라 무늬 패턴으로 칠해지는 브러쉬 타입.
     */
    ZEBRA(20)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            setPatternAndOutColor(context, paint, paint2, info, filter, brushSize);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            paint.setStrokeWidth((float) (((double)brushSize) * 1.22));
            paint2.setStrokeWidth(brushSize);
        }
    },

    /**
     * 선 모양의 Rolling 브러쉬 타입.
     */
    ROLLING_LINE(21)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(Color.TRANSPARENT);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * 반짝이는 별이 찍히면서 그려지는 Rolling 브러쉬 타입.
     */
    ROLLING_SPARKLES(22)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(Color.TRANSPARENT);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * 귀여운 모양이 찍히면서 그려지는 Rolling 브러쉬 타입.
     */
    ROLLING_CUTE(23)
    {
        public void applyBrushEffect(Paint paint, Paint paint2, Paint paint3, Context context, BrushEffectInfo info, HandyFilter filter, float brushSize)
        {
            paint.setColor(Color.TRANSPARENT);
        }

        public void applyBrushThickness(Paint paint, Paint paint2, Paint paint3, float brushSize)
        {
            return;
        }
    },

    /**
     * useDecoPaint and useSubPaint live on the shared enum constant, so they are global state
     * shared by every brush of that type and persist between calls.
     */
    ;

    /**
     * 브러쉬 펜에서 쓰일 패턴 bitmap을 paint의 shader로 설정한다.
     * 
     * @param context 컨텍스트
     * @param paint 브러쉬 마스크 paint
     * @param brushInfo 브러쉬 정보
     * @param filter HandySDK 필터
     * @param brushSize 브러쉬 사이즈
     */
    void setPattern(Context context, Paint paint, BrushEffectInfo brushInfo, HandyFilter filter, float brushSize)
    {
        // Only the first pattern id is used here; an id of 0 means no pattern and clears any
        // previous shader.
        if (brushInfo.patternImgId[0] == 0)
        {
            paint.setShader(null);
            return;
        }

        Bitmap patternBitmap = BitmapFactoryEx.decodeResource(context.getResources(), brushInfo.patternImgId[0], null);
        // If decoding fails, the paint keeps whatever shader it had before.
        if (patternBitmap == null)
        {
            return;
        }

        final BHSTProperties bhstProperties = brushInfo.bhstProperties;
        if(bhstProperties != null && bhstProperties.isPropertiesChanged())
        {
            // The bitmap must be converted to 32-bit before the BHST filter runs; if that fails
            // the shader is left unchanged.
            patternBitmap = BitmapEx.to32bitBitmap(patternBitmap, true);
            if(patternBitmap == null)
            {
                return;
            }
            
            final BHSTProperties properties = bhstProperties.getEffectiveProperties();
            final Bitmap result = filter.adjustBHST(patternBitmap, properties.getBrightness(), properties.getHue(), properties.getSaturation(), properties.getTransparency());
            // If the filter returns null, the unadjusted pattern is used instead.
            if(result != null)
            {
                patternBitmap = result;
            }
        }

        // REPEAT on both axes tiles the pattern under the whole stroke regardless of bitmap size.
        paint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    int tabIdx;

    BrushEffectType(int tabIdx)
    {
        this.tabIdx = tabIdx;
    }

    /**
     * 바깥쪽 색상을 설정하고 패턴 bitmap을 paint의 shader로 설정한다.
     * 
     * @param context 컨텍스트
     * @param mainPaint 바깥쪽 색상이 적용되는 paint
     * @param subPaint 패턴이 적용되는 paint
     * @param brushInfo 브러쉬 정보
     * @param filter HandySDK 필터
     * @param brushSize 브러쉬 사이즈
     */
    void setPatternAndOutColor(Context context, Paint mainPaint, Paint subPaint, BrushEffectInfo brushInfo, HandyFilter filter, float brushSize)
    {
        mainPaint.setColor(brushInfo.outerColor);
        setPattern(context, subPaint, brushInfo, filter, brushSize);
        
        // This must run after setPattern, because it reads the shader that call just set or
        // cleared.
        useDecoPaint = subPaint.getShader() != null;
    }

    /**
     * 브러쉬 펜의 thickness를 적용 하도록 한다.
     * 
     * @param mainPaint 오버랩 되는 반경 선에서 사용되는 paint
     * @param subPaint 보조 paint
     * @param decoPaint 다른 paint들에 decoration 효과를 줄때 사용됨.
     * @param brushSize 브러쉬 사이즈
     */
    public abstract void applyBrushThickness(Paint mainPaint, Paint subPaint, Paint decoPaint, float brushSize);

    /**
     * 브러쉬 펜의 종류와 색상에 맞게 paint들에 적용 시킨다.
     * 
     * @param mainPaint 오버랩 되는 반경 선에서 사용되는 paint
     * @param subPaint 보조 paint
     * @param decoPaint 다른 paint들에 decoration 효과를 줄때 사용됨.
     * @param context 컨텍스트
     * @param brushInfo 터치 중에 설정 됨 값
     * @param filter HandySDK 필터
     * @param brushSize 브러쉬 사이즈
     */
    public abstract void applyBrushEffect(Paint mainPaint, Paint subPaint, Paint decoPaint, Context context, BrushEffectInfo brushInfo, HandyFilter filter,
            float brushSize);

    /**
     * 브러쉬 펜의 경계선을 항상 표시할 것인지에 대한 여부 이다.
     * 
     * @return 경계선을 항상 표시 여부 값
     */
    public boolean isNecessaryBorder()
    {
        return false;
    }

    /**
     * 브러쉬 펜중에 bitmap 형태로 표시되는 타입인지 체크 한다.
     * 
     * @return bitmap 타입 여부 값
     */
    public boolean isBitmapEffectType()
    {
        // GLITTER counts as a bitmap type without being a pattern or rolling type.
        return isBitmapPatternEffectType() || isRollingEffectType() || (this == GLITTER);
    }

    /**
     * 브러쉬 펜중에 패턴 bitmap 형태로 표시되는 타입인지 체크 한다.
     * 
     * @return bitmap 패턴 타입 여부 값
     */
    public boolean isBitmapPatternEffectType()
    {
        // LEOPARD, GIRAFFE and ZEBRA count as pattern types too, so they are also bitmap types.
        return (this == PATTERN || this == PIN_DOT || this == POLKA_DOT || isBitmapPatternAndPaintType());
    }

    /**
     * 브러쉬 펜중에 Rolling 형태로 표시되는 타입인지 체크 한다.
     * 
     * @return Rolling 타입 여부 값
     */
    public boolean isRollingEffectType()
    {
        return (this == ROLLING_HEART || this == ROLLING_START || this == ROLLING_NOTE || this == ROLLING_STEP || this == ROLLING_LINE
                || this == ROLLING_SPARKLES || this == ROLLING_CUTE);
    }

    /**
     * 브러쉬 펜중에 패턴 paint 타입인지 체크 한다.
     * 
     * @return bitmap 패턴 and paint 타입 여부 값
     */
    public boolean isBitmapPatternAndPaintType()
    {
        return (this == LEOPARD || this == GIRAFFE || this == ZEBRA);
    }

    /**
     * Mutable and shared across all users of a constant; applyBrushEffect must be called before
     * reading these for the current brush.
     */
    public boolean useDecoPaint = false;

    public boolean useSubPaint = false;
}

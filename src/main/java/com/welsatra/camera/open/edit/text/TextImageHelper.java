/*
 * Renders multi-line text from a TextInfo into an ARGB bitmap for a stamp and works out how large
 * that bitmap should appear on screen. getBitmapSize measures at the original text size.
 * computeScale and handleExceptionCase pick a render scale, and getTextDrawingInfo turns it into
 * bitmap size, padding and display scale. makeTextBitmap then draws outline, stroke and fill
 * passes at the scaled size. Measuring and drawing both drop trailing blank lines through
 * trimTextList, so the measured rows and the drawn rows match. The helper also builds the result
 * intent and saves bitmaps through the stamp helpers.
 */
package com.welsatra.camera.open.edit.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.helper.MyTextStampHelper;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class TextImageHelper {

    public static final LogObject LOG = new LogObject("TextImageHelper");
    /**
     * Supplies resources, the display width and the context for saves.
     */
    private Activity owner;

    /**
     * MAX_SCALE and MIN_SCALE bound computeScale's result, but handleExceptionCase can return a
     * scale outside them.
     */
    private static final float MAX_SCALE = 4.0f;

    private static final float MIN_SCALE = 1.3f;
    /**
     * Miter limit shared by the stroke and outline paints.
     */
    private static final float STROKE_MITER = 2.5f;

    public TextImageHelper(Activity owner) {
        this.owner = owner;
    }

    /**
     * Runs the same measurement as makeTextBitmap and returns the size it would allocate, without
     * drawing.
     */
    public Size getExpectedBitmapSize(TextInfo textInfo, Rect margin, int targetNumPixels) {
        Paint paint = getPaint(textInfo.textFontPath, textInfo.textSize, textInfo.textColor);
        TextDisplayInfo textDisplayInfo = getTextDrawingInfo(textInfo.textList, paint, margin,
                targetNumPixels);
        return textDisplayInfo.scaledBitmapSize;
    }

    /**
     * For example, an original size of 200x50 at scale 2 with a padding dimension of 10 gives
     * padding 20 and a bitmap of 440x140.
     */
    private TextDisplayInfo getTextDrawingInfo(ArrayList<String> textList, Paint paint,
                                               Rect margin, int targetNumPixels) {
        Size bitmapOriginalSize = getBitmapSize(paint, textList);

        float scale = computeScale(bitmapOriginalSize, targetNumPixels);
        // A text containing any of the listed characters overrides the computed scale.
        scale = handleExceptionCase(textList, paint.getTextSize(), scale);

        float scaledTextSize = paint.getTextSize() * scale;

        // Padding grows with the scale, so the border keeps its proportion to the text.
        int padding = (int) (owner.getResources().getDimensionPixelSize(R.dimen.text_bitmap_padding) *
                scale);
        int scaledWidth = (int) (bitmapOriginalSize.width * scale) + padding * 2;
        int scaledHeight = (int) (bitmapOriginalSize.height * scale) + padding * 2;
        int displayWidth = owner.getWindowManager().getDefaultDisplay().getWidth();
        int displayHeight =DeviceUtils.getExtendableDisplayHeight();

        int handleSize = owner.getResources().getDimensionPixelSize(R.dimen.stamp_handle_long_size) ;
        // The usable area is the display less the handle size, and less the margins when they are
        // given.
        int viewAreaWidth = displayWidth - handleSize;
        int viewAreaHeight = displayHeight - handleSize;
        if (margin != null) {
            viewAreaWidth -= (margin.left + margin.right);
            viewAreaHeight -= (margin.top + margin.bottom);
        }

        float displayScale = 1.0f;

        // If the unscaled text fits twice over in both directions, displayScale is 1/scale, so the
        // stamp appears at its measured size. For example, 200x50 in a 1000x1800 area at scale 2
        // gives 0.5. Otherwise the bitmap is fitted to the area: with a 300-wide area and a
        // 440x140 bitmap, the width ratio 0.68 is taken if it is smaller than the height ratio.
        if(bitmapOriginalSize.width * 2 < viewAreaWidth
                && bitmapOriginalSize.height * 2 < viewAreaHeight) {
            displayScale = 1.0f / scale;
        } else {
            float widthScale = (float)viewAreaWidth / (float)scaledWidth;
            float heightScale = (float)viewAreaHeight /(float)scaledHeight;
            displayScale = Math.min(widthScale, heightScale);
        }

        return new TextDisplayInfo(scaledWidth, scaledHeight, displayScale, scaledTextSize, padding);
    }

    /**
     * Scans every line, and on the first character from 0x2194 to 0x2199 returns 256/textSize, so
     * the scaled text size becomes 256 px. For example, textSize 32 gives scale 8, which is not
     * clamped to MAX_SCALE. Without such a character the incoming scale is returned.
     */
    private float handleExceptionCase(List<String> textList, float textSize, float scale) {
        for (String each : textList) {
            for (int i = 0; i < each.length(); i++) {
                boolean badChar = 0x2194 <= each.charAt(i) && each.charAt(i) <= 0x2199;
                if (badChar) {
                    LOG.warn(String.format("text has problematic character: %s in %dth. " +
                                    "scale to %f",
                            each.charAt(i), i, 256.f / textSize));
                    return 256.f / textSize;
                }
            }
        }
        return scale;
    }

    /**
     * Measures with the original text size, draws at the scaled size into a new ARGB_8888 bitmap,
     * and returns it together with the display scale.
     */
    public DisplayScaleBitmap makeTextBitmap(TextInfo textInfo,
                                             Rect margin, int targetNumPixels) {
        Paint paint = getPaint(textInfo.textFontPath, textInfo.textSize, textInfo.textColor);
        ArrayList<String> textList = textInfo.textList;

        TextDisplayInfo textDrawingInfo = getTextDrawingInfo(textList, paint, margin,
                targetNumPixels);
        // The text size is raised only after measuring, which relied on the original size.
        paint.setTextSize(textDrawingInfo.scaledTextSize);

        // Either pass paint may be null, and drawText then skips that pass.
        Paint strokePaint = getStrokePaint(textInfo, textDrawingInfo.scaledTextSize);
        Paint outlinePaint = getOutlinePaint(textInfo, textDrawingInfo.scaledTextSize);

        Size scaledBitmapSize = textDrawingInfo.scaledBitmapSize;
        Bitmap bitmap = BitmapEx.createBitmap(scaledBitmapSize.width,
                scaledBitmapSize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawText(canvas, textList, paint, strokePaint, outlinePaint, textDrawingInfo.padding);

        Date myTime = new Date();
        // The name carries a timestamp to the second, and the English locale keeps its digits
        // ASCII.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                Locale.ENGLISH);
        SafeBitmap safeBitmap = new SafeBitmap(bitmap, "mystamp_" + formatter.format(myTime));
        return new DisplayScaleBitmap(safeBitmap, textDrawingInfo.displayScale);
    }

    /**
     * Same rendering as makeTextBitmap, but the display scale is dropped.
     */
    public SafeBitmap makeTextBitmapForTextThread(TextInfo textInfo, Rect margin,
                                              int targetNumPixels) {
        DisplayScaleBitmap displayScaleBitmap = makeTextBitmap(textInfo, margin,
                targetNumPixels);

        return displayScaleBitmap.safeBitamp;
    }

    private void drawText(Canvas canvas, ArrayList<String> textList,
                          Paint paint, Paint stroke, Paint outline, int padding) {
        // Gap added below each line's descent, currently none.
        final float DESCENT_MARGIN = 0;

        float posY = 0;
        float descent = 0;
        float posX = padding;
        ArrayList<String> trimmed = trimTextList(textList);
        final int COUNT = trimmed.size();

        // Baselines stack by ascent plus descent. For example, with padding 8, ascent -40 and
        // descent 10, the baselines are 48, 98 and 148.
        for (int i = 0; i < COUNT; (i)++) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            if (i == 0) {
                posY = padding + Math.abs(fontMetrics.ascent);
                descent = Math.abs(fontMetrics.descent) + DESCENT_MARGIN;
            } else {
                posY += descent + Math.abs(fontMetrics.ascent);
                descent = Math.abs(fontMetrics.descent) + DESCENT_MARGIN;
            }
            // Outline, stroke and fill are drawn in that order so the fill ends up on top. SRC
            // mode makes each pass replace, rather than blend with, the pixels beneath it.
            if (outline != null) {
                outline.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawText(trimmed.get(i), posX, posY, outline);
            }

            if (stroke != null) {
                stroke.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawText(trimmed.get(i), posX, posY, stroke);
            }

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawText(trimmed.get(i), posX, posY, paint);
        }
    }

    /**
     * Removes trailing blank lines and returns a new list, leaving the input unchanged. For
     * example, ["a","","b","",""] has 2 trailing blanks out of 5, so indices 0 to 2 are kept. A
     * list that is all blank comes back empty.
     */
    public static ArrayList<String> trimTextList(ArrayList<String> textList) {
        // Only the blank run at the end survives, because any non-blank line resets the count.
        int emptyLineCount = 0;
        for (String t : textList) {
            if (isBlank(t)) {
                ++emptyLineCount;
            } else {
                emptyLineCount = 0;
            }
        }

        ArrayList<String> ret = new ArrayList<String>(textList);
        Iterator<String> it = ret.iterator();
        int textSize = ret.size();
        int lineNo = 0;
        while (it.hasNext()) {
            it.next();
            if (textSize - emptyLineCount <= lineNo)
                it.remove();
            ++lineNo;
        }
        return ret;
    }

    /**
     * Treats the full-width ideographic space as whitespace too. str must not be null.
     */
    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str.replace('\u3000', ' '));
    }

    /**
     * The receiver has to read these extras back under the same keys.
     */
    public Intent getNewIntent(String imgUri, float displayScale, int scaledWidth,
                               int scaledHeight, TextInfo textInfo, TextTabType textTabType) {
        Intent intent = new Intent();
        intent.putExtra("bitmapUri", imgUri);
        intent.putExtra("stampScale", displayScale);

        intent.putExtra("bitmapWidth", scaledWidth);
        intent.putExtra("bitmapHeight", scaledHeight);

        intent.putExtra("textInfo", textInfo);
        intent.putExtra("textTabType", textTabType);

        return intent;
    }

    /**
     * When saveTextStamp is true, the bitmap and textHistory go to MyTextStampHelper. Otherwise a
     * MYSTAMP_TEXT parameter carrying the bitmap and scale goes to MyStampHelper with progress
     * shown. Both paths report to the listener.
     */
    public void saveToCache(SafeBitmap safeBitmap, TextHistory textHistory, float scale,
                            boolean saveTextStamp,
                            MyStampHelper.OnMyStampSaveCompletedListener listener) {
        if (saveTextStamp) {
            MyTextStampHelper.save(owner, safeBitmap, textHistory, true, listener);
        } else {
            MyStampHelper.MyStampParam param =
                    new MyStampHelper.MyStampParam.Builder(HistoryType.MYSTAMP_TEXT)
                            .setSafeBitmap(safeBitmap)
                            .setScale(scale)
                            .build();

            MyStampHelper.saveWithProgress(owner, param, listener);
        }
    }

    /**
     * Pairs the rendered bitmap with its on-screen scale. As an inner class, each instance holds
     * its helper.
     */
    public class DisplayScaleBitmap {
        public SafeBitmap safeBitamp;
        public float displayScale = 1.0f;

        public DisplayScaleBitmap(SafeBitmap safeBitmap, float dispalyScale) {
            this.safeBitamp = safeBitmap;
            this.displayScale = dispalyScale;
        }
    }

    /**
     * The scale is the square root of (target pixels / 2) over the text's pixel area, clamped to
     * 1.3 to 4.0. For example, a target of 1,000,000 and an area of 200x50 give sqrt(50), about
     * 7.07, which is clamped to 4.0. With a positive target, an empty text's zero area makes the
     * ratio infinite and the result 4.0.
     */
    private float computeScale(Size bitmapOriginalSize, int targetNumPixels) {
        float magicNumber = 2.f;
        float maxNumCharPixels = targetNumPixels / magicNumber;
        int numCharPixels = bitmapOriginalSize.width * bitmapOriginalSize.height;

        float scale = (float) Math.sqrt(maxNumCharPixels / numCharPixels);
        scale = Math.max(MIN_SCALE, scale);
        scale = Math.min(MAX_SCALE, scale);
        return scale;
    }

    /**
     * The width is the widest trimmed line, and the height sums ascent plus descent once per
     * trimmed line, counting blank lines in the middle.
     */
    private Size getBitmapSize(Paint paint, ArrayList<String> textList) {
        ArrayList<String> trimmed = trimTextList(textList);
        final int COUNT = trimmed.size();

        float maxWidth = 0;
        float totalHeight = 0;
        for (int row = 0; row < COUNT; row++) {
            float lineWidth = TextFontHelper.getFontWidth(paint,
                    trimmed.get(row));

            // Each line width has already been rounded to whole pixels by getFontWidth.
            maxWidth = lineWidth > maxWidth ? lineWidth : maxWidth;
            Paint.FontMetrics fontMetrics = paint
                    .getFontMetrics();
            totalHeight += Math.abs(fontMetrics.ascent) +
                    Math.abs(fontMetrics.descent);
        }
        return new Size(maxWidth, totalHeight);
    }

    /**
     * Left alignment makes the x passed in drawText the left edge of each line. If the typeface
     * fails to load, the error is logged and the paint keeps its default typeface.
     */
    private Paint getPaint(String fontFile, float textSize, int textColor) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);

        try {
            paint.setTypeface(TypeFaceHelper.instance().getTypeFace(fontFile));
        } catch (Exception e) {
            LOG.error("typeface can not be made! : fontFilePath = " +
                    fontFile);
        }
        return paint;
    }

    /**
     * The stroke uses the text color, so it thickens the glyphs. A width of zero or less gives
     * null, and that pass is skipped.
     */
    private Paint getStrokePaint(TextInfo textInfo, float textSize) {
        if (textInfo.textStrokeWidth <= 0) {
            return null;
        }

        Paint paint = getPaint(textInfo.textFontPath, textSize, textInfo.textColor);

        paint.setStyle(getStyle());
        paint.setStrokeWidth(getStrokeWidth(textInfo.textStrokeWidth));
        paint.setStrokeMiter(STROKE_MITER);

        return paint;
    }

    /**
     * Returns null for a width of zero or less, or for color 0. The width is the outline plus the
     * stroke, so the outline reaches past the stroke: 4 plus 2 gives 6.
     */
    private Paint getOutlinePaint(TextInfo textInfo, float textSize) {
        if (textInfo.textOutlineWidth <= 0 || textInfo.textOutlineColor == 0) {
            return null;
        }
        Paint paint = getPaint(textInfo.textFontPath, textSize, textInfo.textColor);
        paint.setColor(textInfo.textOutlineColor);
        paint.setStyle(getStyle());
        paint.setStrokeWidth(getStrokeWidth(textInfo.textOutlineWidth + textInfo.textStrokeWidth));
        paint.setStrokeMiter(STROKE_MITER);

        return paint;
    }

    /**
     * Versions before KitKat draw only the stroke.
     */
    private static Paint.Style getStyle() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Paint.Style.FILL_AND_STROKE
                : Paint.Style.STROKE;
    }

    // On API 19 and 20 the stroke width is divided by the display density.
    private float getStrokeWidth(float strokeWidth) {
        int strokeWidth442 = Build.VERSION_CODES.KITKAT;
        int sdkVersion = Build.VERSION.SDK_INT;
        // The range is API 19 up to, but not including, 21. For example, density 2.0 turns a width
        // of 8 into 4.
        boolean bug442 = strokeWidth442 <= sdkVersion && sdkVersion < Build.VERSION_CODES.LOLLIPOP;
        if (bug442) {
            float density = owner.getResources().getDisplayMetrics().density;
            return strokeWidth / density;
        } else {
            return strokeWidth;
        }
    }

    /**
     * Result of getTextDrawingInfo. scaledBitmapSize already includes the padding on both sides.
     */
    private class TextDisplayInfo {
        public Size scaledBitmapSize = new Size();
        public float displayScale = 1.0f;
        public float scaledTextSize = 0;
        public int padding = 0;

        public TextDisplayInfo(int width, int height, float dispalyScale, float textSize, int padding) {
            this.scaledBitmapSize.set(width, height);
            this.displayScale = dispalyScale;
            this.scaledTextSize = textSize;
            this.padding = padding;
        }
    }
}

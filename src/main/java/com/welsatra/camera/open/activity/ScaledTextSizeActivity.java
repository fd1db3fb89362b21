/*
 * Lets the user type a size and see it applied both to an EditText and to text drawn on a custom
 * canvas view, with density figures shown for comparison. The button calls refreshDrawTestView. It
 * parses the size field and scales the value by scaledDensity for the canvas. It copies the
 * EditText's text into the first sample line. It also prints TypedValue conversions of the
 * EditText's current pixel size next to the DisplayMetrics values. DrawingView holds the same
 * sampleTexts array as the activity, so the write to slot 0 shows up on its next draw.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;

import jp.naver.android.commons.lang.LogObject;

public class ScaledTextSizeActivity extends Activity {

    private static final LogObject LOG = new LogObject("ScaledTextSize");

    DrawingView drawView;
    LinearLayout drawViewTrunk;
    EditText editTextSize, editTextBoard;
    TextView tvSetSizeDetail;

    /**
     * Slot 0 is overwritten with the board text on every refresh. The array is handed to
     * DrawingView by reference, so both objects see that write.
     */
    String[] sampleTexts = { "",
            "hey coding guys",
            "제13회 깨끗한 나라 디자인 공모전 수상작",
            "LINE DIARY 365 DAYS FOR DEVELOPE",
            "재벌 독점 법인 약국 절대안돼 !!!",
            "안드로이드 캔버스 그리기 연습 테스트 종결"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_textsizecheck);
        // Views must be found first, because initDrawTestView adds the canvas view to the
        // drawViewTrunk located here.
        findViewAndInit();
        initDrawTestView();
    }

    private void findViewAndInit() {
        drawViewTrunk   = (LinearLayout) findViewById(R.id.drawViewTrunk);
        editTextSize    = (EditText) findViewById(R.id.editTextSize);
        editTextBoard   = (EditText) findViewById(R.id.editTextBoard);
        tvSetSizeDetail = (TextView) findViewById(R.id.tvSetSizeDetail);
        ((Button) findViewById(R.id.button1)).setOnClickListener(clickListener);
        tvSetSizeDetail.setText("# detail infos..");
    }

    private void initDrawTestView() {
        drawView = new DrawingView(this);
        // This starting size of 20 is drawn as raw pixels until the first refresh replaces it with
        // a value scaled by scaledDensity.
        drawView.setTextSize(20);
        drawView.setSampleTexts( sampleTexts );

        // If the layout has no trunk view, the canvas view is never attached, but refreshes still
        // update its fields and the info text.
        if (drawViewTrunk != null) {
            drawViewTrunk.addView(drawView);
        }
    }

    private void refreshDrawTestView() {
        try {

            Resources res = getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();

            // getTextSize returns pixels. Converting with PX leaves the value unchanged, SP
            // multiplies by scaledDensity and DIP by density. For example, 40 px with both factors
            // at 2.0 gives 40, 80 and 80.
            float tvSetPixelValue = editTextBoard.getTextSize();
            float convertPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, tvSetPixelValue, metrics);
            float convertSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tvSetPixelValue, metrics);
            float convertDip= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tvSetPixelValue, metrics);
            // Integer.parseInt rejects an empty field or a value such as "12.5" with
            // NumberFormatException. The catch below then only sets a hint, so the previous sizes
            // stay in place.
            float setInputSize = Integer.parseInt(editTextSize.getText().toString());
            float inputSizeConvert = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, setInputSize, metrics);
            // Worked example: an input of 20 with scaledDensity 2.0 gives 40 px on the canvas.
            // inputSizeConvert stays 20 after the PX conversion, and TextView.setTextSize(float)
            // treats its argument as sp, so the EditText also ends up at 40 px.
            float sizeOnCanvas = setInputSize * metrics.scaledDensity;

            editTextBoard.setTextSize(inputSizeConvert);
            editTextBoard.invalidate();
            // Because DrawingView shares this array, the typed text becomes the first line drawn
            // after the invalidate below.
            sampleTexts[0] = editTextBoard.getText().toString();

            if (drawView != null) {
                drawView.setTextSize(sizeOnCanvas);
                drawView.invalidate();
                drawViewTrunk.invalidate();
            }

            String strTextViewSize = String.format("# textBoardSize:%.2f / convert_px:%.2f / convert_sp:%.2f / convert_dip:%.2f / inputSizeDP:%.2f"
                    , tvSetPixelValue, convertPx, convertSp, convertDip, setInputSize);
            String strSysInfo = String.format("# xdpi:%.2f / ydpi:%.2f / density:%.2f / densityDpi:%d / widthPixels:%d / heightPixels:%d / scaledDensity:%.2f"
                    , metrics.xdpi, metrics.ydpi, metrics.density, metrics.densityDpi, metrics.widthPixels, metrics.heightPixels, metrics.scaledDensity);
            String str3rd = String.format("## inputSizeDIP:%.2f / SizeCanvas:%.2f / SizeTextView:%.2f"
                    , setInputSize, sizeOnCanvas, inputSizeConvert);

            String infoText = strTextViewSize + "\n" + strSysInfo + "\n" + str3rd;
            LOG.debug(strTextViewSize);
            LOG.debug(strSysInfo);
            LOG.debug(str3rd);
            LOG.debug(infoText);
            tvSetSizeDetail.setText( String.valueOf(infoText) );

        } catch (NumberFormatException e){
            editTextSize.setHint("please input a decimal value..");
        } catch(Exception e){
            LOG.error(e);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only button1 is given this listener, in findViewAndInit.
            if( v.getId() == R.id.button1 ){
                refreshDrawTestView();
            }
        }
    };

    /**
     * Inner view that fills itself white and draws each sample string at x = 10 in black
     * anti-aliased text, one line below another.
     */
    public class DrawingView extends View {

        float textSize = 10;
        String[] sampleTexts;

        public DrawingView(Context context) {
            super(context);
        }

        public DrawingView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DrawingView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }

        public void setSampleTexts(String[] sampleTexts) {
            this.sampleTexts = sampleTexts;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawColor(Color.WHITE);

            // getConvertedSize returns its argument unchanged, so the paint size equals textSize.
            float convTextSize = getConvertedSize(textSize);

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(convTextSize);
            paint.setAntiAlias(true);

            LOG.debug(String.format("converted TextSize on Canvas:%.2f", convTextSize));

            if (sampleTexts != null) {
                // Baselines start at textSize and step by 10 + textSize. At textSize 40 the six
                // lines sit at 40, 90, 140, 190, 240 and 290. The int cast and the compound
                // assignment drop any fractional part.
                int y = (int) textSize;
                for (String str : sampleTexts) {
                    canvas.drawText(str, 10, y, paint);
                    y += 10 + textSize;
                }
            }
        }

        private float getConvertedSize(float originalSize) {

            return originalSize;
        }
    }
}

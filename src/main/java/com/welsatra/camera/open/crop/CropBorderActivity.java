/*
 * Shows a border editor built in code: a preview of the source image, a seek bar for border width
 * and a button that cycles the border style. Both controls only write into lastEdit, and nothing
 * is rendered until Done. Then BorderImageBuilder draws the border with the chosen style and
 * width, and its callback returns the settings with RESULT_OK. The source bitmap is loaded from
 * the image uri's path in onCreate and released in onDestroy.
 */
package com.welsatra.camera.open.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import com.welsatra.common.bitmap.loader.BitmapLoader;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.activity.param.BorderParam;
import com.welsatra.camera.open.common.model.PatternProperties;
import com.welsatra.camera.open.common.model.PatternStyle;
import com.welsatra.camera.open.crop.helper.BorderImageBuilder;
import com.welsatra.camera.open.crop.model.BorderLastEdit;
import com.welsatra.camera.open.crop.model.BorderResult;
import com.welsatra.common.android.utils.helper.BitmapHelper;

import java.util.List;

/**
 * Puts a border around a shape-cropped photo: the style and width are chosen, the bordered image
 * is written to the param's output uri and the chosen settings go back as a BorderResult.
 */
public class CropBorderActivity extends BaseActivity {

    /**
     * Top of the width seek bar; the raw progress, 0 to 20, is what is stored and handed to the
     * builder.
     */
    private static final int MAX_WIDTH_PROGRESS = 20;

    private BorderParam borderParam;
    private Bitmap srcBitmap;
    private final List<PatternStyle> styles = PatternProperties.getStyle();
    /**
     * Starts from the caller's last edit when one is passed, so reopening resumes the previous
     * style and width.
     */
    private BorderLastEdit lastEdit;

    public static void startActivityForResult(Activity activity, BorderParam param, int requestCode) {
        Intent intent = new Intent(activity, CropBorderActivity.class);
        intent.putExtra(BorderParam.PARAM_BORDER, param);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        borderParam = getIntent().getParcelableExtra(BorderParam.PARAM_BORDER);
        // Without an image or shape there is nothing to border. The activity closes without
        // setting a result, which the caller receives as RESULT_CANCELED.
        if (borderParam == null || borderParam.imageUri == null || borderParam.shapeItem == null) {
            finish();
            return;
        }
        lastEdit = borderParam.borderLastEdit != null ? borderParam.borderLastEdit : new BorderLastEdit();
        // onDone checks for a null bitmap here and cancels in that case.
        srcBitmap = BitmapLoader.loadBitmap(borderParam.imageUri.getPath());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(srcBitmap);
        // Height 0 with weight 1 lets the preview take whatever space the controls below leave.
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        SeekBar widthBar = new SeekBar(this);
        widthBar.setMax(MAX_WIDTH_PROGRESS);
        // Set before the listener is attached, so restoring the saved progress does not pass
        // through it.
        widthBar.setProgress(lastEdit.borderWidthProgress);
        widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastEdit.borderWidthProgress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(widthBar);

        final Button styleBtn = new Button(this);
        styleBtn.setText(R.string.btn_border);
        styleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Wraps to 0 after the last style. Only the index changes; the preview is not
                // redrawn.
                lastEdit.borderStylePosition = (lastEdit.borderStylePosition + 1) % styles.size();
            }
        });
        layout.addView(styleBtn);

        Button doneBtn = new Button(this);
        doneBtn.setText(R.string.done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDone();
            }
        });
        layout.addView(doneBtn);
        setContentView(layout);
    }

    void onDone() {
        if (srcBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Clamped into 0..size-1 because the position may come from the caller's last edit rather
        // than from this button.
        int position = Math.min(Math.max(lastEdit.borderStylePosition, 0), styles.size() - 1);
        // Fixed at 1; the same value goes to the builder and back in the result.
        final float scale = 1f;
        // The result is set only inside the builder's callback, so the activity stays open until
        // it calls back.
        new BorderImageBuilder(this, srcBitmap, borderParam.shapeItem, styles.get(position),
                lastEdit.borderWidthProgress, scale, borderParam.outImageUri, new Runnable() {
            public void run() {
                Intent result = new Intent();
                result.putExtra(BorderResult.RESULT_BORDER, new BorderResult(scale, lastEdit));
                setResult(RESULT_OK, result);
                finish();
            }
        }).run();
    }

    @Override
    protected void onDestroy() {
        // The bitmap lives as long as the activity, since the preview shows it until then.
        BitmapHelper.releaseBitmapSafely(srcBitmap);
        super.onDestroy();
    }
}

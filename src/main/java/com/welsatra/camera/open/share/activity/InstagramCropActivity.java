/*
 * Crops a shared photo into a square and hands it to Instagram. onCreate calls init to measure the
 * screen and style the views, then loads the image from the intent's data URI on a background
 * executor; findView finishes the setup only once a bitmap exists, and it closes the activity if
 * none does. The scaleMode field records the current fit; the scale button and the crop view's
 * listener both keep it in step, and the save task reads it through getScaleMode. Sending saves
 * the crop through ShareCropImageHelper off the UI thread, then launches an ACTION_SEND chooser
 * limited to the Instagram package and closes the activity.
 */
package com.welsatra.camera.open.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.share.crop.InstagramCropControler;
import com.welsatra.camera.open.share.crop.InstagramCropView;
import com.welsatra.camera.open.share.crop.ShareCropImageHelper;
import com.welsatra.camera.open.share.util.ShareUtils;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.ImageLoader;

/**
 * Instagram crop Activity
 */
public class InstagramCropActivity extends BaseActivity {
    /**
     * Sent as EXTRA_TEXT together with the image stream.
     */
    public final static String HASH_TAG = "#linecamera ";
    /**
     * Used as the first argument of every NStatHelper.sendEvent call in this activity.
     */
    public final static String AREA_CODE = "shr_sti";
    /**
     * Passed to Intent.setPackage, so only this app can receive the share intent.
     */
    public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static final String AILLIS_FILE_PROVIDER = "com.welsatra.camera.open.fileprovider";

    private ShareCropImageHelper shareCropImageHelper;
    private InstagramCropView instagramCropView;
    private InstagramCropControler instagramCropControler;
    /**
     * Filled in by setDisplayInfo during init; findView uses its width as the grid layer's height.
     */
    private Size displaySize = new Size();
    private Button sendButton;

    /**
     * Starts as EXTEND to match the scaleFitExtend call that findView queues after loading.
     */
    private ScaleMode scaleMode = ScaleMode.EXTEND;//default scale mode extend
    private ImageView extendButton;
    /**
     * Mirrors fit changes reported by the crop view into the button state and the field; any value
     * other than EXTEND, including null, is treated as REDUCE and selects the button.
     */
    private InstagramCropView.OnCropViewListener cropViewListener = new InstagramCropView.OnCropViewListener() {
        @Override
        public void onScaleFitChanged(ScaleMode scaleMode) {
            ImageView fitButton = (ImageView) findViewById(R.id.image_extender);
            if (ScaleMode.EXTEND.equals(scaleMode)) {
                fitButton.setSelected(false);
                InstagramCropActivity.this.scaleMode = ScaleMode.EXTEND;
            } else {
                fitButton.setSelected(true);
                InstagramCropActivity.this.scaleMode = ScaleMode.REDUCE;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_instagram_crop_layout);
        // Runs before the load starts because findView, reached from the load callback, depends on
        // displaySize and on the views found here.
        init();

        final Uri uri = getIntent().getData();

        new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {
            private Bitmap bitmap;

            @Override
            public boolean executeExceptionSafely() throws Exception {
                // The device maximum edit size and 640 are passed to ImageLoader as the two size
                // bounds for decoding.
                int bigBound = DeviceStrategy.strategy.getMaxEditSize();
                int smallBound = 640;
                bitmap = ImageLoader.loadBitmap(getContentResolver(), uri, smallBound, bigBound);
                return true;
            }

            @Override
            public void onResult(boolean successful, Exception exception) {
                // A failed load, or a null bitmap, closes the activity without a message.
                if (successful && bitmap != null) {
                    findView(bitmap);
                } else {
                    finish();
                }
            }
        }).executeOnExecutor(ThreadingPolicy.FILE_IO_EXECUTOR);
    }

    private void init() {
        // Must run first, because findView later reads displaySize.width.
        setDisplayInfo(this);

        shareCropImageHelper = new ShareCropImageHelper(this);
        instagramCropView = (InstagramCropView) findViewById(R.id.instagram_crop_view);
        instagramCropView.setSelectedBackgroundColor(InstagramCropControler.getStaticColorValue());

        View imageExtrender = findViewById(R.id.image_extender);
        ResType.BG.apply(imageExtrender, Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.IMAGE.apply(imageExtrender, Option.DEFAULT, StyleGuide.SIMPLE_FG);

        sendButton = (Button) findViewById(R.id.share_instagram_button_send);
        ResType.BG.apply(sendButton, Option.RIPPLE_DEEPCOPY, StyleGuide.NEXT_BTN);
        View cancelButton = findViewById(R.id.share_instagram_button_cancel);
        ResType.BG.apply(cancelButton, Option.RIPPLE_DEEPCOPY, StyleGuide.CANCEL_BTN);

        // The controller is released both on send and on cancel.
        instagramCropControler = new InstagramCropControler(this, instagramCropView);
    }

    private void findView(Bitmap bitmap) {
        ImageView gridLayerView = (ImageView) findViewById(R.id.grid_layer);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridLayerView.getLayoutParams();
        // Sets the grid's height to the screen width; for example, a 1080-pixel-wide display gets
        // a grid 1080 pixels high.
        layoutParams.height = displaySize.width;
        gridLayerView.setLayoutParams(layoutParams);
        gridLayerView.setVisibility(View.VISIBLE);

        instagramCropView.setOnCropViewListener(cropViewListener);
        instagramCropView.setVisibility(View.VISIBLE);
        // If any step in this block throws, the trace is printed and the rest of findView still
        // runs, so the scale wrapper is still wired and the send button still enabled.
        try {
            shareCropImageHelper.setImage(bitmap);
            instagramCropView.setBitmap(bitmap);
            instagramCropView.setSelectedBackgroundColor(InstagramCropControler.getStaticColorValue());
            instagramCropView.setVisibility(View.VISIBLE);
            instagramCropView.invalidate();
            // The initial EXTEND fit is queued on the view's message queue, so it runs after this
            // method returns rather than inline.
            instagramCropView.post(new Runnable() {
                @Override
                public void run() {
                    instagramCropView.scaleFitExtend();
                }
            });
            // Must follow shareCropImageHelper.setImage, because it reads the image size from the
            // helper.
            handleScaleButtonVisible();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout imageExtenderWrapper = (LinearLayout) findViewById(R.id.wrap_image_extender);

        extendButton = (ImageView) findViewById(R.id.image_extender);
        ResType.BG.apply(extendButton, Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.IMAGE.apply(extendButton, Option.DEFAULT, StyleGuide.SIMPLE_FG);


        // Clicks are taken on the wrapper layout rather than on the image view inside it.
        imageExtenderWrapper.setClickable(true);
        imageExtenderWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickImageScaleControl();
            }
        });

        // The send button is enabled here, only after the image has loaded.
        sendButton.setEnabled(true);
    }

    /**
     * 画像縦横比1:1の場合はScaleモードボタンが必要ないので消す
     */
    private void handleScaleButtonVisible() {
        Size imageSize = shareCropImageHelper.getImageSize();
        float w = Math.min(imageSize.width, imageSize.height);
        float h = Math.max(imageSize.width, imageSize.height);
        // Short side divided by long side, so orientation does not matter: 1000x1005 gives about
        // 0.995 and hides the button, while 1000x1020 gives about 0.980 and keeps it. A 0x0 size
        // gives NaN, both comparisons fail, and the button stays visible.
        float ratio = w / h;
        final float LINE_DRAWER_MIN_RATIO = 0.99f;
        final float LINE_DRAWER_MAX_RATIO = 1.01f;
        if (ratio >= LINE_DRAWER_MIN_RATIO && ratio <= LINE_DRAWER_MAX_RATIO) {
            findViewById(R.id.image_extender).setVisibility(View.GONE);
        }
    }


    /**
     * set display info
     *
     * @param activity Activity
     */
    private void setDisplayInfo(Activity activity) {
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Uses Display.getSize from API 13 onward and the older getWidth and getHeight before
            // that; any exception is printed and leaves displaySize as it was constructed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                displaySize.width = point.x;
                displaySize.height = point.y;
            } else {
                displaySize.width = display.getWidth();
                displaySize.height = display.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickImageScaleControl() {
        // Each click flips the fit; switching to REDUCE selects the button and logs "squarefiton",
        // and switching back to EXTEND logs "squarefitoff".
        if (scaleMode == ScaleMode.EXTEND) {
            instagramCropView.scaleFitReduce();
            extendButton.setSelected(true);
            scaleMode = ScaleMode.REDUCE;
            NStatHelper.sendEvent(AREA_CODE, "squarefiton");
        } else {
            instagramCropView.scaleFitExtend();
            extendButton.setSelected(false);
            scaleMode = ScaleMode.EXTEND;
            NStatHelper.sendEvent(AREA_CODE, "squarefitoff");
        }
    }

    public void onClickShareOk(View view) {
        if (instagramCropView == null) {
            return;
        }
        // The controller is released before the save starts, whether or not the save then
        // succeeds.
        instagramCropControler.release();
        SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                // Bundles the crop rect, draw rect, background color and current scale mode; the
                // boolean that save returns becomes the task's success flag.
                ShareCropImageHelper.CropOption cropOption = new ShareCropImageHelper.CropOption(
                        instagramCropView.getCropRect(),
                        instagramCropView.getDrawRect(),
                        instagramCropView.getBackgroundColor(),
                        getScaleMode());
                return shareCropImageHelper.save(InstagramCropActivity.this, cropOption);
            }

            @Override
            public void onResult(boolean successful, Exception e) {
                if (successful) {
                    shareToInstagram();
                } else {
                    // On failure a warning toast is shown and the activity stays open, so the user
                    // can try again.
                    CustomToastHelper.showWarn(InstagramCropActivity.this, getString(R.string.exception_temporal_toast));
                }
            }
        });
        task.executeOnMultiThreaded();
    }

    @Override
    public void onBackPressed() {
        // Back is logged and handled as a cancel before the default back behaviour runs.
        onClickShareCancel(null);
        super.onBackPressed();
    }

    public void onClickShareCancel(View view) {
        NStatHelper.sendEvent(AREA_CODE, "cancelbutton");

        instagramCropControler.release();
        finish();
    }

    /**
     * Share to instagram
     */
    private void shareToInstagram() {
        NStatHelper.sendEvent(AREA_CODE, "sendbutton");


        // Starts with a file URI; above API 15 it is replaced with a FileProvider content URI, and
        // the finally block logs whichever URI is set even if that lookup throws.
        Uri uri = Uri.fromFile(shareCropImageHelper.getFile());
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                uri = ShareUtils.getFileProvierContentUri(this, shareCropImageHelper.getFile());
            }
        } finally {
            ELog.i("getEffectiveFileProviderContentUri " + uri);
        }
        String share = getString(R.string.linecam_share_text);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage(INSTAGRAM_PACKAGE_NAME);
        // Grants the receiving app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, HASH_TAG);
        // The chooser title comes from the share-text resource; the activity finishes right after
        // launching it.
        startActivityForResult(Intent.createChooser(intent, share), 101);
        finish();
    }

    /**
     * Called inside the save task to put the current fit into the CropOption.
     */
    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    public enum ScaleMode {
        EXTEND, REDUCE,
    }
}

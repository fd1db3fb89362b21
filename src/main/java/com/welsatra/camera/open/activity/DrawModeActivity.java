/*
 * Lets the user pick a background (a solid colour, a cropped image or a tiled pattern) from a
 * horizontal list and paints it onto a fixed-size board bitmap shown in the preview, then saves
 * that board and opens the editor on it. initPreviewBitmap allocates the board from the current
 * aspect ratio on every resume and on every ratio-button tap, and drawPreview repaints it from
 * selectedIndex after each selection change. The click handlers, the list adapter and the save
 * task all share selectedIndex, aspectRatio and bitmap. The board must therefore exist before
 * drawPreview or the save task runs. The Next button writes the board to a temporary JPEG on a
 * file I/O executor and hands its URI to EditActivity.
 */
package com.welsatra.camera.open.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.PreviewLayoutHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.PatternProperties;
import com.welsatra.camera.open.common.model.PatternStyle;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.ResourceItem;
import com.welsatra.camera.open.common.skin.SkinBuilder;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.camera.open.edit.model.AspectRatio;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.camera.open.edit.model.ThumbResourceInfo;
import com.welsatra.camera.open.edit.util.EditImageCache;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.welsatra.common.android.utils.util.ImageLoader;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.naver.android.commons.lang.StringUtils;

public class DrawModeActivity extends BaseActivity {

    /**
     * Area code passed as the first argument of every NStatHelper event sent from this screen.
     */
    public static final String AREA_CODE_BGS = "cmr_bgs";

    private final static String PARAM_SELECTED = "paramSelected";
    private final static String PARAM_ASPECT_RATIO = "paramAspectRatio";
    /**
     * Reference width for pattern scaling: getScaledPatternBitmap divides the board width by it,
     * and the save task passes it to ImageLoader.loadBitmap.
     */
    private final static int DISPLAY_REFERENCE_WIDTH = 640;
    /**
     * Longest side of the board in pixels; every board size in initPreviewBitmap is derived from
     * it.
     */
    public static final int MAX_BOARD_LENGTH = 1280;

    /**
     * Both selectedIndex and adapter positions index this list, so its order defines what each
     * index means.
     */
    private List<PatternStyle> backgroundResList = PatternProperties.getStyle();
    private ImageView previewView;
    private Bitmap bitmap;
    private HListView listView;
    private int selectedIndex;
    private BackgroundListAdapter adapter = new BackgroundListAdapter();
    private AspectRatio aspectRatio = AspectRatio.ONE_TO_ONE;
    private Resources res;
    /**
     * Set together with prevIndex on a long press, so that lifting the finger can put the
     * selection back to prevIndex.
     */
    private boolean longPressed;
    private int prevIndex;

    private final String TEMP_FILE_NAME = ".aillis.draw.image.temp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_draw_mode_layout);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding here picks up an aspect ratio restored by onRestoreInstanceState, which
        // Android calls before onResume.
        initPreviewBitmap();
    }

    /**
     * init UI components;
     */
    private void initViews() {
        // Skin and aspect ratio data are set up before the list adapter is attached and starts
        // building item views.
        new SkinBuilder(this, items).apply();
        AspectRatio.computeAll(this);
        previewView = (ImageView) findViewById(R.id.preview_image_view);
        res = getResources();
        ResType.IMAGE.apply(StyleGuide.FG02_01, (View) findViewById(R.id.ratio_btn));

        PreviewLayoutHelper.adjustPreviewLayoutHeight(findViewById(R.id.preview_layout), this);
        listView = (HListView) findViewById(R.id.background_list);
        listView.setAdapter(adapter);
        setOnItemClickListener();
        setOnItemLongClickListener();
        setOnTouchListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setOnTouchListener() {

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger lift ends a long-press preview: selectedIndex returns to
                // prevIndex and the board is repainted. Returning false lets the list still handle
                // the touch normally.
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    if (longPressed) {
                        selectedIndex = prevIndex;
                        drawPreview();
                        longPressed = false;
                    }
                }
                return false;
            }
        });
    }

    private void setOnItemLongClickListener() {
        // A long press previews an item without selecting it. prevIndex keeps the current choice
        // and the indicator is left alone, so the touch listener can restore the choice on
        // ACTION_UP. Returning true consumes the long press, so no item click follows it.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            ViewHolder holder = (ViewHolder) view.getTag();
            longPressed = true;
            prevIndex = selectedIndex;
            selectedIndex = holder.index;
            drawPreview();
            return true;
        });
    }

    private void setOnItemClickListener() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A tap makes the choice permanent: it logs the style's click string, repaints the
            // board and moves the indicator.
            selectedIndex = position;
            NStatHelper.sendEvent(AREA_CODE_BGS, "select", backgroundResList.get(selectedIndex).nClickStr);
            drawPreview();
            updateIndicator();
        });
    }

    /**
     * initialize bitmap properties to draw.
     */
    private void initPreviewBitmap() {
        // Example: the default width is 1280*3/4 = 960, and for 9:16 it becomes 1280*9/16 = 720.
        int wantWidth = MAX_BOARD_LENGTH * 3 / 4;
        if (aspectRatio == AspectRatio.NINE_TO_SIXTEEN) {
            wantWidth = MAX_BOARD_LENGTH * 9 / 16;
        }
        // The preview is cleared before a new board is allocated.
        previewView.setImageBitmap(null);

        int displayAsumWidth;
        int displayAsumHeight;
        // Resulting board sizes: 1:1 is 1280x1280 and 4:3 is 1280x960. 3:4 falls to the default
        // branch as 960x1280, and 9:16 as 720x1280.
        switch (aspectRatio) {
            case ONE_TO_ONE:
                displayAsumWidth = MAX_BOARD_LENGTH;
                displayAsumHeight = MAX_BOARD_LENGTH;
                break;
            case FOUR_TO_THREE:
                displayAsumWidth = MAX_BOARD_LENGTH;
                displayAsumHeight = MAX_BOARD_LENGTH * 3 / 4;
                break;
            default:
                displayAsumWidth = wantWidth;
                displayAsumHeight = MAX_BOARD_LENGTH;
                break;
        }
        try {
            bitmap = BitmapEx.createBitmap(displayAsumWidth, displayAsumHeight, Bitmap.Config.ARGB_8888);
            drawPreview();
        } catch (OutOfMemoryError e) {
            CustomToastHelper.showWarn(this, R.string.exception_out_of_memory);
            finish();
        }
    }

    /**
     * re drawing preview image
     */
    private void drawPreview() {
        // Covers calls made before initPreviewBitmap has allocated the board.
        if (bitmap == null) {
            LOG.warn("drawBackground():bitmap == null!!");
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        PatternStyle style = backgroundResList.get(selectedIndex);

        // Any style that is neither a colour nor a crop image is treated as a pattern image.
        if (style instanceof PatternStyle.ColorStyle) {
            drawPreviewWithColor(canvas, ((PatternStyle.ColorStyle) style).color);
        } else if (style instanceof PatternStyle.CropImageStyle) {
            PatternStyle.CropImageStyle cropImage = (PatternStyle.CropImageStyle) style;
            drawPreviewWithCrop(canvas, cropImage.patternResId, cropImage.centerRatio);
        } else {
            PatternStyle.PatternImageStyle patternImage = (PatternStyle.PatternImageStyle) style;
            drawPreviewWithPattern(canvas, patternImage.patternResId);
        }
        // Setting the same bitmap again and invalidating makes the view show the repainted pixels.
        previewView.setImageBitmap(bitmap);
        previewView.invalidate();
    }

    private void drawPreviewWithColor(Canvas canvas, int colorId) {
        canvas.drawColor(colorId);
    }

    /**
     * The source region chosen by getCropRect is stretched over the whole board.
     */
    private void drawPreviewWithCrop(Canvas canvas, int drawableId, float centerRatio) {
        Bitmap src = BitmapFactoryEx.decodeResource(getResources(), drawableId);
        Rect croppedRect = getCropRect(src.getWidth(), src.getHeight(), centerRatio);
        Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        canvas.drawBitmap(src, croppedRect, dstRect, null);
    }

    private void drawPreviewWithPattern(Canvas canvas, int drawableId) {
        BitmapDrawable bd = (BitmapDrawable) res.getDrawable(drawableId);
        // If there is no drawable bitmap, the board keeps whatever it held before.
        if (bd == null || bd.getBitmap() == null) {
            LOG.warn("drawBackground():BitmapDrawable.getBitmap() == null!!");
            return;
        }
        Paint paint = new Paint();
        // The shader repeats the scaled tile in both directions, and drawPaint fills the whole
        // canvas with it.
        Bitmap scaledPatternBitmap = getScaledPatternBitmap(bd.getBitmap());
        BitmapShader bitmapShader = new BitmapShader(
                scaledPatternBitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        paint.setShader(bitmapShader);
        canvas.drawPaint(paint);
        // Only a separate scaled copy is recycled. The drawable's own bitmap is left intact when
        // scaling returns the same object.
        if (scaledPatternBitmap != bd.getBitmap()) {
            scaledPatternBitmap.recycle();
        }
    }

    /**
     * Returns the source region matching the board's aspect ratio; 1:1 and any other unlisted
     * ratio use the whole image.
     */
    private Rect getCropRect(int width, int height, float centerRatio) {
        int left = 0;
        int top = 0;
        int offsetWidth = width;
        int offsetHeight = height;
        switch (aspectRatio) {
            default:
            case ONE_TO_ONE:
                break;
            // 4:3 keeps the bottom three quarters: a 400x400 source gives top 100 and rect
            // (0,100,400,400).
            case FOUR_TO_THREE:
                offsetHeight = height * 3 / 4;
                top = height / 4;
                break;
            // 3:4 keeps the middle three quarters horizontally: width 400 gives left 200-150 = 50
            // and rect (50,0,350,400).
            case THREE_TO_FOUR:
                offsetWidth = width * 3 / 4;
                left = width / 2 - width * 3 / 8;
                break;
            // 9:16 centres a window 9/16 of the width on width*centerRatio and clamps it inside
            // the image. The else-if assigns the right-most valid left while testing, so that
            // value stays when the window would overflow. Example: width 400 and centerRatio 0.9
            // give offsetWidth 225, center 360 and baseLeft 248. Since 248 > 175, left becomes
            // 175.
            case NINE_TO_SIXTEEN:
                offsetWidth = width * 9 / 16;
                int center = (int) (width * centerRatio);
                int baseLeft = center - offsetWidth / 2;

                if (baseLeft < 0) {
                    left = 0;
                } else if (baseLeft > (left = width - offsetWidth)) {
                } else {
                    left = baseLeft;
                }
                break;
        }
        int right = left + offsetWidth;
        int bottom = top + offsetHeight;

        return new Rect(left, top, right, bottom);
    }

    /**
     * return scaled bitmaps
     *
     * @param srcBitmap src bitmap to pattern
     * @return scaled bitmap
     */
    public Bitmap getScaledPatternBitmap(Bitmap srcBitmap) {
        // Integer division: a 1280-wide board gives scale 2, while 960 and 720 give 1. Patterns
        // are therefore doubled only on 1:1 and 4:3 boards.
        int scale = bitmap.getWidth() / DISPLAY_REFERENCE_WIDTH;
        return BitmapEx.createScaledBitmap(srcBitmap, srcBitmap.getWidth() * scale, srcBitmap.getHeight() * scale, true);
    }

    /**
     * Update Selected Item Indicator.
     */
    private void updateIndicator() {
        // Only the list children currently on screen are updated; other items get their indicator
        // when getView binds them.
        for (int i = 0, childCount = listView.getChildCount(); i < childCount; i++) {
            ViewHolder holder = (ViewHolder) listView.getChildAt(i).getTag();
            holder.indicatorView.setVisibility(selectedIndex == holder.index ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * OnClick listener for aspect ratio button
     *
     * @param view button which was clicked.
     */
    public void onClickAspectRatioBtn(View view) {
        NStatHelper.sendEvent(AREA_CODE_BGS, "ratiobutton");
        final ImageButton ratioBtn = (ImageButton) view;
        final int imageId;
        // The button cycles 1:1 to 4:3 to 3:4 to 9:16 and back to 1:1, swapping its icon to match.
        switch (this.aspectRatio) {
            case ONE_TO_ONE:
                this.aspectRatio = AspectRatio.FOUR_TO_THREE;
                imageId = R.drawable.crop_icon_ratio3_skin_flat;
                break;
            case FOUR_TO_THREE:
                this.aspectRatio = AspectRatio.THREE_TO_FOUR;
                imageId = R.drawable.crop_icon_ratio2_skin_flat;
                break;
            case THREE_TO_FOUR:
                this.aspectRatio = AspectRatio.NINE_TO_SIXTEEN;
                imageId = R.drawable.album_icon_ratio7_skin_flat;
                break;
            default:
                this.aspectRatio = AspectRatio.ONE_TO_ONE;
                imageId = R.drawable.crop_icon_ratio1_skin_flat;
                break;
        }
        ratioBtn.setImageResource(imageId);
        ResType.IMAGE.apply(StyleGuide.FG02_01, view);
        // A new board is allocated for the new ratio, and notifyDataSetChanged makes the adapter
        // resize every thumbnail.
        initPreviewBitmap();
        adapter.notifyDataSetChanged();
    }


    public void onClickCancelBtn(View v) {
        // Disabling the button after the first tap drops repeated taps while the activity
        // finishes.
        if (!v.isClickable()) {
            return;
        }
        v.setClickable(false);
        NStatHelper.sendEvent(AREA_CODE_BGS, "cancelbutton");
        finish();
    }

    public void onClickNextBtn(View view) {

        if (!view.isClickable()) {
            return;
        }

        // Without permission it returns with the button still clickable, so the permission result
        // callback can call this method again.
        if (!PermissionHelper.checkPermission(PermissionHelper.Entry.DRAW, this)) {
            return;
        }
        view.setClickable(false);

        NStatHelper.sendEvent(AREA_CODE_BGS, "designbutton");

        final SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(this,
                new HandyAsyncCommandEx() {
                    Uri uri;

                    @Override
                    public boolean executeExceptionSafely() throws Exception {
                        File tmpFile;

                        // The file recorded by the previous save is deleted before a new path
                        // replaces it in preferences.
                        String drawTempFilePath = AppPreferenceAsyncImpl.instance().impl.appPref.getString("drawTempFile", null);
                        if (!StringUtils.isEmpty(drawTempFilePath)) {
                            File drawTempFile = new File(drawTempFilePath);
                            drawTempFile.delete();
                        }

                        File dir = new File(
                                CameraBitmapSaver.DEFAULT_DIR);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }


                        FileOutputStream fos;
                        // createTempFile gives a unique name in the save directory. Its path is
                        // stored at once so that a later save can delete it.
                        tmpFile = File.createTempFile(".temp.", ".draw", dir);
                        AppPreferenceAsyncImpl.instance().impl.appPref.putString("drawTempFile", tmpFile.getAbsolutePath());
                        fos = new FileOutputStream(tmpFile);
                        try {
                            // The board field is compressed at quality 100. The local bitmap
                            // declared below shadows the field only from that point on. It holds
                            // the image loaded back from the file, bounded by
                            // DISPLAY_REFERENCE_WIDTH and the device crop limit, and is pushed
                            // into EditImageCache.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            uri = Uri.fromFile(tmpFile);
                            Bitmap bitmap = ImageLoader.loadBitmap(getContentResolver(), uri, DISPLAY_REFERENCE_WIDTH, DeviceStrategy.getCropSourceMax(DrawModeActivity.this));
                            EditImageCache.push(bitmap);
                        } finally {
                            // The stream is closed even when compress or the reload throws; the
                            // exception then reaches the task as a failure.
                            fos.close();
                        }
                        return true;
                    }

                    @Override
                    public void onResult(boolean success, Exception e) {
                        if (!success)
                            return;

                        // Builds EditParam from the "camera" extra this activity was started with
                        // and clears its launch type. It marks the input as a sketch and opens the
                        // editor in stamp mode on the saved file.
                        final Intent intent = new Intent(DrawModeActivity.this, EditActivity.class);
                        CameraParam cameraParam = (CameraParam) getIntent().getParcelableExtra("camera");
                        final EditParam param = new EditParam(cameraParam);
                        param.cameraParam.setCameraLaunchType(CameraLaunchType.NULL);
                        param.photoInputType = PhotoInputType.SKETCH;
                        param.editMode = EditMode.EDIT;
                        param.inputImageUri = uri;
                        param.startEditType = EditType.STAMP;
                        intent.putExtra("edit", param);
                        startActivity(intent);
                        finish();
                    }
                });
        // The progress cannot be cancelled while the file is being written.
        task.setCancelable(false);
        task.executeOnExecutor(ThreadingPolicy.FILE_IO_EXECUTOR);
    }

    class BackgroundListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return backgroundResList.size();
        }


        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a tag is re-inflated; otherwise its holder is reused. Either
            // way, all per-position data below is rebound on every call.
            if (v == null || v.getTag() == null) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.camera_background_item_layout, null);
                holder = new ViewHolder();
                holder.itemLayout = v.findViewById(R.id.item_layout);
                holder.thumbContainer = v.findViewById(R.id.thumb_container);
                holder.thumbImage = (ImageView) v.findViewById(R.id.thumb_image);
                holder.indicatorView = v.findViewById(R.id.indicator);
                holder.border = v.findViewById(R.id.thumb_image_border);
                ResType.BG.apply(StyleGuide.FG02_01_20, holder.border);
                ResType.IMAGE.apply(holder.indicatorView, StyleGuide.SIMPLE_SELECTED_FG);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.indicatorView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            PatternStyle res = backgroundResList.get(position);
            holder.thumbImage.setImageResource(res.thumbResId);
            // Stores the position so that the long press and updateIndicator can map a row view
            // back to its style.
            holder.index = position;
            updateLayout(holder);
            holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // For crop images on a 4:3 board, the thumbnail is shifted vertically by height minus
            // width. When the thumbnail is wider than tall, this moves the image up and shows its
            // lower part, like the bottom crop in getCropRect.
            if (res instanceof PatternStyle.CropImageStyle && aspectRatio == AspectRatio.FOUR_TO_THREE) {
                ThumbResourceInfo thumbResourceInfo = aspectRatio.getDrawBgThumbInfo();
                int baseWidth = thumbResourceInfo.thumbImageWidth;
                int baseHeight = thumbResourceInfo.thumbImageHeight;
                Matrix thumbImageMatrix = new Matrix();
                thumbImageMatrix.postTranslate(0, baseHeight - baseWidth);
                holder.thumbImage.setScaleType(ImageView.ScaleType.MATRIX);
                holder.thumbImage.setImageMatrix(thumbImageMatrix);
            }
            return v;
        }

        private void updateLayout(ViewHolder holder) {
            // Thumbnail size follows the current aspect ratio, which is why a ratio change calls
            // notifyDataSetChanged.
            ThumbResourceInfo thumbResourceInfo = aspectRatio.getDrawBgThumbInfo();
            ViewGroup.LayoutParams params = holder.thumbImage.getLayoutParams();
            params.height = thumbResourceInfo.thumbImageHeight;
            params.width = thumbResourceInfo.thumbImageWidth;
            holder.thumbImage.setLayoutParams(params);
        }
    }

    class ViewHolder {
        public int index;
        public View itemLayout;
        public View thumbContainer;
        public ImageView thumbImage;
        public View indicatorView;
        public View border;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The aspect ratio is saved as its ordinal, so restoring depends on AspectRatio keeping
        // the same constant order.
        outState.putInt(PARAM_SELECTED, selectedIndex);
        outState.putInt(PARAM_ASPECT_RATIO, aspectRatio.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        selectedIndex = savedInstanceState.getInt(PARAM_SELECTED);
        int aspectRatioOrdinal = savedInstanceState.getInt(PARAM_ASPECT_RATIO);
        aspectRatio = AspectRatio.values()[aspectRatioOrdinal];
        // Only list children that exist at this point get their indicator updated.
        updateIndicator();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Defines OK(next) button and cancel button appearance.
     */
    static ResourceItem[] items = new ResourceItem[]{
            new ResourceItem(R.id.ok_btn, ResType.BG, Option.RIPPLE_DEEPCOPY,
                    StyleGuide.OK_BTN),
            new ResourceItem(R.id.cancel_btn, ResType.BG, Option.RIPPLE_DEEPCOPY,
                    StyleGuide.CANCEL_BTN),
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != PermissionHelper.Entry.DRAW.getRequestCode()) {
            return;
        }
        new PermissionHelper.PermissionResultHandler(this, PermissionHelper.Entry.DRAW, grantResults)
                .successAction(() -> {
                    // On grant, the Next click is posted to the OK button so that it runs after
                    // this callback returns and resumes the save flow.
                    final View view = findViewById(R.id.ok_btn);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            onClickNextBtn(view);
                        }
                    });
                }).run();
    }
}

/*
 * Screen for drawing on a photo: a square ImageView shows a scaled bitmap, and a BrushView takes
 * strokes, with horizontal lists for brush thickness and color and toggle handlers for paint
 * effects. onCreate binds the views, sizes the frame and image to the screen width, fills both
 * lists, then starts in brush mode. Each mode method sets the BrushView type and shows or hides
 * the style, color and thickness rows together through setListVisivility. Every matrix BrushView
 * reports is copied onto the photo, and BrushView is resumed and paused along with the activity.
 */
package com.welsatra.camera.open.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.util.CameraBitmapDecoder;
import com.welsatra.camera.open.common.widget.BrushView;
import com.welsatra.camera.open.common.widget.horizontallist.HorizontalListView;
import com.welsatra.camera.open.edit.adapter.ColorAdapter;
import com.welsatra.camera.open.edit.brush.BrushEffectInfo;
import com.welsatra.camera.open.edit.brush.BrushEffectType;
import com.welsatra.common.android.image.SafeBitmap;

import java.util.ArrayList;

public class BrushActivity extends Activity {

    private ImageView photoImage;
    private BrushView brushView;

    private View styleView;
    private HorizontalListView brushThicknessListView;
    private HorizontalListView brushColorListView;
    private ArrayList<Integer> thicknessList = new ArrayList<Integer>();
    private ArrayList<Integer> colorList = new ArrayList<Integer>();
    private ThicknessAdapter brushThicknessAdapter;
    private ColorAdapter brushColorAdapter;

    /**
     * Launches with an explicit Intent and no extras; this activity reads nothing from its Intent.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, BrushActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_test_brush_layout);

        // Order matters: initView binds photoImage and brushView, which adjustImageViewSize uses,
        // and initListView binds the rows that setBrushMode shows or hides, so swapping these
        // calls causes a NullPointerException.
        initView();
        adjustImageViewSize();
        initListView();
        setBrushMode();
    }

    private void initView() {
        photoImage = (ImageView) findViewById(R.id.test_brush_photo_img);

        brushView = (BrushView) findViewById(R.id.test_brush_view);
        brushView.setFullScreenMode(true);
        brushView.setOnBrushTouchListener(new BrushView.OnBrushTouchListener() {
            @Override
            public void zoom(Matrix matrix, boolean fromTouch) {
                // Each matrix BrushView reports becomes the photo's image matrix, so the photo is
                // drawn with the same transform as the brush layer; fromTouch is ignored.
                photoImage.setImageMatrix(matrix);
            }

            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp() {
            }

            @Override
            public void endStroke() {
            }

            @Override
            public void onTouch(MotionEvent event) {
            }
        });
    }

    private void adjustImageViewSize() {
        // Screen width in pixels; both the frame and the bitmap are made width by width, e.g. a
        // width of 1080 gives a 1080 x 1080 frame and image.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // This runs in onCreate before layout, when getHeight() is still 0, so for any positive
        // width the frame is set to a square.
        if (width > photoImage.getHeight()) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);//width = height
            findViewById(R.id.test_brush_frame_layout).setLayoutParams(param);
        }

        // The icon resource is decoded and then scaled to the square size, and only the scaled
        // bitmap is shown.
        SafeBitmap originBitmap = CameraBitmapDecoder.decodeResource(getResources(), R.mipmap.icon, "TestBrushActivity.photoImage", 0);
        SafeBitmap scaledBitmap = CameraBitmapDecoder.createScaledBitmap(originBitmap, width, width, true, "TestBrushActivity.scaledPhotoImage");
        photoImage.setImageBitmap(scaledBitmap.getBitmap());

        brushView.setVisibility(View.VISIBLE);
    }

    private void initListView() {
        // Eight thickness values in pixels, in display order; ThicknessAdapter reads this list by
        // position.
        thicknessList.add(6);
        thicknessList.add(12);
        thicknessList.add(18);
        thicknessList.add(28);
        thicknessList.add(36);
        thicknessList.add(46);
        thicknessList.add(56);
        thicknessList.add(66);

        // Ten fixed colors, handed to ColorAdapter in this order.
        colorList.add(Color.BLACK);
        colorList.add(Color.BLUE);
        colorList.add(Color.CYAN);
        colorList.add(Color.GRAY);
        colorList.add(Color.GREEN);
        colorList.add(Color.LTGRAY);
        colorList.add(Color.MAGENTA);
        colorList.add(Color.RED);
        colorList.add(Color.WHITE);
        colorList.add(Color.YELLOW);

        styleView = findViewById(R.id.test_brush_style_list);
        brushThicknessListView = (HorizontalListView) findViewById(R.id.test_brush_thickness_list);
        brushColorListView = (HorizontalListView) findViewById(R.id.test_brush_color_list);

        brushThicknessAdapter = new ThicknessAdapter();
        brushColorAdapter = new ColorAdapter(colorList);

        brushThicknessListView.setAdapter(brushThicknessAdapter);
        brushColorListView.setAdapter(brushColorAdapter);

        brushThicknessListView.setOnItemClickListener(onBrushItemClickListener);
        brushColorListView.setOnItemClickListener(onBrushColorItemClickListener);
    }

    AdapterView.OnItemClickListener onBrushItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The thickness comes from the Integer tag that ThicknessAdapter.getView sets on the
            // TextView, not from getItem, which returns null; tapping the third item sets 18.
            int thickness = (Integer) ((TextView) view.findViewById(R.id.test_thickness_text)).getTag();
            brushView.setBrushThickness(thickness);
        }
    };
    AdapterView.OnItemClickListener onBrushColorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * The three modes differ only in brush type and in which rows are visible: style shows only
     * the style row, brush shows color and thickness, and eraser uses ERASER with only thickness
     * shown.
     */
    private void setStyleMode() {
        brushView.setBrushType(BrushView.BrushType.PAINT);
        setListVisivility(true, false, false);

    }

    private void setBrushMode() {
        brushView.setBrushType(BrushView.BrushType.PAINT);
        setListVisivility(false, true, true);
    }

    private void setEraserMode() {
        brushView.setBrushType(BrushView.BrushType.ERASER);
        setListVisivility(false, false, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BrushView is resumed and paused with the activity, after the superclass call each time.
        brushView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        brushView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClickStyleBtn(View view) {
        setStyleMode();
    }

    public void onClickBrushBtn(View view) {
        setBrushMode();
    }

    public void onClickEraserBtn(View view) {
        setEraserMode();
    }

    public void onClickUndoBtn(View view) {
        // undo and reset act on BrushView's own stroke state; this activity keeps none of its own.
        brushView.undo();
    }

    public void onClickClearBtn(View view) {
        brushView.reset();
    }

    ////////////////////////////////////////// Paint ////////////////////////////////////////
    public void onClickDashBtn(View view) {
        // Every effect toggle below follows one rule: unchecked sends a BrushEffectInfo of the
        // same type with all four numbers zero, and checked sends that type with fixed arguments.
        // The cast means each handler must be attached only to a ToggleButton, or a
        // ClassCastException is thrown.
        if (!((ToggleButton) view).isChecked()) {//OFF
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.DASH, 0, 0, 0, 0));
        } else {
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.DASH, -4022652, 0, Color.WHITE, 0));
        }
    }

    public void onClickDashLineBtn(View view) {
        if (!((ToggleButton) view).isChecked()) {//OFF
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.DASHED_LINE, 0, 0, 0, 0));
        } else {
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.DASHED_LINE, Color.WHITE, 0, 0, 0));
        }
    }

    public void onClickFillBtn(View view) {
        // Fill is a plain on/off flag taken straight from the toggle state, unlike the other
        // handlers, which build a BrushEffectInfo.
        brushView.setPaintBrushFillEffect(((ToggleButton) view).isChecked());
    }

    public void onClickShadowBtn(View view) {
        if (!((ToggleButton) view).isChecked()) {//OFF
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.SHADOW, 0, 0, 0, 0));
        } else {
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.SHADOW, Color.WHITE, 0, 0, 0));
        }
    }

    public void onClickNeonBtn(View view) {
        if (!((ToggleButton) view).isChecked()) {//OFF
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.NEON, 0, 0, 0, 0));
        } else {
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.NEON, Color.WHITE, 0, -524429, 0));
        }
    }

    public void onClickInnerBtn(View view) {
        if (!((ToggleButton) view).isChecked()) {//OFF
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.INNER, 0, 0, 0, 0));
        } else {
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.INNER, Color.WHITE, 0, -3482, 0));
        }
    }

    public void onClickPatternBtn(View view) {
        if (!((ToggleButton) view).isChecked()) {//OFF
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.PATTERN, 0, 0, 0, 0));
        } else {
            // The last argument is a drawable resource id; the pattern and dot handlers both use
            // the PATTERN type and differ in that id and in the fourth argument.
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.PATTERN, 0, 0, 0, R.drawable.pattern_a_01));
        }
    }

    public void onClickDotBtn(View view) {
        if (!((ToggleButton) view).isChecked()) {//OFF
            // Turning dot off sends the same all-zero PATTERN info as turning pattern off.
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.PATTERN, 0, 0, 0, 0));
        } else {
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.PATTERN, 0, 0, -18267, R.drawable.pattern_b_01));
        }
    }

    public void onClickSeeThroughBtn(View view) {
        if (!((ToggleButton) view).isChecked()) {//OFF
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.SEE_THROUGH, 0, 0, 0, 0));
        } else {
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.SEE_THROUGH, 0x99FFFFFF, 0, 0, 0));
        }
    }

    public void onClickInOutBtn(View view) {
        if (!((ToggleButton) view).isChecked()) {//OFF
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.IN_OUT, 0, 0, 0, 0));
        } else {
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.IN_OUT, Color.WHITE, -1713083, Color.WHITE, 0));
        }
    }

    public void onClickBorderBtn(View view) {
        if (!((ToggleButton) view).isChecked()) {//OFF
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.BORDER, 0, 0, 0, 0));
        } else {
            brushView.setOriginPaintBrushEffect(new BrushEffectInfo(BrushEffectType.BORDER, -2894893, 0, 0, 0));
        }
    }

    /**
     * Each flag maps to VISIBLE or GONE, so hidden rows take no space in the layout.
     */
    private void setListVisivility(boolean isStyleOn, boolean isColorOn, boolean isSizeOn) {
        styleView.setVisibility(isStyleOn ? View.VISIBLE : View.GONE);
        brushColorListView.setVisibility(isColorOn ? View.VISIBLE : View.GONE);
        brushThicknessListView.setVisibility(isSizeOn ? View.VISIBLE : View.GONE);
    }

    // == == == 画笔粗细
    class ThicknessAdapter extends BaseAdapter {
        /**
         * Padding in pixels, put on the left of each item and also on the right of the last item.
         */
        private static final int TEXT_GAP = 20;

        @Override
        public int getCount() {
            return thicknessList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null here and 0 from getItemId for every position, so callers must read the
            // view tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // New views are inflated with a null parent and given a ViewHolder tag; recycled views
            // reuse that holder, so the text and tag must be rewritten for every position below.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.camera_test_thickness_item, null);

                holder = new ViewHolder();
                holder.text = (TextView) view.findViewById(R.id.test_thickness_text);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            int thickness = thicknessList.get(position);
            // For example, 28 shows as "28px" and tags the TextView with the Integer 28.
            holder.text.setText(String.valueOf(thickness) + "px");
            holder.text.setTag(thickness);

            // With eight items, only position 7 gets right padding, so the end of the list has the
            // same gap as its start.
            if (position == getCount() - 1)
                view.setPadding(TEXT_GAP, 0, TEXT_GAP, 0);
            else {
                view.setPadding(TEXT_GAP, 0, 0, 0);
            }

            return view;
        }

        class ViewHolder {
            public TextView text;
        }
    }
}

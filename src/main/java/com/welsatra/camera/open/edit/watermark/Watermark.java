/*
 * Manages the watermark choice in the editor. Model holds the selected type and a black-or-white
 * flag. Ctrl owns the live Model plus a snapshot used for change detection. ViewEx binds that same
 * live Model instance to the bottom list and the on-image crop view. List clicks and taps on the
 * drawn watermark both end in Ctrl.setWatermark, which stores the choice as the last-used
 * preference, refreshes the views and notifies the next-button listener. When the final image is
 * combined, drawCombineBitmap paints a save-size resource onto the output canvas.
 */
package com.welsatra.camera.open.edit.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.listener.RecyclerItemClickListener;
import com.welsatra.camera.open.common.preference.EditPreferenceAsyncImpl;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.io.Serializable;
import java.util.Random;

/**
 * Watermark ctrl
 *
 */
public class Watermark {

    public static class Model implements Serializable {
        private WatermarkType type = WatermarkType.OFF;
        /**
         * When true, the getters below return the black resource variants; otherwise they return
         * the white ones.
         */
        private boolean isUseBlackWatermark = false;

        /**
         * Copies both fields into this instance. Ctrl uses this to update its snapshot and to
         * restore state without replacing the object that ViewEx and the crop view hold.
         */
        public void set(Model model) {
            this.type = model.type;
            this.isUseBlackWatermark = model.isUseBlackWatermark;
        }

        public boolean isEdited() {
            return this.type != WatermarkType.OFF;
        }

        public void setType(WatermarkType type) {
            this.type = type;
        }

        public boolean isOFF() {
            return getType() == WatermarkType.OFF;
        }

        public WatermarkType getType() {
            return type;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            if (obj == null || Model.class != obj.getClass()) {
                return false;
            }
            Model model = (Model) obj;
            if(this.type != model.type) {
                return false;
            }
            // Two OFF models count as equal whatever their colour flag, so a colour difference
            // alone never makes OFF models unequal.
            if(this.type == WatermarkType.OFF) {
                return true;
            }

            return this.isUseBlackWatermark == model.isUseBlackWatermark;
        }

        /**
         * Each of these three getters picks the black or white resource id of the current type for
         * its own purpose: on-screen preview, full-size save, or tiny save.
         */
        public int getPreviewWatermarkDrawable() {
            if (isUseBlackWatermark) {
                return type.getPreviewBlackResId();
            } else {
                return type.getPreviewWhiteResId();
            }
        }

        public int getSaveWatermarkDrawable() {
            if(isUseBlackWatermark) {
                return type.getSaveBlackResId();
            } else {
                return type.getSaveWhiteResId();
            }
        }

        public int getTinySaveWatermarkDrawable() {
            if(isUseBlackWatermark) {
                return type.getTinySaveBlackResId();
            } else {
                return type.getTinySaveWhiteResId();
            }
        }

        /**
         * Hashes only the type. This stays consistent with equals, because equal models always
         * share a type.
         */
        @Override
        public int hashCode() {
            return type != null ? type.hashCode() : 0;
        }
    }

    /**
     * setScaleUtil must be called before setWatermark, since setWatermark calls scaleUtil without
     * a null check.
     */
    public static class Ctrl {

        private final OnStateChangedListener nextBtnChanger;
        private final EditListener editListener;
        private final EditModel editModel;
        private ViewEx viewEx;
        private ScreenScaleUtil scaleUtil;
        private final Context context;

        private final String KEY_WATERMARK_MODEL = "Watermark.KEY_WATERMARK_MODEL";
        private final String KEY_PREV_MODEL = "Watermark.KEY_PREV_MODEL";
        private final String KEY_CHANGED_BY_USER = "Watermark.KEY_CHANGED_BY_USER";
        private static final Random random = new Random(System.currentTimeMillis());
        private Model prevModel = new Model();

        /**
         * Set to true by setWatermark. In this class it is otherwise assigned only when state is
         * restored from a Bundle.
         */
        private boolean isChangedByUser;

        /**
         * Final, so the instance handed to ViewEx stays the one that setWatermark and
         * onRestoreState write into.
         */
        private final Model model = new Model();

        public Ctrl(Context context, EditCtrl ctrl, EditListener editListener) {
            this.context = context;
            this.nextBtnChanger = ctrl.getOnStateChangedListener();
            this.editListener = editListener;
            this.editModel = ctrl.getEditModel();

            // Starts from the last watermark the user chose. Because prevModel starts as OFF, a
            // non-OFF last choice counts as changed until saveState runs.
            this.model.type = EditPreferenceAsyncImpl.instance().getLastWatermark();
            this.model.isUseBlackWatermark = EditPreferenceAsyncImpl.instance().getLastWatermarkIsBlack();

            // The bottom UI must be inflated first, because ViewEx looks up the watermark list and
            // crop view by id in its constructor.
            EditUIChanger.inflateBottomUI(ctrl, EditType.WATERMARK);
            this.viewEx = new ViewEx(this, model, ctrl);
        }

        public void onActivated() {
        }

        public void onDeactivated() {
        }

        public boolean isEdited() {
            return model.isEdited();
        }

        /**
         * True only after a setWatermark call, and only while the result differs from the
         * snapshot. Picking the snapshot's choice again reports false.
         */
        public boolean isModifiedByUser() {
            return isChangedByUser && !prevModel.equals(model);
        }

        public boolean isEditChanged() {
            return !prevModel.equals(model);
        }

        public void saveState() {
            prevModel.set(model);
        }

        public void setScaleUtil(ScreenScaleUtil scaleUtil) {
            this.scaleUtil = scaleUtil;
            this.viewEx.watermarkCropView.setScaleUtil(scaleUtil);
        }

        public WatermarkType getWatermarkType() {
            return model.type;
        }

        /**
         * The bundle must hold the entries written by onSaveState. model is filled in place, while
         * prevModel is reassigned to the object read from the bundle. The listener and the views
         * are then updated to match.
         */
        public void onRestoreState(Bundle savedInstanceState) {
            Model model = (Model) savedInstanceState.getSerializable(KEY_WATERMARK_MODEL);
            this.model.set(model);

            this.prevModel = (Model) savedInstanceState.getSerializable(KEY_PREV_MODEL);
            isChangedByUser = savedInstanceState.getBoolean(KEY_CHANGED_BY_USER);

            nextBtnChanger.onStateChanged();
            this.viewEx.refresh();
        }

        public void onSaveState(Bundle savedInstanceState) {
            savedInstanceState.putSerializable(KEY_WATERMARK_MODEL, model);
            savedInstanceState.putSerializable(KEY_PREV_MODEL, prevModel);
            savedInstanceState.putBoolean(KEY_CHANGED_BY_USER, isChangedByUser);
        }

        /**
         * The preference is written first. Then the shared model is updated, the list and preview
         * are refreshed, the next button is notified, and scaleUtil is asked to prepare its image
         * again.
         */
        public void setWatermark(WatermarkType type, boolean isUseBlackWatermark) {
            EditPreferenceAsyncImpl.instance().setLastWatermark(type, isUseBlackWatermark);

            isChangedByUser = true;
            model.type = type;
            model.isUseBlackWatermark = isUseBlackWatermark;
            viewEx.refresh();
            nextBtnChanger.onStateChanged();
            scaleUtil.forcePrepareImage();
        }

        /**
         * Canvases up to 1280 px wide get the tiny save resource, and wider ones the full-size
         * resource. The margin is 6.67 dp in pixels times watermarkScale, so a 10 px margin at
         * scale 2 becomes 20 px.
         */
        public void drawCombineBitmap(Canvas canvas, float watermarkScale) {
            if(model.type == WatermarkType.OFF) {
                return;
            }

            WatermarkDrawHelper.draw(canvas,
                    canvas.getWidth() <= 1280 ?
                            BitmapFactory.decodeResource(context.getResources(), model.getTinySaveWatermarkDrawable()) :
                            BitmapFactory.decodeResource(context.getResources(), model.getSaveWatermarkDrawable()),
                    (int) (GraphicUtils.dipsToPixels(6.67f) * watermarkScale));
        }

        /**
         * Draws the given type regardless of the current model, always with its white resources,
         * and without the OFF check of the other overload.
         */
        public void drawCombineBitmap(Canvas canvas, float watermarkScale, WatermarkType type) {
            WatermarkDrawHelper.draw(canvas,
                    canvas.getWidth() <= 1280 ?
                            BitmapFactory.decodeResource(context.getResources(), type.getTinySaveWhiteResId()) :
                            BitmapFactory.decodeResource(context.getResources(), type.getSaveWhiteResId()),
                    (int) (GraphicUtils.dipsToPixels(6.67f) * watermarkScale));
        }

        public void drawWatermarkByDrawingCache(Canvas canvas) {
            if(model.type == WatermarkType.OFF) {
                return;
            }
            viewEx.drawWatermarkByDrawingCache(canvas);
        }


        /**
         * Hit-tests the touch point against the rectangle the crop view recorded on its last draw.
         */
        public boolean isContainWatermarkArea(MotionEvent e) {
            return viewEx.isWatermarkArea(e.getX(), e.getY());
        }

        /**
         * A tap inside the watermark, while no detail panel is shown, keeps the type and flips
         * between black and white. It goes through setWatermark, so the change is persisted and
         * counted as a user change.
         */
        public boolean onUp(MotionEvent ev) {
            if(editListener.isVisibleDetail()) {
                return false;
            }
            if(!viewEx.isWatermarkArea(ev.getX(), ev.getY())) {
                return false;
            }

            setWatermark(model.type, !model.isUseBlackWatermark);
            return true;
        }

        /**
         * A long press on the watermark logs a stat event and switches the bottom menu to the
         * watermark tool.
         */
        public boolean onLongPress(MotionEvent ev) {
            if(editListener.isVisibleDetail()) {
                return false;
            }

            if(!viewEx.isWatermarkArea(ev.getX(), ev.getY())) {
                return false;
            }

            NStatHelper.sendEvent(editModel.getEditMode(), "cmr_edt", "watermarklongpress");
            editListener.changeGnb(EditType.WATERMARK);
            return true;
        }

        public void setCollageFreeMode(boolean isFreeMode) {
            viewEx.watermarkCropView.setCollageFreeMode(isFreeMode);
        }

        public void bringToFront() {
            viewEx.watermarkCropView.bringToFront();
        }

        /**
         * Choose the Random watermark
         *
         * @return A randomly set watermark
         */
        public static WatermarkType getRandomWatermark() {
            // With n constants, this picks an index from 1 to n-1, so the first constant is never
            // returned. n must be at least 2, or nextInt throws.
            return WatermarkType.values()[random.nextInt(WatermarkType.values().length - 1) + 1];
        }
    }

    /**
     * Binds the shared Model to the horizontal watermark list and to the crop view, and turns list
     * clicks into Ctrl.setWatermark calls.
     */
    public static class ViewEx implements RecyclerItemClickListener.OnItemClickListener {

        private final Ctrl ctrl;
        private final Model model;
        private final RecyclerView recyclerView;
        private final WatermarkAdapter adapter;
        private final WatermarkCropView watermarkCropView;

        public ViewEx(Ctrl ctrl, Model model, ViewFindableById view) {
            this.ctrl = ctrl;
            this.model = model;


            this.recyclerView = (RecyclerView) view.findViewById(R.id.watermark_list);
            this.watermarkCropView = (WatermarkCropView) view.findViewById(R.id.picture_cropview);
            Context context = recyclerView.getContext();
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            this.adapter = new WatermarkAdapter();

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, this));
            // Does an initial refresh, so the list selection and crop view match the model loaded
            // from preferences.
            refresh();
        }

        /**
         * The cache is drawn at the crop view's left and top offsets, and it is destroyed only
         * after a successful draw.
         */
        public void drawWatermarkByDrawingCache(Canvas canvas) {
            watermarkCropView.buildDrawingCache();
            Bitmap bitmap = watermarkCropView.getDrawingCache();
            if(bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, watermarkCropView.getLeft(), watermarkCropView.getTop(), null);
                watermarkCropView.destroyDrawingCache();
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            WatermarkType watermark = adapter.getWatermark(position);
            boolean isUseBlackWatermark = model.isUseBlackWatermark;
            // Clicking the already selected non-OFF item toggles the colour. Choosing a different
            // item keeps the current colour, so selecting type B while A is black yields B in
            // black.
            if (watermark != WatermarkType.OFF && model.type == watermark) {
                isUseBlackWatermark = !isUseBlackWatermark;
            }

            NStatHelper.sendEvent(EditType.WATERMARK.nStatAreaCode, "select", watermark.getNstat());
            ctrl.setWatermark(watermark, isUseBlackWatermark);
        }

        @Override
        public void onItemLongClick(View view, int position) {
            // action : nothing
        }

        public boolean isWatermarkArea(float x, float y) {
            return this.watermarkCropView.isWatermarkArea(x, y);
        }

        /**
         * Pushes the model to the crop view, which decodes its preview bitmap, and marks the
         * model's type as selected in the list.
         */
        public void refresh() {
            this.watermarkCropView.setWatermarkModel(model);
            this.adapter.selectWatermark(model.type);
        }
    }
}

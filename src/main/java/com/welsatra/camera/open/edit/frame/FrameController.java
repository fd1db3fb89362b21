/*
 * Applies a decorative frame over the edited photo. The chosen Frame and its per-frame detail
 * properties live in a parcelable FrameModel, and FrameMaker renders the frame bitmap
 * asynchronously into an ImageView whose padding fits it to the photo rectangle. lazyInit must run
 * before the methods that touch that view, because it inflates the frame layout and looks up the
 * image view and the progress bar. A long press previews another frame and restores the earlier
 * one on release, while a long enough drag over an applied frame switches the editor to the
 * transform screen. A snapshot taken by saveState lets isEditChanged tell whether the frame or its
 * properties differ, and the whole model round-trips through a Bundle when the screen is
 * recreated.
 */
package com.welsatra.camera.open.edit.frame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.AnimatingAwareHelper;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.widget.RainbowProgress;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.bottom.FrameUICtrl;
import com.welsatra.camera.open.edit.controller.DetailEditor;
import com.welsatra.camera.open.edit.controller.OriginalImageCtrl;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Frame적용을 담당한다.
 */
public class FrameController implements FrameCtrl {
    /**
     * Bundle key under which onSaveState stores the FrameModel and onRestoreState reads it back.
     */
    private final String KEY_FRAME_MODEL = "edit.frame.model";

    private final EditFragment editFragment;
    private final EditModel editModel;
    private final FrameModel frameModel;
    /**
     * Notified after each change of the applied frame and after each new frame bitmap from the
     * detail editor.
     */
    private final OnStateChangedListener nextBtnChanger;
    private final OriginalImageCtrl originalImageCtrl;
    private final SwipeCheker swipeCheker;
    /**
     * Handed to the detail editor in showDetail; it reads this controller's frame, properties and
     * bitmaps and hands back adjusted bitmaps.
     */
    private final FrameDetailEditStrategy frameDetailEditStrategy;
    private final DetailEditor detailEditor;
    private final FrameMaker frameMaker;
    private final Activity owner;

    /**
     * Set once by lazyInit. Until then frameView and progress are null, which is why
     * updateFrameView, setFrameVisibility and canMoveCrop check this flag.
     */
    private boolean isInited;
    /**
     * True while a long-pressed frame that was not applied before is on screen, so release knows
     * to clear it when no earlier frame was saved.
     */
    private boolean isPreviewingFrame;
    private FrameUICtrl frameUICtrl;
    private ImageView frameView;
    private RainbowProgress progress;

    public FrameController(EditFragment editFragment, EditModel editModel) {
        this.owner = editFragment.getActivity();
        this.editFragment = editFragment;
        this.editModel = editModel;
        this.frameModel = new FrameModel();
        this.nextBtnChanger = editFragment.getOnStateChangedListener();
        this.originalImageCtrl = editFragment.getOriginalImageCtrl();
        this.swipeCheker = new SwipeCheker();
        frameDetailEditStrategy = new FrameDetailEditStrategy(this);
        detailEditor = editFragment.getDetailEditor();
        frameMaker = new FrameMaker(editFragment.getActivity(), detailEditor);
    }

    /**
     * Only the first call inflates the frame views and caches the image view and progress bar;
     * every later call returns immediately.
     */
    @Override
    public void lazyInit() {
        if (isInited) {
            return;
        }

        isInited = true;
        inflateViewSub();
        frameView = (ImageView) owner.findViewById(R.id.frame_image);
        progress = (RainbowProgress) owner.findViewById(R.id.big_image_loading_progress);
    }

    private void inflateViewSub() {
        ViewStub sub = (ViewStub) owner.findViewById(R.id.frame_container_stub);
        // A ViewStub removes itself from the hierarchy once inflated, so a null lookup means the
        // frame container is already present and inflation is skipped.
        if (sub != null) {
            sub.inflate();
        }
        EditUIChanger.inflateBottomUI(owner, EditType.FRAME);
    }

    /**
     * Resets any zoom with an animation before opening the detail editor on this controller's
     * frame strategy.
     */
    public void showDetail() {
        editFragment.getScaleUtil().resetWithAnimation();
        detailEditor.show(frameDetailEditStrategy);
    }

    public boolean isDetailVisible() {
        return detailEditor.isVisible();
    }

    @Override
    public void updateBottomControlBtns(int childCount) {
    }

    /**
     * 프레임을 long click시 원본 사진을 노출했다가 다시 원상태로 복귀한다.
     */
    public void onLongPressUp() {
        // Restores the frame that was applied before the long-press preview, rebuilding it, or
        // clears the preview when none was applied; the saved slot is then cleared so a later
        // release does not restore again.
        if (frameModel.hasSaveFrame()) {
            selectFrame(frameModel.savedFrame, false);
            frameModel.claerSaveFrame();
        } else if (isPreviewingFrame) {
            clearFrame();
        }
        isPreviewingFrame = false;
        // The original photo that a long press on the already applied frame revealed is hidden
        // again here.
        if (originalImageCtrl.isVisible()) {
            originalImageCtrl.hide();
        }
    }

    /**
     * 프레임을 long click시 원본 사진을 노출한다.
     * editModel에 있는 cropImage 그대로 원본 비율로 보여준다. side 변동 발생
     *
     * @param frame
     */
    public void onLongPressed(final Frame frame) {
        Frame selectedFrame = frame;
        // Pressing the frame that is already applied only reveals the original photo. Pressing
        // another frame remembers the applied one in savedFrame and renders the pressed one
        // without the same-frame check. If nothing was applied, savedFrame stays null and release
        // clears the preview instead.
        if (selectedFrame.equals(frameModel.getFrame())) {
            originalImageCtrl.show(true);
        } else {
            frameView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            frameModel.saveFrame();
            isPreviewingFrame = true;
            selectFrame(selectedFrame, false);
        }
    }

    /**
     * Drops both the bitmap and the model's frame, so isEdited becomes false, then notifies the
     * state listener.
     */
    public void clearFrame() {
        frameView.setImageBitmap(null);
        frameModel.setFrame(null);
        nextBtnChanger.onStateChanged();
    }

    /**
     * Overload that skips the rebuild when an equal frame is already applied.
     */
    public void selectFrame(Frame frame) {
        selectFrame(frame, true);
    }

    public void setFrameUICtrl(FrameUICtrl frameUICtrl) {
        this.frameUICtrl = frameUICtrl;
    }

    public FrameUICtrl getFrameUICtrl() {
        return frameUICtrl;
    }

    /**
     * 프레임을 적용합니다.
     *
     * @param frame
     */
    @Override
    public void selectFrame(Frame frame, boolean sameCheck) {
        // With sameCheck, an equal non-null frame already in the model is not rebuilt; a null
        // frame always goes through.
        if (sameCheck) {
            if (frame != null && frame.equals(frameModel.getFrame())) {
                return;
            }
        }

        // The model is updated and the listener told before the asynchronous render starts, so the
        // frame counts as applied while its bitmap is still being built.
        frameModel.setFrame(frame);
        nextBtnChanger.onStateChanged();
        makeFrame(frame);
    }

    // 프레임을 적용한다.
    private void makeFrame(Frame frame) {
        // The progress bar stays visible until FrameMaker's callback runs, and the callback hides
        // it on every outcome.
        progress.setVisibility(View.VISIBLE);
        Size croppedImageSize = editModel.getCroppedImageSize();
        // Renders for the cropped image size using this frame's stored detail properties, which
        // are created on first use.
        frameMaker.makeOriginal(frameView, frame, frameModel.getBhstProperties(frame),
                croppedImageSize.width, croppedImageSize.height, isSuccessed -> {
                    progress.setVisibility(View.GONE);
                    // A failed render shows a temporary error toast and removes the frame
                    // completely.
                    if (!isSuccessed) {
                        // 사진을 읽다가 실패하면, clear한다.
                        CustomToastHelper.showExceptionTemporalError(owner);
                        clearFrame();
                    } else if (editFragment.getScaleUtil().isVisible()) {
                        // 스케일디텍터가 노출되어 있다면 이미지 갱신
                        editFragment.getScaleUtil().forcePrepareImage();
                    } else {
                        // Only in the plain case is the view made visible and a selection event
                        // sent, labelled sectionId_name: section 3 with name "a" gives "3_a".
                        frameView.setVisibility(View.VISIBLE);
                        NStatHelper.sendEvent(editModel.getEditMode(), editModel.getEditType().nStatAreaCode, "select", new StringBuilder()
                                .append(frame.getSectionId())
                                .append("_")
                                .append(frame.getName())
                                .toString());
                    }
                });
    }

    /**
     * editModel의 cropImage의 크기로 side 영역을 조절한다.
     *
     * @param rect
     */
    @Override
    public void updateFrameView(RectF rect) {
        // Ignored before lazyInit and for a null or empty rectangle.
        if (!isInited) {
            return;
        }
        if (rect == null || rect.isEmpty()) {
            return;
        }

        // The rectangle is kept in the model so it is written out with the saved state.
        frameModel.frameRect.set(rect);

        // Pads the view so its content lands on rect inside the deco area. A 1000x800 area and a
        // rect of (100, 50, 900, 750) give padding of 100, 50, 100 and 50.
        int left = (int) rect.left;
        int top = (int) rect.top;
        int right = (int) (editModel.getDecoAreaSize().width - rect.right);
        int bottom = (int) (editModel.getDecoAreaSize().height - rect.bottom);
        frameView.setPadding(left, top, right, bottom);

        // 이미지 처리된 프레임을 새로운 사이즈에 맞게 다시 처리한다.
        if (isEdited()) {
            // The old bitmap no longer matches the new size, so the view is hidden and the same
            // frame is rebuilt without the same-frame check. makeFrame shows the view again on
            // success unless the scale view is visible.
            frameView.setVisibility(View.INVISIBLE);
            selectFrame(frameModel.getFrame(), false);
        }
    }

    @Override
    public Frame getSelectedFrame() {
        return frameModel.getFrame();
    }

    @Override
    public void setFrameVisibility(int visibility) {
        if (!isInited) {
            return;
        }
        frameView.setVisibility(visibility);
    }

    @Override
    public boolean isEditChanged() {
        return frameModel.isEditChanged();
    }

    @Override
    public DetailProperties getCurrentDetailProperties() {
        return frameModel.getBhstProperties(getSelectedFrame());
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // Copies into the existing model with set, so the controller keeps its own FrameModel
        // instance.
        FrameModel frameModel = savedInstanceState.getParcelable(KEY_FRAME_MODEL);

        this.frameModel.set(frameModel);

        // Nothing needs rebuilding when no frame was applied.
        if (!this.frameModel.isEdited()) {
            return;
        }

        // 레이아웃이 변경한 후에 이미지 처리 하도록 늦게 처리가 되도록 post 처리함.
        lazyInit();
        // lazyInit runs just before this so frameView exists. Posting defers the rebuild until
        // after the pending layout pass, and a frame that is no longer downloaded is cleared
        // instead of rendered.
        frameView.post(() -> {
            if (!FrameOverallContainer.instance().isDownloadedFrame(getSelectedFrame())) {
                clearFrame();
            } else {
                makeFrame(FrameController.this.frameModel.frame);
            }
        });
    }

    @Override
    public void onSaveState(Bundle outState) {
        outState.putParcelable(KEY_FRAME_MODEL, frameModel);
    }

    /**
     * 확인, 뒤로가기에서 변경을 확인하기 위해 설정값을 백업해 둔다.
     */
    @Override
    public void saveState() {
        frameModel.saveState();
    }

    @Override
    public void drawFrame(Canvas canvas, int rotation) {
        // Scales the frame bitmap currently shown so it fills the whole canvas. Nothing is drawn
        // when no frame is applied or the view holds no BitmapDrawable.
        if (!isEdited()) {
            return;
        }

        final Bitmap frameBitmap = getCurrentFrameBitmap();
        if (frameBitmap == null) {
            return;
        }

        float canvasWidth = canvas.getWidth();
        float canvasHeight = canvas.getHeight();
        // For a quarter turn the canvas sides are swapped: a 3000x4000 canvas at rotation 90 is
        // treated as 4000 wide and 3000 high, so a 1000x750 frame gets sx = sy = 4. The matrix
        // only scales, from the origin.
        if (Math.abs(rotation) == 90 || Math.abs(rotation) == 270) {
            canvasWidth = canvas.getHeight();
            canvasHeight = canvas.getWidth();
        }
        Matrix matrix = new Matrix();
        float sx = canvasWidth / frameBitmap.getWidth();
        float sy = canvasHeight / frameBitmap.getHeight();
        matrix.postScale(sx, sy);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        canvas.drawBitmap(frameBitmap, matrix, paint);
    }

    @Override
    public void drawFrameByDrawingCache(Canvas canvas) {
        // Draws exactly what the frame view displays through its drawing cache, which is built
        // here and destroyed right after the draw.
        if (!frameModel.isEdited()) {
            return;
        }
        // drawing bitmap
        frameView.buildDrawingCache();
        drawBitmapSafely(canvas);
        frameView.destroyDrawingCache();
    }

    private void drawBitmapSafely(Canvas canvas) {
        Bitmap frameBitmap = frameView.getDrawingCache();

        // A missing or recycled cache bitmap is skipped.
        if (frameBitmap == null || frameBitmap.isRecycled()) {
            return;
        }

        // The cache is placed at the view's layout margins; the cast needs FrameLayout layout
        // params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
        canvas.drawBitmap(frameBitmap, params.leftMargin, params.topMargin, null);
    }

    @Override
    public Bitmap getCurrentFrameBitmap() {
        // Returns null when no drawable is set or the drawable is not bitmap-backed.
        Drawable d = frameView.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return null;
        }

        return ((BitmapDrawable) d).getBitmap();
    }

    // 그릴영역을 상태잡아서 압축사이즈로 그려주기 위한 함수
    @Override
    public Bitmap getOriginalFrameBitmap(Frame frame) {
        // Renders synchronously at the full cropped image size and returns the bitmap, unlike the
        // callback-based path in makeFrame.
        Size croppedImageSize = editModel.getCroppedImageSize();
        return frameMaker.makeFrame(frame, croppedImageSize.width, croppedImageSize.height);
    }

    @Override
    public void setBHSTBitmap(Bitmap bitmap, Frame frame) {
        // Shows a bitmap produced by the detail editor and notifies the listener; the model's
        // frame stays as it is.
        frameView.setImageBitmap(bitmap);
        nextBtnChanger.onStateChanged();
    }

    public DetailProperties getOriginalBhstProperties() {
        // Works on a copy so the stored properties stay untouched; after the reset, transparency
        // is set back to the frame's default. An applied frame is required.
        DetailProperties originalProperties = new DetailProperties(frameModel.getBhstProperties(frameModel.getFrame()));
        originalProperties.reset();
        originalProperties.setTransparency(frameModel.getFrame().getTransparencyForDetail());
        return originalProperties;
    }

    @Override
    public void resetManualMode() {
        // Unlike getOriginalBhstProperties, this resets the stored properties in place and then
        // re-renders the same frame with them.
        DetailProperties properties = frameModel.getBhstProperties(frameModel.getFrame());
        properties.reset();
        properties.setTransparency(frameModel.getFrame().getTransparencyForDetail());
        selectFrame(frameModel.getFrame(), false);
    }

    @Override
    public void saveHistoryIfNessary(boolean saveHistoryed) {
        // Only an applied frame is recorded: its name and section id go into the history table,
        // then the current tab is refreshed.
        if (!isEdited()) {
            return;
        }

        MyStampHelper.MyStampParam param = new MyStampHelper.MyStampParam.Builder(HistoryType.FRAME, frameModel.getFrame().getName())
                .setSectionId(frameModel.getFrame().getSectionId())
                .build();
        DBContainer.instance().historyDao.addHistory(param);

        frameUICtrl.refreshCurrentTab();
    }

    @Override
    public boolean isEdited() {
        return frameModel.isEdited();
    }

    /**
     * x, y 상태값 갖고 있음
     *
     * @param x
     * @param y
     */
    @Override
    public void onDown(float x, float y) {
        swipeCheker.onDown(x, y);
    }

    @Override
    public void onUp() {
        swipeCheker.onUp();
    }

    /**
     * 스크롤이 발생했을때 중앙을 맞춰 주도록 커맨드를 발행한다.
     */
    @Override
    public boolean checkScrollAndActivateCrop(float x, float y) {
        return swipeCheker.checkScrollAndActivateCrop(x, y);
    }

    /**
     * 프레임 좌우 스크롤 감지기.
     */
    private final class SwipeCheker {
        /**
         * Minimum drag distance, 50dp converted to pixels, before a drag triggers the switch.
         */
        private final int MIN = GraphicUtils.dipsToPixels(50F);
        private PointF startPoint;

        public void onDown(float x, float y) {
            // A new point is made for each touch; onUp sets it back to null, so moves without a
            // preceding down are ignored.
            startPoint = new PointF();
            startPoint.set(x, y);
        }

        public void onUp() {
            startPoint = null;
        }

        /**
         * A drag longer than MIN resets the zoom and switches the editor to TRANSFORM; the method
         * returns false in both branches.
         */
        public boolean checkScrollAndActivateCrop(float x, float y) {
            if (!checkInternalScroll(x, y)) {
                return false;
            }
            editFragment.getScaleUtil().resetWithAnimation();
            editFragment.getEditListener().changeGnb(EditType.TRANSFORM);
            return false;
        }

        private boolean checkInternalScroll(float x, float y) {
            if (!canMoveCrop()) {
                return false;
            }

            PointF nextPoint = new PointF();
            nextPoint.set(x, y);
            // If MIN is 150px, a 100px drag from the down point is ignored and a 200px drag
            // triggers the switch.
            if (GraphicUtils.getDistance(startPoint, nextPoint) < MIN) {
                return false;
            }
            return true;
        }

        /**
         * 프레임의 변이를 가능한지 조사한다.
         *
         * @return 가능하면 true 아니면, false
         */
        private boolean canMoveCrop() {
            // Every condition must hold: the frame tab is active, nothing is animating, a down
            // point exists, the views are ready, a frame is applied, the bottom panel is not
            // extended, and neither the scale view, the detail editor nor the transparency editor
            // is showing.
            if (editModel.getEditType() != EditType.FRAME) {
                return false;
            }
            if (AnimatingAwareHelper.isAnimating()) {
                return false;
            }
            if (startPoint == null) {
                return false;
            }
            if (!isInited) {
                return false;
            }
            if (!frameModel.isEdited()) {
                return false;
            }
            if (frameUICtrl.isExtended()) {
                return false;
            }
            if (editFragment.getScaleUtil().isVisible()) {
                return false;
            }
            if (detailEditor.isVisible()) {
                return false;
            }
            if (editFragment.getTransparencyEditor().isVisible()) {
                return false;
            }
            return true;
        }
    }

    private static class FrameModel implements Parcelable {
        /**
         * Rebuilds a model from a parcel through the reading constructor.
         */
        public static final Parcelable.Creator<FrameModel> CREATOR = new Creator<FrameModel>() {
            @Override
            public FrameModel createFromParcel(Parcel source) {
                return new FrameModel(source);
            }

            @Override
            public FrameModel[] newArray(int size) {
                return new FrameModel[size];
            }
        };
        /**
         * Frame currently applied; null means no frame.
         */
        private Frame frame;
        /**
         * Frame that was applied before a long-press preview, restored on release.
         */
        private Frame savedFrame;
        private RectF frameRect = new RectF();

        /**
         * Detail properties per frame name, so each frame keeps its own adjustments when the user
         * switches between frames.
         */
        private Map<String, DetailProperties> bhstPropertiesMap = new HashMap<>();

        /**
         * Baseline captured by saveState and compared by isEditChanged.
         */
        private Frame prevFrame;
        private DetailProperties prevDetailFrame;

        public FrameModel() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; the map arrives as a count
         * followed by key and value pairs.
         */
        protected FrameModel(Parcel in) {
            this.frame = in.readParcelable(Frame.class.getClassLoader());
            this.savedFrame = in.readParcelable(Frame.class.getClassLoader());
            this.frameRect = in.readParcelable(RectF.class.getClassLoader());
            this.prevFrame = in.readParcelable(Frame.class.getClassLoader());
            this.prevDetailFrame = in.readParcelable(DetailProperties.class.getClassLoader());

            int size = in.readInt();
            bhstPropertiesMap = new HashMap<String, DetailProperties>(size);
            for (int i = 0; i < size; ++i) {
                String key = in.readString();
                DetailProperties value = in.readParcelable(DetailProperties.class.getClassLoader());
                bhstPropertiesMap.put(key, value);
            }
        }

        /**
         * Shallow copy: the frames and the map are shared with rhs, while the rectangle's values
         * are copied into this model's own RectF.
         */
        public void set(FrameModel rhs) {
            frame = rhs.frame;
            savedFrame = rhs.savedFrame;
            frameRect.set(rhs.frameRect);

            prevFrame = rhs.prevFrame;
            prevDetailFrame = rhs.prevDetailFrame;

            bhstPropertiesMap = rhs.bhstPropertiesMap;
        }

        public boolean isEdited() {
            return frame != null;
        }

        /**
         * Nothing applied now or at the snapshot gives false. The same frame with a changed
         * transparency gives true, because its stored properties differ from the snapshot copy.
         */
        public boolean isEditChanged() {
            boolean isEdited = isEdited();
            if (!isEdited) {
                return prevFrame != null;
            }
            return !frame.equals(prevFrame) || !getBhstProperties(frame).equals(prevDetailFrame);
        }

        public void saveState() {
            if (!isEdited()) {
                prevFrame = null;
                prevDetailFrame = null;
                return;
            }

            prevFrame = frame;
            // Copies the properties because the stored instance is changed in place and would
            // otherwise always equal the snapshot.
            prevDetailFrame = new DetailProperties(getBhstProperties(prevFrame));
        }

        /**
         * Never returns null. A null frame gets a fresh instance that is not stored. Otherwise the
         * entry is created on first use with the frame's default transparency, and the stored
         * instance itself is returned, so changes made by callers persist.
         */
        public DetailProperties getBhstProperties(Frame frame) {
            if (frame == null) {
                return new DetailProperties();
            }
            String frameName = frame.getName();

            // Keyed by name, so two frames with the same name share one set of properties.
            if (!bhstPropertiesMap.containsKey(frameName)) {
                DetailProperties bhstProperties = new DetailProperties();
                bhstProperties.setTransparency(frame.getTransparencyForDetail());
                bhstPropertiesMap.put(frameName, bhstProperties);
                return bhstProperties;
            }

            return bhstPropertiesMap.get(frameName);
        }

        public boolean hasSaveFrame() {
            return savedFrame != null;
        }

        public void saveFrame() {
            savedFrame = frame;
        }

        public void claerSaveFrame() {
            savedFrame = null;
        }

        public Frame getFrame() {
            return frame;
        }

        public void setFrame(Frame frame) {
            this.frame = frame;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must stay in step with the Parcel constructor.
            dest.writeParcelable(this.frame, flags);
            dest.writeParcelable(this.savedFrame, flags);
            dest.writeParcelable(this.frameRect, flags);
            dest.writeParcelable(this.prevFrame, flags);
            dest.writeParcelable(this.prevDetailFrame, flags);

            dest.writeInt(bhstPropertiesMap.size());
            for (Map.Entry<String, DetailProperties> entry : bhstPropertiesMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
    }
}

/*
 * Runs the stamp layer of the photo editor: it keeps the stamps placed on the photo, turns touch
 * gestures into focus, drag, scale, rotate, flip and drag-to-delete actions, and records each
 * change as an undoable command. Per-type behaviour (default, beauty, collage) is handed to a
 * ControlDefaultStrategy looked up by stamp type, with DEFAULT as the fallback. stampList (newest
 * at index 0), focusedStamp, selectedStamp (the template for the next tapped-in stamp) and
 * prevStampInfo (the snapshot taken at the start of a change) are shared by every gesture path.
 * lazyInit must run before anything touches layerCtrl or the stamp overlay.
 */
package com.welsatra.camera.open.edit.stamp;

import static com.welsatra.camera.open.edit.model.EditType.COLLAGE_LIST;
import static com.welsatra.camera.open.edit.model.EditType.STAMP;
import static com.welsatra.camera.open.edit.model.EditType.TEXT;
import static com.welsatra.camera.open.edit.stamp.StampObjectCtrl.Type.NONE;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.strategy.MemoryStrategy;
import com.welsatra.camera.open.edit.controller.DetailEditor;
import com.welsatra.camera.open.edit.controller.StampDetailEditStrategy;
import com.welsatra.camera.open.edit.controller.TransparencyEditor;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.listener.AnimationEndListener;
import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.ControlDefaultStrategy.ControlStrategyType;
import com.welsatra.camera.open.edit.stamp.StampObjectCtrl.Type;
import com.welsatra.camera.open.edit.stamp.undo.UndoAddCommand;
import com.welsatra.camera.open.edit.stamp.undo.UndoBHSTCommand;
import com.welsatra.camera.open.edit.stamp.undo.UndoClearAllCommand;
import com.welsatra.camera.open.edit.stamp.undo.UndoCommand;
import com.welsatra.camera.open.edit.stamp.undo.UndoDeleteCommand;
import com.welsatra.camera.open.edit.stamp.undo.UndoTextCommand;
import com.welsatra.camera.open.edit.stamp.undo.UndoTransformCommand;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampType;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.CameraImageCacheHelper;
import com.welsatra.common.android.utils.helper.EndAnimationListener;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.welsatra.toybox.drawablefactory.BitmapHolderDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

/**
 * Receives gesture callbacks through StampTouchListener; every callback returns early while
 * isAllStampTouchable is false, which is how video export freezes the stamps.
 */
public class StampCtrl implements EditGestureListener.StampTouchListener {

    public static final LogObject LOG = new LogObject(StampCtrl.class.getSimpleName());

    /**
     * Bundle keys written by onSaveState and read back by onRestoreState.
     */
    private static final String PARAM_CURRENT_STAMP_LIST = "paramCurrentStampList";
    private static final String PARAM_PREV_STAMPINFO_LIST = "paramPrevStampInfoList";
    private static final String PARAM_SELECTED_STAMP_MAP = "paramSelectedStampMap";
    private static final String PARAM_CURRENT_DECO_TYPE = "paramCurrentDecoType";

    /**
     * Package-visible keys for the focused stamp's overlay animation values; they are written only
     * when the detail editor is open on that stamp, and the strategies receive the same Bundle in
     * restoreStampObject.
     */
    static final String PARAM_PREV_X_DITANCE_FOR_ANI = "paramPrevXDistanceForAni";
    static final String PARAM_PREV_Y_DITANCE_FOR_ANI = "paramPrevYDistanceForAni";
    static final String PARAM_PREV_SCALE_FOR_ANI = "paramPrevScaleForAni";
    static final String PARAM_PREV_DEGREES_FOR_ANI = "paramPrevDegreesForAni";

    /**
     * Reference width for screenSizeRatio: a display 1080 px wide gives 1080 / 480 = 2.25.
     */
    private static final float DEFAULT_SCREEN_WIDTH = 480f;

    /**
     * Callbacks into the hosting screen; the queries let that screen veto stamp scrolling and
     * detail editing.
     */
    public interface OnUIChangeListener {
        void onHideStampList();

        void onHideTextColorUI();

        void startBlindAnimation(boolean isShow);

        void hidePopup();

        boolean isBlockStampScroll();

        void onSelectedStamp(StampObject stampObject);

        boolean isBlockDetail();

        boolean isChangingUIByGnb();

        /**
         * No-op default so that onUIChangeListener never needs a null check; all three queries
         * return false, so nothing is blocked until a real listener is set.
         */
        OnUIChangeListener NULL = new OnUIChangeListener() {

            @Override
            public void onHideStampList() {

            }

            @Override
            public void startBlindAnimation(boolean isShow) {

            }

            @Override
            public void hidePopup() {

            }

            @Override
            public void onHideTextColorUI() {

            }

            @Override
            public boolean isBlockStampScroll() {
                return false;
            }


            @Override
            public void onSelectedStamp(StampObject stampObject) {

            }

            @Override
            public boolean isBlockDetail() {
                return false;
            }


            @Override
            public boolean isChangingUIByGnb() {
                return false;
            }

        };
    }

    /**
     * Static, so every instance shares it and the latest constructor overwrites it; selectStamp
     * multiplies it into the zoom of downloadable and date-time stamps.
     */
    public static float screenSizeRatio = 1.0f;

    /**
     * Draws the focus frame and its buttons for the focused stamp, answers which button lies under
     * a point, and runs one-finger transforms while a handle is active.
     */
    final StampObjectCtrl stampObjectCtrl;

    /**
     * Passed to StampObject.Builder.build for new stamps; it is set by the two-argument
     * selectStamp and by onMultiScroll whenever a template is selected, and onAddStamp keeps it
     * unchanged across the focus change.
     */
    boolean applyScreenScaleToNewStamp;

    /**
     * Stays null until lazyInit, so focus changes that reach bringToTop or updateZIndex must not
     * run before it.
     */
    public LayerZindexController layerCtrl;

    /**
     * Index 0 holds the newest stamp. The drawing loops walk from the end, so index 0 is painted
     * last and appears on top. deleteAll keeps cleared stamps here with isVisible false so that
     * their undo command can bring them back.
     */
    ArrayList<StampObject> stampList = new ArrayList<StampObject>();
    /**
     * The top entry is the most recent change; the undo button is visible only while this stack
     * holds entries.
     */
    Stack<UndoCommand> undoCommandStack = new Stack<UndoCommand>();
    StampObject focusedStamp;

    /**
     * Multi-touch transforms only run while this is true, and bringToFrontBottomLayout does
     * nothing while it is true.
     */
    private boolean stampMode;
    private boolean isManualModeAnimating = false;
    /**
     * Cleared by prepareVideo and set again by releaseVideo; while it is false every touch
     * callback ignores input.
     */
    private boolean isAllStampTouchable = true;
    /**
     * Set by onMultiDown when the line between the two fingers crosses the focused stamp, and
     * cleared on onMultiUp or onTransformEnd; onMultiScroll only transforms while it is set.
     */
    private boolean isMultiTouchTransforming;
    /**
     * Makes onMoveStart run once per drag; onTransformEnd resets it and calls onMoveEnd.
     */
    private boolean isMoving;

    private Activity owner;
    private EditModel editModel;
    private EditLayoutHolder layoutHolder;
    private ViewGroup parentLayout;
    private ImageButton undoButton;
    private ImageView photoView;
    private ScreenScaleUtil scaleUtil;
    /**
     * Template for the next stamp added by tapping. savePrevStateForChangeGNB overwrites it with a
     * snapshot of the last edited stamp, so a new stamp copies that stamp's scale and properties.
     */
    private StampSaveInstance selectedStamp;
    /**
     * Snapshot of the focused stamp before the current change. savePrevStampInfo fills it only
     * while it is null, so a drag made of many scroll events keeps the state from before its first
     * event; it is cleared once an undo command has taken it.
     */
    private StampSaveInstance prevStampInfo;
    /**
     * Baseline recorded by saveState; isEditChanged compares the current stamps against it, and it
     * survives through the saved Bundle.
     */
    private ArrayList<StampSaveInstance> prevStampInfoList = new ArrayList<StampSaveInstance>();
    private DetailEditor editor;
    private final TransparencyEditor transparencyEditor;
    private final StampDetailEditStrategy stampDetailEditStrategy;
    private ViewFindableById viewFindableById;
    private EditListener editListener;

    /**
     * Copy of the focused stamp's properties made by getFocusedStampImageProperties;
     * changeFocusedBitmap treats it as the state before the edit, both for its no-change check and
     * for the undo snapshot.
     */
    private DetailProperties propertiesBeforeManualEdit;

    /**
     * Counts consecutive deletes; once incrementAndGetClearAllState reports true, the DELETE
     * button offers to clear everything. Adding a stamp or switching stamp mode resets the count.
     */
    private StampClearCounter stampClearCounter = new StampClearCounter();

    /**
     * Filled by prepareVideo with the drawables of visible animated stamps; duration holds the
     * longest of their animations.
     */
    private List<BitmapHolderDrawable> videoDrawables;
    private Context context;
    private int duration;
    private ControlDefaultStrategy currentStrategy;
    private boolean inited = false;

    public static final String AREA_CODE_SPC = "cmr_spc";

    public static final String AREA_CODE_TSC = "cmr_tsc";

    /**
     * getControlStrategy falls back to the DEFAULT entry, so an unregistered type behaves like
     * DEFAULT.
     */
    private Map<ControlStrategyType, ControlDefaultStrategy> strategyMap = new HashMap<ControlStrategyType, ControlDefaultStrategy>();
    private OnStateChangedListener onStateChangedListener;
    /**
     * Starts as the no-op NULL listener until the host sets one.
     */
    private OnUIChangeListener onUIChangeListener = OnUIChangeListener.NULL;

    /**
     * Handles the buttons drawn around the focused stamp: delete, open the detail editor, and
     * flip.
     */
    final StampObjectCtrl.OnStampButtonClickListener onStampButtonClickListener = new StampObjectCtrl.OnStampButtonClickListener() {
        @Override
        public void onClick(final StampObjectCtrl.Type type, final StampObject stampObject) {
            switch (type) {
                case DELETE:
                    // When the counter reaches its threshold, a clear-all dialog replaces the
                    // single delete. The shared listener clears every stamp on the positive
                    // button; any other button deletes only the tapped stamp, so declining still
                    // completes the original delete.
                    if (stampClearCounter.incrementAndGetClearAllState(stampList)) {
                        DialogInterface.OnClickListener positiveOnClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The event area code depends on whether the editor is in text
                                // mode.
                                String code = editModel.getEditType() == EditType.TEXT ? AREA_CODE_TSC
                                        : AREA_CODE_SPC;
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    resetDeleteCount();
                                    NStatHelper.sendEvent(editModel.getEditMode(), code, "clearall");
                                    deleteAll();
                                } else {
                                    NStatHelper.sendEvent(editModel.getEditMode(), code, "cancel");
                                    onClickDelete(stampObject);
                                }
                                AlertDialogHelper.dismissDialogSafely(dialog);
                            }
                        };
                        String title = context.getString(R.string.clear_all);
                        AlertDialogHelper.showAlertDialog(context, title, R.string.alert_common_cancel,
                                R.string.alert_clear_all_positive, positiveOnClick, null, false);
                    } else {
                        onClickDelete(stampObject);
                    }
                    break;
                case EDIT:
                    // Nothing opens when no editor has been set, for text and collage-list stamps,
                    // when the host blocks detail editing, during a navigation-bar change, or when
                    // no stamp is focused. hidePopup runs before the navigation-bar check.
                    if (editor == null) {
                        return;
                    }
                    if (isNotEditable(stampObject)) {
                        return;
                    }
                    if (onUIChangeListener.isBlockDetail()) {
                        return;
                    }
                    onUIChangeListener.hidePopup();
                    if(onUIChangeListener.isChangingUIByGnb()) return;
                    if (!hasFocusedStamp()) {
                        return;
                    }
                    // Animated stamps get only the transparency editor; every other stamp gets the
                    // full detail editor. Both use the same edit strategy.
                    if (stampObject.stampItem.stampType == StampType.ANIMATED) {
                        transparencyEditor.show(stampDetailEditStrategy);
                    } else {
                        editor.show(stampDetailEditStrategy);
                    }
                    break;
                case FLIP:
                    // 뒤집기
                    if (stampObjectCtrl.isProcessing()) {
                        return;
                    }
                    savePrevStampInfo(focusedStamp);
                    stampObjectCtrl.setProcessing(true);
                    // Besides returning a copy, this call also records propertiesBeforeManualEdit.
                    final DetailProperties detail = getFocusedStampImageProperties();
                    detail.isFliped = !detail.isFliped;
                    stampObject.flip(new EndAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            stampObject.setDetailProperties(detail);
                            selectedStamp.zoomLevelX *= -1;
                            UndoTransformCommand undoCommand = new UndoTransformCommand(prevStampInfo);
                            pushCommandStack(undoCommand);
                            prevStampInfo = null;
                            savePrevStateForChangeGNB(focusedStamp);
                            onStateChangedListener.onStateChanged();
                            stampObjectCtrl.setProcessing(false);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * layoutHolder has to be assigned before initViews and owner before initScreenSizeRatio. The
     * stamp overlay, layer controller and view stub are deferred to lazyInit.
     */
    public StampCtrl(Activity activity, ViewFindableById viewFindableById, EditListener listener,
                     OnStateChangedListener onStateChagnedListener, EditModel editModel, EditLayoutHolder layoutHolder, ImageView photoView, TransparencyEditor transparencyEditor) {
        this.owner = activity;
        this.context = activity;
        this.viewFindableById = viewFindableById;
        this.editListener = listener;
        this.onStateChangedListener = onStateChagnedListener;
        this.stampObjectCtrl = new StampObjectCtrl();
        this.editModel = editModel;
        this.layoutHolder = layoutHolder;
        this.photoView = photoView;
        this.transparencyEditor = transparencyEditor;
        initViews();
        initScreenSizeRatio();

        // Registering DEFAULT first is required: every strategy lookup falls back to it, and
        // without it currentStrategy would be null.
        registerControlStrategy(ControlStrategyType.DEFAULT, new ControlDefaultStrategy(this, editListener, layoutHolder));
        setControlStrategy(ControlStrategyType.DEFAULT);
        stampDetailEditStrategy = new StampDetailEditStrategy(this, layoutHolder.getParentLayout(), editModel);
    }

    public void setOnUIChangeListener(OnUIChangeListener onUIChangeListener) {
        this.onUIChangeListener = onUIChangeListener;
    }

    public void setEditor(DetailEditor editor) {
        this.editor = editor;
    }

    public void resetDeleteCount() {
        stampClearCounter.resetDeleteCount();
    }

    /**
     * An unregistered type resolves to the DEFAULT strategy.
     */
    public void setControlStrategy(ControlStrategyType controlStrategyType) {
        this.currentStrategy = getControlStrategy(controlStrategyType);
    }

    /**
     * Beauty types map to BEAUTY, collage types to COLLAGE and everything else to DEFAULT, with
     * beauty checked first; each lookup falls back to DEFAULT when that type is unregistered.
     */
    private ControlDefaultStrategy getControlStrategyByDecoType(EditType decoTyoe) {
        if (decoTyoe.isBeautyType()) {
            return getControlStrategy(ControlStrategyType.BEAUTY);
        }
        if (decoTyoe.isCollageType()) {
            return getControlStrategy(ControlStrategyType.COLLAGE);
        }
        return getControlStrategy(ControlStrategyType.DEFAULT);
    }

    private ControlDefaultStrategy getControlStrategy(ControlStrategyType controlStrategyType) {
        ControlDefaultStrategy strategy = strategyMap.get(controlStrategyType);
        return strategy == null ? strategyMap.get(ControlStrategyType.DEFAULT) : strategy;
    }

    public void registerControlStrategy(ControlStrategyType controlStrategyType, ControlDefaultStrategy strategy) {
        strategyMap.put(controlStrategyType, strategy);
    }

    /**
     * The undo button is optional: when the layout lacks it, every method that shows or hides it
     * returns early on the null check.
     */
    private void initViews() {
        parentLayout = layoutHolder.getParentLayout();

        undoButton = (ImageButton) parentLayout.findViewById(R.id.edit_undo);

        if (undoButton == null) {
            return;
        }

        undoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                undo();
            }
        });

        ResType.BG.apply(undoButton, Option.DEEPCOPY, StyleGuide.BG01_01);
        ResType.IMAGE.apply(undoButton, Option.DEEPCOPY, StyleGuide.FG02_01);

    }

    /**
     * Idempotent through the inited flag. It is called from addStamp and onRestoreState, so the
     * stamp support views, layerCtrl and the overlay controller exist before the first stamp is
     * added. It starts with the undo button hidden.
     */
    public void lazyInit() {
        if (inited) {
            return;
        }
        inited = true;
        inflateViewStub();

        layerCtrl = new LayerZindexController(this);
        stampObjectCtrl.init(this, editModel, layoutHolder.getParentLayout(), onStampButtonClickListener);

        setStampUndoBtnEnabled(false);
    }

    /**
     * Hiding always takes effect. Showing is skipped in collage mode and in text colour mode, and
     * otherwise follows the undo history: after the last command has been undone the button stays
     * GONE.
     */
    public void setVisibleOverlayButton(boolean isVisible) {
        if (undoButton == null) {
            return;
        }

        if (!isVisible) {
            undoButton.setVisibility(View.GONE);
            return;
        }
        if (editModel.getEditType().isCollageType()) {
            return;
        }
        if (layoutHolder.isTextColorChangeMode()) {
            return;
        }
        undoButton.setVisibility(undoCommandStack.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Text and collage-list stamps never open the detail editor.
     */
    private boolean isNotEditable(StampObject stampObject) {
        EditType type = stampObject.type;
        return type == COLLAGE_LIST || type == TEXT;
    }

    private void setStampUndoBtnEnabled(boolean enabled) {
        if (undoButton == null) {
            return;
        }
        undoButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Live mode has no stamp support layout. After the first inflate the stub is replaced in the
     * hierarchy, so its id no longer resolves and later calls skip it.
     */
    private void inflateViewStub() {
        if (editModel.isLiveMode()) {
            return;
        }
        ViewStub viewStub = (ViewStub)viewFindableById.findViewById(R.id.stamp_support_layout_stub);
        if (viewStub != null) {
            viewStub.inflate();
        }
    }

    /**
     * Focuses the stamp under the finger and hides the handles while it is held. The boolean
     * result tells the gesture detector whether a stamp took the long press.
     */
    @Override
    public boolean onLongPress(Point currentPoint, Point prevScrolledPoint) {

        if (!isAllStampTouchable) {
            return false;
        }

        setFocusStamp(findNearestStamp(currentPoint));
        stampObjectCtrl.setVisibleHandler(false);

        if (hasFocusedStamp()) {
            bringToFrontStampViews();
            sendNClickEventByFocusedStamp("longpress");
        }

        currentStrategy.onLongPress();
        return hasFocusedStamp();
    }

    @Override
    public void onDown(Point point) {
        if (!isAllStampTouchable) {
            return;
        }
        currentStrategy.onDown(point);
    }

    /**
     * Closes a running screen scale only once; repeated calls after setRunningScale(false) do
     * nothing.
     */
    @Override
    public void onScaleEnd() {
        if (!scaleUtil.isRunningScale()) {
            return;
        }
        scaleUtil.setRunningScale(false);
        scaleUtil.getScale();
    }

    /**
     * The overlay's one-finger transform ends first, then the one-way transform coordinates reset,
     * then the strategy reacts and the handles reappear.
     */
    @Override
    public void onUp(Point point) {
        if (!isAllStampTouchable) {
            return;
        }

        if (stampObjectCtrl.isActivate()) {
            stampObjectCtrl.deactivate(point, editModel, getStampNClickAreaCode());
        }

        if (hasFocusedStamp()) {
            focusedStamp.resetOneWayPrevTransCoord();
        }

        currentStrategy.onUp();

        stampObjectCtrl.setVisibleHandler(true);

        if (!hasFocusedStamp()) {
            return;
        }
        StampObject stampObject = getFocusedStamp();
        // A release that ends a scale gesture only clears the scale flag while the trash is
        // hidden, so the stamp is not deleted then; moveStamp clears this flag when the finger
        // enters the bottom area.
        if (stampObject.isScaleFlag() && !layoutHolder.isVisibleTrash()) {
            stampObject.setScaleFlag(false);
            return;
        }

        // Deletion needs the finger both inside the stamp and in the bottom area; otherwise the
        // trash animation is dismissed.
        if (stampObject.isContains(point) && isDeleteY(point.y)) {
            stampObjectCtrl.hide();
            layoutHolder.startDeleteAnimation(focusedStamp.stampImageView);
        } else {
            layoutHolder.startTrashAnimation(false);
        }
    }

    /**
     * Ends a two-finger transform: the strategy reacts, the transform flag clears and the stamp
     * finalises its rotation.
     */
    @Override
    public void onMultiUp() {
        if (!isAllStampTouchable) {
            return;
        }
        if (focusedStamp == null) {
            return;
        }

        currentStrategy.onMultiUp();

        isMultiTouchTransforming = false;
        this.focusedStamp.onRotateEnd();
    }

    /**
     * A tap with a stamp focused only moves focus to the stamp under the tap, or clears it. A tap
     * on empty space with nothing focused adds a copy of selectedStamp at that point, unless the
     * template is a collage type. Taps are ignored while an overlay handle is active or in text
     * colour mode.
     */
    @Override
    public void onSingleTapUp(Point point, boolean isLongPress) {
        if (!isAllStampTouchable) {
            return;
        }
        if (stampObjectCtrl.isActivate()) {
            return;
        }

        if (layoutHolder.isTextColorChangeMode()) {
            return;
        }
        if (hasFocusedStamp()) {
            setFocusStamp(null);
            if (!findAndSelectStamp(point)) {
                hidePopup();
            }
        } else {
            if (!findAndSelectStamp(point)) {
                if ((selectedStamp != null) && !selectedStamp.type.isCollageType()) {
                    addStamp(point, true);
                }
                hidePopup();
            }
        }

    }

    @Override
    public void onScroll(Point currentPoint, float distanceX, float distanceY) {
        if (!isAllStampTouchable) {
            return;
        }
        // The snapshot is taken before the move so that onTransformEnd can push an undo entry with
        // the state from before the drag.
        savePrevStampInfo(focusedStamp);

        if (stampObjectCtrl.isActivate()) {
            stampObjectCtrl.oneFingerTransform(this, focusedStamp, currentPoint, distanceX, distanceY);

        } else {

            // Scroll distances are negated and truncated to whole pixels before the move: a
            // distanceX of 3.7 becomes a move of -3.
            PointF distancePoint = new PointF((int) -distanceX, (int) -distanceY);

            moveStamp(focusedStamp, distancePoint, currentPoint);
        }
    }

    /**
     * In text colour mode only the already focused stamp can be dragged. Otherwise the stamp under
     * the finger gets focus without being raised, and true tells the caller that a stamp took the
     * drag.
     */
    @Override
    public boolean onFirstMoveEvent(Point point) {
        if (!isAllStampTouchable) {
            return false;
        }
        if (layoutHolder.isTextColorChangeMode()) {
            return hasFocusedStamp() && focusedStamp.isContains(point);
        }
        StampObject stampObject = findStamp(point);
        if (stampObject == null) {
            return false;
        }

        setFocusStampWithoutBringToTop(stampObject);
        stampObjectCtrl.setVisibleHandler(false);
        return true;
    }

    /**
     * A two-finger transform starts only in stamp mode, and only when the line through both touch
     * points crosses the focused stamp.
     */
    @Override
    public void onMultiDown(float[] multiTouchPointsLocation) {
        if (!isAllStampTouchable) {
            return;
        }
        if (!stampMode) {
            return;
        }
        if (isIntersectInStamp(multiTouchPointsLocation)) {

            isMultiTouchTransforming = true;
            stampObjectCtrl.setVisibleHandler(false);
            hidePopup();
        }
    }

    /**
     * Returns true without acting while touches are disabled, which consumes the gesture. It
     * returns false outside stamp mode or when no transform started, so the caller can treat the
     * gesture as something else. The bottom layout and blind animation are updated before those
     * checks.
     */
    @Override
    public boolean onMultiScroll(Point point1, Point point2, float display, float distanceScale, float[] multiTouchPointsLocation) {
        if (!isAllStampTouchable) {
            return true;
        }
        bringToFrontBottomLayout();
        onUIChangeListener.startBlindAnimation(true);

        if (!stampMode) {
            return false;
        }

        if (selectedStamp != null) {
            applyScreenScaleToNewStamp = true;
        }
        if (!isMultiTouchTransforming) {
            return false;
        }
        savePrevStampInfo(focusedStamp);

        if (hasFocusedStamp()) {
            focusedStamp.scaleAndRotateForMultiTouch(display, distanceScale, multiTouchPointsLocation);
            stampObjectCtrl.drawFocusRect(focusedStamp.isEnabledTick());
        }

        return true;
    }

    /**
     * Rotates the focus rectangle's corner coordinates by the stamp's angle around its centre and
     * builds two lines from them. The two-finger line counts as crossing the stamp when its
     * intersection with either of those lines falls inside the stamp.
     */
    private boolean isIntersectInStamp(float[] multiTouchPointsLocation) {
        if (this.focusedStamp == null) {
            return false;
        }
        RectF rect = this.focusedStamp.getFocusRect(true);

        Matrix transformMatrix = new Matrix();
        transformMatrix.postRotate(focusedStamp.absRotateAngle, focusedStamp.center.x, focusedStamp.center.y);

        float[] points = new float[]{rect.left, rect.top, rect.right, rect.bottom};

        transformMatrix.mapPoints(points);

        float[] axis1 = new float[]{points[0], points[1], points[2], points[3]};
        float[] axis2 = new float[]{points[2], points[1], points[0], points[3]};
        float[] point1 = getIntersectPoint(multiTouchPointsLocation, axis1);
        if (focusedStamp.isContains(new Point((int) point1[0], (int) point1[1]))) {
            return true;
        }
        float[] point2 = getIntersectPoint(multiTouchPointsLocation, axis2);

        return focusedStamp.isContains(new Point((int) point2[0], (int) point2[1]));
    }

    /**
     * Each line is written as a*x + b*y = c from its two points, laid out as {x1, y1, x2, y2}, and
     * solved by Cramer's rule. For the axis (0,0)-(10,10) and touches (0,10)-(10,0): a1=10,
     * b1=-10, c1=0, a2=-10, b2=-10, c2=-100, det=-200, which gives (5,5). Parallel lines have det
     * 0 and return Float.MAX_VALUE coordinates, a point far from any stamp.
     */
    private float[] getIntersectPoint(float[] multiTouchPointsLocation, float[] axis) {

        float a1 = axis[3] - axis[1];
        float a2 = multiTouchPointsLocation[3] - multiTouchPointsLocation[1];
        float b1 = axis[0] - axis[2];
        float b2 = multiTouchPointsLocation[0] - multiTouchPointsLocation[2];
        float c1 = a1 * axis[0] + b1 * axis[1];
        float c2 = a2 * multiTouchPointsLocation[0] + b2 * multiTouchPointsLocation[1];

        float det = a1 * b2 - a2 * b1;

        if (det == 0) {
            return new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        } else {
            return new float[]{(b2 * c1 - b1 * c2) / det, (a1 * c2 - a2 * c1) / det};
        }
    }

    /**
     * Distances here are point2 minus point1. They are negated for oneFingerTransform to match the
     * sign that onScroll passes in.
     */
    @Override
    public boolean onMoveAfterLongDown(Point point1, Point point2) {
        if (!isAllStampTouchable) {
            return false;
        }
        if (this.focusedStamp == null) {
            return false;
        }
        savePrevStampInfo(focusedStamp);

        float distanceX = (float) point2.x - (float) point1.x;
        float distanceY = (float) point2.y - (float) point1.y;

        if (stampObjectCtrl.isActivate()) {
            stampObjectCtrl.oneFingerTransform(this, this.focusedStamp, point2, -distanceX, -distanceY);
        } else {

            moveStamp(this.focusedStamp, new PointF(distanceX, distanceY), point2);
        }

        return true;
    }

    /**
     * Hidden (deleted) stamps are skipped, so they keep their old zoom.
     */
    public void zoom(float toScale, int focusX, int focusY) {
        for (StampObject stampObject : stampList) {
            if (!stampObject.isVisible) {
                continue;
            }
            stampObject.zoom(toScale, toScale, focusX, focusY);
        }
    }

    public void selectStamp(Stamp stampItem, EditType decoType) {
        applyScreenScaleToNewStamp = true;
        selectStamp(stampItem, decoType, null);
    }

    /**
     * A null item clears the template. Downloadable and date-time stamps are scaled by
     * screenSizeRatio and built-in ones are not: an effective scale of 1.0 becomes 2.25 on a 1080
     * px wide display. The text info is copied, so later changes to the caller's object do not
     * reach the template.
     */
    public void selectStamp(Stamp stampItem, EditType decoType, TextInfo textInfo) {
        if (stampItem == null) {
            selectedStamp = null;
            return;
        }
        selectedStamp = new StampSaveInstance(stampItem);

        selectedStamp.type = decoType;
        selectedStamp.textInfo = new TextInfo(textInfo);

        if (stampItem.isDownloadableItem || stampItem.isDateTimeStamp()) {
            selectedStamp.zoomLevelX = stampItem.getEffectiveScale() * screenSizeRatio;
            selectedStamp.zoomLevelY = stampItem.getEffectiveScale() * screenSizeRatio;
        } else {
            selectedStamp.zoomLevelX = stampItem.getEffectiveScale();
            selectedStamp.zoomLevelY = stampItem.getEffectiveScale();
        }
    }

    public void setScaleUtil(ScreenScaleUtil scaleUtil) {
        this.scaleUtil = scaleUtil;
    }

    /**
     * Stamp hit-testing is blocked while a stamp animates or while touches are disabled for video
     * export.
     */
    public boolean isBlockFindStamp() {
        return stampObjectCtrl.isStampAnimating() || !isAllStampTouchable;
    }

    /**
     * Paired with onMoveEnd; while a stamp is dragged the undo button, handles and popup are
     * hidden and the blind animation runs.
     */
    private void onMoveStart() {
        setVisibleOverlayButton(false);
        stampObjectCtrl.setVisibleHandler(false);
        onUIChangeListener.hidePopup();
        onUIChangeListener.startBlindAnimation(true);
    }

    private void onMoveEnd() {
        setVisibleOverlayButton(true);
        stampObjectCtrl.setVisibleHandler(true);
        onUIChangeListener.startBlindAnimation(false);
    }

    /**
     * Does nothing in stamp mode or in text colour mode, so the bottom layout is raised only
     * outside those states.
     */
    public void bringToFrontBottomLayout() {
        if (stampMode) {
            return;
        }
        if (layoutHolder.isTextColorChangeMode()) {
            return;
        }
        layoutHolder.bringToFrontBottomLayout();
    }

    /**
     * Tests the focusedStamp field rather than the argument. An existing snapshot is kept, so one
     * gesture produces a single undo entry.
     */
    private void savePrevStampInfo(StampObject stampObject) {
        if (this.focusedStamp == null) {
            return;
        }
        if (prevStampInfo != null) {
            return;
        }
        prevStampInfo = new StampSaveInstance(stampObject);
    }

    /**
     * If the focused stamp's strategy handles the end of the transform itself, the snapshot is
     * dropped and no undo entry is made. Otherwise the transform is recorded, the drag state is
     * reset and the stamp becomes the template for the next addition.
     */
    @Override
    public void onTransformEnd() {
        if (!isAllStampTouchable) {
            return;
        }
        if (prevStampInfo == null) {
            return;
        }
        if (focusedStamp == null) {
            return;
        }
        if (getControlStrategyByDecoType(focusedStamp.type).onTransformEnd(this.focusedStamp.type)) {
            prevStampInfo = null;
            return;
        }

        UndoTransformCommand undoCommand = new UndoTransformCommand(prevStampInfo);
        pushCommandStack(undoCommand);
        prevStampInfo = null;

        this.isMultiTouchTransforming = false;
        this.focusedStamp.onRotateEnd();
        isMoving = false;
        onMoveEnd();
        savePrevStateForChangeGNB(focusedStamp);
        onStateChangedListener.onStateChanged();
    }

    public boolean isManualModeAnimating() {
        return isManualModeAnimating;
    }

    public void setManualModeAnimatingStatus(boolean isManualModeAnimating) {
        this.isManualModeAnimating = isManualModeAnimating;
    }

    /**
     * true raises the focused stamp temporarily; false brings the stamp views forward, restores
     * the stamp's saved z-index and then updates it.
     */
    public void bringToTopFocusStampTemp(boolean enable) {
        if (enable) {
            layerCtrl.adjustZIndexTopTemporarily(focusedStamp);
        } else {
            bringToFrontStampViews();
            layerCtrl.restoreZIndex(focusedStamp);
            layerCtrl.updateZIndex(focusedStamp);
        }
    }

    /**
     * Counts only visible animated stamps. At or above the memory limit it shows an alert and
     * returns true, so the caller gives up on the addition.
     */
    public boolean isMaxAnimatedStampCount() {
        //애니메이션 스탬프 개수 제한
        if (getAnimatedStampCount() >= MemoryStrategy.getMaxAnimatedStampCount()) {
            new CustomAlertDialog.Builder(owner).contentText(String.format(Locale.US,
                    owner.getString(R.string.max_stamp_alert),
                            MemoryStrategy.getMaxAnimatedStampCount())).positiveText(R.string.button_confirm).show();
            return true;
        }
        return false;
    }

    /**
     * The animated-stamp limit applies only when the template is an animated stamp.
     */
    public void addStamp(Point point, boolean isStampSelectAnim) {
        if (selectedStamp != null) {
            if (selectedStamp.stampItem.stampType == StampType.ANIMATED) {
                if (isMaxAnimatedStampCount()) {
                    return;
                }
            }
        }
        addStamp(point, isStampSelectAnim, true);
    }

    /**
     * Nothing is added for a point in the bottom area, without a complete template, or when the
     * strategy forbids it. The load-error callback removes whatever stamp is focused when the
     * error arrives (the new non-collage stamp becomes focused in onAddStamp) and reports low
     * memory.
     */
    public void addStamp(Point point, boolean isStampSelectAnim, boolean notifyListener) {
        if (layoutHolder.isBottomArea(point.y)) {
            return;
        }
        if (selectedStamp == null) {
            return;
        }
        if (selectedStamp.type == null) {
            return;
        }
        if (selectedStamp.stampItem == null) {
            return;
        }
        if (currentStrategy.preventAddStamp()) {
            return;
        }
        lazyInit();
        resetDeleteCount();

        StampObject stampObject = new StampObject.Builder(selectedStamp, parentLayout, point).screenScaleMatrix(scaleUtil.getCurrentScaleMatrix()).onErrorListener(new StampObject.OnErrorListener() {
            @Override
            public void onLoadError() {
                deleteFocusedStamp();

                new CustomAlertDialog.Builder(context).contentText(R.string.insufficient_memory).positiveText(R.string.ok).show();
            }
        }).build(applyScreenScaleToNewStamp);
        onAddStamp(stampObject);
        if (isStampSelectAnim) {
            stampObject.startSelectAnimation();
        }
        if (notifyListener) {
            editListener.onStampSelected(selectedStamp.type);
        }
        currentStrategy.onUp();
    }


    /**
     * Collage stamps always go through the COLLAGE strategy, whatever the current one. New stamps
     * go to index 0, the top, and only non-collage stamps take focus. The screen-scale flag is
     * saved and restored around the focus change so that focus handling cannot change it.
     * onRestoreState uses this method as well.
     */
    void onAddStamp(StampObject stampObject) {
        if (stampObject == null) {
            return;
        }
        ControlDefaultStrategy tempStrtegy = currentStrategy;
        if (stampObject.type.isCollageType()) {
            tempStrtegy = getControlStrategy(ControlStrategyType.COLLAGE);
        }
        tempStrtegy.onAddStamp(stampObject);

        boolean tmp = applyScreenScaleToNewStamp;
        stampList.add(0, stampObject);
        if (!stampObject.type.isCollageType()) {
            setFocusStamp(stampObject);
        }
        applyScreenScaleToNewStamp = tmp;
        bringToFrontBottomLayout();

        onStateChangedListener.onStateChanged();
    }

    /**
     * Only BEAUTY_FACE selects the BEAUTY strategy here, whereas type lookup elsewhere uses
     * isBeautyType. Collage stamps never trigger the trash. While the finger is in the bottom area
     * the trash is shown and the scale flag clears, so onUp can delete the stamp.
     */
    private void moveStamp(StampObject stampObject, PointF distancePoint, Point currentPoint) {
        if (stampObject == null) {
            return;
        }
        if (!isMoving) {
            onMoveStart();
            isMoving = true;
        }
        ControlDefaultStrategy tempStrategy = currentStrategy;
        EditType editType = stampObject.type;
        if (editType == EditType.BEAUTY_FACE) {
            tempStrategy = getControlStrategy(ControlStrategyType.BEAUTY);
        } else if (editType.isCollageType()) {
            tempStrategy = getControlStrategy(ControlStrategyType.COLLAGE);
        }
        tempStrategy.moveStamp(stampObject, distancePoint, currentPoint);

        stampObjectCtrl.drawFocusRect(false);

        if (stampObject.type.isCollageType()) {
            return;
        }
        if (isDeleteY(currentPoint.y)) {
            stampObject.setScaleFlag(false);
            layoutHolder.startTrashAnimation(true);

        } else {
            layoutHolder.startTrashAnimation(false);
        }
    }

    private boolean isDeleteY(float y) {
        return layoutHolder.isBottomArea(y);
    }

    /**
     * Makes the given stamp, retyped as the current edit type, the template for the next tapped-in
     * stamp.
     */
    public void savePrevStateForChangeGNB(StampObject stampObject) {
        selectedStamp = new StampSaveInstance(stampObject);
        selectedStamp.type = editModel.getEditType();
    }

    /**
     * The most recent command is undone and dropped before the focused stamp is deleted; the
     * delete then pushes its own undo entry.
     */
    public void deleteFocusedStampForDrag() {
        undoForDragDelete();
        onClickDelete(focusedStamp);
    }

    /**
     * Hides the stamp rather than destroying it and records an UndoDeleteCommand, so undo can show
     * it again. Focus then moves to the first remaining focusable stamp, or clears if there is
     * none.
     */
    private void onClickDelete(StampObject stampObject) {
        if (stampObject == null) {
            return;
        }
        if (stampObject.stampItem.stampType == StampType.ANIMATED) {
            stampObject.hide(false, false);
            stampObject.releaseAnimatedStamp();
        } else {
            stampObject.hide(false, false);
        }
        if (stampObject.type == TEXT) {
            onUIChangeListener.onHideTextColorUI();
        }
        stampObject.releaseAnimatedStamp();
        CameraImageCacheHelper.clearMemoryCache(false);
        pushCommandStack(new UndoDeleteCommand(stampObject, false));

        clearFocusStamp();
        setFocusRemainStamp();
        bringToFrontBottomLayout();

    }

    /**
     * Deletes permanently: every undo command that refers to the stamp is purged first, since it
     * cannot be replayed after destroy. The overlay is hidden before destroy.
     */
    public void deleteFocusedStamp() {
        if (focusedStamp == null) {
            return;
        }

        for (int i = undoCommandStack.size() - 1; i >= 0; i--) {
            UndoCommand undoCommand = undoCommandStack.get(i);
            if (focusedStamp == undoCommand.getStampObject()) {
                undoCommandStack.remove(undoCommand);
            }
        }
        if (undoCommandStack.isEmpty()) {
            setStampUndoBtnEnabled(false);
        }
        setFocus(false);

        focusedStamp.destroy();
        setFocusStamp(null);

        onStateChangedListener.onStateChanged();
        bringToFrontBottomLayout();
    }

    /**
     * The overlay is hidden while focusedStamp still refers to the stamp, because setFocus reads
     * that field.
     */
    public void clearFocusStamp() {
        setFocus(false);
        focusedStamp = null;
    }

    /**
     * Same as setFocusStamp, except that the stamp keeps its place in the layer order
     * (updateZIndex rather than bringToTop).
     */
    public void setFocusStampWithoutBringToTop(StampObject stampObject) {
        setFocusStamp(stampObject, true);
        if (stampObject == null) {
            return;
        }
        onUIChangeListener.onSelectedStamp(stampObject);
        layerCtrl.updateZIndex(stampObject);
        onStateChangedListener.onStateChanged();
        layoutHolder.bringToFrontBottomLayout();
    }

    /**
     * Returns NONE while the overlay is hidden, so taps cannot hit invisible buttons.
     */
    public Type findTypeByPoint(Point point) {
        if (!stampObjectCtrl.isVisible()) {
            return NONE;
        }
        return stampObjectCtrl.getButtonByPoint(point);
    }

    /**
     * Passing null only clears focus. For a stamp, the host is notified and the stamp moves to the
     * top layer.
     */
    public void setFocusStamp(StampObject stampObject) {
        setFocusStamp(stampObject, true);
        if (stampObject == null) {
            return;
        }

        onUIChangeListener.onSelectedStamp(stampObject);
        layerCtrl.bringToTop(stampObject);
        onStateChangedListener.onStateChanged();
    }

    /**
     * Re-focusing the same stamp does nothing. This method does not assign focusedStamp itself;
     * focus for the new stamp is handed to the current strategy, after the old focus is cleared.
     */
    public void setFocusStamp(StampObject stampObject, boolean isVisibleHandler) {
        if (stampObject == focusedStamp) {
            return;
        }
        if (hasFocusedStamp()) {
            clearFocusStamp();
        }
        currentStrategy.setFocusStamp(stampObject, isVisibleHandler);
    }

    /**
     * The strategy decides which stamps take part in hit-testing and bulk scaling.
     */
    private List<StampObject> getCurrentStampList() {
        return currentStrategy.getCurrentStampList();

    }

    /**
     * Finds nothing during the delete animation; otherwise returns the first stamp containing the
     * point, in the strategy list's order.
     */
    public StampObject findStamp(Point point) {

        if (layoutHolder.isDeleteAnimating()) {
            return null;
        }
        List<StampObject> currentStampList = getCurrentStampList();
        for (StampObject stampObject : currentStampList) {
            if (stampObject.isContains(point)) {
                return stampObject;
            }
        }
        return null;
    }

    private boolean findAndSelectStamp(Point point) {
        StampObject stampObject = findStamp(point);
        if (stampObject == null) {
            return false;
        }
        setFocusStamp(stampObject);
        return true;
    }

    /**
     * Collects every stamp containing the point and returns the last of them in list order, or
     * null when none contains it.
     */
    public StampObject findNearestStamp(Point point) {
        StampObject newFocus = null;
        List<StampObject> stampObjects = new ArrayList<StampObject>();

        List<StampObject> stampList = getCurrentStampList();
        for (ListIterator<StampObject> itr = stampList.listIterator(); itr.hasNext(); ) {
            StampObject stampObject = itr.next();
            if (stampObject.isContains(point)) {
                stampObjects.add(stampObject);
            }
        }
        if (!stampObjects.isEmpty()) {
            newFocus = focusedStamp;
            for (ListIterator<StampObject> itr = stampObjects.listIterator(stampObjects.size()); itr.hasPrevious(); ) {
                return itr.previous();
            }
        }
        return newFocus;
    }

    /**
     * Like undo, but without the follow-up steps: no extra related command, no refocusing of a
     * remaining stamp, and no change to the undo button.
     */
    public void undoForDragDelete() {

        if (undoCommandStack.empty()) {
            return;
        }
        UndoCommand undoCommand = undoCommandStack.pop();
        if (undoCommand == null) {
            return;
        }
        undoCommand.undo();
        selectedStamp = undoCommand.getSelectedStamp(selectedStamp);
        setFocusStamp(undoCommand.getStampObject());
    }

    /**
     * Pops and reverts the top command, restores the template it stored and focuses its stamp. A
     * text-addition undo also closes the text colour UI, checked against the focus from before the
     * undo.
     */
    public void undo() {
        if (undoCommandStack.empty()) {
            return;
        }
        UndoCommand topCommand = undoCommandStack.pop();
        if (topCommand == null) {
            return;
        }
        topCommand.undo();
        if (isTextAddUndo(topCommand)) {
            onUIChangeListener.onHideTextColorUI();
        }
        StampObject oldFocus = focusedStamp;
        selectedStamp = topCommand.getSelectedStamp(selectedStamp);
        setFocusStamp(topCommand.getStampObject());

        // Commands marked to continue also revert the newest earlier command for the same stamp,
        // scanning down from the top of the stack to index 1.
        if (topCommand.isUndoContinue() && !undoCommandStack.isEmpty()) {
            StampObject stampObject = topCommand.getStampObject();
            for (int i = undoCommandStack.size() - 1; i > 0; i--) {
                UndoCommand command = undoCommandStack.get(i);
                if (command.getStampObject() == stampObject) {
                    undoCommandStack.remove(command);
                    command.undo();
                    selectedStamp = command.getSelectedStamp(selectedStamp);
                    break;
                }
            }
        }
        StampObject tempFocus = focusedStamp;

        // When the undone change leaves nothing focused, another remaining stamp takes focus, and
        // the previous focus is used only if it is the sole candidate.
        if (tempFocus == null) {
            setFocusRemainStamp(oldFocus);
        } else {
            stampObjectCtrl.show(focusedStamp);
            layoutHolder.bringToFrontBottomLayout();
        }
        if (undoCommandStack.isEmpty()) {
            setStampUndoBtnEnabled(false);
        }
        onStateChangedListener.onStateChanged();
        bringToFrontBottomLayout();
    }

    private boolean isTextAddUndo(UndoCommand topCommand) {
        return focusedStamp != null && topCommand instanceof UndoAddCommand && focusedStamp.type == TEXT;
    }

    /**
     * Not undoable, unlike deleteAll: the stamps are destroyed from a copy of the list, then the
     * undo history and the list are emptied.
     */
    public void clearAllStamp() {
        clearFocusStamp();

        List<StampObject> stampObjList = new ArrayList<StampObject>();
        for (StampObject stampObject : stampList) {
            stampObjList.add(stampObject);
        }
        for (StampObject stampObject : stampObjList) {
            stampObject.destroy();
        }
        undoCommandStack.clear();
        setStampUndoBtnEnabled(false);

        stampList.clear();
        onStateChangedListener.onStateChanged();
    }

    /**
     * Undoable: visible non-collage stamps are hidden and marked invisible, with animated ones
     * released, and the affected stamps are recorded in one UndoClearAllCommand. Collage stamps
     * are untouched.
     */
    public void deleteAll() {
        clearFocusStamp();

        ArrayList<StampObject> destroyedObjList = new ArrayList<StampObject>();
        for (StampObject object : stampList) {
            if (!(object.isVisible && !object.type.isCollageType())) {
                continue;
            }
            object.isVisible = false;
            object.setStampImageViewVisibility(false);
            if(object.stampItem.stampType == StampType.ANIMATED) {
                object.releaseAnimatedStamp(false);
            }
            destroyedObjList.add(object);
        }

        pushCommandStack(new UndoClearAllCommand(stampList, destroyedObjList));
        onStateChangedListener.onStateChanged();
    }

    /**
     * Focuses the first focusable stamp other than the current one, or clears focus when there is
     * none.
     */
    private void setFocusRemainStamp() {
        for (StampObject object : stampList) {
            if (!object.isFocusableOnFindRemainedStamp()) {
                continue;
            }
            if (object == focusedStamp) {
                continue;
            }
            setFocusStamp(object);
            return;
        }

        clearFocusStamp();
    }

    /**
     * Prefers any focusable stamp other than oldFocus; when oldFocus is the only focusable one, it
     * gets focus back. For [A(old), B] B is chosen, for [A(old)] A is chosen, and with none focus
     * clears.
     */
    private void setFocusRemainStamp(StampObject oldFocus) {
        int count = 0;
        StampObject remainObj = null;
        for (StampObject object : stampList) {
            if (!object.isFocusableOnFindRemainedStamp()) {
                continue;
            }
            if (object != oldFocus) {
                setFocusStamp(object);
                return;
            }
            count++;
            remainObj = object;
        }
        if (count == 1) {
            setFocusStamp(remainObj);
            return;
        }

        clearFocusStamp();
    }

    /**
     * The button is shown only when the stack goes from empty to non-empty; later pushes leave its
     * state alone.
     */
    public void pushCommandStack(UndoCommand undoCommand) {
        boolean isEmpty = undoCommandStack.isEmpty();
        this.undoCommandStack.push(undoCommand);
        if (isEmpty) {
            setStampUndoBtnEnabled(true);
        }
    }

    /**
     * Any visible stamp counts as an edit.
     */
    public boolean isEdited() {
        return !isAllStampHidden();
    }

    public boolean isAllStampHidden() {
        for (StampObject object : stampList) {
            if (object.isVisible) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a fresh copy on each call and stores a separate copy as the baseline, so the caller
     * can change its copy without moving the baseline. With no focus both are default properties.
     */
    public DetailProperties getFocusedStampImageProperties() {
        if (focusedStamp == null) {
            propertiesBeforeManualEdit = new DetailProperties();
            return new DetailProperties();
        }
        DetailProperties detailProperties = new DetailProperties(focusedStamp.getDetailProperties());
        propertiesBeforeManualEdit = detailProperties;
        return new DetailProperties(focusedStamp.getDetailProperties());

    }

    public void setFocusedStampTextInfo(TextInfo textInfo) {
        if (focusedStamp == null) {
            return;
        }
        focusedStamp.setTextInfo(new TextInfo(textInfo));
    }

    /**
     * Returns null when nothing is focused or when loading is interrupted or fails.
     */
    public Bitmap getOriginalBitmapFromFocuesdStamp() {
        if (focusedStamp == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = focusedStamp.getOriginalStampBitmap();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public Bitmap getBitmapFromFocusedStamp() {
        if (focusedStamp == null) {
            return null;
        }
        return focusedStamp.getStampBitmap();
    }

    /**
     * Replaces the bitmap and properties without recording an undo entry.
     */
    public void setFocusedStampBitmapForManualThread(Bitmap newBitmap, DetailProperties prop) {
        if (focusedStamp == null) {
            return;
        }
        focusedStamp.setStampBitmap(newBitmap);
        focusedStamp.setDetailProperties(new DetailProperties(prop));
        onStateChangedListener.onStateChanged();
    }

    /**
     * Uses the stamp's own item scale and marks the bitmap as not yet saved to a file.
     */
    public void setFocusedStampBitmapForTextThread(final SafeBitmap safeBitmap) {
        if (focusedStamp == null) {
            return;
        }
        float scale = focusedStamp.getStampItemScale();

        setFocusedStampBitmapForText(safeBitmap, scale, false);
    }

    /**
     * Answers false until the stamp catalogue has loaded from the database. Afterwards true means
     * some plain STAMP in the strategy's list has a nonzero section id that is missing from the
     * downloaded ids; section id 0 is never checked.
     */
    public boolean isNeedToDeleteStamp() {
        if (!StampOverallContainer.instance().isLoadedFromDB()) {
            return false;
        }

        final List<Long> downloadedStampIdList = StampOverallContainer.instance().getIdList();

        for (StampObject object : getCurrentStampList()) {
            if (object.type != STAMP) {
                continue;
            }
            long sectionId = object.stampItem.sectionId;
            if (sectionId == 0) {
                continue;
            }

            if (!downloadedStampIdList.contains(sectionId)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Iterates a copy because matching stamps are removed from the strategy's list while looping.
     * Undo commands for the same kind of stamps are purged and the undo button refreshed. Returns
     * whether any stamp was removed.
     */
    public boolean removeDeletedStamp() {
        boolean isChanged = false;
        final List<Long> downloadedStampIdList = StampOverallContainer.instance().getIdList();

        List<StampObject> currentList = new ArrayList<>(getCurrentStampList());
        for (StampObject object : currentList) {
            long sectionId = object.stampItem.sectionId;
            if (sectionId == 0) {
                continue;
            }

            if (object.type != STAMP) {
                continue;
            }
            if (!downloadedStampIdList.contains(sectionId)) {
                getCurrentStampList().remove(object);
                object.destroy();
                if (object == getFocusedStamp()) {
                    clearFocusStamp();
                }
                isChanged = true;
            }
        }

        List<UndoCommand> removeUndoCommand = new ArrayList<UndoCommand>();
        for (UndoCommand undoCommand : undoCommandStack) {
            StampObject stampObject = undoCommand.getStampObject();
            long sectionId = stampObject.stampItem.sectionId;
            if (sectionId == 0) {
                continue;
            }

            if (stampObject.type != STAMP) {
                continue;
            }
            if (!downloadedStampIdList.contains(sectionId)) {
                removeUndoCommand.add(undoCommand);
            }
        }
        if (!removeUndoCommand.isEmpty()) {
            for (UndoCommand endabledUndoCommand : removeUndoCommand) {
                undoCommandStack.remove(endabledUndoCommand);
            }
            setVisibleOverlayButton(true);
        }

        return isChanged;

    }

    /**
     * Drops the template when its section is no longer among the downloaded ids.
     */
    public void updateSelectedStamp() {
        if (selectedStamp == null) {
            return;
        }
        List<Long> downloadedStampIdList = StampOverallContainer.instance().getIdList();
        if (!downloadedStampIdList.contains(selectedStamp.stampItem.sectionId)) {
            selectedStamp = null;
        }

    }

    /**
     * After the new bitmap is set, the bottom layout and the text colour panels are raised in this
     * order, so later panels end up above earlier ones; panels not yet inflated are skipped.
     */
    public void setFocusedStampBitmapForText(SafeBitmap safeBitmap, float scale, boolean isSavedFile) {
        if (focusedStamp == null) {
            return;
        }
        Bitmap bitmap = safeBitmap.getBitmap();
        focusedStamp.setStampBitmap(bitmap, safeBitmap.uri, scale, isSavedFile);

        layoutHolder.bringToFrontBottomLayout();
        View textColorPanel = viewFindableById.findViewById(R.id.text_bottom_color_top_inflated_id);
        if(textColorPanel != null) {
            textColorPanel.bringToFront();
        }
        View seekBarPanel = viewFindableById.findViewById(R.id.text_bottom_color_seekbar_inflated_id);
        if(seekBarPanel != null) {
            seekBarPanel.bringToFront();
        }
        View paletteColorPanel = viewFindableById.findViewById(R.id.text_bottom_palette_color_inflated_id);
        if(paletteColorPanel != null) {
            paletteColorPanel.bringToFront();
        }

        View hsvPanel = viewFindableById.findViewById(R.id.text_bottom_hsv_color_inflated_id);
        if(hsvPanel != null) {
            hsvPanel.bringToFront();
        }
    }

    /**
     * Drops the manual edit and shows the original image with default properties; no undo entry is
     * made.
     */
    public void reloadFocusedStamp() {
        if (this.focusedStamp == null) {
            return;
        }
        focusedStamp.isManualEditStamp = false;
        focusedStamp.showOriginal();
        focusedStamp.getDetailProperties().reset();
        onStateChangedListener.onStateChanged();
    }

    /**
     * Records an undo entry holding the focused stamp's current properties and also resets the
     * edit baseline through getFocusedStampImageProperties. A focused stamp is required, since
     * prevStampInfo would otherwise stay null.
     */
    public void changeAlpha(DetailProperties prop) {
        savePrevStampInfo(focusedStamp);
        prevStampInfo.detailProperties = new DetailProperties(getFocusedStampImageProperties());
        UndoBHSTCommand undoCommand = new UndoBHSTCommand(this.prevStampInfo);
        pushCommandStack(undoCommand);
        prevStampInfo = null;
    }

    /**
     * Nothing happens when the new properties equal the baseline. Changed properties save the
     * current bitmap asynchronously under a new name that becomes imgUrl; unchanged ones point
     * back to the original image. Either way the undo entry holds the baseline properties.
     */
    public void changeFocusedBitmap(DetailProperties prop) {
        if (focusedStamp == null) {
            return;
        }

        Bitmap stampBitmap = getBitmapFromFocusedStamp();
        if (stampBitmap == null) {
            return;
        }
        if (prop != null && prop.equals(propertiesBeforeManualEdit)) {
            return;
        }
        savePrevStampInfo(focusedStamp);
        prevStampInfo.detailProperties = new DetailProperties(propertiesBeforeManualEdit);

        if (prop != null && prop.isPropertiesChanged()) {
            focusedStamp.imgUrl = saveMyStamp(stampBitmap, HistoryType.MYSTAMP_MANUAL, focusedStamp.getStampItemScale(), "manual_stamp_");
            focusedStamp.isManualEditStamp = true;
            focusedStamp.setStampBitmap(stampBitmap);
        } else {
            focusedStamp.imgUrl = focusedStamp.originalImgUrl;
            focusedStamp.isManualEditStamp = false;
            focusedStamp.show();
        }

        focusedStamp.setDetailProperties(new DetailProperties(prop));
        onStateChangedListener.onStateChanged();

        this.savePrevStateForChangeGNB(focusedStamp);
        UndoBHSTCommand undoCommand = new UndoBHSTCommand(this.prevStampInfo);
        pushCommandStack(undoCommand);
        prevStampInfo = null;
    }

    /**
     * Live update with no undo entry; changeAlpha records the undo separately. A focused stamp is
     * required because there is no null check.
     */
    public void updateAlpha(DetailProperties prop) {
        focusedStamp.setDetailProperties(new DetailProperties(prop));
        onStateChangedListener.onStateChanged();
        this.savePrevStateForChangeGNB(focusedStamp);
    }


    public void changeFocusedBitmap(TextInfo textInfo) {
        if (focusedStamp == null) {
            return;
        }
        float scale = focusedStamp.getStampItemScale();
        changeFocusedBitmap(textInfo, null, scale);
    }

    /**
     * A new bitmap is needed when no saved uri is given. Identical text info only updates the text
     * type and records nothing. Otherwise the snapshot keeps the old text, and the stamp either
     * saves its current bitmap under a new name or loads the saved one asynchronously.
     */
    public void changeFocusedBitmap(TextInfo prevStampTextInfo, String textStampUri, final float scale) {

        if (focusedStamp == null) {
            return;
        }
        boolean isNewBitmapNeeded = (textStampUri == null || StringUtils.isBlank(textStampUri));
        Bitmap stampBitmap = getBitmapFromFocusedStamp();
        if (isNewBitmapNeeded && stampBitmap == null) {
            return;
        }
        if (prevStampTextInfo != null && prevStampTextInfo.equals(focusedStamp.textInfo)) {
            focusedStamp.setTextInfoType(prevStampTextInfo.type);
            return;
        }

        savePrevStampInfo(focusedStamp);
        prevStampInfo.textInfo = new TextInfo(focusedStamp.textInfo);
        setFocusedStampTextInfo(prevStampTextInfo);

        if (isNewBitmapNeeded) {
            String savedUri = saveMyStamp(stampBitmap, HistoryType.MYSTAMP_TEXT, scale, "myStamp_");
            focusedStamp.setNewStampItem(savedUri, scale, stampBitmap.getWidth(), stampBitmap.getHeight());
            focusedStamp.setTextStampBitmap(stampBitmap, true);
        } else {
            loadMyTextStampBitmap(textStampUri, scale);
        }

        onStateChangedListener.onStateChanged();

        this.savePrevStateForChangeGNB(focusedStamp);
        UndoTextCommand undoCommand = new UndoTextCommand(this.prevStampInfo);
        pushCommandStack(undoCommand);
        prevStampInfo = null;
    }

    /**
     * The load completes later and is applied to whichever stamp is focused then; a null result is
     * ignored.
     */
    private void loadMyTextStampBitmap(String textStampUri, final float scale) {
        MyStampHelper.getBitmapAsync(context, textStampUri, false, new MyStampHelper.OnMyStampBitmapLoadListener() {
            @Override
            public void onBitmapLoaded(SafeBitmap safeBitmap) {
                if (safeBitmap == null) {
                    return;
                }
                setFocusedStampBitmapForText(safeBitmap, scale, true);
            }

            @Override
            public boolean isShowingProgress() {
                return true;
            }
        });
    }

    /**
     * Names use the prefix plus a timestamp to the second, so two saves with the same prefix in
     * the same second get the same name. The name is returned at once while the save continues
     * asynchronously.
     */
    private String saveMyStamp(final Bitmap bitmap, HistoryType historyType, final float scale, String filePrefix) {
        Date date = new Date();
        final String newImgUri = filePrefix + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(date);
        MyStampHelper.MyStampParam param = new MyStampHelper.MyStampParam.Builder(historyType).setUri(newImgUri)
                .setBitmap(bitmap).setScale(scale).build();
        MyStampHelper.saveAsync(param);
        return newImgUri;
    }

    public TextInfo getTextInfoFromFocusedStamp() {
        if (focusedStamp == null) {
            return new TextInfo();
        }
        return new TextInfo(focusedStamp.textInfo);
    }

    /**
     * Mirrors the stamp horizontally (x scale 1 to -1) around its centre, given as a fraction of
     * the parent size: centre x 300 in a 600 px parent gives pivot 0.5. The animation lasts 250
     * ms. Without focus, the listener gets onAnimationError instead.
     */
    public void showFocusedStampFlipAnimation(final AnimationEndListener endAnimationListener) {
        if (focusedStamp == null) {
            if (endAnimationListener != null) {
                endAnimationListener.onAnimationError();
            }
            return;
        }
        PointF stampCenter = new PointF(focusedStamp.getScaledCenter());

        float relativePivotXValue = stampCenter.x / focusedStamp.getParentWidth();
        float relativePivotYValue = stampCenter.y / focusedStamp.getParentHeight();

        ScaleAnimation anim = new ScaleAnimation(1, -1, 1, 1,
                Animation.RELATIVE_TO_SELF, relativePivotXValue,
                Animation.RELATIVE_TO_SELF, relativePivotYValue);

        anim.setDuration(250);

        anim.setAnimationListener(new EndAnimationListener() {
            // Ensures the end handling runs only once if onAnimationEnd arrives more than once.
            boolean clearAnim = false;

            public void onAnimationEnd(final Animation animation) {
                if (focusedStamp == null) {
                    return;
                }
                stampObjectCtrl.clearAnimation();
                if (clearAnim) {
                    return;
                } else {
                    clearAnim = true;
                }
                onFocusedStampFlipAnimationEnd(endAnimationListener);
                focusedStamp.finishAnimation();


            }
        });
        focusedStamp.prepareAnimation();
        // The stamp's image view and overlay stay hidden while the animation runs;
        // onFocusedStampFlipAnimationEnd shows them again.
        focusedStamp.setStampImageViewVisibility(false);
        setFocus(false);

        focusedStamp.startAnimation(anim);
        stampObjectCtrl.setAnimation(anim);

    }

    private void onFocusedStampFlipAnimationEnd(AnimationEndListener endAnimationListener) {
        if (focusedStamp == null) {
            return;
        }
        focusedStamp.setStampImageViewVisibility(true);
        setFocus(true);
        stampObjectCtrl.drawFocusRect(true);
        if (endAnimationListener != null) {
            endAnimationListener.onAnimationEnd();
        }
    }

    public void bringToFrontHandle() {
        if (focusedStamp == null) {
            layoutHolder.bringToFrontBottomLayout();
            return;
        }
        stampObjectCtrl.bringToFront();
        layoutHolder.bringToFrontBottomLayout();
    }

    /**
     * Hidden stamps are ignored, so a deleted animated stamp does not count.
     */
    public boolean hasAnimationStamp() {
        for (StampObject stampObject : stampList) {
            if (!stampObject.isVisible) {
                continue;
            }
            if (stampObject.stampItem.stampType == StampType.ANIMATED) {
                return true;
            }
        }
        return false;
    }

    public int getAnimatedStampCount() {
        int count = 0;
        for (StampObject stampObject : stampList) {
            if (!stampObject.isVisible) {
                continue;
            }
            if (stampObject.stampItem.stampType == StampType.ANIMATED) {
                count++;
            }
        }
        return count;
    }

    public void drawCombineBitmap(Canvas canvas, float screenScale, float distanceXRatio, float distanceYRatio) {
        drawCombineBitmap(canvas, screenScale, distanceXRatio, distanceYRatio, false);
    }

    /**
     * Paints from the last index to index 0, so the newest stamp ends up on top, matching the
     * on-screen order.
     */
    public void drawCombineBitmap(Canvas canvas, float screenScale, float distanceXRatio, float distanceYRatio, boolean isVertical) {
        for (int i = stampList.size() - 1; i >= 0; i--) {
            StampObject stampObject = stampList.get(i);
            if (!stampObject.isVisible) {
                continue;
            }

            stampObject.drawStamp(canvas, screenScale, distanceXRatio, distanceYRatio, isVertical);
        }
    }

    /**
     * Freezes touch, stops every visible animated stamp and records the longest animation as the
     * duration: animations of 1200 ms and 2000 ms give 2000. It must run before releaseVideo,
     * which iterates videoDrawables.
     */
    public void prepareVideo() {
        setAllStampTouchable(false);
        this.duration = 0;
        this.videoDrawables = new ArrayList<>();
        for (int i = stampList.size() - 1; i >= 0; i--) {
            StampObject stampObject = stampList.get(i);
            if (!stampObject.isVisible) {
                continue;
            }
            if (stampObject.stampItem.stampType != StampType.ANIMATED) {
                continue;
            }

            stampObject.drawingInfo.reset(true);
            BitmapHolderDrawable bitmapHolderDrawable = stampObject.getBitmapHolderDrawable();
            this.videoDrawables.add(bitmapHolderDrawable);

            bitmapHolderDrawable.aniStop();
            if (duration < bitmapHolderDrawable.aniGetDuration()) {
                duration = bitmapHolderDrawable.aniGetDuration();
            }
        }
    }

    /**
     * Restarts the collected animations and restores touch; the list is emptied for the next
     * export.
     */
    public void releaseVideo() {
        setAllStampTouchable(true);
        duration = 0;

        for (BitmapHolderDrawable bitmapHolderDrawable : videoDrawables) {
            bitmapHolderDrawable.aniStart(-1);
        }
        videoDrawables.clear();
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Animated stamps render the frame at the given time and static stamps render as stills, in
     * the same back-to-front order as drawCombineBitmap.
     */
    public void drawFrame(Canvas canvas, float screenScale, float distanceXRatio, float distanceYRatio, int time) {
        for (int i = stampList.size() - 1; i >= 0; i--) {
            StampObject stampObject = stampList.get(i);
            if (!stampObject.isVisible) {
                continue;
            }
            if (stampObject.stampItem.stampType == StampType.ANIMATED) {
                stampObject.drawFrame(canvas, screenScale, distanceXRatio, distanceYRatio, time);
            } else {
                stampObject.drawStamp(canvas, screenScale, distanceXRatio, distanceYRatio);
            }
        }
    }

    /**
     * Destroys every stamp and releases references to the activity and the photo view.
     */
    public void onDestory() {
        destoryAll();
        owner = null;
        viewFindableById = null;
        editListener = null;
        onStateChangedListener = null;
        ImageCacheHelper.releaseImageView(photoView);
        photoView = null;
    }

    private void destoryAll() {
        for (StampObject object : stampList) {
            object.destroy();
        }
    }

    public void hidePopup() {
        onUIChangeListener.hidePopup();
    }

    /**
     * Only stamps marked visible are hidden or shown, and isVisible itself is unchanged, so
     * deleted stamps stay hidden after showAll.
     */
    public void hideAll() {
        for (StampObject object : stampList) {
            if (object.isVisible) {
                object.setStampImageViewVisibility(false);
            }
        }
    }

    public void showAll() {
        for (StampObject object : stampList) {
            if (object.isVisible) {
                object.setStampImageViewVisibility(true);
            }
        }
    }

    public void setAllVisible(boolean isVisible) {
        if (isVisible) {
            showAll();
        } else {
            hideAll();
        }
    }

    public void setAllStampTouchable(boolean isTouchable) {
        this.isAllStampTouchable = isTouchable;

    }

    public boolean isInFocusStamp(Point point) {
        if (focusedStamp == null) {
            return false;
        }
        return focusedStamp.isContains(point);
    }

    public StampObject getFocusedStamp() {
        return focusedStamp;
    }

    /**
     * Sets the baseline that isEditChanged compares against.
     */
    public void saveState() {
        prevStampInfoList.clear();
        makeCurrentStateList(prevStampInfoList);
    }

    /**
     * Includes visible stamps and every collage stamp, each snapshot taken by the strategy for its
     * type.
     */
    private void makeCurrentStateList(ArrayList<StampSaveInstance> infoList) {
        ControlDefaultStrategy tempStrategy = currentStrategy;

        for (StampObject object : stampList) {
            if (object.isVisible || object.type.isCollageType()) {
                tempStrategy = getControlStrategyByDecoType(object.type);
                StampSaveInstance info = tempStrategy.obtainStampSaveInstance(object);
                infoList.add(info);
            }
        }
    }

    /**
     * Different counts, or any pairwise difference in list order, count as a change, so reordering
     * counts as a change too.
     */
    public boolean isEditChanged() {
        ArrayList<StampSaveInstance> currentStampInfoList = new ArrayList<StampSaveInstance>();
        makeCurrentStateList(currentStampInfoList);
        if (currentStampInfoList.size() != prevStampInfoList.size()) {
            return true;
        }
        for (int i = 0; i < currentStampInfoList.size(); i++) {
            StampSaveInstance tempInfo = currentStampInfoList.get(i);
            if (!tempInfo.equals(prevStampInfoList.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the display width in pixels against the 480 px reference.
     */
    private void initScreenSizeRatio() {
        Display display = owner.getWindowManager().getDefaultDisplay();
        screenSizeRatio = ((float) display.getWidth()) / DEFAULT_SCREEN_WIDTH;
    }

    public boolean isStampMode() {
        return stampMode;
    }

    /**
     * Switching mode resets the consecutive-delete count; setting the same mode leaves it.
     */
    public void setStampMode(boolean stampMode) {
        if (stampMode != this.stampMode) {
            resetDeleteCount();
        }
        this.stampMode = stampMode;
    }

    /**
     * Both this method and resetScale act only on the strategy's stamps and redraw the focus frame
     * afterwards.
     */
    public void applyScale(Matrix newScaleMatrix) {
        List<StampObject> currentStampList = getCurrentStampList();
        for (StampObject stampObject : currentStampList) {
            stampObject.applyScale(newScaleMatrix);
        }
        stampObjectCtrl.drawFocusRect(false);
    }

    public void resetScale() {
        List<StampObject> currentStampList = getCurrentStampList();
        for (StampObject stampObject : currentStampList) {
            stampObject.resetScale();
        }
        stampObjectCtrl.drawFocusRect(false);
    }

    /**
     * Counts visible stamps that are neither text nor animated.
     */
    public int getStampCount() {
        int stampCount = 0;
        for (StampObject stampObject : stampList) {
            if (!stampObject.isVisible) {
                continue;
            }
            if (stampObject.type == TEXT) {
                continue;
            }
            if (stampObject.stampItem.stampType == StampType.ANIMATED) {
                continue;
            }
            stampCount++;

        }
        return stampCount;
    }

    public int getTextCount() {
        int textCount = 0;
        for (StampObject stampObject : stampList) {
            if (!stampObject.isVisible) {
                continue;
            }
            if (stampObject.type != TEXT) {
                continue;
            }
            textCount++;

        }
        return textCount;
    }

    /**
     * Inserting at index 0 reverses the order, and onRestoreState re-adds with onAddStamp, which
     * also inserts at 0, so the order comes back: [C,B,A] is saved as [A,B,C] and restored as
     * [C,B,A]. Hidden stamps are saved too, unless the strategy returns null. editor must be set,
     * since it is dereferenced here.
     */
    public void onSaveState(Bundle outState) {
        ControlDefaultStrategy tempStrategy;
        StampSaveInstance info;
        ArrayList<StampSaveInstance> stampInfoList = new ArrayList<StampSaveInstance>();
        for (StampObject object : stampList) {
            tempStrategy = getControlStrategyByDecoType(object.type);
            info = tempStrategy.obtainStampSaveInstance(object);
            if (info == null) {
                continue;
            }
            // A stamp open in the detail editor is saved with its pre-edit properties, a flag, and
            // the overlay animation values.
            if (editor.isVisible() && focusedStamp == object) {
                info.detailProperties = new DetailProperties(editor.getPrevDetailProperties());
                info.isManualEditFocusedStamp = true;

                outState.putFloat(PARAM_PREV_X_DITANCE_FOR_ANI, stampObjectCtrl.prevXDistanceForAni);
                outState.putFloat(PARAM_PREV_Y_DITANCE_FOR_ANI, stampObjectCtrl.prevYDistanceForAni);
                outState.putFloat(PARAM_PREV_SCALE_FOR_ANI, stampObjectCtrl.prevScaleForAni);
                outState.putFloat(PARAM_PREV_DEGREES_FOR_ANI, stampObjectCtrl.prevDegreesForAni);
            }

            stampInfoList.add(0, info);
        }
        outState.putSerializable(PARAM_CURRENT_STAMP_LIST, stampInfoList);

        outState.putSerializable(PARAM_SELECTED_STAMP_MAP, selectedStamp);
        outState.putSerializable(PARAM_PREV_STAMPINFO_LIST, prevStampInfoList);
        outState.putInt(PARAM_CURRENT_DECO_TYPE, editModel.getEditType().ordinal());
    }

    /**
     * Does nothing without a saved stamp list. lazyInit runs before stamps are added. The last
     * restored object is the topmost stamp; it is refocused with handles hidden only when the
     * saved edit type is TEXT and that stamp is text, otherwise focus clears. The undo history is
     * not part of the saved state.
     */
    public void onRestoreState(Bundle savedInstanceState) {

        ArrayList<StampSaveInstance> stampInfoList = (ArrayList<StampSaveInstance>) savedInstanceState.getSerializable(
                PARAM_CURRENT_STAMP_LIST);
        if (stampInfoList == null) {
            return;
        }
        lazyInit();
        ControlDefaultStrategy tempStrategy;

        StampObject newStampObject = null;
        for (StampSaveInstance info : stampInfoList) {
            tempStrategy = getControlStrategyByDecoType(info.type);
            newStampObject = tempStrategy.restoreStampObject(info, savedInstanceState);

            onAddStamp(newStampObject);
        }
        // The edit type is stored by ordinal, and a missing value falls back to the first
        // constant.
        EditType currentDeco = EditType.values()[savedInstanceState.getInt(PARAM_CURRENT_DECO_TYPE, 0)];
        if (currentDeco == TEXT && newStampObject != null && newStampObject.type == TEXT) {
            setFocusStamp(newStampObject, false);
        } else {
            clearFocusStamp();
        }
        ArrayList<StampSaveInstance> prevStampInfoList1 = (ArrayList<StampSaveInstance>) savedInstanceState
            .getSerializable(PARAM_PREV_STAMPINFO_LIST);
        if (prevStampInfoList1 != null) {
            this.prevStampInfoList = prevStampInfoList1;
        }
    }

    public EditModel getEditModel() {
        return editModel;
    }

    public ScreenScaleUtil getScaleUtil() {
        return scaleUtil;
    }

    public StampObjectCtrl getStampObjectCtrl() {
        return stampObjectCtrl;
    }

    public EditLayoutHolder getLayoutHolder() {
        return layoutHolder;
    }

    public void bringToFrontStampViews() {
        bringToFrontStampViews(false);
    }

    /**
     * Skipped in text colour mode. The optional pass raises the z-index-adjustable views before
     * the handles and bottom layout.
     */
    public void bringToFrontStampViews(boolean bringZIndexAdjustableView) {
        if (layoutHolder.isTextColorChangeMode()) {
            return;
        }
        if (bringZIndexAdjustableView) {
            List<View> zindexAdjustableViewList = layerCtrl.getZindexAdjustableViewList();
            for (View view : zindexAdjustableViewList) {
                view.bringToFront();
            }
        }
        bringToFrontHandle();
    }

    public boolean hasFocusedStamp() {
        return focusedStamp != null;
    }

    void sendNClickEventByFocusedStamp(String area) {
        NStatHelper.sendEvent(editModel.getEditMode(), getStampNClickAreaCode(), area);
    }

    void sendNClickEventByFocusedStamp(String area, String detail) {
        NStatHelper.sendEvent(editModel.getEditMode(), getStampNClickAreaCode(), area, detail);
    }

    /**
     * Uses the focused stamp's type when it has one, otherwise the current edit type.
     */
    private String getStampNClickAreaCode() {
        if (focusedStamp != null && focusedStamp.type != null) {
            return focusedStamp.type.nStatAreaCode;
        }

        return editModel.getEditType().nStatAreaCode;
    }

    public LayerZindexController getLayerCtrl() {
        return layerCtrl;
    }

    /**
     * Returns the first stamp with that creation time, or null.
     */
    public StampObject findStampObjByGeneratedTime(long generatedTime) {
        for (StampObject stampObject : stampList) {
            if (stampObject.generatedTime == generatedTime) {
                return stampObject;
            }
        }
        return null;
    }

    /**
     * Showing the overlay also makes the focused stamp the next template. Hiding it for a text
     * stamp also closes the text colour UI.
     */
    public void setFocus(boolean isVisible) {
        if (focusedStamp == null) {
            return;
        }
        if (isVisible) {
            savePrevStateForChangeGNB(focusedStamp);
            stampObjectCtrl.show(focusedStamp);
        } else {
            if (focusedStamp.type == TEXT) {
                onUIChangeListener.onHideTextColorUI();
            }
            stampObjectCtrl.hide();
        }
    }

    public boolean isExtendedStamp() {
        return onUIChangeListener.isBlockStampScroll();
    }

}

/*
 * Records brush strokes as replayable commands, keeps per-command snapshots for undo, renders them
 * into an offscreen bitmap and lets the user pinch-zoom the view. Touch events go through
 * processTouchEvent, either to the zoom code or to the active PaintBrush or EraserBrush. Each
 * command a brush emits returns through brushCommandListener, which appends it to commandStack,
 * pushes a full copy onto commandContainerStack and usually replays everything onto myCanvas. Undo
 * and clear rewrite commandStack and schedule an asynchronous replay that holds the commandStack
 * lock. The zoom matrix is created lazily on the first onDraw, so the matrix operations do nothing
 * useful until the view has drawn once. Save and restore rebuild the commands and their snapshots
 * from a Bundle.
 */
package com.welsatra.camera.open.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.edit.brush.BrushCommand;
import com.welsatra.camera.open.edit.brush.BrushEffectInfo;
import com.welsatra.camera.open.edit.brush.BrushEffectType;
import com.welsatra.camera.open.edit.brush.BrushHelper;
import com.welsatra.camera.open.edit.brush.BrushSaveInstance;
import com.welsatra.camera.open.edit.brush.EraserAddCommand;
import com.welsatra.camera.open.edit.brush.EraserBrush;
import com.welsatra.camera.open.edit.brush.PaintAddCommand;
import com.welsatra.camera.open.edit.brush.PaintBrush;
import com.welsatra.camera.open.edit.filter.HandyFilter;
import com.welsatra.camera.open.edit.filter.NullHandyFilterImpl;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.TouchHelper;
import com.welsatra.common.android.utils.helper.ViewHelper;

import java.util.ArrayList;
import java.util.Stack;

/**
 * ImageView whose own drawing is replaced by the command bitmap and the live stroke, both drawn
 * under the zoom matrix.
 */
public class BrushView extends ImageView {
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; a value written under
     * one key is read back under the same key.
     */
    private static final String PARAM_VIEW_WIDTH = "paramViewWidth";
    private static final String PARAM_VIEW_HEIGHT = "paramViewHeight";
    private static final String PRAM_BRUSH_PROPERTIES_LIST = "paramBrushProperties";
    private static final String PARAM_CURRENT_ORIGIN_PAINT_EFFECT_INFO = "paramOriginPaintEffectInfo";
    private static final String PARAM_CURRENT_PAINT_EFFECT_INFO = "paramCurrentPaintEffectInfo";
    private static final String PARAM_IS_COMMAND_CONTAINER_EMPTY = "paramIsCommandContainerEmpty";
    private static final String PARAM_VIEW_ENABLED = "paramViewEnabled";
    private static final String PARAM_IS_MULTI_TOUCH_ENABLED = "paramIsMultiTouchEnabled";

    /**
     * Message code that the handler turns into an asynchronous replay.
     */
    private final static int MSG_REDRAW = 0;
    /**
     * Delay in milliseconds before an undo replay starts; a pending message is removed before a
     * new one is sent, so undos less than 50 ms apart produce one replay.
     */
    private final static int MSG_DELAY = 50;
    /**
     * Upper bound on undo snapshots, shared with the external count from
     * OnCommandContainerListener when one is set.
     */
    private final static int MAX_COMMAND_CONTAINER_STACK_SIZE = 30;
    /**
     * Bounds for the x scale value of the zoom matrix, enforced by getZoomMatrixValues: 1.0 means
     * no zoom, 4.0 is the largest accepted step.
     */
    private final static float MIN_ZOOM_SCALE = 1.0f;
    private final static float MAX_ZOOM_SCALE = 4.0f;


    public static enum BrushType {
        PAINT(0),
        ERASER(1);

        int type;

        BrushType(int type) {
            this.type = type;
        }
    }

    private Context context = null;

    /**
     * Layer that every command draws into; either created at view size by initSafeBitmap or
     * supplied by the caller through setBitmap.
     */
    private Bitmap bitmap;
    /**
     * Canvas over bitmap that both brushes draw on and that pushCommand replays into; replaced
     * whenever the bitmap is replaced.
     */
    private Canvas myCanvas;
    private PaintBrush paintBrush = new PaintBrush();
    private EraserBrush eraserBrush = new EraserBrush();
    /**
     * Commands currently visible, oldest first; reDraw, undo, clearAll and reset lock on this
     * object while they read or rewrite it.
     */
    private Stack<BrushCommand> commandStack = new Stack<BrushCommand>();
    /**
     * Copy of commandStack taken by clearAll when no snapshots exist, so that undoing that clear
     * can bring the strokes back.
     */
    private Stack<BrushCommand> backUpCommandStack = new Stack<BrushCommand>();
    /**
     * One snapshot per pushed command, each a copy of commandStack after that push; a null entry
     * marks a clearAll. undo rebuilds commandStack from these.
     */
    private Stack<Stack<BrushCommand>> commandContainerStack = new Stack<Stack<BrushCommand>>();

    private OnCommandContainerListener commandContainerListener;
    /**
     * Starts as the no-op listener, and the setter turns null into it, so callbacks can be made
     * without a null check.
     */
    private OnBrushTouchListener brushTouchListener = OnBrushTouchListener.NULL;

    private boolean isFullScreenMode = false;
    /**
     * Size of the first bitmap created for the view (or the restored size); drawing rectangles are
     * clamped to it.
     */
    private int originalViewWidth = 0;
    private int originalViewHeight = 0;
    /**
     * Uses the looper of the thread that constructs the view and turns MSG_REDRAW into
     * reDrawAsync.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REDRAW)
            {
                //再描画処理を行う
                reDrawAsync();
            }
        }
    };
    private BrushType brushType;

    /**
     * When false, undo with no snapshots falls back to dropping the newest command directly from
     * commandStack.
     */
    private boolean isFrontView = true;

    /** BrushViewでの処理を終了して次処理へ終了のメッセージを投げる **/
    public static interface OnBrushTouchListener
    {
        /**
         * No-op implementation used in place of a missing listener.
         */
        public static OnBrushTouchListener NULL = new OnBrushTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public void zoom(Matrix matrix, boolean maxScale) {

            }

            @Override
            public void endStroke() {

            }
        };

        public void onTouch(MotionEvent event);
        public void onTouchDown();
        public void onTouchUp();
        public void zoom(Matrix matrix, boolean maxScale);
        public void endStroke();

    }

    /**
     * Lets another owner of undo entries take part in the snapshot cap: its getCount is added to
     * this view's count, and its deleteFirstCommand is called to drop that owner's oldest entry.
     */
    public static interface OnCommandContainerListener {
        public void deleteFirstCommand();
        public int getCount();
    }

    public BrushView(Context context) {
        super(context);
        init(context);
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Paint brush is the default; the command listener must be wired before any touch so strokes
     * reach pushCommand, and the status bar offset is pushed to both brushes.
     */
    private void init(Context context) {
        ViewHelper.setLayerTypeToSoftware(this);

        this.context = context;
        setBrushType(BrushType.PAINT);
        setCommandListener();
        paintBrush.setOriginBrushEffect(context, BrushEffectInfo.SIMPLE_WHITE);
        setStatusBarHeight();
    }

    private HandyFilter handyFilter = NullHandyFilterImpl.INSTANCE;
    /**
     * The filter is also passed to the effect type when paint commands are rebuilt in
     * onRestoreBrushCommandList.
     */
    public void setHandyFilter(HandyFilter handyFilter)
    {
        this.handyFilter = handyFilter;
        paintBrush.setHandyFilter(handyFilter);
    }

    /**
     * Receives every command from both brushes; the cap is checked before the push so the count
     * reflects the snapshots that already exist.
     */
    BrushCommandListener brushCommandListener = new BrushCommandListener() {
        @Override
        public void pushCommand(BrushCommand command) {
            checkStackMaxSize(command);
            commandStack.push(command);

            // The snapshot is a new Stack, so later edits to commandStack do not change it, though
            // the commands inside are shared objects.
            Stack<BrushCommand> stack = new Stack<BrushCommand>();
            stack.addAll(commandStack);
            commandContainerStack.push(stack);

            //消しゴムの動作中は再描画無視
            if (command instanceof EraserAddCommand) {
                // Eraser commands skip the full replay; only the paint brush's overlap and rolling
                // path state is cleared before the stroke end is reported.
                paintBrush.clearOverlapAndRollingPath();
                sendStrokeEndStatus();
                return;
            }

            // Rolling effects also skip the replay and only report the stroke end.
            if(paintBrush.getBrushEffectType().isRollingEffectType())
            {
                sendStrokeEndStatus();
                return;
            }

            // Full synchronous replay on myCanvas; of a run of consecutive paint commands with
            // equal properties only the last is drawn. Example: P1, P2 (same properties), E, P3
            // draws P2, E and P3.
            clearBitmap();
            int size = commandStack.size();
            for (int loop = 0; loop < size; loop++) {
                BrushCommand currentCommand = commandStack.get(loop);
                BrushCommand nextCommand = null;
                int nextLoop = loop + 1;
                if (nextLoop < size) {
                    nextCommand = commandStack.get(nextLoop);
                    if (equalsPaintCommand(currentCommand, nextCommand)) {
                        continue;
                    }
                }

                currentCommand.doCommand(context, myCanvas);
            }
            sendStrokeEndStatus();
        }
    };

    /**
     * Drops the oldest snapshot, which is at index 0 because Stack keeps its bottom element first;
     * returns false when there is nothing to drop.
     */
    public boolean  deleteFirstCommand() {
        if(commandContainerStack.isEmpty())
        {
            return false;
        }
        commandContainerStack.remove(0);
        return true;
    }

    /**
     * Keeps the snapshot total under MAX_COMMAND_CONTAINER_STACK_SIZE before a push.
     */
    private void checkStackMaxSize(BrushCommand command) {
        int prevStackSize = commandContainerStack.size();
        // Without an external listener, 30 existing snapshots cause the oldest to go, so after the
        // push there are again 30.
        if (commandContainerListener == null) {
            if (prevStackSize >= MAX_COMMAND_CONTAINER_STACK_SIZE) {
                deleteFirstCommand();
            }
        } else {
            // With a listener the combined count decides. Example: 20 here plus 10 outside reaches
            // 30, so the outside owner drops its oldest entry and this view grows to 21.
            int commandArrayCount = commandContainerListener.getCount();
            if ((prevStackSize + commandArrayCount) >= MAX_COMMAND_CONTAINER_STACK_SIZE) {

                // For an eraser command, this view also drops its own oldest snapshot when it
                // alone already holds 30.
                if (command instanceof EraserAddCommand) {
                    if (prevStackSize >= MAX_COMMAND_CONTAINER_STACK_SIZE) {
                        deleteFirstCommand();
                    }
                }
                commandContainerListener.deleteFirstCommand();
            }
        }
    }

    public void setOnCommandContainerListener(OnCommandContainerListener commandContainerListener) {
        this.commandContainerListener = commandContainerListener;
    }

    /**
     * null resets to the no-op listener rather than being stored.
     */
    public void setOnBrushTouchListener(OnBrushTouchListener listener) {
        if(listener == null)
        {
            this.brushTouchListener = OnBrushTouchListener.NULL;
            return;
        }
        this.brushTouchListener = listener;
    }

    public void setFrontViewFlag(boolean isFrontView)
    {
        this.isFrontView = isFrontView;
    }

    public void setFullScreenMode(boolean mode) {
        this.isFullScreenMode = mode;
        setStatusBarHeight();
    }

    private void setCommandListener() {
        paintBrush.setCommandListener(brushCommandListener);
        eraserBrush.setCommandListener(brushCommandListener);
    }

    private void setStatusBarHeight() {
        paintBrush.setStatusBarHeight(statusBarHeight);
        eraserBrush.setStatusBarHeight(statusBarHeight);
    }

    public void setBrushType(BrushType type) {
        this.brushType = type;
    }

    public BrushType getBrushType() {
        return brushType;
    }

    /**
     * Each brush keeps its own thickness; only the brush of the current type is changed.
     */
    public void setBrushThickness(int thickness) {
        if (brushType == BrushType.PAINT) {
            paintBrush.setThickness(thickness);
        } else if (brushType == BrushType.ERASER) {
            eraserBrush.setThickness(thickness);
        }
    }

    /**
     * Reports the thickness of the current type's brush, truncated to int.
     */
    public int getBrushThickness() {
        return (int) (brushType == BrushType.ERASER ? eraserBrush.getThickness() : paintBrush.getThickness());
    }

    public void setPaintBrushRollingImageRatio(float rate)
    {
        paintBrush.setRollingBitmapRatio(rate);
    }

    public void setOriginPaintBrushEffect(BrushEffectInfo info) {
        paintBrush.setOriginBrushEffect(context, info);
    }

    public void changeOriginPaintBrushEffect(BrushEffectInfo info)
    {
        paintBrush.setOriginBrushEffectWithoutReset(context, info);
    }

    public void setPaintBrushEffect(BrushEffectInfo info) {
        paintBrush.setBrushEffect(context, info);
    }

    public BrushEffectType getPaintBrushEffectType() {
        return paintBrush.getBrushEffectType();
    }

    public BrushEffectInfo getOriginPaintBrushEffectInfo() {
        return paintBrush.getOriginBrushEffectInfo();
    }

    public BrushEffectInfo getPaintBrushEffectInfo() {
        return paintBrush.getBrushEffectInfo();
    }

    public void setPaintBrushFillEffect(boolean isFillEffect) {
        paintBrush.setFillEffect(isFillEffect);
    }

    public boolean getPaintBrushFillEffect() {
        return paintBrush.getFillEffect();
    }

    /**
     * Returns null when BrushHelper reports the layer as transparent, so callers can treat that as
     * nothing drawn; otherwise returns the live layer itself.
     */
    public Bitmap getBitmap() {
        if (BrushHelper.isTransparentBitmap(context, bitmap)) {
            return null;
        }

        return bitmap;
    }


    /***
     * 透明でも描画されているBitmapのインスタンスを返す
     */
    public Bitmap getOriginalSafeBitmap()
    {
        // Same instance as getBitmap but without the transparency check.
        return bitmap;
    }

    public Rect getEffectiveDrawingRect() {
        return getEffectiveDrawingRect(false);
    }


    /**
     * Union of the padded bounds of paint commands in commandStack, plus every snapshot when
     * isBaseRect is true; eraser commands add nothing and an empty Rect means no paint command was
     * found.
     */
    public Rect getEffectiveDrawingRect(boolean isBaseRect) {
        Rect dstRect = new Rect();

        if (isBaseRect) {
            for (Stack<BrushCommand> list : commandContainerStack) {
                if (list == null) {
                    continue;
                }
                computeDrawingRect(dstRect, list);
            }
        }
        computeDrawingRect(dstRect, commandStack);

        return dstRect;
    }

    /**
     * Each path's bounds are widened by twice the stroke width and clamped to the recorded view
     * size. Example: bounds 10,10 to 50,40 with stroke 8 give -6,-6 to 66,56, clamped to
     * 0,0,66,56.
     */
    private void computeDrawingRect(Rect dstRect, Stack<BrushCommand> stack) {
        for (BrushCommand command : stack) {
            if (command instanceof PaintAddCommand) {
                PaintAddCommand paintAddCommand = (PaintAddCommand) command;
                Path commandPath = paintAddCommand.path;
                int drawncommandSize = (int) paintAddCommand.strokeWidth;

                RectF rectF = new RectF();
                commandPath.computeBounds(rectF, true);

                int left = (int) (rectF.left - (drawncommandSize * 2));
                int top = (int) (rectF.top - (drawncommandSize * 2));
                int right = (int) (rectF.right + (drawncommandSize * 2));
                int bottom = (int) (rectF.bottom + (drawncommandSize * 2));

                // While the result is still empty the box is taken as it is; afterwards it is
                // merged edge by edge.
                if (dstRect.isEmpty()) {
                    if (left < 0) {
                        left = 0;
                    }
                    if (top < 0) {
                        top = 0;
                    }
                    if (right > originalViewWidth) {
                        right = originalViewWidth;
                    }
                    if (bottom > originalViewHeight) {
                        bottom = originalViewHeight;
                    }

                    dstRect.set(left, top, right, bottom);
                } else {
                    setDrawingDstRect(dstRect, left, top, right, bottom);
                }
            }
        }
    }

    /**
     * Moves each edge only outward and clamps the new edge to 0 or to the recorded view size, so
     * the union never shrinks.
     */
    private void setDrawingDstRect(Rect dstRect, int left, int top, int right, int bottom) {

        if (dstRect.left > left) {
            if (left < 0) {
                left = 0;
            }

            dstRect.left = left;
        }
        if (dstRect.top > top) {
            if (top < 0) {
                top = 0;
            }

            dstRect.top = top;
        }
        if (dstRect.right < right) {
            if (right > originalViewWidth) {
                right = originalViewWidth;
            }
            dstRect.right = right;
        }
        if (dstRect.bottom < bottom) {
            if (bottom > originalViewHeight) {
                bottom = originalViewHeight;
            }
            dstRect.bottom = bottom;
        }
    }

    /**
     * 追加されている前景を１つ削除する
     * 背景には投げず、commandStackのみ操作する
     */
    private void undoBackgroundView()
    {
        //透過モードの時、表示されているのが背景画像のときのみ処理を行う
        if(isFrontView)
        {
            // Only acts when the background view is shown.
            return;
        }
        // With no snapshots, this fallback removes the newest command itself, then schedules a
        // replay exactly as undo does.
        if(commandStack.isEmpty())
        {
            return;
        }

        synchronized (commandStack) {
            commandStack.pop();
        }

        // Removing the pending message first means rapid undos collapse into one replay 50 ms
        // after the last one.
        handler.removeMessages(MSG_REDRAW);

        Message msg = new Message();
        msg.what = MSG_REDRAW;
        handler.sendMessageDelayed(msg, MSG_DELAY);
    }

    /**
     * Rebuilds commandStack from the snapshot beneath the one removed, then schedules an
     * asynchronous replay.
     */
    public void undo() {
        // With no snapshots left, the background view fallback decides what to undo.
        if(commandContainerStack.isEmpty()) {
            undoBackgroundView();
            return;
        }


        //前回処理時の間隔が短い場合に再描画をキャンセルすることで処理を待たずに体感速度をあげる
        handler.removeMessages(MSG_REDRAW);

        // The popped snapshot records the state after the command or clear being undone.
        Stack<BrushCommand> stack = commandContainerStack.pop();
        synchronized (commandStack) {
        // Last snapshot popped: the state before it is the snapshot minus its newest command, or,
        // for a clear marker, the backup taken by clearAll.
        if (commandContainerStack.isEmpty()) {
            // A clear marker with a backup restores the backup once and empties it; with no
            // backup, commandStack stays as it is.
            if (stack == null || stack.isEmpty()) {
                if (!backUpCommandStack.empty()) {
                    commandStack.clear();
                    commandStack.addAll(backUpCommandStack);
                    backUpCommandStack.clear();
                }
            } else {
                // Example: after pushing A only, snapshots are [A]; undo pops [A] and leaves
                // commandStack empty.
                commandStack.clear();
                commandStack.addAll(stack);
                commandStack.pop();
            }

        } else {

                // Example: snapshots [A], [A,B]; undo pops [A,B] and copies [A]. If the new top is
                // a clear marker, commandStack stays empty.
                commandStack.clear();
                Stack<BrushCommand> peekStack = commandContainerStack.peek();
                if (peekStack != null) {
                    commandStack.addAll(peekStack);
                }
        }
        }
        Message msg = new Message();
        msg.what = MSG_REDRAW;
        handler.sendMessageDelayed(msg, MSG_DELAY);
    }

    /**
     * Reports what the newest undo entry did: CLEAR for a clear marker, otherwise ERASER or PAINT
     * from the top snapshot's last command.
     */
    public BrushCommand.CommandType getLastCommandType() {
        if (!commandContainerStack.isEmpty()) {
            Stack<BrushCommand> stack = commandContainerStack.peek();
            if (stack == null) {
                //clearモード
                return BrushCommand.CommandType.CLEAR;
            } else if (stack.peek() instanceof EraserAddCommand) {
                return BrushCommand.CommandType.ERASER;
            } else {
                return BrushCommand.CommandType.PAINT;
            }
        } else if (!commandStack.isEmpty()) {
            // With no snapshots, the newest visible command decides; NONE when both stacks are
            // empty.
            return commandStack.peek() instanceof EraserAddCommand ? BrushCommand.CommandType.ERASER : BrushCommand.CommandType.PAINT;
        } else {
            return BrushCommand.CommandType.NONE;
        }
    }

    public int getCommandContainerSize() {
        return commandContainerStack.size();
    }

    /**
     * Copy of the list only; the command objects are shared with this view.
     */
    public Stack<BrushCommand> getNewCommandStack() {
        Stack<BrushCommand> stack = new Stack<BrushCommand>();
        stack.addAll(commandStack);
        return stack;
    }

    /**
     * Based on the command list, not on the bitmap pixels.
     */
    public boolean hasBrushData() {
        return !commandStack.isEmpty();
    }

    /**
     * Checks snapshots only, so it is false even when the background view fallback could still
     * remove a command.
     */
    public boolean isAvaliableUndo() {
        return !commandContainerStack.isEmpty();
    }


    /**
     * Discards all commands, snapshots and the clear backup, so nothing done before a reset can be
     * undone.
     */
    public void reset() {
        resetMatrix();

        paintBrush.clearOverlapAndRollingPath();

        synchronized (commandStack) {
            commandStack.clear();
        }
        backUpCommandStack.clear();
        commandContainerStack.clear();

        clearBitmap();
    }

    /**
     * Restores the transform captured on the first onDraw and hands the same matrix object to both
     * brushes so their touch mapping matches the display.
     */
    public void resetMatrix() {
        if (matrix != null) {
            matrix.set(resetMatrix);
        }
        if (savedMatrix != null) {
            savedMatrix.reset();
        }

        paintBrush.setMatrix(matrix);
        eraserBrush.setMatrix(matrix);
    }

    /**
     * Pushes a clear marker so undo can return to the strokes before the clear.
     */
    public void clearAll() {
        // The backup is taken only when no snapshots exist, because otherwise the snapshot below
        // the marker already holds the pre-clear state.
        if (commandContainerStack.isEmpty()) {
            if (!commandStack.isEmpty()) {
                backUpCommandStack.clear();
                backUpCommandStack.addAll(commandStack);
            }
        }
        synchronized (commandStack) {
            commandStack.clear();
        }
        commandContainerStack.push(null);

        paintBrush.clearOverlapAndRollingPath();

        clearBitmap();
    }

    /**
     * Erases pixels only; the commands are kept.
     */
    private void clearBitmap() {
        if (bitmap == null) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }


    /**
     * Replay task currently or most recently started; while it runs, touches are ignored.
     */
    HandyAsyncTaskEx reDrawTask;

    private void reDrawAsync() {
        // A running replay is flagged and cancelled before a new one starts, so only the newest
        // replay completes and invalidates.
        if (reDrawTask != null && reDrawTask.getStatus() != AsyncTask.Status.FINISHED) {
            reDrawCancelled = true;
            reDrawTask.cancel();
        } else {
            reDrawCancelled = false;
        }

        // The view is invalidated only when reDraw reports a complete replay.
        reDrawTask = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() {
                return reDraw(myCanvas);
            }

            @Override
            public void onResult(boolean result, Exception exception) {
                if (result) {
                    invalidate();
                }
            }
        });
        reDrawTask.executeOnMultiThreaded();
    }

    /**
     * Volatile because it is set by the caller of reDrawAsync and read inside the loop of a
     * running replay.
     */
    volatile boolean reDrawCancelled = false;

    /**
     * Replays every command into the given canvas under the commandStack lock, so undo, clearAll
     * and reset wait until it ends. Returns false without drawing when there is no bitmap, or when
     * it is cancelled midway, which leaves a partly drawn layer for the next replay to overwrite.
     */
    private boolean reDraw(Canvas canvas) {
        if (bitmap == null) {
            return false;
        }

        synchronized (commandStack) {
            // A flag set before this task took the lock was meant for a task that has finished.
            reDrawCancelled = false;
            bitmap.eraseColor(Color.TRANSPARENT);

            // Nothing to draw: the transparent layer is the result, and the paint brush's overlap
            // state is reset to match.
            if (commandStack.isEmpty()) {
                paintBrush.clearOverlapAndRollingPath();
                return true;
            }

            int size = commandStack.size();
            for (int loop = 0; loop < size; loop++) {
                // Checked before every command so a newer replay can stop this one quickly.
                if (reDrawCancelled) {
                    reDrawCancelled = false;
                    return false;
                }

                BrushCommand currentCommand = commandStack.get(loop);
                BrushCommand nextCommand = null;
                int nextLoop = loop + 1;
                if (nextLoop < size) {
                    nextCommand = commandStack.get(nextLoop);
                    if (equalsPaintCommand(currentCommand, nextCommand)) {
                        continue;
                    }
                }

                // Before each command the paint brush's overlap, rolling and previous-command
                // state is set from that command, or cleared for non-paint commands, so when the
                // loop ends it matches the last drawn command.
                if (currentCommand instanceof PaintAddCommand) {
                    PaintAddCommand command = (PaintAddCommand) currentCommand;
                    paintBrush.setOverlapAndRollingPath(command.path, command.pathList, command.rollingProperList);
                    paintBrush.setPrevCommand(command);
                } else {
                    paintBrush.clearOverlapAndRollingPath();
                    paintBrush.setPrevCommand(null);
                }

                currentCommand.doCommand(context, canvas);
            }
        }
        return true;
    }

    /**
     * True only when both commands are paint commands with equal type, width, fill flag and effect
     * info, and neither effect info has its reseted flag set.
     */
    private boolean equalsPaintCommand(BrushCommand currentCommand, BrushCommand nextCommand) {
        if (!(currentCommand instanceof PaintAddCommand)) {
            return false;
        }

        if (!(nextCommand instanceof PaintAddCommand)) {
            return false;
        }

        PaintAddCommand currentPaintAddCommand = (PaintAddCommand) currentCommand;
        PaintAddCommand nextPaintAddCommand = (PaintAddCommand) nextCommand;
        boolean flg = currentPaintAddCommand.equalsProperties(nextPaintAddCommand.type, nextPaintAddCommand.strokeWidth, nextPaintAddCommand.enabledFillEffect, nextPaintAddCommand.brushEffectInfo);
        //ブラシタイプがoriginalでもリセット処理後は同じ色?
        flg = flg && (!currentPaintAddCommand.brushEffectInfo.reseted && !nextPaintAddCommand.brushEffectInfo.reseted);
        // Either reseted flag makes the commands count as different, so both are drawn.
        return flg;
    }

    /**
     * Scratch arrays in Matrix.getValues order: index 0 is x scale, 2 x translation, 4 y scale, 5
     * y translation.
     */
    private float[] drawMatrixValues = new float[9];
    private float[] matrixValues = new float[9];
    private float[] prevMatrixValues = new float[9];
    private float[] tmpMatrixValues = new float[9];

    /**
     * Draws the command layer and, for the paint brush, the live stroke, both under the zoom
     * matrix.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // First draw: the canvas's own transform becomes the starting zoom matrix, with its y
            // translation raised to at least statusBarHeight, and is also kept as savedMatrix and
            // resetMatrix.
            if (matrix == null || savedMatrix == null) {
                matrix = canvas.getMatrix();

                matrix.getValues(drawMatrixValues);
                if (drawMatrixValues[5] < statusBarHeight) {
                    drawMatrixValues[5] = statusBarHeight;
                }
                matrix.setValues(drawMatrixValues);

                savedMatrix = new Matrix(matrix);
                resetMatrix = new Matrix(matrix);
                paintBrush.setMatrix(matrix);
                eraserBrush.setMatrix(matrix);
            }

            // Replaces the canvas transform, so the layer is drawn zoomed and panned.
            canvas.setMatrix(matrix);

            // Creates the layer only once the view has a positive size.
            initSafeBitmap(this.getWidth(), this.getHeight());
            // A layer supplied through setBitmap is drawn at its offset; otherwise at the origin.
            if (!bitmapTransMatrix.isIdentity()) {
                canvas.drawBitmap(bitmap, this.bitmapTransMatrix, null);
            } else {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }

            // Only the paint brush draws a live preview on top of the layer.
            if (brushType == BrushType.PAINT) {
                paintBrush.processDraw(canvas);
            }

        } catch (Exception e) {
            // A failed draw is logged and the frame keeps what was drawn before the failure.
            ELog.w(e);
        }
    }

    /**
     * Creates the layer only when none exists and both sizes are positive.
     */
    private void initSafeBitmap(int w, int h) {
        if (bitmap == null) {
            if (w > 0 && h > 0) {

                // The first size wins, so a size restored from a Bundle is not overwritten.
                if (this.originalViewWidth == 0 || this.originalViewHeight == 0) {
                    this.originalViewWidth = w;
                    this.originalViewHeight = h;
                }
                // A layer created here is aligned with the view, so any earlier offset is dropped.
                bitmapTransMatrix.reset();
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                initCanvas(bitmap);
            }
        }
    }

    /**
     * Canvas/Bitmapの初期ズレ修正用
     */
    private Matrix bitmapTransMatrix = new Matrix();
    /**
     * Uses the caller's bitmap as the layer without copying it. myCanvas is shifted by minus the
     * offset and onDraw adds it back. Example: offset 100,40 puts a view point 150,60 at 50,20 in
     * the bitmap and shows it at 150,60. null is ignored.
     */
    public void setBitmap(Bitmap src, int posX, int posY) {
        if(src == null)
        {
            return;
        }
        bitmapTransMatrix.setTranslate(posX, posY);
        bitmap = src;
        initCanvas(bitmap);

        Matrix canvasTransMatrix = new Matrix();
        canvasTransMatrix.setTranslate(-posX, -posY);
        myCanvas.setMatrix(canvasTransMatrix);
    }

    /**
     * Copy, so callers cannot change the offset used by onDraw.
     */
    public Matrix getBitmapTransMatrix() {
        return  new Matrix(bitmapTransMatrix);
    }

    /**
     * Both brushes must draw on the same canvas as the replay, so they are rebound whenever the
     * layer changes.
     */
    private void initCanvas(Bitmap bitmap) {
        myCanvas = new Canvas(bitmap);
        myCanvas.drawColor(Color.TRANSPARENT);
        paintBrush.setCanvas(myCanvas);
        eraserBrush.setCanvas(myCanvas);
    }


    /**
     * Returns false without handling any touch while a replay task is unfinished.
     */
    public boolean processTouchEvent(MotionEvent motionEvent) {
        if (reDrawTask != null && reDrawTask.getStatus() != AsyncTask.Status.FINISHED) {
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                brushTouchListener.onTouchDown();
                break;
            // getAction is unmasked, so these cases match only the second pointer (index 1); other
            // pointers fall through to the brush.
            case MotionEvent.ACTION_POINTER_2_UP:
                //do nothing
                return true;
            // A second finger far enough from the first enters zoom mode; the brush's stroke is
            // then force-ended at the first pointer's position and the event is consumed.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                startZoom(motionEvent);
                if (isMultiTouchMode) {
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    processMultiTouch(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMultiTouchMode) {
                    zoom(motionEvent);
                    return true;
                }
                break;
            // When the gesture ends in zoom mode, the listener gets endStroke and the brush never
            // sees the up event.
            case MotionEvent.ACTION_UP:
                boolean isSingleTouch = motionEvent.getPointerCount() == 1;
                if(isSingleTouch) {
                    brushTouchListener.onTouchUp();
                }
                // Leaves zoom mode and tells the active brush to check moves again.
                boolean isEndMiltiTouch = onTouchUp();
                if(isEndMiltiTouch){
                    brushTouchListener.endStroke();
                    return true;
                }
                break;
        }

        return processBrushTouchEvent(motionEvent);
    }

    /***
     * マルチタッチ解除時にオブジェクトの状態を初期化する
     * @return マルチタッチ中の場合はtrue
     */
    private boolean onTouchUp() {
        // Returns whether zoom mode was active, so the caller can report the end of the stroke.
        boolean isEndMiltiTouch = isMultiTouchMode;
        if(isMultiTouchMode) {
            isMultiTouchMode = false;
            if (brushType == BrushType.PAINT) {
                paintBrush.setCheckActionMove(true);
            } else if (brushType == BrushType.ERASER) {
                eraserBrush.setCheckActionMove(true);
            }
        }
        return isEndMiltiTouch;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // A disabled view falls back to ImageView handling and neither the listener nor the
        // brushes see the event.
        if (!this.isEnabled()) {
            return super.onTouchEvent(motionEvent);
        }

        // The listener sees every event before it is processed, including events later ignored
        // during a replay.
        if (brushTouchListener != null) {
            brushTouchListener.onTouch(motionEvent);
        }

        return processTouchEvent(motionEvent);
    }

    /**
     * Forwards the event to the brush of the current type and returns its result.
     */
    private boolean processBrushTouchEvent(MotionEvent motionEvent) {
        if (brushType == BrushType.PAINT) {
            return paintBrush.processTouchEvent(this, motionEvent);
        } else if (brushType == BrushType.ERASER) {
            return eraserBrush.processTouchEvent(this, motionEvent);
        }
        return false;
    }

    //マルチタッチ後の処理
    private void processMultiTouch(float x, float y) {
        // Any type other than PAINT goes to the eraser.
        if (brushType == BrushType.PAINT) {
            paintBrush.forceTouchUp(this, x, y);
        } else {
            eraserBrush.forceTouchUp(this, x, y);
        }
    }

    //描画終了イベントを次処理に送る
    private void sendStrokeEndStatus()
    {
        // Notifies the listener that a stroke ended, called from pushCommand after each command is
        // handled.
        if(brushTouchListener == null)
        {
            return;
        }
        brushTouchListener.endStroke();
    }


    /**
     * Minimum distance from TouchHelper.spacingSafely between two pointers before a zoom starts or
     * a move is applied.
     */
    private final static int MULTI_TOUCH_AVALIABLE_DISTANCE = 20;

    /**
     * Current view transform, applied to the canvas in onDraw and shared with both brushes; null
     * until the first onDraw.
     */
    private Matrix matrix = null;
    /**
     * Transform at the start of a pinch; each move is computed from it, so scale changes do not
     * compound.
     */
    private Matrix savedMatrix = null;
    /**
     * Last accepted zoom transform, restored when a step exceeds the maximum scale.
     */
    private Matrix prevMatrix = new Matrix();
    /**
     * Transform from the first onDraw, used by resetMatrix and zoomImmediately.
     */
    private Matrix resetMatrix = null;

    /**
     * Pointer spacing at pinch start, the denominator of the scale factor.
     */
    private float oldDist;
    /**
     * True when the last step went past MAX_ZOOM_SCALE and was reverted; passed to the listener.
     */
    private boolean isMaxScale = false;
    private PointF midPoint = new PointF();
    private PointF newMidPoint = new PointF();

    /**
     * Y offset of the top edge, used as the lower bound for the initial y translation and the
     * upper bound while zooming.
     */
    private float statusBarHeight = 0.0f;

    private boolean isMultiTouchEnabled = true;
    private boolean isMultiTouchMode = false;

    /**
     * When zoom is disabled, zoom mode is still entered so that the following moves are swallowed
     * and the stroke ends, and a warning is shown.
     */
    private void startZoom(MotionEvent event) {
        if (!isMultiTouchEnabled) {
            isMultiTouchMode = true;
            CustomToastHelper.showWarn(context, R.string.alert_collage_zoom_not_supported);
            return;
        }

        // Zoom starts only when the fingers are far enough apart and the matrix already exists.
        oldDist = TouchHelper.spacingSafely(event);

        if (oldDist > MULTI_TOUCH_AVALIABLE_DISTANCE) {
            if (savedMatrix != null) {
                savedMatrix.set(matrix);

                midPoint = TouchHelper.midPointF(event);
                newMidPoint = TouchHelper.midPointF(event);
                isMultiTouchMode = true;
            }
        }
    }

    /**
     * Applies a pinch move: scale and pan from savedMatrix, then clamp and share the result.
     */
    private void zoom(MotionEvent motionEvent) {
        if (!isMultiTouchEnabled) {
            return;
        }
        float newDist = TouchHelper.spacingSafely(motionEvent);
        if (newDist > MULTI_TOUCH_AVALIABLE_DISTANCE) {
            if (savedMatrix == null) {
                return;
            }
            if(matrix == null) {
                return;
            }

            matrix.set(savedMatrix);
            // Example: start spacing 100 and now 150 give scale 1.5 around the start midpoint; a
            // midpoint moved 10 right adds a 10 pan.
            float scale = newDist / oldDist;
            matrix.postScale(scale, scale, midPoint.xPos, midPoint.yPos);

            newMidPoint = TouchHelper.midPointF(motionEvent);
            matrix.postTranslate(newMidPoint.xPos - midPoint.xPos, newMidPoint.yPos - midPoint.yPos);

            // The clamped values are written back, then recorded as the last accepted transform
            // and handed to both brushes.
            float[] values = getZoomMatrixValues();
            matrix.setValues(values);
            prevMatrix.set(matrix);
            paintBrush.setMatrix(matrix);
            eraserBrush.setMatrix(matrix);

            if (brushTouchListener != null) {
                // The listener gets a copy with the status bar offset removed from the y
                // translation.
                Matrix cropMatrix = new Matrix(matrix);
                cropMatrix.getValues(tmpMatrixValues);
                tmpMatrixValues[5] -= statusBarHeight;
                cropMatrix.setValues(tmpMatrixValues);
                brushTouchListener.zoom(cropMatrix, isMaxScale);
            }

            invalidate();
        }
    }

    /**
     * 再描画処理をしない即時反映
     */
    public void zoomImmediately(Matrix srcMatrix) {
        // Ignored before the first onDraw; no clamping is applied here.
        if(matrix == null) {
            return;
        }

        resetMatrix.getValues(matrixValues);
        matrix.set(srcMatrix);
        // Adds back the initial y translation, the reverse of the status bar offset removed before
        // calling the listener.
        matrix.postTranslate(0, matrixValues[5]);

        paintBrush.setMatrix(matrix);
        eraserBrush.setMatrix(matrix);
        invalidate();
    }

    private float[] getZoomMatrixValues() {
        matrix.getValues(matrixValues);
        prevMatrix.getValues(prevMatrixValues);

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        //左端固定
        if(matrixValues[2] > 0.0f)
        {
            // The left edge of the content may not move right of the view's left edge.
            matrixValues[2] = 0.0f;
        }

        //上端固定
        if(matrixValues[5] > statusBarHeight)
        {
            // The top edge may not move below statusBarHeight.
            matrixValues[5] = statusBarHeight;
        }

        //最小拡大率
        if (matrixValues[0] < MIN_ZOOM_SCALE) {
            // Only x scale is tested, but both scales are set, so zooming never shrinks below the
            // original size.
            matrixValues[0] = MIN_ZOOM_SCALE;
            matrixValues[4] = MIN_ZOOM_SCALE;
        }

        //最大拡大率
        isMaxScale = matrixValues[0] > MAX_ZOOM_SCALE;
        // Past the maximum, scale and translation revert to the previous accepted step instead of
        // being capped at 4.
        if (isMaxScale) {
            matrixValues[0] = prevMatrixValues[0];
            matrixValues[4] = prevMatrixValues[4];
            matrixValues[2] = prevMatrixValues[2];
            matrixValues[5] = prevMatrixValues[5];
        }

        // A positive delta means the bottom or right edge has pulled inside the view, so the
        // content is shifted back. Example: width 1000, scale 2, x translation -1200 give 200,
        // making it -1000.
        float deltaY = viewHeight * (1.0f - matrixValues[4]) - matrixValues[5] + statusBarHeight;
        float deltaX = viewWidth * (1.0f - matrixValues[0]) - matrixValues[2];

        if (deltaY > 0) {
            matrixValues[5] += deltaY;
        }
        if (deltaX > 0) {
            matrixValues[2] += deltaX;
        }

        // Returns the shared scratch array, which the caller uses immediately.
        return matrixValues;
    }

    /**
     * When false, a second finger only ends the stroke and shows a warning.
     */
    public void setMultiTouchEnabled(boolean enabled) {
        this.isMultiTouchEnabled = enabled;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Saves a single command list: the top snapshot if one exists, otherwise commandStack. A clear
     * marker as top writes no list, and the deeper undo history is not saved.
     */
    public void onSaveInstanceState(Bundle outState) {
        final boolean isCommandContainerEmpty = commandContainerStack.isEmpty();

        Stack<BrushCommand> stack = isCommandContainerEmpty ? commandStack : commandContainerStack.peek();
        onSaveBrushCommandList(outState, stack, PRAM_BRUSH_PROPERTIES_LIST);

        outState.putBoolean(PARAM_IS_COMMAND_CONTAINER_EMPTY, isCommandContainerEmpty);

        outState.putInt(PARAM_VIEW_WIDTH, originalViewWidth);
        outState.putInt(PARAM_VIEW_HEIGHT, originalViewHeight);

        outState.putSerializable(PARAM_CURRENT_ORIGIN_PAINT_EFFECT_INFO, paintBrush.getOriginBrushEffectInfo());
        outState.putSerializable(PARAM_CURRENT_PAINT_EFFECT_INFO, paintBrush.getBrushEffectInfo());

        outState.putBoolean(PARAM_VIEW_ENABLED, this.isEnabled());
        outState.putBoolean(PARAM_IS_MULTI_TOUCH_ENABLED, isMultiTouchEnabled);
    }

    /**
     * Only eraser and paint commands are written; eraser entries keep their path and stroke width,
     * paint entries their type, points, width, effect, fill flag and rolling data. An empty stack
     * writes an empty list and null writes nothing.
     */
    public void onSaveBrushCommandList( Bundle outState,  Stack<BrushCommand> stack,  String key ) {
        ArrayList<BrushSaveInstance> brushCommandList = new ArrayList<>();
        if (stack == null) {
            return;
        }
        for (BrushCommand command : stack) {
            if (command instanceof EraserAddCommand) {
                EraserAddCommand eraserAddCommand = (EraserAddCommand) command;
                BrushSaveInstance saveInstance = new BrushSaveInstance(
                        true,
                        null,
                        eraserAddCommand.path,
                        eraserAddCommand.paint.getStrokeWidth(),
                        null,
                        false,
                        null);
                brushCommandList.add(saveInstance);
            } else if (command instanceof PaintAddCommand) {
                PaintAddCommand paintAddCommand = (PaintAddCommand) command;
                BrushSaveInstance saveInstance = new BrushSaveInstance(
                        paintAddCommand.type,
                        paintAddCommand.pathList,
                        paintAddCommand.strokeWidth,
                        paintAddCommand.brushEffectInfo,
                        paintAddCommand.enabledFillEffect,
                        paintAddCommand.rollingProperList);
                brushCommandList.add(saveInstance);
            }
        }
        outState.putParcelableArrayList(key, brushCommandList);
    }

    /**
     * Appends the restored commands to the current stacks, restores brush effects, size and zoom
     * setting, creates the layer at the saved size if none exists and replays it synchronously on
     * the calling thread.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState, boolean isRestoreEnabled) {
        // A missing flag counts as false, so snapshots are rebuilt.
        boolean isCommandContainerEmpty = savedInstanceState.getBoolean(PARAM_IS_COMMAND_CONTAINER_EMPTY, false);
        onRestoreBrushCommandList(
                savedInstanceState,
                PRAM_BRUSH_PROPERTIES_LIST,
                commandStack,
                commandContainerStack,
                isCommandContainerEmpty);

        //塗りつぶし描画ブラシ設定を復元
        BrushEffectInfo originInfo = (BrushEffectInfo) savedInstanceState.getSerializable(PARAM_CURRENT_ORIGIN_PAINT_EFFECT_INFO);
        BrushEffectInfo currentInfo = (BrushEffectInfo) savedInstanceState.getSerializable(PARAM_CURRENT_PAINT_EFFECT_INFO);
        paintBrush.setOriginBrushEffect(context, originInfo);
        paintBrush.setBrushEffect(context, currentInfo);

        originalViewWidth = savedInstanceState.getInt(PARAM_VIEW_WIDTH);
        originalViewHeight = savedInstanceState.getInt(PARAM_VIEW_HEIGHT);
        isMultiTouchEnabled = savedInstanceState.getBoolean(PARAM_IS_MULTI_TOUCH_ENABLED, true);


        // With a saved size of 0 no layer is created, and the replay below returns false.
        initSafeBitmap(originalViewWidth, originalViewHeight);

        reDraw(myCanvas);

        // The enabled state is applied only when the caller asks for it.
        if (isRestoreEnabled) {
            this.setEnabled(savedInstanceState.getBoolean(PARAM_VIEW_ENABLED, true));
        }
    }

    /**
     * Rebuilds commands from the saved list into the given stacks; a missing or empty list changes
     * nothing.
     */
    public void onRestoreBrushCommandList(
            Bundle savedInstanceState,
            String key ,
            Stack<BrushCommand> commandStack,
            Stack<Stack<BrushCommand>> commandContainerStack,
            boolean isCommandContainerEmpty ) {

        ArrayList<BrushSaveInstance> pathList = savedInstanceState.getParcelableArrayList(key);
        if (pathList == null || pathList.isEmpty()) {
            return;
        }

        Paint eraserPaint = new Paint();
        eraserBrush.setEraserDefaultProperties(eraserPaint);

        for (BrushSaveInstance save : pathList) {
            BrushCommand command;
            // Eraser entries are rebuilt from the eraser's default paint with the saved width.
            if (save.isEraserMode) {
                eraserPaint.setStrokeWidth(save.strokeWidth);
                command = new EraserAddCommand(eraserPaint, save.pathList);
            } else {
                // Paint entries get three default paints, which the saved effect type configures;
                // the third becomes the sub-paint only if the effect gave it a mask filter.
                Paint basePaint = new Paint();
                Paint decoPaint = new Paint();
                Paint baseCallback = new Paint();

                paintBrush.setPaintDefaultProperties(basePaint);
                paintBrush.setPaintDefaultProperties(decoPaint);
                paintBrush.setPaintDefaultProperties(baseCallback);

                basePaint.setStrokeWidth(save.strokeWidth);

                //ブラシタイプごとに設定
                BrushEffectType brushEffectType = save.type;
                brushEffectType.applyBrushEffect(basePaint, decoPaint, baseCallback,this.context, save.brushEffectInfo, handyFilter, save.strokeWidth);
                brushEffectType.applyBrushThickness(basePaint, decoPaint, baseCallback, save.strokeWidth);

                // The path is rebuilt from the saved point list through the brush's correction.
                Path path = paintBrush.applyCorrection(save.pathList);
                MaskFilter subMaskFilter = baseCallback.getMaskFilter();

                command = new PaintAddCommand.Builder(
                        save.type,
                        basePaint,
                        path,save.strokeWidth).
                        decoPaint(decoPaint).
                        subPaint(subMaskFilter != null ? baseCallback : null).
                        setFillEffect(save.enabledFillEffect).
                        setRollingStampPath(save.rollingProperList).
                        setRestoreInfo(save.pathList, save.brushEffectInfo).
                        build();
            }
            commandStack.push(command);

            // Example: three saved commands with the flag false give snapshots [C1], [C1,C2],
            // [C1,C2,C3]; with the flag true only commandStack is filled, matching a state with
            // nothing to undo.
            if (isCommandContainerEmpty) {
                continue;
            }
            if (commandContainerStack == null) {
                continue;
            }

            Stack<BrushCommand> stack = new Stack<BrushCommand>();
            stack.addAll(commandStack);
            commandContainerStack.push(stack);
        }
    }


    /**
     * Both brushes hand every command they emit to the view through pushCommand.
     */
    public static interface BrushCommandListener {
        public void pushCommand(BrushCommand command);
    }
}

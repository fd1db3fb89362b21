/*
 * Hosts one CollageFrameView child per polygon frame of a grid collage layout, places each child
 * by mapping its polygon into the view's bounds, and paints a grid or free background behind the
 * children. setCollageLayoutModel drives the flow: it records the layout type, rebuilds or clears
 * the children, then updateCollageLayout recomputes child geometry through requestCollageLayout
 * and requestCollageGridLayout and prepares paints, and updateCollagePhotoImage loads each frame's
 * bitmap and saved transform. init must run first, since drawing and layout read the controller
 * and backgroundPaint it sets. onLayout repeats the grid placement whenever the framework lays
 * this view out, and frame lookups scan the child list in order.
 */
package com.welsatra.camera.open.edit.collage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.controller.CollageLayoutScaleCtrl;
import com.welsatra.camera.open.edit.collage.controller.CollectionUtil;
import com.welsatra.camera.open.edit.collage.controller.CoordinateUtil;
import com.welsatra.camera.open.edit.collage.helper.CollageDrawHelper;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutRatioType;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutType;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.CollagePhotoFrameModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteProperties;
import com.welsatra.camera.open.edit.collage.model.FrameTransformInfo;
import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CollageLayoutView extends FrameLayout {

	protected static final LogObject LOG = CollageCtrlImpl.LOG;

	/**
	 * Source of the CollageModel margins, border properties and image cache; null until init, yet
	 * draw and onLayout dereference it.
	 */
	private CollageCtrlImpl controller;

	/**
	 * Drag view laid out at the origin at its own LayoutParams size on every grid layout pass;
	 * null until addAnimationView.
	 */
	private CollageDragImageView animView;

	// ===============================================
	// === Boundary Frame
	// ===============================================
	private ArrayList<CollageFrameView> childFrameViews = new ArrayList<CollageFrameView>();

	/**
	 * Current model; child i of childFrameViews is built from frames.get(i), and
	 * requestCollageGridLayout relies on that index match.
	 */
	private CollageLayoutModel layoutModel;

	/**
	 * Fill painted over the whole view only in thumbnail mode, after the collage background and
	 * before the children.
	 */
	private Paint backgroundPaint;

	/**
	 * Appended to the canvas matrix in draw for non-grid layouts only.
	 */
	private Matrix scaleMatrix = new Matrix();

	/** bounds Rect */
	Rect bounds = new Rect();
	/** view background Paint */
	Paint freeBgPaint = new Paint();
	/**
	 * gridBgPaint is used for grid layouts or thumbnail mode and freeBgPaint otherwise;
	 * prepareBgPaint and draw apply the same test so the prepared paint is the one drawn.
	 */
	Paint gridBgPaint = new Paint();

	//=========================================================
	private CollageLayoutType layoutType;
	/**
	 * When true, frames use CENTER_CROP, bitmaps are not loaded, and the grid background is drawn
	 * for any layout type.
	 */
	private boolean listThumbMode;
	private CollageLayoutScaleCtrl scaleController;

	// ///////////////////////////////////////
	// // Constructor
	// ///////////////////////////////////////
	public CollageLayoutView(Context context) {
		super(context);
	}

	public CollageLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CollageLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ///////////////////////////////////////
	// // Init & Update
	// ///////////////////////////////////////
	private Point findPoint = new Point();

	/**
	 * Initializes paints and the scale controller.
	 */
	public void init(CollageCtrlImpl controller, boolean listThumbMode) {
		// Must be called before setCollageLayoutModel or any draw or layout pass.
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DITHER_FLAG);
		backgroundPaint.setColor(SkinHelper
				.getColorFromAttr(R.attr.color_fg02_01));
		backgroundPaint.setStyle(Paint.Style.FILL);

		this.controller = controller;
		setBackgroundColor(Color.WHITE);
		this.listThumbMode = listThumbMode;
		this.scaleController = new CollageLayoutScaleCtrl();
		scaleController.init(this);
	}

	/**
	 * Post-multiplies the scale into each child's image matrix, so calls compound: scaling by 2
	 * and then 0.5 returns to the starting factor.
	 */
	public void updateFrameViewScale(float scale) {
		for (CollageFrameView child : childFrameViews) {
			child.getImageMatrix().postScale(scale, scale);
		}
	}

	// ///////////////////////////////////////
	// // Layout
	// ///////////////////////////////////////
	public Rect getLayoutRect(CollageLayoutRatioType ratio, Rect parent) {
		// Returns the largest rect of the requested ratio centred in parent. For FOUR_TO_THREE
		// with a 1080x1920 parent, h = 810 fits, w stays 1080 and top = (1920 - 810) / 2 = 555.
		int w = parent.width();
		int h = parent.height();
		switch (ratio) {
		case ONE_TO_ONE: {
			w = h = Math.min(w, h);
			break;
		}
		case FOUR_TO_THREE: {
			h = w * 3 / 4;
			if (h > parent.height()) {
				h = parent.height();
				w = h * 4 / 3;
			}
			// Integer division can break the exact ratio: w = 1001 gives h = 750, and 3003 !=
			// 3000, so only a warning is logged.
			if (w * 3 != h * 4) {
				LOG.warn("FOUR_TO_THREE fail");
			}
			break;
		}
		case THREE_TO_FOUR: {
			// For a 1080x1920 parent, w = 1440 exceeds the width, so w = 1080 and h = 1440,
			// centred at top = 240.
			w = h * 3 / 4;
			if (w > parent.width()) {
				w = parent.width();
				h = w * 4 / 3;
			}
			if (w * 4 != h * 3) {
				LOG.warn("THREE_TO_FOUR fail");
			}
		}
			break;
		// Any other ratio yields a 0x0 rect at the parent's centre.
		default:
			w = 0;
			h = 0;
			break;
		}
		if (AppConfig.isDebug()) {
			LOG.info("w:" + w + " h:" + h);
		}
		Rect r = new Rect();
		r.left = parent.left + (parent.width() - w) / 2;
		r.top = parent.top + (parent.height() - h) / 2;
		r.right = r.left + w;
		r.bottom = r.top + h;
		return r;
	}

	/**
	 * Set current Layout to this view.
	 */
	public Rect requestLayoutRatio(CollageLayoutRatioType ratio,
			Rect displayRect) {
		Rect layout = getLayoutRect(ratio, displayRect);
		// Positions this view inside its FrameLayout parent through margins and size; the cast
		// requires the parent's LayoutParams to be FrameLayout.LayoutParams.
		LayoutParams lp = (LayoutParams) getLayoutParams();
		lp.leftMargin = layout.left;
		lp.topMargin = layout.top;
		lp.width = layout.width();
		lp.height = layout.height();

		// Passes the rect in display coordinates, whereas onLayout passes bounds starting at (0,
		// 0).
		requestCollageLayout(layout);
		requestLayout();
		return layout;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Only grid layouts are placed here; children are positioned by requestCollageGridLayout,
		// not by super.onLayout. With an outline margin of 10 and a full-line margin of 8, margin
		// = 10 + 4 = 14, so a 1080-wide view leaves 1052 for frames.
		if (isGridLayoutType()) {
			bounds.set(0, 0, right - left, bottom - top);
			CollageModel cm = controller.getCollageModel();
			int margin = cm.getGridOutlineMarginPixel(listThumbMode)
					+ (int) (cm.getGridFulllineMarginPixel(listThumbMode) * 0.5f);
			bounds.inset(margin, margin);
			requestCollageGridLayout(bounds);
		}
	}

	/**
	 * Re-calculate the grid layout within the given bounds, then request layout.
	 */
	public void requestCollageLayout(Rect bounds) {
		if (isGridLayoutType()) {
			Rect rect = new Rect(bounds);
			// 여기에 설정할 마진 및 계산을 해야함
			CollageModel cm = controller.getCollageModel();
			int margin = cm.getGridOutlineMarginPixel(listThumbMode)
					+ (int) (cm.getGridFulllineMarginPixel(listThumbMode) * 0.5f);

			rect.inset(margin, margin);
			requestCollageGridLayout(rect);
		}
		requestLayout();
	}

	public void requestCollageLayout() {
		// Returns without doing anything while the view has no size yet, such as before its first
		// layout.
		Rect bounds = new Rect(0, 0, getWidth(), getHeight());
		if (bounds.isEmpty()) {
			return;
		}
		requestCollageLayout(bounds);
	}

	/**
	 * Call onLayout only {@link #requestCollageLayout(Rect)} (or)
	 * {@link #requestCollageLayout()} method.
	 */
	public void requestCollageGridLayout(Rect bounds) {
		// Assumes childFrameViews has no more entries than layoutModel.frames. Each polygon is
		// mapped into bounds, and its path's bounding box, rounded to whole pixels, becomes the
		// child's rect.
		int count = childFrameViews.size();
		for (int i = 0; i < count; i++) {
			CollageFrameView frameView = childFrameViews.get(i);
			ArrayList<PointF> points = CoordinateUtil.convertToCoordinatePointList(
					layoutModel.frames.get(i).getPolygonList(), bounds);

			Path clippingPath = CollectionUtil.mappingToPath(points);
			RectF r = new RectF();
			clippingPath.computeBounds(r, true);

			Rect frameBounds = new Rect();
			r.round(frameBounds);
			frameView.setPolygonPoints(points, frameBounds);

			// Re-layout
			LayoutParams lp = (LayoutParams) frameView.getLayoutParams();
			lp.leftMargin = frameBounds.left;
			lp.topMargin = frameBounds.top;
			lp.width = (frameBounds.right - lp.leftMargin);
			lp.height = (frameBounds.bottom - lp.topMargin);
			frameView.setLayoutParams(lp);

			// Lays the child out directly so the new position takes effect at once rather than on
			// the next layout pass.
			frameView.layout(frameBounds.left, frameBounds.top,
					frameBounds.right, frameBounds.bottom);
		}
		if (animView != null) {
			LayoutParams animLp = (LayoutParams) animView.getLayoutParams();
			animView.layout(0, 0, animLp.width, animLp.height);
		}
	}

	// ///////////////////////////////////////
	// // Draw
	// ///////////////////////////////////////

	private void prepareBgPaint() {
		// Prepares whichever background paint draw will use for the current type and mode.
		CollageModel cm = controller.getCollageModel();
		if ((layoutType == CollageLayoutType.GRID || listThumbMode)) {
			ColorPaletteProperties model = cm
					.getGridOutterBorderProperties(listThumbMode);

			CollageDrawHelper.prepareBackgroundPaint(gridBgPaint, 
					getResources(), model, listThumbMode);
		} else {
			ColorPaletteProperties model = cm
					.getFreeBgProperties();
			CollageDrawHelper.prepareBackgroundPaint(freeBgPaint, 
					getResources(), model, listThumbMode);
		}
	}

	/**
	 * Skips super.draw, so the view's own background, such as the white set in init, is not
	 * painted; this method draws the collage background and then dispatches to the children
	 * itself.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void draw(Canvas canvas) {
		if (!isGridLayoutType()) {
			// scale
			Matrix matrix = canvas.getMatrix();
			matrix.postConcat(scaleMatrix);
			canvas.setMatrix(matrix);
		}

		RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
		CollageModel cm = controller.getCollageModel();
		if (layoutType == CollageLayoutType.GRID || listThumbMode) {
			CollageDrawHelper.drawBackground(canvas, viewRect, gridBgPaint, 
					1f, cm, listThumbMode);
		} else {
			CollageDrawHelper.drawBackground(canvas, viewRect, freeBgPaint, 
					1f, cm, listThumbMode);
		}
		if (listThumbMode) {
			canvas.drawRect(viewRect, backgroundPaint);
		}

		dispatchDraw(canvas);
	}

	// ///////////////////////////////////////
	// // Interface
	// ///////////////////////////////////////
	public void setCollageLayoutModel(CollageLayoutModel model, boolean shuffle) {
		layoutType = model.layoutType;
		// Free layouts have no child frames: the model is replaced and the existing children are
		// removed.
		if (model.isFreeLayoutType()) {
			layoutModel = model;

			clearChildFrameViews();

			updateCollageLayout();
			return;
		}

		// A new model needs new children before updateCollageLayout can place them. For the same
		// model the children are kept, and any shuffle runs before updateCollagePhotoImage so the
		// images are re-read after it.
		if (model.isNewLayoutModel(layoutModel)) {
			layoutModel = model;

			clearChildFrameViews();

			addChildFrameView();

			updateCollageLayout();

			updateCollagePhotoImage();

		} else {
			updateCollageLayout();
			
			if (shuffle) {
				controller.shuffleLayoutModel();
				
			}
			updateCollagePhotoImage();
		}

		requestLayout();
	}

	private void clearChildFrameViews() {
		for (CollageFrameView view : childFrameViews) {
			// removeViewInLayout avoids a layout request for each removal; clearing the list
			// afterwards keeps it in step with the view hierarchy.
			this.removeViewInLayout(view);
		}
		childFrameViews.clear();
	}

	private void addChildFrameView() {
		// Creates one child per frame in frames order, keeping the index match that
		// requestCollageGridLayout relies on.
		if (layoutModel.isGridLayoutType()) {
			for (CollagePhotoFrameModel framemodel : layoutModel.frames) {
				CollageFrameView frameView = new CollageFrameView(getContext(),
						controller, listThumbMode);
				frameView.setCollageLayoutType(CollageLayoutType.GRID);
				frameView.setModel(framemodel);
				frameView.setDrawingCacheEnabled(false);
				if (listThumbMode) {
					frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					frameView.setScaleType(ImageView.ScaleType.MATRIX);
				}
				childFrameViews.add(frameView);

				addView(frameView);
			}
		}

		requestLayout();
	}

	public void addAnimationView(CollageDragImageView animView) {
		this.animView = animView;
	}

	public void resetInitMatrixOfFrames() {
		for (CollageFrameView frame : childFrameViews) {
			frame.resetInitMatrix();
			frame.invalidate();
		}
	}

	public void resetAllMatrixOfFrames() {
		for (CollageFrameView frame : childFrameViews) {
			frame.resetAllMatrix();
			frame.invalidate();
		}
	}

	public void updateCollagePhotoImage() {
		// Thumbnails show no photos. Otherwise each frame's path is looked up by frame id and its
		// bitmap fetched from the controller's cache.
		if (listThumbMode) {
			return;
		}
		for (CollageFrameView frame : childFrameViews) {
			String id = frame.getModel().getId();
			String path = layoutModel.getPathByFrameID(id);
			Bitmap bmp = controller.imageLoaderWithCache.getBitmap(path);
			frame.setPhotoBitmap(bmp);
			// A saved transform is applied only once the model is user-transformed, and each frame
			// id is expected to have transform info.
			if (layoutModel.isUserTransformed()) {
				FrameTransformInfo trans = layoutModel
						.getTransInfoByFrameId(id);
				frame.setTransformImageMatrix(trans.getTransformMatrix());
				frame.setPureTransformInfo(trans.getPureTransformInfo());
			}
			frame.invalidate();

			if (AppConfig.isDebug()) {
				LOG.info(String.format("updateCollagePhotoImage recoded %s:%s",
						id, path));
			}
		}
	}

	public void updateCollageLayout() {
		// Geometry is recomputed first, then the background paint, then each frame's paints before
		// redrawing.
		requestCollageLayout();
		prepareBgPaint();

		for (CollageFrameView frame : childFrameViews) {
			frame.preparePaints();
			frame.invalidate();
		}
		invalidate();
	}

	/**
	 * @return null if x, y is not found.
	 */
	public CollageFrameView findChildFrameView(int x, int y) {
		// Only grid layouts are hit-tested, so free layouts always return null. The point is
		// shifted into the child's local space before the polygon test, and the first match in
		// list order wins.
		for (CollageFrameView view : childFrameViews) {
			if (isGridLayoutType()) {
				findPoint.set(x, y);
				findPoint.offset(-view.getLeft(), -view.getTop());
				if (view.pointInClippingPath(findPoint)) {
					return view;
				}
			}
		}
		return null;
	}

	/**
	 * @return null if not found.
	 */
	public CollageFrameView findFrameViewByFrameId(String frameId) {
		for (CollageFrameView view : childFrameViews) {
			// frameId must be non-null because equals is called on it.
			if (frameId.equals(view.getFrameId())) {
				return view;
			}
		}
		return null;
	}

	/**
	 * 
	 * @return the first frame view, or 'this' if frames is empty.
	 */
	public View getNonNullFirstFrameView() {
		// Lets callers anchor to a view even when there are no frames, as in free layouts.
		if (childFrameViews.isEmpty()) {
			return this;
		}
		return childFrameViews.get(0);
	}

	private boolean isGridLayoutType() {
		return layoutType == CollageLayoutType.GRID;
	}

	public Matrix getTransformMatrixOfFrame(String frameId) {
		for (CollageFrameView view : childFrameViews) {
			if (frameId.equals(view.getFrameId())) {
				return view.getTransformImageMatrix();
			}
		}
		return null;
	}

	public CollageFrameView getCollageFrameView(String frameId) {
		for (CollageFrameView view : childFrameViews) {
			if (frameId.equals(view.getFrameId())) {
				return view;
			}
		}
		return null;
	}

	public void setChildViewMatrix(String frameId, Matrix matrix) {
		// Applies the matrix to every child with that id, not just the first.
		for (CollageFrameView view : childFrameViews) {
			if (frameId.equals(view.getFrameId())) {
				view.setTransformImageMatrix(matrix);
			}
		}
	}

	public boolean isChildPhotoTransFormed() {
		for (CollageFrameView view : childFrameViews) {
			if (view.isMatrixTransformed()) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<CollageFrameView> getChildFrameViews() {
		// Returns the live list; changing it desynchronises it from the child views and the frame
		// indices.
		return childFrameViews;
	}

	public void setScaleMatrix(Matrix matrix) {
		// Copies the values, so later changes to the caller's matrix have no effect.
		scaleMatrix.set(matrix);
	}

	public String getLayoutId() {
		// Requires setCollageLayoutModel to have been called.
		return layoutModel.id;
	}
}

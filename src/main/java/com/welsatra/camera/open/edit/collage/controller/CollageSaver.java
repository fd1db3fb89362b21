/*
 * Renders the current grid collage into an output bitmap by redrawing it from the layout model and
 * view state. The constructor derives a scale from the output bitmap width over the on-screen
 * layout view width, and uses it to convert the model's margins and corner radius to output
 * pixels. That scale is a static field, so the most recently constructed instance sets what
 * getCombineScale returns. saveGridCollage fills the background, creates a canvas-sized mask and
 * insets the canvas rect by the outer border. It then maps each frame's polygon onto that rect and
 * draws the photo clipped to the frame shape.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.welsatra.camera.open.edit.collage.helper.CollageDrawHelper;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.CollagePhotoFrameModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteProperties;
import com.welsatra.camera.open.edit.collage.widget.CollageFrameView;
import com.welsatra.camera.open.edit.collage.widget.CollageLayoutView;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.BitmapTracer;
import com.welsatra.common.android.utils.util.BitmapEx;

import java.util.ArrayList;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CollageSaver {
	public static final LogObject LOG = new LogObject("collage");

	private CollageModel collageModel;
	private CollageCtrlImpl controller;

	/**
	 * Output pixels per on-screen pixel. Example: a 2048 px wide bitmap over a 1024 px wide view
	 * gives 2, so a 6 px screen margin becomes 12 px.
	 */
	private static float combineScale;
	private CollageLayoutView collageLayoutView;
	private CollageLayoutModel currentLayoutModel;
	private Bitmap canvasBitmap;

	Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	Paint innerFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	Path framePath = new Path();
	
	RectF canvasRectF;
	Rect canvasRect;
	
	/**
	 * Used as the frame path's line width and as the frame paint width. Added to the inline
	 * margin, it sets the inner-border stroke width. Half of it goes into the canvas inset.
	 */
	private int gridFulllineMargin;
	/**
	 * the distance between two grids
	 */
	private int gridInlineMargin;
	
	
	/**
	 * Outer border width. The canvas rect is inset by this plus half the full-line margin before
	 * frame polygons are mapped onto it.
	 */
	private int gridOutlineMargin;
	private int gridCornerRound;
	
	Bitmap maskBitmap;
	
	/** as for debug */
	BitmapTracer tracer = new BitmapTracer();

	/**
	 * The layout view needs a nonzero width here, because the scale divides by it.
	 */
	public CollageSaver(CollageCtrlImpl controller,Bitmap canvasBitmap,
			CollageLayoutView collageLayoutView,CollageLayoutModel currentLayoutModel) {
		this.controller = controller;
		this.collageLayoutView = collageLayoutView;
		this.currentLayoutModel = currentLayoutModel;
		collageModel = controller.getCollageModel();
		this.canvasBitmap = canvasBitmap;
		
		combineScale = canvasBitmap.getWidth()
				/ (float) collageLayoutView.getWidth();
				
		gridFulllineMargin = (int) (collageModel.getGridFulllineMarginPixel(false) *combineScale);
		gridInlineMargin = (int) (collageModel.getGridInlineMarginPixel(false) *combineScale);
		gridOutlineMargin = (int) (collageModel.getGridOutlineMarginPixel(false) *combineScale);
		gridCornerRound = (int) (collageModel.getGridCornerRoundPixel(false) *combineScale);
	}

	public static float getCombineScale() {
		return combineScale;
	}

	/**
	 * Only the free-layout branch sets canvasRectF here. The grid branch uses whatever rect an
	 * earlier initCanvasRect call left.
	 */
	public void drawBackground(Activity activity, Canvas g,Size canvasSize) {
		ColorPaletteProperties bgColorProps = null;
		if (collageModel.isGridLayoutType()) {
			bgColorProps = collageModel.getGridOutterBorderProperties(false);
		} else {
			bgColorProps = collageModel.getFreeBgProperties();
			initCanvasRect(canvasSize);
		}
		Resources res = activity.getResources();
		CollageDrawHelper.prepareBackgroundPaint(bgPaint, res, bgColorProps, false);
		CollageDrawHelper.drawBackground(g, canvasRectF,bgPaint, combineScale, collageModel, false);
	}

	/**
	 * 
	 * combine bitmap of one frame(a bitmap of one photo, photo's shape and the inner-border)
	 * with background bitmap
	 * 
	 * when combining, transform from the original size of photo
	 */
	public void saveGridCollage(Activity activity, Canvas canvas,Size canvasSize) {
		// The full, un-inset rect is needed first, because the background and the mask both cover
		// the whole canvas. The inset below only moves frame placement.
		initCanvasRect(canvasSize);
		Resources res = activity.getResources();
		float combineScale = getCombineScale();
		preparePaints(res, combineScale);
		CollageDrawHelper.drawBackground(canvas, canvasRectF,bgPaint, combineScale, collageModel, false);
		// The mask matches the whole canvas, not one frame, because step 4 draws it at the canvas
		// origin and framePath is in canvas coordinates.
		createMaskBitmap(canvasRectF);
		offsetCanvasRectByBorderWidth();
		ArrayList<CollageFrameView> frameViews = collageLayoutView.getChildFrameViews();
		for (int i = 0, size = frameViews.size(); i < size; i++) {
			tracer.incrementTraceCount();
			CollageFrameView frameView = frameViews.get(i);
			// Frame views and model frames are paired by index. The view list and the model's
			// frames must therefore be in the same order, and the model needs at least as many
			// frames as there are views.
			CollagePhotoFrameModel frame = this.currentLayoutModel.frames.get(i);
			String frameId = frameView.getFrameId();
			
			String path = controller.pathListController.getPathByFrameId(frameId);

			// The bitmap may be null. drawFrameAndPhoto then fills the frame with its background
			// color instead.
			Bitmap photo = controller.imageLoaderWithCache.getBitmap(path);
			if (AppConfig.isDebug()) {
				LOG.debug("combineCollage frameId:" + frameId);
				LOG.debug(String.format("combineCollage canvas :%d, %d",
						canvas.getWidth(), canvas.getHeight()));
			}

			// --------------get polygon on canvas-----------------------------
			ArrayList<PointF> polygon = CoordinateUtil.convertToCoordinatePointList(
					frame.getPolygonList(), canvasRect);
			Path polygonPath = CollectionUtil.mappingToPath(polygon);
			// -----------------get polygon rect--------------------------------
			RectF polygonRect = new RectF();
			polygonPath.computeBounds(polygonRect, true);
			
			float dx = polygonRect.left;
			float dy = polygonRect.top;
			float sx = polygonRect.width()/frameView.getWidth();
			float sy = polygonRect.height()/frameView.getHeight();
			if (AppConfig.isDebug()) {
				LOG.debug(String.format("combineCollage childRect: %s", polygonRect));
				LOG.debug(String.format("combineCollage dx,dy=%f, %f", dx,dy));
				LOG.debug(String.format("combineCollage sx,sy=%f, %f", sx,sy));
			}

			// Each frame draws between save and restore, so canvas state changes do not carry over
			// to the next frame.
			int childSave = canvas.save();

			// --------------prepare matrix for photo in current frameModel-------
			Matrix photoMatrix = new Matrix(frameView.getImageMatrix());
			// The view's image matrix places the photo in screen-sized frame coordinates.
			// Post-scaling converts that to output pixels, and drawFrameAndPhoto later moves it to
			// the polygon's top-left.
			photoMatrix.postScale(combineScale, combineScale);
			//-----------------------draw frame & photo-------------------------

			CollageDrawHelper.makeFramePath(framePath, polygon,gridCornerRound,gridFulllineMargin);
			// framePath is shared state: it is rebuilt here from this frame's polygon and then
			// read by every drawing step in drawFrameAndPhoto.
			drawFrameAndPhoto(canvas, photo, photoMatrix, polygonRect, frame);
			
			canvas.restoreToCount(childSave);
			tracer.traceBitmap(frameId, canvasBitmap);
		}
		// The mask is canvas-sized, so it is recycled as soon as all frames are drawn.
		releaseMaksBitmap();
	}

	// ===========================tool
	// methods===========================//

	private void preparePaints(Resources res, float combinedScale) {
		// Uses the same background choice as drawBackground. The inner-border stroke spans both
		// the full-line and inline margins.
		ColorPaletteProperties bgColorProps = null;
		if (collageModel.isGridLayoutType()) {
			bgColorProps = collageModel.getGridOutterBorderProperties(false);
		} else {
			bgColorProps = collageModel.getFreeBgProperties();
		}
		CollageDrawHelper.prepareBackgroundPaint(bgPaint, res,
				bgColorProps, false);		
	
		//------------------------------------------------------------------
		float frameWidth = gridFulllineMargin+gridInlineMargin ; 
		ColorPaletteProperties fillProperties = collageModel
				.getGridInnerBorderProperties();
		CollageDrawHelper.prepareGridFramePaint(framePaint, gridFulllineMargin);
		CollageDrawHelper.prepareGridInnerFramePaint(innerFramePaint,res,
				fillProperties, frameWidth);
		alphaPaint.setColor(Color.TRANSPARENT);
	}

	
	/**
	 * draw frame and photo in frame
	 * 
	 */
	private void drawFrameAndPhoto(Canvas g, Bitmap photo,
			Matrix photoMatrix, RectF polygonRect, CollagePhotoFrameModel frameModel) {
		
		// An offscreen layer bounded by the polygon lets the masking and erasing below affect only
		// this frame's pixels. Earlier frames and the background stay intact until restoreToCount
		// merges the layer back.
		int save = g.saveLayer(polygonRect, null, Canvas.ALL_SAVE_FLAG);
		//-------------------------step-1: draw the photo, or the frame's background color if there is none-------------
		if(photo != null
					){
			// This changes the matrix in place, which is fine because saveGridCollage builds a new
			// copy for each frame.
			photoMatrix.postTranslate(polygonRect.left, polygonRect.top);
			g.drawBitmap(photo, photoMatrix, new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG));
			
		}else{
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);
			p.setColor(frameModel.getBackgroundColor());
			// drawPaint fills the whole layer, which is limited to polygonRect.
			g.drawPaint(p);
		}		
		
		tracer.traceBitmap("step-1", canvasBitmap);
		
		//----------------------  step-2: draw the inner-frame shape -----------------------
		
		if (gridInlineMargin > 0) { //draw grid frame
			// The inner-border shader is scaled to output pixels and moved to the polygon's
			// top-left, so its pattern lines up with each frame.
			Shader frameShader = innerFramePaint.getShader();
			if (frameShader != null) {
				Matrix deltaMatrix = new Matrix();
				deltaMatrix.postScale(combineScale, combineScale);
				deltaMatrix.postTranslate(polygonRect.left, polygonRect.top);
				frameShader.setLocalMatrix(deltaMatrix);
			}
			g.drawPath(framePath, innerFramePaint);
		}
		
		tracer.traceBitmap("step-2", canvasBitmap);
		//------------------------------step-3: draw a shape ----------------------------
		Canvas saveCanvas = CollageDrawHelper.getClearMaskCanvas(maskBitmap);
		// The mask receives this frame's shape. Step 4 then blends the mask onto the layer to keep
		// only the pixels inside that shape.
		saveCanvas.drawPath(framePath, maskPaint);
		
		tracer.traceBitmap("step-3", canvasBitmap);
		//----------------------------------step-4: use shape ------------------------------------
		maskPaint.setXfermode(CollageDrawHelper.XFERMODE_DST_IN);
		g.drawBitmap(maskBitmap,0f,0f,maskPaint);
		// The xfermode is cleared right away, so maskPaint draws normally when the next frame's
		// shape is painted.
		maskPaint.setXfermode(null);
		
		tracer.traceBitmap("step-4", canvasBitmap);
		
		//---------------------------step-5: draw frame border if border exists  ----------------
		if(framePaint.getStrokeWidth()>0){
			// Under SRC_OUT, a transparent source clears the pixels it covers. Stroking the path
			// therefore erases a band along the frame edge, and the background shows through as
			// the gap.
			framePaint.setColor(Color.TRANSPARENT);
			framePaint.setXfermode(CollageDrawHelper.XFERMODE_SRC_OUT);
			g.drawPath(framePath, framePaint);
			framePaint.setXfermode(null);
		}
		
		tracer.traceBitmap("step-5", canvasBitmap);
		
		//-----------------------------end-------------------------------------------
		
		g.restoreToCount(save);
	}



	private void offsetCanvasRectByBorderWidth() {
		// Example: a full-line margin of 12 and an outline margin of 20 give an inset of 26 px on
		// each side. For odd margins the integer division drops half a pixel.
		int margin = (gridFulllineMargin/2 + gridOutlineMargin);
		canvasRectF.inset(margin, margin);
		canvasRect.inset(margin, margin);
	}



	private void initCanvasRect(Size canvasSize) {
		canvasRectF = new RectF(0,0,canvasSize.width,canvasSize.height);
		canvasRect = new Rect();
		// The integer copy is what frame polygons are mapped onto.
		canvasRectF.round(canvasRect);
		
		if(AppConfig.isDebug()){
			LOG.debug("combineCollage collageSaver-canvasRect:"+canvasRect.toString());
		}
	}
	
	/**
	 * create bitmap which used for shape-mask
	 * @param polygonRect 
	 */
	public Bitmap createMaskBitmap(RectF polygonRect){
		// A previous mask is recycled first, so repeated calls do not keep two canvas-sized
		// bitmaps alive.
		if(maskBitmap!=null && !maskBitmap.isRecycled()){
			maskBitmap.recycle();
		}
		// ARGB_4444 uses half the memory of 8888. Only an Exception from this call leads to the
		// 8888 attempt.
		try {
			maskBitmap =BitmapEx.createBitmap(
					(int)polygonRect.width(), (int)polygonRect.height(),Bitmap.Config.ARGB_4444);
		} catch (Exception e) {
			// fall back to 8888 when 4444 can't be created
			maskBitmap =BitmapEx.createBitmap(
					(int)polygonRect.width(), (int)polygonRect.height(),Bitmap.Config.ARGB_8888);
		}
		return maskBitmap;
	}
	
	public void releaseMaksBitmap(){
		// The null check and reset let this be called more than once.
		if(maskBitmap!=null){
			maskBitmap.recycle();
			maskBitmap = null;
		}
	}
}

/*
 * Static drawing helpers for the collage editor. They set up Paint objects for backgrounds, grid
 * borders, free-mode frames, alpha masks and shadows from palette properties. They fill
 * backgrounds with a tiled pattern shader or a cover-fitted user photo, and build Path geometry
 * for rounded frames, corner slivers and shape clips. Each paint preparer starts with reset(), so
 * one Paint can be reused across calls. A single static mask bitmap is shared by getMaskBitmap,
 * createMaskBitmap and releaseMaskBitmap; replacing or releasing it recycles the old bitmap, so
 * callers must not keep an earlier reference.
 */
package com.welsatra.camera.open.edit.collage.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;

import com.welsatra.camera.open.activity.param.BorderParam;
import com.welsatra.camera.open.crop.resource.PathItem;
import com.welsatra.camera.open.crop.resource.PathItem.PathType;
import com.welsatra.camera.open.crop.resource.ShapeItem;
import com.welsatra.camera.open.edit.collage.controller.CollectionUtil;
import com.welsatra.camera.open.edit.collage.controller.CoordinateUtil;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteProperties;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteType.Type;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class CollageDrawHelper {

	public static final LogObject LOG = new LogObject("collage");

	
	public static PorterDuffXfermode XFERMODE_DST_IN =  new PorterDuffXfermode (Mode.DST_IN);
	
	public static PorterDuffXfermode XFERMODE_DST_OUT =  new PorterDuffXfermode (Mode.DST_OUT);
	
	public static PorterDuffXfermode XFERMODE_SRC_IN =  new PorterDuffXfermode (Mode.SRC_IN);
	
	public static PorterDuffXfermode XFERMODE_SRC_OUT =  new PorterDuffXfermode (Mode.SRC_OUT);
	
	/**
	 * When set on a Canvas, this filter adds anti-aliasing, bitmap filtering and dithering to
	 * every paint; the 0 means no flags are cleared.
	 */
	public static PaintFlagsDrawFilter PAINT_FLAGS_SMOOTH =  new PaintFlagsDrawFilter (0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	/**
	 * Builds a centre-crop matrix that scales the bitmap to cover the area and centres it. A null
	 * bitmap leaves the matrix at identity after the reset. Translation is relative to the area's
	 * own origin, not to area.left and area.top.
	 */
	public static void centerCropMatrix(Matrix matrix, Bitmap bitmap, Rect area) {
		
		matrix.reset();

		if(bitmap == null) return;
		
        float dx = 0, dy = 0;
        
        float scale = 0;
        
        // Compares aspect ratios by cross-multiplying instead of dividing. It is true when the
        // bitmap is relatively wider, so the height fits and the width overflows. For example,
        // 400x200 into 100x100 gives 40000 > 20000, scale 0.5, scaled width 200 and dx = -50,
        // which crops 50 px off each side.
        if (bitmap.getWidth() * area.height() > area.width() * bitmap.getHeight()) {
            scale = (float) area.height() / (float) bitmap.getHeight();
            
            float baseDx = area.width() - bitmap.getWidth() * scale;
            dx = baseDx * 0.5f;

        } else {
            scale = (float) area.width() / (float) bitmap.getWidth();
            float baseDy = area.height() - bitmap.getHeight() * scale;
            dy = baseDy * 0.5f;
        }

        matrix.setScale(scale, scale);
        // 이동값을 반올림한다.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
    }
	
	/**
	 * 틀 그릴때 사용할 페인트를 준비한다.
	 */
	public static void prepareBackgroundPaint(Paint p, Resources res,
			ColorPaletteProperties properties, boolean isGridViewMode) {

		// Reset clears any shader, stroke or mask filter left from a previous use of the same
		// Paint.
		p.reset();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setFilterBitmap(true);

		// 팔레트 칼라값에 따라 paint 설정을 바꾼다.
		if (properties.type.isColorType()) {
			p.setColor(properties.color);
		} else if (properties.type == Type.RESERVED_PATTERN) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) res
					.getDrawable(properties.patternResourceId);

			// If the pattern bitmap is missing, the method returns with no shader, so the paint
			// fills with the default colour set by reset().
			if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
				LOG.warn("prepareFramePaint():BitmapDrawable.getBitmap() == null!!");
				return;
			}

			final Shader shader = new BitmapShader(
					bitmapDrawable.getBitmap(), TileMode.REPEAT,
					TileMode.REPEAT);
			p.setShader(shader);
		} else if (properties.type == Type.USER_PHOTO) {
			p.setFilterBitmap(true);
		}
	}
    
    /**
     * 그리드 모드에서 border 를 그릴때 사용할 페인트를 준비한다.
     */
    public static void prepareGridFramePaint(Paint p, float borderMarginPixel) {

        p.reset();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);

        // A margin of zero, a negative margin or NaN (the comparison fails) becomes 0, which
        // Android draws as a one-pixel hairline stroke.
        float strokePixel = borderMarginPixel;
        if (strokePixel > 0) {
        } else {
            strokePixel = 0;
        }
        
        p.setStrokeWidth(strokePixel);
		p.setStyle(Style.STROKE);
    }

    /**
     * 그리드 모드에서 inner border 를 그릴때 사용할 페인트를 준비한다.
     */
    public static void prepareGridInnerFramePaint(Paint p, Resources res, ColorPaletteProperties roundProperties, float borderMarginPixel) {
        
        p.reset();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);
        
        // 팔레트 칼라값에 따라 paint 설정을 바꾼다.
        if (roundProperties.type.isColorType()) {
            p.setColor(roundProperties.color);
        } else if (roundProperties.type == Type.RESERVED_PATTERN) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) res.getDrawable(roundProperties.patternResourceId);
            
            if(bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
                LOG.warn("prepareGridInnerFramePaint:BitmapDrawable.getBitmap() == null!!");
                // On a missing pattern bitmap the method returns here, so the stroke width and
                // STROKE style below are not applied.
                return;
            }
            
            final Shader shader = new BitmapShader(bitmapDrawable.getBitmap(), TileMode.REPEAT, TileMode.REPEAT);
            p.setShader(shader);
        }
        
        float borderMargin = borderMarginPixel;
        if (!(borderMargin > 0)) {
            borderMargin = 0;
        }
        p.setStrokeWidth(borderMargin);
		p.setStyle(Style.STROKE);
    }

	/**
	 * 프리 모드에서 틀 그릴때 사용할 페인트를 준비한다.
	 */
	public static void prepareFreeFramePaint(Paint p, Resources res,
			CollageModel model) {

		p.reset();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setFilterBitmap(true);

		ColorPaletteProperties properties = model.getFreeBorderProperties();

		// 팔레트 칼라값에 따라 paint 설정을 바꾼다.
		if (properties.type.isColorType()) {
			p.setColor(properties.color);
		} else if (properties.type == Type.RESERVED_PATTERN) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) res
					.getDrawable(properties.patternResourceId);

			if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
				LOG.warn("prepareFreeFramePaint::BitmapDrawable.getBitmap() == null!!");
				return;
			}

			final Shader shader = new BitmapShader(
					bitmapDrawable.getBitmap(), TileMode.REPEAT,
					TileMode.REPEAT);
			p.setShader(shader);
		}

		// A stroke is centred on the path, so doubling the width with FILL_AND_STROKE pushes the
		// frame the full margin outward. A margin of 8 px gives a 16 px stroke that reaches 8 px
		// beyond the path.
		float strokePixel = model.getFreeBorderMarginPixel(false);
		p.setStrokeWidth(strokePixel * 2);
		p.setStyle(Style.FILL_AND_STROKE);
	}

	/**
	 * 프리모드에서 그린 프레임으로 알파값을 구할때 사용할 페인트 세팅
	 * 
	 * @param p
	 */
	public static void prepareFreeAlphaPaint(Paint p) {

		p.reset();
		p.setAntiAlias(true);
		p.setDither(true);
		// Opaque white fill, so what gets drawn only marks coverage for use as an alpha mask.
		p.setColor(Color.WHITE);
		p.setStyle(Style.FILL);
	}

	/**
	 * 프리모드에서 그린 그림자 페인트를 설정한다.
	 */
	public static void prepareFreeShadowPaint(Paint p, int shadowColor,
			float freeShadowBlurPixel) {

		p.reset();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setFilterBitmap(true);
		p.setColor(shadowColor);
		p.setStrokeWidth(freeShadowBlurPixel);
		p.setStyle(Style.FILL_AND_STROKE);
	}

	public static void prepareShadowMaskFilter(Paint p,
			float freeShadowModelBlurPixel, float blurInterpolation) {
		// The blur radius is scaled by the interpolation factor; e.g. 12 px at 0.5 gives a 6 px
		// blur. A result of zero or less removes the mask filter.
		freeShadowModelBlurPixel *= blurInterpolation;

		if (freeShadowModelBlurPixel > 0) {
			p.setMaskFilter(new BlurMaskFilter(freeShadowModelBlurPixel,
					Blur.NORMAL));
		} else {
			p.setMaskFilter(null);
		}
	}

	/**
	 * 바탕을 칠한다. (쉐이더가 있는 경우 적용해 준다)
	 * 
	 * @param canvas
	 * @param rect
	 * @param p
	 * @param scale
	 */
	public static void drawBackground(Canvas canvas, RectF rect, Paint p,
			float scale, CollageModel model, boolean isOutsideBorder) {

		// The shader's local matrix scales the pattern tiles and anchors them at the rect's
		// top-left, so the pattern lines up with the rect and not with the canvas origin.
		Shader s = p.getShader();
		if (s != null) {

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postTranslate(rect.left, rect.top);
			s.setLocalMatrix(matrix);
		}

		// drawPaint fills the whole clip of the canvas, not just the rect; callers bound the area
		// by clipping.
		canvas.drawPaint(p);
		
		// Outside borders get only the fill. drawBgBitmap is reached only when isOutsideBorder is
		// false, so forInside is false there.
		if(isOutsideBorder) return;

        drawBgBitmap(canvas, rect, p, model, isOutsideBorder);
	}
    
    /**
     * Draws the user photo over the fill when the current mode's properties select USER_PHOTO.
     * Grid layouts use the grid border properties and bitmap; free layouts use the free background
     * properties and bitmap.
     */
    private static void drawBgBitmap(Canvas canvas, RectF rect, Paint p, CollageModel model, boolean forInside) {
        
        if(model.isGridLayoutType()) {
            if( model.getGridOutterBorderProperties(forInside).type != Type.USER_PHOTO) {
                return;
            }
        } else {
            if( model.getFreeBgProperties().type != Type.USER_PHOTO) {
                return;
            }
        }
        
        Bitmap srcBitmap = null;
        if(model.isGridLayoutType()) {
            
            srcBitmap = model.getGridBorderBitmap();
        } else {
            
            srcBitmap = model.getFreeBGBitmap();
        }
        if(srcBitmap != null) {

            float areaWidth = rect.width();
            float areaHeight = rect.height();
            float imageWidth = srcBitmap.getWidth();
            float imageHeight = srcBitmap.getHeight();
            // Cover fit: the width-based scale is taken unless it leaves the height short, and the
            // overflow is then centred. For example, a 100x100 image in a 300x200 area gives scale
            // 3, a scaled height of 300 and a vertical offset of -50.
            float scale = areaWidth / imageWidth;
            float scaleHeight = areaHeight / imageHeight;
            if(scale * imageHeight < areaHeight) {
                scale = scaleHeight;
            }
            float deltaWidth = 0;
            float scaleWidth = imageWidth * scale;
            if (scaleWidth > areaWidth) {
                deltaWidth = -(scaleWidth - areaWidth) / 2;
            }
            float deltaHeight = 0;
            float scaleImageHeight = imageHeight * scale;
            if (scaleImageHeight > areaHeight) {
                deltaHeight = -(scaleImageHeight - areaHeight) / 2;
            }
            Matrix mMatrix = new Matrix();
            mMatrix.postScale(scale, scale, 0, 0);
            mMatrix.postTranslate(deltaWidth + rect.left, deltaHeight + rect.top);
            // The matrix is offset by rect.left and rect.top, so the photo is placed from the
            // rect's origin.
            canvas.drawBitmap(srcBitmap, mMatrix, p);
        }
    }

	/**
	 * 프리 틀 경로를 만든다.
	 */
	public static void makeFreeFramePath(Path path, RectF area,
			float allPixel) {

		// 사각형 아웃라인을 만든다.
		ArrayList<PointF> outLinePoints = new ArrayList<PointF>();
		outLinePoints.add(new PointF(area.left, area.top));
		outLinePoints.add(new PointF(area.right, area.top));
		outLinePoints.add(new PointF(area.right, area.bottom));
		outLinePoints.add(new PointF(area.left, area.bottom));

		// The radius is truncated to an int. makeFramePath does not read its last argument.
		makeFramePath(path, outLinePoints, (int) allPixel, 0);
	}

	public static void makeFreeCornerFramePath(Path[] outer, RectF outArea, CollageModel model) {

		// 사각형 아웃라인을 만든다.
		ArrayList<PointF> outLinePoints = new ArrayList<PointF>();
		outLinePoints.add(new PointF(outArea.left, outArea.top));
		outLinePoints.add(new PointF(outArea.right, outArea.top));
		outLinePoints.add(new PointF(outArea.right, outArea.bottom));
		outLinePoints.add(new PointF(outArea.left, outArea.bottom));

        int cornerRoundPixel = model.getFreeCornerRoundPixel(false);
		makeCornerPath(outLinePoints, outer, cornerRoundPixel);
	}

    /**
     * Builds one closed sliver per corner of a four-point outline. Each sliver runs from the
     * corner to cp2 on the next edge, curves back to cp1 on the previous edge with the corner as
     * control point, and returns to the corner. The sliver is the area between the rounded curve
     * and the sharp corner.
     */
    private static void makeCornerPath(ArrayList<com.welsatra.common.android.utils.graphics.PointF> outLinePoints,
            Path[] output, int borderMarginPixel) {

        // Any count other than four writes nothing and leaves the output paths as they were.
        if (outLinePoints.size() != 4) {
            LOG.warn("makeCornerFramePath pointList must have 4 points");
            return;
        }

        for (int i = 0; i < outLinePoints.size(); i++) {

            PointF beforePoint = CollectionUtil.getBeforePoint(outLinePoints, i);
            PointF nowPoint = outLinePoints.get(i);
            PointF nextPoint = CollectionUtil.getNextPoint(outLinePoints, i);

            PointF beforeCentroidPoint = CoordinateUtil.getCentroidPoint(beforePoint, nowPoint);
            PointF nextCentroidPoint = CoordinateUtil.getCentroidPoint(nowPoint, nextPoint);
            
            PointF cp1 = getFirstControllPoint(beforeCentroidPoint, nowPoint, borderMarginPixel);
            PointF cp2 = getSecondControllPoint(nowPoint, nextCentroidPoint, borderMarginPixel);

            // The caller's array must hold at least four slots. Existing Path objects are reused
            // and reset, and null slots are filled.
            if (output[i] == null) {

                output[i] = new Path();
            }

            output[i].reset();
            output[i].moveTo(nowPoint.xPos, nowPoint.yPos);
            output[i].lineTo(cp2.xPos , cp2.yPos);
            output[i].quadTo(nowPoint.xPos, nowPoint.yPos, cp1.xPos , cp1.yPos);
            output[i].lineTo(nowPoint.xPos, nowPoint.yPos);
        }
    }

	/**
	 * pointList 로 부터 꼭지점을 allPixel 만큼 둥글린 path 객체를 만들어낸다.<br />
	 */
	public static void makeFramePath(Path v, ArrayList<PointF> pointList,
			int allPixel, int borderMarginPixel) {
		// With fewer than three points the path is left untouched; it is not even reset.
		if (pointList.size() > 2) {

			v.reset();

			// The path starts at the midpoint of the last and first points. Each corner then ends
			// at its next edge's midpoint, so the outline closes where it began.
			PointF beforeCentroidPoint = CoordinateUtil.getCentroidPoint(
					pointList.get(0), pointList.get(pointList.size() - 1));

			v.moveTo(beforeCentroidPoint.xPos, beforeCentroidPoint.yPos);

			for (int i = 0; i < pointList.size(); i++) {

				PointF beforePoint = CollectionUtil.getBeforePoint(pointList, i);
				PointF nowPoint = pointList.get(i);
				PointF nextPoint = CollectionUtil.getNextPoint(pointList, i);

				PointF beforeCentroidPoint2 = CoordinateUtil.getCentroidPoint(
						beforePoint, nowPoint);
				PointF nextCentroidPoint = CoordinateUtil.getCentroidPoint(nowPoint,
						nextPoint);
				
				PointF cp1 = getFirstControllPoint(beforeCentroidPoint2, nowPoint, allPixel);
				PointF cp2 = getSecondControllPoint(nowPoint, nextCentroidPoint, allPixel);

				// Both control points are pulled to the shorter distance so each corner curve is
				// symmetric. With a 30 px radius on a 100x40 rectangle, the half-edges are 50 and
				// 20. The short side clamps to its midpoint at 20, and the long side's point is
				// pulled from 30 to 20.
				float beforeDistance = CoordinateUtil.getDistance(nowPoint, cp1);
				float nextDistance = CoordinateUtil.getDistance(nowPoint, cp2);

				// 두 조절점이 꼭지점에서 같은 거리에 있도록 더 먼 쪽을 당긴다.
				if (beforeDistance > nextDistance * 1.0f) {
					cp1 = CoordinateUtil.getCoordinatePointFromEnd(beforeCentroidPoint2, nowPoint, nextDistance);
				} else if (nextDistance > beforeDistance * 1.0f) {
					
					cp2 = CoordinateUtil.getCoordinatePointFromStart(nowPoint, nextCentroidPoint, beforeDistance);
				}

				// Lines of zero length are skipped when a control point already sits on the edge
				// midpoint, which happens when the radius covers the whole half-edge.
				if (!beforeCentroidPoint2.equals(cp1)) {
					v.lineTo(cp1.xPos, cp1.yPos);
				}
				v.quadTo(nowPoint.xPos, nowPoint.yPos, cp2.xPos, cp2.yPos);
				if (!nextCentroidPoint.equals(cp2)) {
					v.lineTo(nextCentroidPoint.xPos, nextCentroidPoint.yPos);
				}
			}
			v.close();
		}

	}
    
    /**
     * 꼭지점 두개로 부터 quad 에서 사용할 두번째 조절점을 구한다.
     * (첫번째 꼭지점에서 부터 allPixel 만큼 떨어져있는 점, 두번째 꼭지점을 넘지 않는다)
     */
    private static PointF getSecondControllPoint(PointF startPoint, PointF endPoint, int allPixel) {
        
    	// Clamp: if the point would lie at or beyond the whole segment length, it is snapped to
    	// endPoint. A corner radius larger than half an edge therefore ends at that edge's
    	// midpoint.
    	PointF cp2 = CoordinateUtil.getCoordinatePointFromStart(startPoint, endPoint, allPixel);
        
        float wholeDis = CoordinateUtil.getDistance(endPoint, startPoint);
        
        float toCp2Dis = CoordinateUtil.getDistance(cp2, startPoint);
        
        // 만일 조절점 까지의 거리가 꼭지점과 다음꼭지점간의 거리보다 크다면 100% 라고 값을 떙겨준다.

        if (toCp2Dis >= wholeDis) {
            
            cp2.set(endPoint);
        }
        
        return cp2;
    }

    /**
     * 꼭지점 두개로 부터 quad 에서 사용할 첫번째 조절점을 구한다.
     * (마지막 꼭지점에서 부터 allPixel 만큼 떨어져있는 점, 첫번째 꼭지점을 넘지 않는다)
     */
    private static PointF getFirstControllPoint(PointF startPoint, PointF endPoint, int allPixel) {
        
    	// Mirror of the clamp above: an over-long radius snaps cp1 to startPoint, which is the
    	// previous edge's midpoint.
    	PointF cp1 = CoordinateUtil.getCoordinatePointFromEnd(startPoint, endPoint, allPixel);
        
        float wholeDis = CoordinateUtil.getDistance(startPoint, endPoint);
        
        float toCp1Dis = CoordinateUtil.getDistance(cp1, endPoint);
        
        // 만일 조절점 까지의 거리가 꼭지점과 다음꼭지점간의 거리보다 크다면 100% 라고 값을 떙겨준다.

        if (toCp1Dis >= wholeDis) {
            
            cp1.set(startPoint);
        }
        
        return cp1;

    }

	/**
	 * Builds the clip from every item of the shape's path list. It then optionally mirrors the
	 * clip, scales it by newRect size over the shape size about the clip's centre, and moves that
	 * centre to newRect's local centre (width/2, height/2); newRect.left and newRect.top are not
	 * added.
	 */
	public static void makeFreeCroppedPath(Path clip, RectF newRect,
			BorderParam borderParam) {
		
		ShapeItem shapeItem = borderParam.shapeItem;
		
		clip.reset();

		List<Path> pathList = new ArrayList<Path>();
		Path borderPath = new Path();
		for (PathItem pathItem : shapeItem.pathList) {

			if (pathItem.pathType.equals(PathType.M)) {
				borderPath = new Path();
			}

			pathItem.pathType.buildPath(clip, pathItem.pointList);

			pathItem.pathType.buildPath(borderPath, pathItem.pointList);

			if (pathItem.pathType.equals(PathType.Z)) {
				pathList.add(borderPath);
			}
		}

		Matrix matrix = new Matrix();
		// scale(-1, 1) negates x, so the bounds computed below are those of the mirrored path.
		if (shapeItem.flipFlag) {
			matrix.setScale(-1, 1);
			clip.transform(matrix);
			for (Path path : pathList) {
				path.transform(matrix);
			}
		}

		Matrix transformMatrix = new Matrix();
		float scaleX = newRect.width() / shapeItem.width;
		float scaleY = newRect.height() / shapeItem.height;

		RectF bounds = new RectF();
		clip.computeBounds(bounds, false);
		Region r = new Region();
		// The Region built from the path snaps its bounds to whole pixels, and that centre is the
		// pivot. For example, a 100x100 shape into a 200x300 rect scales by 2 and 3 and then
		// centres at (100, 150).
		r.setPath(clip,
				new Region(Math.round(bounds.left), Math.round(bounds.top),
						Math.round(bounds.right), Math.round(bounds.bottom)));

		Rect pathBounds = r.getBounds();
		transformMatrix.postScale(scaleX, scaleY, pathBounds.centerX(),
				pathBounds.centerY());
		transformMatrix.postTranslate(newRect.width() / 2
				- pathBounds.centerX(), newRect.height() / 2
				- pathBounds.centerY());

		clip.transform(transformMatrix);

		for (Path path : pathList) {
			path.transform(transformMatrix);
		}

	}
	
	static Bitmap maskBitmap = null;
    
    public static Bitmap getMaskBitmap() {
        
        // The mask is created lazily at display size whenever it is missing or has been recycled.
        if(maskBitmap == null || maskBitmap.isRecycled()) {
            
            int width = DeviceUtils.getDisplayWidth();
            int height = DeviceUtils.getDisplayHeight();
            
            createMaskBitmap(new RectF(0, 0, width, height));
        }
        return maskBitmap;
    }
    
    public static Canvas getClearMaskCanvas(Bitmap bitmap) {
        
        Canvas canvas = new Canvas(bitmap);
        // CLEAR mode makes every pixel transparent; the colour argument has no effect.
        canvas.drawColor(Color.WHITE, Mode.CLEAR);
        return canvas;
    }

    public static Bitmap createMaskBitmap(RectF area) {
        
        // Recycles the current shared mask, so any reference a caller still holds becomes
        // unusable.
        if(maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        
        // Tries ARGB_4444 first; if creation throws an Exception, it retries with ARGB_8888.
        try {
            maskBitmap = BitmapEx.createBitmap((int) area.width(), (int) area.height(), Config.ARGB_4444);
            
        } catch(Exception e) {
            
            maskBitmap = BitmapEx.createBitmap((int) area.width(), (int) area.height(), Config.ARGB_8888);
        }
        
        return maskBitmap;
    }
    
    public static void releaseMaskBitmap() {
    	
    	// After a release, the next getMaskBitmap call recreates the mask at display size.
    	if(maskBitmap != null) {
    		maskBitmap.recycle();
    		maskBitmap = null;
    	}
    }

}

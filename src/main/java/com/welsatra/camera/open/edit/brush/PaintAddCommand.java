/*
 * Holds one finished brush stroke so it can be redrawn onto a canvas later. Builder copies the
 * paint, path and optional lists it is given. doCommand either stamps bitmaps when a rolling stamp
 * list exists, or draws the path with the main paint, then the decoration and sub paints the
 * effect type asks for, then an optional fill. Stamp bitmaps are decoded from pattern resource
 * ids, optionally colour-adjusted, and recycled after each replay.
 */
package com.welsatra.camera.open.edit.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.welsatra.camera.open.edit.filter.HandyFilter;
import com.welsatra.camera.open.edit.filter.NullHandyFilterImpl;
import com.welsatra.camera.open.edit.model.BHSTProperties;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.naver.android.common.exception.AssertException;

/**
 * Command for adding paint to canvas.
 */
public class PaintAddCommand implements BrushCommand {
	public BrushEffectType type;
	public final Path path;
	public float strokeWidth;
	private final HandyFilter handyFilter;
	private final Paint decoPaint;
	private final Paint subPaint;
	/**
	 * Not final because setFillEffect swaps it for a copy after changing it temporarily.
	 */
	private Paint paint;
	public final boolean enabledFillEffect;
	public ArrayList<RollingBrush> rollingProperList;
	public final ArrayList<PointF> pathList;
	public final BrushEffectInfo brushEffectInfo;


    private PaintAddCommand(final Builder builder) {
        this.type = builder.type;
        this.paint = builder.paint;
        this.path = builder.path;
		this.strokeWidth = builder.strokeWidth;
		this.handyFilter = builder.handyFilter;
		this.decoPaint = builder.decoPaint;
		this.subPaint = builder.subPaint;
		this.enabledFillEffect = builder.enabledFillEffect;
		this.rollingProperList = builder.rollingProperList;
		this.pathList = builder.pathList;
		this.brushEffectInfo = builder.brushEffectInfo;
    }

	public static class Builder {
		private BrushEffectType type = BrushEffectType.DEFAULT;
		private final Paint paint;
		private final Path path;
		private final float strokeWidth;

		private HandyFilter handyFilter = NullHandyFilterImpl.INSTANCE;
		private Paint decoPaint = null;
		private Paint subPaint = null;
		private boolean enabledFillEffect = false;
		private ArrayList<RollingBrush> rollingProperList;
		private final ArrayList<PointF> pathList = new ArrayList<PointF>();
		private BrushEffectInfo brushEffectInfo;

		public Builder(final BrushEffectType type, final Paint paint, final Path path, final float strokeWidth) {
			AssertException.assertNotNull(type);
			AssertException.assertNotNull(paint);
			AssertException.assertNotNull(path);

			this.type = type;
			// Copied so later changes to the caller's Paint and Path do not alter the recorded
			// stroke.
			this.paint = new Paint(paint);
			this.path = new Path(path);
			this.strokeWidth = strokeWidth;
		}

		public Builder decoPaint(final Paint decoPaint) {
			if (decoPaint == null) {
				return this;
			}

			this.decoPaint = new Paint(decoPaint);
			// Shader, mask filter and path effect are assigned again from the source, so the copy
			// refers to the same objects.
			this.decoPaint.setShader(decoPaint.getShader());
			this.decoPaint.setMaskFilter(decoPaint.getMaskFilter());
			this.decoPaint.setPathEffect(decoPaint.getPathEffect());
			return this;
		}

		public Builder subPaint(final Paint subPaint) {
			if (subPaint == null) {
				return this;
			}

			this.subPaint = new Paint(subPaint);
			this.subPaint.setMaskFilter(subPaint.getMaskFilter());
			return this;
		}

		public Builder setFillEffect(final boolean enabledFillEffect) {
			this.enabledFillEffect = enabledFillEffect;
			return this;
		}

		public Builder setRollingStampPath(final ArrayList<RollingBrush> rollingProperList) {
			this.rollingProperList = new ArrayList<RollingBrush>();
			// A shallow copy: a new list holding the same RollingBrush objects; a null argument
			// throws from addAll.
			this.rollingProperList.addAll(rollingProperList);
			return this;
		}

		public Builder setRestoreInfo(final ArrayList<PointF> pathList, final BrushEffectInfo info) {
			// Appends to the list the Builder created, so a second call adds to the points already
			// there.
			this.pathList.addAll(pathList);
			this.brushEffectInfo = new BrushEffectInfo(info);
			return this;
		}

		public Builder handyFilter(final HandyFilter filter) {
			this.handyFilter = filter;
			return this;
		}

		public PaintAddCommand build() {
			return new PaintAddCommand(this);
		}
	}

    @Override
    public void doCommand(final Context context, final Canvas canvas) {
        // if paint is stamp, draw the bitmap instead of path
		if (drawRollingStamp(context, canvas)) {
			return;
		}

        canvas.drawPath(path, paint);

        // The decoration and sub paints are drawn over the main stroke, and the fill goes on top
        // of all of them.
        if (type.useDecoPaint) {
            canvas.drawPath(path, decoPaint);
        }

		if (type.useSubPaint) {
			canvas.drawPath(path, subPaint);
		}

		if (enabledFillEffect) {
			setFillEffect(canvas);
		}
    }

	private Map<Integer, Bitmap> getBitmapHash(final Context context) {
		int patternImageIds[] = this.brushEffectInfo.patternImgId;
		Map<Integer, Bitmap> bitmapHash = new HashMap<Integer, Bitmap>();

		for (int patternImgId : patternImageIds) {
			Bitmap bitmap = null;

			// Id 0 is skipped, as is any id that fails to decode, so neither enters the map.
			if (patternImgId != 0) {
				bitmap = BitmapFactoryEx.decodeResource(context.getResources(), patternImgId);
			}

			if (bitmap == null) {
				continue;
			}

			BHSTProperties properties = this.brushEffectInfo.bhstProperties;
			// When the colour properties changed, the bitmap is converted to 32 bits and adjusted
			// with the effective brightness, hue, saturation and transparency; if the conversion
			// fails the pattern is dropped.
			if (properties != null && properties.isPropertiesChanged()) {
				Bitmap new32bitBitmap = BitmapEx.to32bitBitmap(bitmap, true);
				if (new32bitBitmap == null) {
					continue;
				}

				BHSTProperties effectiveProperties = properties.getEffectiveProperties();
				bitmap = this.handyFilter.adjustBHST(new32bitBitmap,
						effectiveProperties.getBrightness(), effectiveProperties.getHue(),
						effectiveProperties.getSaturation(), effectiveProperties.getTransparency());
			}
			// Keyed by resource id, so all stamps sharing an id reuse one decoded bitmap.
			bitmapHash.put(patternImgId, bitmap);
		}
		return bitmapHash;
	}

	private void recycleBitmap(final Map<Integer, Bitmap> bitmapHash) {
		for (Bitmap bitmap : bitmapHash.values()) {
			if (bitmap == null) {
				continue;
			}
			// Bitmaps are decoded again on every replay, so each is released once the stamps are
			// drawn.
			bitmap.recycle();
		}
	}

	private boolean drawRollingStamp(final Context context, final Canvas canvas) {
		if (this.rollingProperList == null || this.rollingProperList.isEmpty()) {
			return false;
		}

		Map<Integer, Bitmap> bitmapHash = getBitmapHash(context);

		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);

		for (RollingBrush o : this.rollingProperList) {
			Bitmap bitmap = bitmapHash.get(o.bitmapId);
			// Stamps whose id has no bitmap are skipped; the method still returns true, so the
			// path is not drawn.
			if (bitmap == null) {
				continue;
			}

			// don't rotate, scale
			if (o.degrees == 0 && o.scale == 1.0f) {
				canvas.drawBitmap(bitmap, o.posX, o.posY, bitmapPaint);
				continue;
			}

			// rotate, scale
			int width = bitmap.getWidth() / 2;
			int height = bitmap.getHeight() / 2;
			float cx = o.posX + width;
			float cy = o.posY + height;

			// save and restore keep the rotation and scale to this stamp only.
			canvas.save();
			canvas.rotate(o.degrees, cx, cy);
			canvas.scale(o.scale, o.scale, cx, cy);
			canvas.drawBitmap(bitmap, o.posX, o.posY, bitmapPaint);
			canvas.restore();
		}
		recycleBitmap(bitmapHash);
		return true;
	}

	private void setFillEffect(final Canvas canvas) {
		// Snapshot of the paint before the fill settings below change it.
		Paint pointPaint = new Paint(paint);

		paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		// The fill colour comes from the decoration paint for BORDER and INNER and from the sub
		// paint for IN_OUT; pattern types take the decoration shader, and other types keep the
		// main colour.
		if (this.type == BrushEffectType.BORDER || this.type == BrushEffectType.INNER) {
			paint.setColor(decoPaint.getColor());
		} else if (this.type == BrushEffectType.IN_OUT) {
			paint.setColor(subPaint.getColor());
		} else if (this.type.isBitmapPatternAndPaintType()) {
			paint.setShader(decoPaint.getShader());
		}

		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.STROKE);
		// DASH draws its decoration again over the fill so the dashes stay visible.
		if (this.type == BrushEffectType.DASH) {
			canvas.drawPath(path, decoPaint);
		}

		// Puts back the settings from before the fill, so the next replay starts from the
		// unchanged paint.
		paint = pointPaint;
	}

	public boolean equalsProperties(final BrushEffectType type, final float strokeWidth,
									final boolean enabledFillEffect, final BrushEffectInfo brushEffectInfo) {
		if (this.type != type) {
			return false;
		}

		if (this.strokeWidth != strokeWidth) {
			return false;
		}

		if (this.enabledFillEffect != enabledFillEffect) {
			return false;
		}

		// A command without effect info never matches, even when the argument is also null.
		if (this.brushEffectInfo == null || !this.brushEffectInfo.equals(brushEffectInfo)) {
			return false;
		}

		return true;
	}
}

/*
 * A zoomable, pannable ImageView that positions its image only through an image matrix: one finger
 * drags, two fingers pinch around their midpoint, a double tap animates toward the nearer-opposite
 * of a minimum or maximum scale, and a confirmed single tap goes to a listener. Every change to
 * the live matrix goes through matrixTurning, which clamps scale and translation and stores the
 * clamped result for rollback. init rebuilds the matrix from scratch whenever an image is set or
 * the first usable layout arrives. A separate thumbnail mode disables touch zoom and limits the
 * shown size to the original image size, enlarged by a capped factor on high-density screens.
 */
package com.welsatra.camera.open.gallery.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welsatra.camera.open.common.gesture.FineTabGestureDetector;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class ZoomImageView extends ImageView implements View.OnTouchListener {

	private static final float MAX_SCALE_XXHDPI = 2.0f;

	private static final float MAX_SCALE_XHDPI = 1.3f;

	/**
	 * Number of steps in the double-tap animation; each step is posted separately to the view's
	 * message queue.
	 */
	private static final int SCALE_ANIMATION_LEVEL = 5;

	/**
	 * Static, so one value is shared by every instance; it is refreshed by
	 * initMatrixTurningForXhdpi and thumbnail clamping, and filled lazily where it is read.
	 */
	private static DisplayDensity currentDisplayDensityType;

	public int sampleSize;

	private static final int NONE = 0;

	private static final int DRAG = 1; // 拖动
	
	private static final int ZOOM = 2; // 缩放

	private static final int HEIGHT = 1;

	private static final int WIDTH = 0;

	/**
	 * Last scale recorded by non-thumbnail clamping or by initMatrixTurningForXhdpi; zoomOut
	 * halves it and compares it with the scale floor.
	 */
	private float currentScaleX;

	private float currentScaleY;

	/**
	 * Scale floor on XHDPI/XXHDPI when both the drawable and the original fit inside the view; set
	 * to the enlarged fit scale by initMatrixTurningForXhdpi, otherwise it stays at 1.
	 */
	private float highDensityMinScale = 1;

	// true = its show image is thumbnail size.false = real image size
	private boolean isThumbnail = false;

	/**
	 * 保存移动/缩放矩阵
	 */
	private Matrix matrix = new Matrix();

	/**
	 * Snapshot taken when a finger goes down; each move rebuilds the matrix from it plus the total
	 * offset or pinch ratio, so increments never accumulate rounding.
	 */
	private Matrix savedMatrix = new Matrix();

	private Matrix savedMatrix2 = new Matrix();

	private Matrix savedMatrixForThumbnail = new Matrix();

	/**
	 * DRAG after the first finger, ZOOM only after a second finger lands more than 10 px away,
	 * NONE after any finger lifts, so the remaining finger no longer pans until a new ACTION_DOWN.
	 */
	private int mode = NONE; // 标记当前模式

	/**
	 * Position of the last ACTION_DOWN; it is also the pivot of the double-tap animation.
	 */
	private PointF start = new PointF(); // 开始点

	private PointF mid = new PointF(); // 是否多点触摸中点

	private float oldDist = 1f; // 两指距离

	/**
	 * Set by any ACTION_MOVE; an up event with no move in between returns before the matrix is
	 * clamped again.
	 */
	private boolean isDrag = false;

	/**
	 * True only once init has run with a size and a drawable; until then every onLayout retries
	 * init.
	 */
	private boolean isInit = false;

	private boolean isEnableZoom = true;

	/**
	 * Full-size image dimensions supplied by the caller, possibly larger than the drawable; they
	 * decide fit-up in setImagePit, the scale floor, zoomInit's path and the thumbnail size cap.
	 */
	private int originalWidth = 0;

	private int originalHeight = 0;

	/**
	 * Rotation set by setRotationDegrees; when degree % 180 is positive (90, 270), thumbnail
	 * clamping swaps the original width and height.
	 */
	private float originalDgree = 0;

	private FineTabGestureDetector gestureDetector;

	private OnSingleTapConfirmedListener onSingleTapConfirmedListener;

	/**
	 * Edge flags written by matrixTurningForNotImageOut from the x translation and exposed through
	 * isScrollLeftEnd, isScrollRightEnd and isChangedScale.
	 */
	private boolean isLeftEnd;

	private boolean isRightEnd;
 
	/**
	 * Double-tap targets; both stay 0 until the runnable posted by init sets minScale to the
	 * fitted scale and maxScale to twice that.
	 */
	private float maxScale = 0;
	
	private float minScale = 0;

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Registers the view as its own touch listener and forces MATRIX scale type, without which
		// the image matrix is not applied.
		super.setOnTouchListener(this);
		super.setScaleType(ScaleType.MATRIX);
		initGestureDetector();
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZoomImageView(Context context) {
		this(context, null);
	}

	private void initGestureDetector() {
		gestureDetector = new FineTabGestureDetector(new FineTabGestureDetector.SimpleOnTouchListener() {

			@Override
			public void onSingleTapConfirmed() {
				if (onSingleTapConfirmedListener != null) {
					onSingleTapConfirmedListener.onSingleTapConfirmed();
				}
			}

			@Override
			public void onDoubleTap() {
				// Posting delays the animation until the current touch event has been fully
				// handled.
				ZoomImageView.this.post(new Runnable() {
				
					@Override
					public void run() {
						launchAutoScaleAnimation();
					}
				});
			
			}

		});
	}

	/**
	 * Animates from the current x scale to whichever of minScale and maxScale is farther away,
	 * pivoting on start.
	 */
	private void launchAutoScaleAnimation() {
		float existScale = getExistScale();

		float toScale = getFarMinMaxScale(existScale);

		new AnimationRunnable(this, existScale, toScale, start, SCALE_ANIMATION_LEVEL).execute();
	}

	/**
	 * Reads only the x scale; the code treats scaling as uniform.
	 */
	private float getExistScale() {
		float[] value = new float[9];
		matrix.getValues(value);
		return value[Matrix.MSCALE_X];
	}

	/**
	 * Picks the farther bound, with ties going to minScale. Example: min 0.5, max 1.0, current 0.5
	 * gives 0 < 0.5, so 1.0; current 0.9 gives 0.4 not < 0.1, so 0.5.
	 */
	private float getFarMinMaxScale(float curScale) {
		float toScale;
		if (Math.abs(minScale - curScale) < Math.abs(maxScale - curScale)) {
			toScale = maxScale;
		} else {
			toScale = minScale;
		}
		return toScale;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Before init succeeds, every layout retries it, because init returns early while the size
		// is zero; after that, a size change re-enlarges and re-clamps the existing matrix instead
		// of resetting it.
		if (!isInit) {
			init();
		} else if (changed) {
				initMatrixTurningForXhdpi(matrix, this);
				matrixTurning(matrix, this);
				setImageMatrix(matrix);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		init();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		init();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		init();
	}

	// setImage 功能初始化
	protected void init() { 
		// Clearing isInit first makes onLayout retry init if any early return below is taken;
		// FIT_CENTER is the mode set when zoom is disabled.
		isInit = false;
		matrix = new Matrix();
		if (getScaleType() == ScaleType.FIT_CENTER) { // 使用ImageView的FIT_CENTER , 就不需要处理了
			return;
		}
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (getDrawable() == null) {
			return;
		}

		// Order matters: high-density enlargement, then clamping, then setImagePit, which refits
		// starting from the resulting values.
		initMatrixTurningForXhdpi(matrix, this);
		matrixTurning(matrix, this);
		setImageMatrix(matrix);
		setImagePit();

		isInit = true;
		
		 // The bounds are read one message later from whatever scale the matrix then holds; new
		 // Handler() binds to the calling thread's looper.
		 new Handler().post(new Runnable() {
				@Override
				public void run() {
					// 以初始缩放为最小缩放，最大缩放为其两倍
					minScale = getExistScale();
					maxScale = minScale * 2;
				}
			});
	}

	// 缩放图片以适应ImageView, 并居中显示
	public void setImagePit() {

		float[] values = new float[9];
		matrix.getValues(values);

		int w = getWidth(); // 控件的宽度
		int h = getHeight(); // 控件的高度

		Drawable d = getDrawable();
		if (d == null) {
			return;
		}

		int iw = d.getIntrinsicWidth(); // 图片真实的宽度
		int ih = d.getIntrinsicHeight(); // 图片真实的高度

		// 原图大于控件时，放大图片以适应控件
		if (originalWidth > w || originalHeight > h) {
			int wh = 0;
			if (iw < ih) {
				wh = HEIGHT;
			} else {
				wh = WIDTH;
			}
			// 宽度不小于高度，且宽度小于控件
			if (wh == WIDTH && iw < w) {
				float rate = w / (float) iw; // 如果压缩了，放大的比例
				int ih2 = (int) (ih * rate); // 根据压缩，放大的比例， 相应的高度也进行放大
				if (ih2 > h) {
					rate = h / (float) ih2 * rate;
				}
				values[Matrix.MSCALE_Y] = rate;
				values[Matrix.MSCALE_X] = rate;
			}
			// 高度大于宽度，且高度小于控件
			if (wh == HEIGHT && ih < h) {
				float rate = h / (float) ih; // 如果压缩了，放大的比例
				int iw2 = (int) (iw * rate);
				if (iw2 > w) {
					rate = w / (float) iw2 * rate;
				}
				values[Matrix.MSCALE_Y] = rate;
				values[Matrix.MSCALE_X] = rate;
			}
		}
		float rs = values[Matrix.MSCALE_X]; // 图片压缩放大的比例
		float rs2 = values[Matrix.MSCALE_Y];
		float trans_x = 0;
		float trans_y = 0;

		values[Matrix.MTRANS_X] = trans_x; // 修改偏移
		values[Matrix.MTRANS_Y] = trans_y;

		// Fits down when the drawable exceeds the view. Example: view 1080x1920, drawable
		// 4000x3000, scale 1080/4000 = 0.27, height 810 fits; width 1080 keeps x at 0, and y is
		// centred at 960 - 405 = 555.
		if (iw > w || ih > h) {
			int wh = 0;
			if (iw < ih) {
				wh = HEIGHT;
			} else {
				wh = WIDTH;
			}
			if (wh == WIDTH) {
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = w / (float) iw;
			}
			if (wh == HEIGHT) {
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = h / (float) ih;
			}
			int iw2 = (int) (iw * values[Matrix.MSCALE_X]); // 调整后图片显示的宽度, 高度
			int ih2 = (int) (ih * values[Matrix.MSCALE_Y]);

			// 判断调整后的图片是否还超出ImageView的大小
			if (iw2 > w) {
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = w / (float) iw;
			}
			if (ih2 > h) {
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = h / (float) ih;
			}
		}

		iw = (int) (iw * values[Matrix.MSCALE_X]);
		ih = (int) (ih * values[Matrix.MSCALE_Y]);
		// 图片小于 ImageView的尺寸
		if (iw < w) {
			values[Matrix.MTRANS_X] = w / 2.0f - iw / 2.0f;
		}
		if (ih < h) {
			values[Matrix.MTRANS_Y] = h / 2.0f - ih / 2.0f;
		}

		matrix.setValues(values);
		setImageMatrix(matrix);
	}

	// 触摸实现
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 处理单击与双击
		if (gestureDetector.onTouchEvent(event)) {
			return false;
		}

		// The superclass still handles the event so click handling keeps working; its result is
		// returned only on the early exits.
		boolean result = super.onTouchEvent(event);

		if (!isEnableZoom()) {
			return result;
		}

		ImageView view = (ImageView) v;

		// ACTION_MASK strips the pointer index so secondary-finger events match the cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 主点按下
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			isDrag = false;

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 副点按下
			isDrag = false;
			oldDist = spacing(event);

			// 如果连续两点距离大于10，则判定为多点模式
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			if (!isDrag) {
				return result;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isDrag = true;
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// 平移
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				
			} else if (mode == ZOOM) { // 缩放模式
				float newDist = spacing(event);
				// 如果双指距离大于10，则进行缩放
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Ratio of current to initial finger spacing, applied to the snapshot around
					// the initial midpoint. Example: 200 px growing to 300 px gives 1.5.
					float tScale = newDist / oldDist;
					matrix.postScale(tScale, tScale, mid.x, mid.y); // 縮放
				}
			}
			
			// 限制图片位置与缩放
			matrixTurning(matrix, view);
			view.setImageMatrix(matrix);
			
			return false;
			
		default:
			break;
		}

		// 限制图片位置与缩放
		matrixTurning(matrix, view);
		view.setImageMatrix(matrix);

		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (RuntimeException e) {
			// 忽略绘制时的异常
		}

	}

	/**
	 * Euclidean distance between pointers 0 and 1, or 0 with a single pointer.
	 */
	private float spacing(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
		return 0;
	}

	private void midPoint(PointF point, MotionEvent event) {
		if (event.getPointerCount() > 1) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		} else {
			point.set(event.getX(0), event.getY(0));
		}
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public void setIsThumbnail(boolean isThumbnail) {
		this.isThumbnail = isThumbnail;
	}

	// 图片限制处理
	public void matrixTurning(Matrix matrix, ImageView view) {
		// A null view falls back to this view; the matrix is clamped in place and also copied into
		// the mode's saved matrix.
		if (null == view) {
			view = this;
		}

		float[] values = new float[9];
		matrix.getValues(values);
		float[] valuesBefrom = new float[9];

		if (isThumbnail) {
			savedMatrixForThumbnail.getValues(valuesBefrom);
		} else {
			savedMatrix2.getValues(valuesBefrom);
		}

		int w = view.getWidth(); // 控件的宽度
		int h = view.getHeight(); // 控件的高度
		Drawable drawable = view.getDrawable();
		// Without a drawable, neither the matrix nor the saved matrix is changed.
		if (null == drawable) {
			return;
		}
		int iw = drawable.getIntrinsicWidth(); // 图片真实的宽度
		int ih = drawable.getIntrinsicHeight(); // 图片真实的高度

		int owidth = getOriginalWidth(); // 图片原始的宽度
		int oheight = getOriginalHeight(); // 图片原始的高度
		
		// 非縮圖
		if (!isThumbnail) {
			// 图片当前显示的宽度, 高度
			int scaleX = (int) (iw * values[Matrix.MSCALE_X]);
			int scaleY = (int) (ih * values[Matrix.MSCALE_Y]);

			//讓透過手指所決定的近遠的縮放大小值有固定
			currentScaleX = values[Matrix.MSCALE_X];
			currentScaleY = values[Matrix.MSCALE_Y];

			values = matrixTurningInternal(values, valuesBefrom, w, h, iw, ih, scaleX, scaleY);
		} else {
			// Thumbnail mode replaces edge clamping with fit-up, a per-axis cap at the original
			// size, and centring. Example on NORMAL: view 1080x1920, thumbnail 270x480, fit scale
			// 4.0 shows 1080x1920; original 720x1280 caps both axes at 2.667 and centres at x 180,
			// y 320.
			currentDisplayDensityType = checkDensityDpiType();
			
			if (originalDgree % 180 > 0) {
				owidth = getOriginalHeight();
				oheight = getOriginalWidth();
			}
			
			Map<String, Integer> oriImgSize = getOriginImageSize(w, h, owidth, oheight, currentDisplayDensityType);

			//放大
			if (w > iw && h > ih) {
				int wh = 0;
				if (iw < ih) {
					wh = HEIGHT;
				} else {
					wh = WIDTH;
				}
				// 宽度不小于高度，且宽度小于控件
				if (wh == WIDTH && iw < w) {
					float rate = w / (float) iw; // 如果压缩了，放大的比例
					int ih2 = (int) (ih * rate); // 根据压缩，放大的比例， 相应的高度也进行放大
					if (ih2 > h) {
						rate = h / (float) ih2 * rate;
					}
					values[Matrix.MSCALE_Y] = rate;
					values[Matrix.MSCALE_X] = rate;
				}
				// 高度大于宽度，且高度小于控件
				if (wh == HEIGHT && ih < h) {
					float rate = h / (float) ih; // 如果压缩了，放大的比例
					int iw2 = (int) (iw * rate);
					if (iw2 > w) {
						rate = w / (float) iw2 * rate;
					}
					values[Matrix.MSCALE_Y] = rate;
					values[Matrix.MSCALE_X] = rate;
				}
			}

			//取出目前顯示大小
			float scaleX = values[Matrix.MSCALE_X] * iw;
			float scaleY = values[Matrix.MSCALE_Y] * ih;
	
			//最大縮放大小不可超過原始圖大小
			if (!oriImgSize.isEmpty()) {
				//x軸
				if (scaleX > oriImgSize.get("oriWidth")) {
					scaleX = oriImgSize.get("oriWidth");
					values[Matrix.MSCALE_X] = scaleX / iw;
				}
				//y軸
				if (scaleY > oriImgSize.get("oriHeight")) {
					scaleY = oriImgSize.get("oriHeight");
					values[Matrix.MSCALE_Y] = scaleY / ih;
				}
			}
			
			// x,y軸平移為置中
			if(scaleX <= w){
				values[Matrix.MTRANS_X] = w / 2.0f - scaleX / 2.0f;
			}
			if(scaleY <= h){
				values[Matrix.MTRANS_Y] = h / 2.0f - scaleY / 2.0f;
			}
		}

		// 设置修改的数据与图片当前显示的情况
		matrix.setValues(values);
		
		// 暂存修改的数据
		if (isThumbnail) {
			savedMatrixForThumbnail.set(matrix);
		} else {
			savedMatrix2.set(matrix);
		}
	}

	private float[] matrixTurningInternal(float[] values, float[] valuesBefrom, int w, int h, int iw, int ih, int scaleX, int scaleY) {
		// Edge clamping uses the displayed size computed before this call, from the unclamped
		// scale.
		matrixTurningForNotImageOut(values, w, h, scaleX, scaleY);

		// 放大超过10倍时，还原为上一次的矩阵
		if (values[Matrix.MSCALE_X] > 10 || values[Matrix.MSCALE_Y] > 10) {
			values[Matrix.MSCALE_X] = valuesBefrom[Matrix.MSCALE_X];
			values[Matrix.MSCALE_Y] = valuesBefrom[Matrix.MSCALE_Y];
			values[Matrix.MTRANS_X] = valuesBefrom[Matrix.MTRANS_X];
			values[Matrix.MTRANS_Y] = valuesBefrom[Matrix.MTRANS_Y];
		}

		// When the drawable and the original both fit, the scale may not drop below the density
		// floor, which is highDensityMinScale or 1:1 on normal screens.
		if (iw <= w && ih <= h && originalWidth <= w && originalHeight <= h) {
			if (null == currentDisplayDensityType) {
				currentDisplayDensityType = checkDensityDpiType();
			}
			
			switch (currentDisplayDensityType) {
			case XHDPI:
			case XXHDPI:
				// 限制最小缩放大小为原始fit center图片大小
				if (values[Matrix.MSCALE_X] < highDensityMinScale) {
					values[Matrix.MSCALE_X] = highDensityMinScale;
				}
	
				if (values[Matrix.MSCALE_Y] < highDensityMinScale) {
					values[Matrix.MSCALE_Y] = highDensityMinScale;
				}
				
				break;
			case NORMAL:
			default:
				if (values[Matrix.MSCALE_X] < 1) {
					values[Matrix.MSCALE_X] = 1;
				}

				if (values[Matrix.MSCALE_Y] < 1) {
					values[Matrix.MSCALE_Y] = 1;
				}
			}
		} else if(scaleX < w && scaleY < h) {
			int wh = 0;
			if (iw < ih) {
				wh = HEIGHT;
			} else {
				wh = WIDTH;
			}
			if (wh == WIDTH) {
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = w / (float) iw;
			}
			if (wh == HEIGHT) {
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = h / (float) ih;
			}
			int iw2 = (int) (iw * values[Matrix.MSCALE_X]); // 调整后图片显示的宽度, 高度
			int ih2 = (int) (ih * values[Matrix.MSCALE_Y]);

			// 判断调整后的图片是否还超出ImageView的大小, 默认图片是居中的
			if (iw2 > w) {
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = w / (float) iw;
			}
			if (ih2 > h) {
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = h / (float) ih;
			}
		}
		
		// Displayed size is recomputed from the final scale so that centring uses the size
		// actually drawn.
		iw = (int) (iw * values[Matrix.MSCALE_X]);
		ih = (int) (ih * values[Matrix.MSCALE_Y]);
		
		// 图片小于控件的尺寸， 居中显示
		if (iw <= w) {
			values[Matrix.MTRANS_X] = w / 2.0f - iw / 2.0f;
		}
		if (ih <= h) {
			values[Matrix.MTRANS_Y] = h / 2.0f - ih / 2.0f;
		}
		
		return values;
	}

	/**
	 * Clamps y, then x, to the range [view - displayed size, 0]. When the image is smaller than
	 * the view, the second test wins and pins it to the bottom or right edge;
	 * matrixTurningInternal recentres it afterwards.
	 */
	private void matrixTurningForNotImageOut(float[] values, int w, int h, int scaleX, int scaleY) {
		// 设置上下左右不能出界
		if (values[Matrix.MTRANS_Y] > 0) {
			values[Matrix.MTRANS_Y] = 0;
		}
		if (values[Matrix.MTRANS_Y] < h - scaleY) {
			values[Matrix.MTRANS_Y] = h - scaleY;
		}
		// isLeftEnd becomes true when part of the image is hidden past the left edge, false when a
		// positive offset was clamped, and stays unchanged at exactly 0.
		if (values[Matrix.MTRANS_X] > 0) {
			values[Matrix.MTRANS_X] = 0;
			isLeftEnd = false;
		} else if (values[Matrix.MTRANS_X] < 0) {
			isLeftEnd = true;
		}
		if (values[Matrix.MTRANS_X] < w - scaleX) {
			values[Matrix.MTRANS_X] = w - scaleX;
			isRightEnd = false;
		} else if (values[Matrix.MTRANS_X] > w - scaleX) {
			// In thumbnail mode isRightEnd is never set true.
			if (isThumbnail) {
				isRightEnd = false;
			} else {
				isRightEnd = true;
			}
		}
	}

	public void setEnableZoom(boolean enableZoom) {
		this.isEnableZoom = enableZoom;

		// FIT_CENTER also makes init return early, so the matrix is left alone while zoom is off.
		if (isEnableZoom) {
			super.setScaleType(ScaleType.MATRIX);
		} else {
			super.setScaleType(ScaleType.FIT_CENTER);
		}

	}

	public boolean isEnableZoom() {
		// Thumbnail mode always disables touch zoom, whatever was passed to setEnableZoom.
		return isEnableZoom & !isThumbnail;
	}

	public void zoomIn() {
		if (currentScaleX > 10) {
		}
	}

	/**
	 * Refuses when the recorded scale is already below the floor; otherwise setScale replaces the
	 * whole matrix, translation included, with half the recorded scale about the view centre.
	 * Clamping may then raise it back to the floor.
	 */
	public void zoomOut() {
		if (null == currentDisplayDensityType) {
			currentDisplayDensityType = checkDensityDpiType();
		}
		
		switch (currentDisplayDensityType) {
		case XHDPI:
		case XXHDPI:
			if (currentScaleX < this.highDensityMinScale) {
				return;
			}
			
			break;
		case NORMAL:
		default:
			if (currentScaleX < 1) {
				return;
			}
		}
		
		this.matrix.setScale(currentScaleX * 0.5f, currentScaleY * 0.5f, getWidth() / 2, getHeight() / 2);
		matrixTurning(this.matrix, this);
		setImageMatrix(this.matrix);
	}

	/**
	 * Oversized images and thumbnails get a full init; otherwise normal-density screens show the
	 * image at 1:1, and high-density screens reapply the enlarged fit.
	 */
	public void zoomInit() {
		if (isImageBiggerThanView() || isOriginalImageBiggerThanView() || isThumbnail) {
			init();
		} else {
			if (null == currentDisplayDensityType) {
				currentDisplayDensityType = checkDensityDpiType();
			}
			
			if (currentDisplayDensityType == DisplayDensity.NORMAL) {
				setImageOriginalSize();
			} else {
				initMatrixTurningForXhdpi(matrix, this);
			}
		}
	}

	private boolean isOriginalImageBiggerThanView() {
		int w = getWidth();
		int h = getHeight();
		if (w < originalWidth || h < originalHeight) {
			return true;
		}

		return false;
	}

	private boolean isImageBiggerThanView() {
		int w = getWidth();
		int h = getHeight();
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		int iw = d.getIntrinsicWidth(); // 图片真实的宽度
		int ih = d.getIntrinsicHeight(); // 图片真实的高度

		if (w < iw || h < ih) {
			return true;
		}

		return false;
	}

	/**
	 * Shows the image at 1:1 and centres it by its visible size clipped to the view; on an axis
	 * where the drawable is larger than the view, the offset stays 0, so that edge is aligned to
	 * the top or left.
	 */
	public void setImageOriginalSize() {

		float[] values = new float[9];
		matrix.getValues(values);

		int w = getWidth(); // 控件的宽度
		int h = getHeight(); // 控件的高度

		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// 数值调整
		values[Matrix.MSCALE_X] = 1.0f;
		values[Matrix.MSCALE_Y] = 1.0f;

		int iw = Math.min(w, d.getIntrinsicWidth());
		int ih = Math.min(h, d.getIntrinsicHeight());

		float rs = values[Matrix.MSCALE_X]; // 图片压缩放大的比例
		float rs2 = values[Matrix.MSCALE_Y];
		float trans_x = 0;
		float trans_y = 0;

		values[Matrix.MTRANS_X] = trans_x; // 修改偏移
		values[Matrix.MTRANS_Y] = trans_y;

		iw = (int) (iw * values[Matrix.MSCALE_X]);
		ih = (int) (ih * values[Matrix.MSCALE_Y]);

		values[Matrix.MTRANS_X] = w / 2.0f - iw / 2.0f;
		values[Matrix.MTRANS_Y] = h / 2.0f - ih / 2.0f;

		matrix.setValues(values);
		setImageMatrix(matrix);
	}

	public boolean isScrollLeftEnd() {
		return isLeftEnd;
	}

	public boolean isScrollRightEnd() {
		return isRightEnd;
	}

	public void setOnSingleTapUpListener(OnSingleTapConfirmedListener l) {
		onSingleTapConfirmedListener = l;
	}

	public int getOriginalWidth() {
		return originalWidth;
	}

	public void setOriginalWidth(int originalWidth) {
		this.originalWidth = originalWidth;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public void setOriginalHeight(int originalHeight) {
		this.originalHeight = originalHeight;
	}
	
	/**
	 * Works on the field matrix and this view's size; on NORMAL density it returns before anything
	 * changes, leaving highDensityMinScale as it was.
	 */
	public void initMatrixTurningForXhdpi(Matrix matrix, ZoomImageView view) {
		currentDisplayDensityType = checkDensityDpiType();
		
		if (currentDisplayDensityType == DisplayDensity.NORMAL) {
			return;
		}

		float[] values = new float[9];
		this.matrix.getValues(values);

		int w = getWidth(); // 控件的宽度
		int h = getHeight(); // 控件的高度

		Drawable d = getDrawable();
		if (d == null) {
			return;
		}

		int iw = d.getIntrinsicWidth(); // 图片真实的宽度
		int ih = d.getIntrinsicHeight(); // 图片真实的高度

		// Android reports -1 for drawables with no intrinsic size; those are left untouched.
		if (iw < 0) {
			return;
		}
		
		//放大高密度裝置初始大小
		enLargeImageForHighDensity(values, w, h, iw, ih, currentDisplayDensityType);

		int scaleX = (int) (iw * values[Matrix.MSCALE_X]);
		int scaleY = (int) (ih * values[Matrix.MSCALE_Y]);

		//讓透過手指所決定的近遠的縮放大小值有固定 且限制最小縮放大小為現在的fit center圖大小
		currentScaleX = values[Matrix.MSCALE_X];
		currentScaleY = values[Matrix.MSCALE_Y];
		highDensityMinScale = values[Matrix.MSCALE_X];
		
		// 图片小于控件的尺寸， 默认居中显示
		if (scaleX <= w) {
			values[Matrix.MTRANS_X] = w / 2.0f - scaleX / 2.0f;
		}
		if (scaleY <= h) {
			values[Matrix.MTRANS_Y] = h / 2.0f - scaleY / 2.0f;
		}
		this.matrix.setValues(values);
		setImageMatrix(this.matrix);
	}
	
	/**
	 * Enlarges only when the view exceeds the drawable in both dimensions: the dominant axis is
	 * filled, then shrunk if the other axis overflows. Example: view 1080x1920, drawable 540x960
	 * (portrait), rate 2.0, width 1080 fits.
	 */
	private void enLargeImageForHighDensity(float[] values, int w, int h, int iw, int ih, DisplayDensity typeOfDisplayDensity) {
		//放大圖
		if (w > iw && h > ih) {
			int wh = 0;
			if (iw < ih) {
				wh = HEIGHT;
			} else {
				wh = WIDTH;
			}
			// 宽度不小于高度，且宽度小于控件
			if (wh == WIDTH && iw < w) {
				float rate = w / (float) iw; // 如果压缩了，放大的比例
				int ih2 = (int) (ih * rate); // 根据压缩，放大的比例， 相应的高度也进行放大
				if (ih2 > h) {
					rate = h / (float) ih2 * rate;
				}
				values[Matrix.MSCALE_Y] = rate;
				values[Matrix.MSCALE_X] = rate;
			}
			// 高度大于宽度，且高度小于控件
			if (wh == HEIGHT && ih < h) {
				float rate = h / (float) ih; // 如果压缩了，放大的比例
				int iw2 = (int) (iw * rate);
				if (iw2 > w) {
					rate = w / (float) iw2 * rate;
				}
				values[Matrix.MSCALE_Y] = rate;
				values[Matrix.MSCALE_X] = rate;
			}
		}
	}

	/**
	 * Buckets by the Android constants DENSITY_XHIGH (320) and DENSITY_HIGH (240): 480 gives
	 * XXHDPI, 320 gives XHDPI because the test is strict, and 240 gives NORMAL.
	 */
	private DisplayDensity checkDensityDpiType() {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		if (densityDpi > DisplayMetrics.DENSITY_XHIGH) { // xhdpi以上
			return DisplayDensity.XXHDPI;
		} else if (densityDpi > DisplayMetrics.DENSITY_HIGH) {// hdpi以上
			return DisplayDensity.XHDPI;
		} else {
			return DisplayDensity.NORMAL;
		}
	}
	
	/**
	 * Returns the largest size thumbnail mode may show, keyed "oriWidth" and "oriHeight". On
	 * NORMAL this is the original size. On denser screens, an original smaller than the view is
	 * fitted and then capped. Example on XXHDPI: view 1080x1920, original 400x300, fit 2.7, capped
	 * to 2.0, gives 800x600.
	 */
	private Map<String, Integer> getOriginImageSize(int viewWidth, int viewHeight, int oriWidth, int oriHeight, DisplayDensity currentDisplayDensityType) {
		Map<String, Integer> oriImgSize = new HashMap<String, Integer>();
		
		if (currentDisplayDensityType == DisplayDensity.NORMAL) {
			int oriW = (int) (oriWidth * 1.0f);
			int oriH = (int) (oriHeight * 1.0f);
			
			oriImgSize.put("oriWidth", oriW);
			oriImgSize.put("oriHeight", oriH);
		} else {
			// Local cap, distinct from the field maxScale.
			float maxScale = 1;
			if (currentDisplayDensityType == DisplayDensity.XXHDPI) {
				maxScale = MAX_SCALE_XXHDPI;
			} else {
				maxScale = MAX_SCALE_XHDPI;
			}
	
			if (viewWidth > oriWidth && viewHeight > oriHeight) {
				int wh = 0;
				float oriScale = 0;
				if (oriWidth < oriHeight) {
					wh = HEIGHT;
				} else {
					wh = WIDTH;
				}
				// 宽度不小于高度，且宽度小于控件
				if (wh == WIDTH && oriWidth < viewWidth) {
					oriScale = viewWidth / (float) oriWidth; // 如果压缩了，放大的比例
					int oriHeightCompute = (int) (oriHeight * oriScale); // 根据压缩，放大的比例， 相应的高度也进行放大
					if (oriHeightCompute > viewHeight) {
						oriScale = viewHeight / (float) oriHeightCompute * oriScale;
					}
					
					if (oriScale > maxScale) {
						oriScale = maxScale;
					}
				}
				// 高度大于宽度，且高度小于控件
				if (wh == HEIGHT && oriHeight < viewHeight) {
					oriScale = viewHeight / (float) oriHeight; // 如果压缩了，放大的比例
					int oriWidthCompute = (int) (oriWidth * oriScale);
					if (oriWidthCompute > viewWidth) {
						oriScale = viewWidth / (float) oriWidthCompute * oriScale;
					}
					
					if (oriScale > maxScale) {
						oriScale = maxScale;
					}
				}
				
				int oriW = (int) (oriWidth * oriScale);
				int oriH = (int) (oriHeight * oriScale);
				
				oriImgSize.put("oriWidth", oriW);
				oriImgSize.put("oriHeight", oriH);
			}
		}
		
		return oriImgSize;
	}
	
	public enum DisplayDensity {
		NORMAL, XHDPI, XXHDPI
	}

    public void setRotationDegrees(float rotate){ 
		originalDgree = rotate;
	}

	public interface OnSingleTapConfirmedListener {
		public void onSingleTapConfirmed();
	}

	/**
	 * Steps the matrix toward a relative target in animationLevel equal steps. Each step is posted
	 * to the view, and the pivot is the field start.
	 */
	public class AnimationRunnable implements Runnable {

		private View view = null;
		private float from = 1.0f;
		private float to = 1.0f;
		
		private float presentScale = 1.0f;

		private float scaleUnit = 1.0f;
		
		private int animationLevel;
		private int animationLevelPos = 1;
		
		private boolean isBigger = false;

		public AnimationRunnable(final View view, final float from, final float to, final PointF startPoint, final int animationLevel) {
			this.view = view;
			
			this.from = 1.0f;
			// Scales are kept relative to the scale at construction: from becomes 1 and to becomes
			// the ratio target/current.
			this.to = to / from;
			
			this.animationLevel = animationLevel;
			this.scaleUnit = Math.abs(this.from - this.to) / animationLevel;
			
			if (from < to) {
				isBigger = true;
			} else {
				isBigger = false;
			}
			
			this.presentScale = getExistScale();
		}

		public void execute() {
			view.post(this);
		}

		public void run() {
			float scale = 0;
			// from smaller to bigger
			if (true == isBigger) {
				scale = this.from + this.scaleUnit * this.animationLevelPos;
			} else { 
				scale = this.from - this.scaleUnit * this.animationLevelPos;
			}
			
			// Converts the step's relative target into an increment against the present actual
			// scale, so each step lands on presentScale times the step target. Example: 0.5 to 1.0
			// gives unit 0.2; step 1 applies 1.2 (to 0.6), step 2 applies 1.4*0.5/0.6 = 1.167 (to
			// 0.7), and so on until 1.0.
			scale = scale * this.presentScale / getExistScale();
			
			matrix.postScale(scale, scale, start.x, start.y);
			ZoomImageView.this.matrixTurning(matrix, ZoomImageView.this);
			ZoomImageView.this.setImageMatrix(matrix);
			
			// The runnable reposts itself until the last step has run.
			if (this.animationLevelPos < this.animationLevel) {
				++this.animationLevelPos;
				view.post(this);
			}
		}
	}

	/**
	 * Returns true unless both the left and right flags are true, meaning the image overflows on
	 * both horizontal sides.
	 */
	public boolean isChangedScale() {
		if (!isRightEnd || !isLeftEnd) {
			return true;
		}
		return false;
	}
	public Drawable getDrawable() {
		return super.getDrawable();
	}
}

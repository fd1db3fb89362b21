/*
 * Holds the stamp handed to show and draws, in the stamp's rotated frame, its focus rectangle plus
 * an icon at each enabled button position, unless handles are off or detail edit mode is on.
 * getButtonByPoint hit-tests in the same frame by rotating the touch point back around the stamp's
 * scaled centre, so drawing and hit-testing share getFocusRect, ButtonPosition.getPoint and
 * isButtonShown. Icons are loaded lazily from resources and cached per position; the pressed
 * button and the detail properties pick which icon shows. Every setter invalidates, so the next
 * draw reflects the new state.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.stamp.ButtonPosition;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampObjectCtrl;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the focus frame of the focused stamp, rotated with it, and its handle buttons, and tells
 * which handle lies under a point. Which handles show follows the stamp's handler settings.
 */
public class StampCtrlView extends View {

	/**
	 * The lower bound of a button's hit radius, so small icons still get a finger-sized target.
	 */
	private static final float MIN_TOUCH_RADIUS = GraphicUtils.dipsToPixels(24);

	private StampObject stamp;
	/**
	 * A hidden view keeps its stamp; the next show replaces it.
	 */
	private boolean visible;
	private boolean visibleHandle = true;
	private boolean detailEditMode;
	private boolean drawTick;
	private boolean dashRect;
	private ButtonPosition pressedButton;
	private DetailProperties detailProperties = DetailProperties.NULL_PROPERTIES;
	/** Kept for the owner; a click is decided by StampObjectCtrl when the finger is lifted. */
	private StampObjectCtrl.OnStampButtonClickListener onStampButtonClickListener = StampObjectCtrl.OnStampButtonClickListener.NULL;

	private final Paint linePaint = new Paint();
	private final DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0);
	/**
	 * Normal icons cached by position; they are filled only as getIcon draws them, and
	 * getButtonByPoint reads them for the hit radius.
	 */
	private final Map<ButtonPosition, Bitmap> icons = new EnumMap<>(ButtonPosition.class);
	private final Map<ButtonPosition, Bitmap> selectedIcons = new EnumMap<>(ButtonPosition.class);

	public StampCtrlView(Context context) {
		super(context);
		init();
	}

	public StampCtrlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StampCtrlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_fg01_01));
	}

	public void setOnStampButtonClickListener(StampObjectCtrl.OnStampButtonClickListener listener) {
		this.onStampButtonClickListener = listener;
	}

	/** The button drawn pressed; null for none. */
	public void setPressedButton(ButtonPosition pressedButton) {
		this.pressedButton = pressedButton;
		invalidate();
	}

	public void show(StampObject stamp) {
		this.stamp = stamp;
		this.visible = true;
		invalidate();
	}

	public void hide() {
		this.visible = false;
		invalidate();
	}

	public boolean isVisible() {
		// show(null) leaves the view hidden as well, which keeps onDraw and getButtonByPoint from
		// using a null stamp.
		return visible && stamp != null;
	}

	/** Changed detail properties show the edit button selected. */
	public void setDetailProperties(DetailProperties detailProperties) {
		this.detailProperties = detailProperties == null ? DetailProperties.NULL_PROPERTIES : detailProperties;
		invalidate();
	}

	public void setVisibleHandle(boolean visibleHandle) {
		this.visibleHandle = visibleHandle;
		invalidate();
	}

	/** In detail edit mode only the frame is drawn and no handle can be hit. */
	public void setDetailEditMode(boolean detailEditMode) {
		this.detailEditMode = detailEditMode;
		invalidate();
	}

	/** While the stamp sits on a snap (tick), the frame is drawn thicker. */
	public void setDrawTick(boolean drawTick) {
		this.drawTick = drawTick;
		invalidate();
	}

	public void drawDashRect(boolean dashRect) {
		this.dashRect = dashRect;
		invalidate();
	}

	/** The handle whose button contains the point, or null. */
	public ButtonPosition getButtonByPoint(Point point) {
		if (!isVisible() || !isHandleShown()) {
			return null;
		}
		float[] pos = {point.x, point.y};
		Point center = stamp.getScaledCenter();
		// onDraw rotates by +angle around the scaled centre; undoing that rotation puts the point
		// in the unrotated frame where the getPoint positions lie.
		Matrix inverse = new Matrix();
		inverse.setRotate(-stamp.getAngle(), center.x, center.y);
		inverse.mapPoints(pos);

		RectF rect = stamp.getFocusRect(true);
		// Positions are tried in enum order, so where two hit circles overlap the earlier position
		// wins.
		for (ButtonPosition position : ButtonPosition.values()) {
			if (!isButtonShown(position)) {
				continue;
			}
			PointF p = position.getPoint(rect);
			Bitmap icon = icons.get(position);
			// Only the cached icon is used, so before the first draw, and always for the edit
			// button, which is never cached, the radius is MIN_TOUCH_RADIUS. An icon 80 px wide
			// gives a radius of 40 where that exceeds the minimum.
			float radius = icon == null ? MIN_TOUCH_RADIUS : Math.max(MIN_TOUCH_RADIUS, icon.getWidth() / 2f);
			if (Math.hypot(pos[0] - p.x, pos[1] - p.y) <= radius) {
				return position;
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// In the layout editor no stamp is ever set, so nothing is drawn.
		if (isInEditMode() || !isVisible()) {
			return;
		}
		RectF rect = stamp.getFocusRect(true);
		Point center = stamp.getScaledCenter();

		canvas.save();
		canvas.rotate(stamp.getAngle(), center.x, center.y);
		// Widths are in pixels, not dips.
		linePaint.setStrokeWidth(drawTick ? 4 : 2);
		// The path effect is set on every draw because the paint keeps it between draws.
		linePaint.setPathEffect(dashRect ? dashEffect : null);
		canvas.drawRect(rect, linePaint);

		if (isHandleShown()) {
			for (ButtonPosition position : ButtonPosition.values()) {
				if (!isButtonShown(position)) {
					continue;
				}
				Bitmap icon = getIcon(position);
				PointF p = position.getPoint(rect);
				// Icons are centred on their position points and turn with the frame because they
				// are drawn before restore.
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
			}
		}
		canvas.restore();
	}

	private boolean isHandleShown() {
		return visibleHandle && !detailEditMode;
	}

	private boolean isButtonShown(ButtonPosition position) {
		// A position disabled in its enum never shows; the three handles below also depend on the
		// stamp's settings, and every other position always shows.
		if (!position.isEnable()) {
			return false;
		}
		switch (position) {
			case RIGHT_BOTTOM:
				return stamp.useDiagonalHandler();
			case CENTER_RIGHT:
				return stamp.useLeftHandler();
			case CENTER_BOTTOM:
				return stamp.useBottomHandler();
			default:
				return true;
		}
	}

	private Bitmap getIcon(ButtonPosition position) {
		// The pressed icon takes precedence over the properties-driven one and is cached apart
		// from the normal icons.
		if (position == pressedButton) {
			Bitmap selected = selectedIcons.get(position);
			if (selected == null) {
				selected = position.getSelectedIcon(getResources());
				selectedIcons.put(position, selected);
			}
			return selected;
		}
		// The edit button's icon follows the detail properties, so it is not cached.
		if (position.hasSelected()) {
			return position.getIcon(getResources(), detailProperties.isPropertiesChanged());
		}
		Bitmap icon = icons.get(position);
		if (icon == null) {
			icon = position.getIcon(getResources(), false);
			icons.put(position, icon);
		}
		return icon;
	}
}

/*
 * Draws a circular hue-saturation palette with a draggable marker, and drives two external
 * gradient seek bars: one for value (brightness) and one for alpha. The current color is kept in
 * both HSV and ARGB form. A touch on the circle sets hue from its angle and saturation from its
 * distance to the center. The value bar sets V, the alpha bar sets the alpha byte, and each change
 * rebuilds rgbColor and reports it through the listener. setColor works the other way, deriving
 * marker position and bar progress from an ARGB int. The bars are only driven after setSeekBar
 * attaches them; until then each bar update is skipped on null.
 */
package com.welsatra.common.android.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.PopupSeekBar;

/**
 * 2D HSV Palette
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class HsvColorPickerView extends View {
	/**
	 * The alpha bar runs 0..255 and is inverted: progress is 255 minus alpha, so progress 0 is
	 * fully opaque.
	 */
	private static final int MAX_TRANSPARENT_PROGRESS = 255;
	/**
	 * The value bar runs 0..100, with progress equal to V times 100.
	 */
	private static final int MAX_PROGRESS = 100;
	/**
	 * Each bar carries one of these tags so the single shared listener can tell which bar fired.
	 */
	private static final String TRANSPARENT_SEEK_BAR_TAG = "transparentSeekBar";
	private static final String COLOR_VALUE_SEEK_BAR_TAG = "colorValueSeekBar";

	private static final float PI = 3.1415927f;

	private GradientSeekBar colorValueSeekBar;
	private GradientSeekBar transparentSeekBar;

	/**
	 * The current color is held in three synchronized forms: this ARGB int, its HSV components and
	 * the alpha byte. Each path that changes one of them recomputes the others.
	 */
	private int rgbColor;
	private float[] hsvColorArray = new float[3];
	private int transparency = 255;

	/**
	 * Marker offset from the palette center in pixels, x then y, with y growing downward; its
	 * length is saturation times paletteRadius.
	 */
	private int[] coord = new int[2];

	private final int palettePadding = getResources().getDimensionPixelSize(R.dimen.text_hsv_color_picker_padding);

	private final int palettePosX = palettePadding;
	private final int palettePosY = palettePosX;

	private final int paletteSize = getResources().getDimensionPixelSize(R.dimen.text_hsv_color_picker_size);
	private final int paletteRadius = paletteSize / 2;
	/**
	 * The palette fills a square of paletteSize with padding on each side, so its center sits at
	 * radius plus padding on both axes.
	 */
	private final int paletteCenterX = paletteRadius + palettePadding;
	private final int paletteCenterY = paletteRadius + palettePadding;

	private final int paletteMarkerRadius = getResources().getDimensionPixelOffset(R.dimen.text_hsv_color_picker_marker_radius);
	private final int paletteMarkerInnerRadius = getResources().getDimensionPixelOffset(
		R.dimen.text_hsv_color_picker_marker_inner_radius);

	private int[] spectrumColors;
	private Paint positionMarker;

	private Paint ovalHueSat;
	private OnHSVStateChangedListener hsvStateChangedListener;

	public HsvColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The sweep order red, magenta, blue, cyan, green, yellow, red makes hue fall as the
		// on-screen angle grows clockwise. interpColor relies on these seven stops being evenly
		// spaced over one turn.
		spectrumColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		SweepGradient sweepGradient = new SweepGradient(0, 0, spectrumColors, null);
		RadialGradient radialGradient = new RadialGradient(0, 0, paletteRadius, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);

		// Both shaders are centered at the origin because drawHSVPalette first translates the
		// canvas to the palette center. SCREEN blends the white-to-black radial ramp over the hue
		// sweep, so the center is white and the rim shows the pure hue.
		ComposeShader compShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SCREEN);

		ovalHueSat = new Paint(Paint.ANTI_ALIAS_FLAG);
		ovalHueSat.setShader(compShader);
		ovalHueSat.setStyle(Paint.Style.FILL);
		ovalHueSat.setDither(true);

		positionMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
		positionMarker.setStyle(Paint.Style.STROKE);
		positionMarker.setStrokeWidth(2);

		initHSPalette();
	}

	public void setOnStateChangedListener(OnHSVStateChangedListener onHSVStateChanged) {
		this.hsvStateChangedListener = onHSVStateChanged;
	}

	/**
	 * Alpha is taken from the argument's top byte, so a color passed without alpha bits sets the
	 * alpha bar to fully transparent.
	 */
	public void setColor(int rgbColor) {
		float[] hsvColorArray = new float[3];
		Color.colorToHSV(rgbColor, hsvColorArray);
		this.hsvColorArray[0] = hsvColorArray[0];
		this.hsvColorArray[1] = hsvColorArray[1];
		this.hsvColorArray[2] = hsvColorArray[2];

		this.transparency = Color.alpha(rgbColor);
		this.rgbColor = rgbColor;

		// For any gray, saturation is forced to zero so initHSPalette places the marker exactly at
		// the center.
		if (isGray(rgbColor)) {
			this.hsvColorArray[1] = 0.0f;
		}

		// The marker position is recomputed from the new HSV before invalidate, and the bar
		// gradients are rebuilt before their progress, so palette and bars all show the new color.
		initHSPalette();
		updateSeekBar();
		updateSeekBarProgress();
		invalidate();
	}

	public int getColor() {
		return rgbColor;
	}

	/**
	 * Treats indices 0 to 2 as red, green and blue; returns true only when all three match.
	 */
	public static boolean isGray(int[] rgbColors) {
		if (rgbColors[1] != rgbColors[0])
			return false;
		if (rgbColors[2] != rgbColors[0]) {
			return false;
		}
		return true;
	}

	/**
	 * Compares only the RGB bytes and ignores alpha, so 0x80777777 and 0xFF777777 both count as
	 * gray.
	 */
	public static boolean isGray(int rgbColor) {
		int red = rgbColor >> 16 & 0xFF;
		int green = rgbColor >> 8 & 0xFF;
		int blue = rgbColor & 0xFF;
		if (red != blue)
			return false;
		if (green != blue) {
			return false;
		}
		return true;
	}

	/**
	 * One listener serves both bars and uses the bar's tag to decide which part of the color a
	 * change affects.
	 */
	PopupSeekBar.OnPopupSeekBarChangeListener seekBarChangeListener = new PopupSeekBar.OnPopupSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			String tag = (String) seekBar.getTag();
			if (hsvStateChangedListener != null) {
				if (COLOR_VALUE_SEEK_BAR_TAG.equals(tag)) {
					hsvStateChangedListener.onStopColorSeekbarTracking(seekBar);
				} else if (TRANSPARENT_SEEK_BAR_TAG.equals(tag)) {
					hsvStateChangedListener.onStopTransparentSeekbarTacking(seekBar);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Programmatic setProgress calls from updateSeekBarProgress report fromUser false, so
			// they return here instead of feeding the color back into itself.
			if (!fromUser) {
				return;
			}

			String tag = (String) seekBar.getTag();
			if (COLOR_VALUE_SEEK_BAR_TAG.equals(tag)) {
				// This simplifies to progress / 100, e.g. progress 40 gives V 0.4. The alpha bar
				// is redrawn afterwards because its gradient uses the new RGB.
				hsvColorArray[2] = 1 - (MAX_PROGRESS - progress) / (float) MAX_PROGRESS;
				rgbColor = Color.HSVToColor(transparency, hsvColorArray);

				updateTransparentSeekBar();

			} else if (TRANSPARENT_SEEK_BAR_TAG.equals(tag)) {
				// Alpha is 255 minus progress, e.g. progress 55 gives alpha 200, and only the top
				// byte of rgbColor is replaced.
				transparency = MAX_TRANSPARENT_PROGRESS - progress;
				rgbColor = (rgbColor & 0xFFFFFF) | (transparency << 24);
			}

			// Re-reading alpha from the rebuilt color keeps transparency in step with rgbColor on
			// both branches.
			transparency = Color.alpha(rgbColor);

			if (hsvStateChangedListener != null)
				hsvStateChangedListener.onColorChanged(rgbColor);
		}

		@Override
		public View onCreateView(Context context) {
			return PopupSeekBarHelper.inflatePopupLayout(context);
		}

		@Override
		public void onUpdateView(View view, PopupSeekBar seekBar) {
			int progress = seekBar.getProgress();
			String tag = (String) seekBar.getTag();
			String textProgress = String.valueOf(progress);

			if (COLOR_VALUE_SEEK_BAR_TAG.equals(tag)) {
				// The value label is shown on a -100..100 scale: progress 0 shows -100, 50 shows 0
				// and 100 shows 100.
				textProgress = String.valueOf(progress * 2 - 100);
			} else if (TRANSPARENT_SEEK_BAR_TAG.equals(tag)) {
				// The alpha label is progress as a truncated percentage of 255, e.g. progress 128
				// shows 50.
				textProgress = String.valueOf((int) ((progress / 255f) * 100f));
			}

			((TextView) view).setText(textProgress);
		}

	};


	/**
	 * Callbacks for color changes and for the end of each kind of drag. onColorChanged fires after
	 * every user-driven change to the palette or to either bar.
	 */
	public interface OnHSVStateChangedListener {
		void onColorChanged(int rgbColor);

		void onStopColorSeekbarTracking(SeekBar hsvSeekBar);

		void onStopTransparentSeekbarTacking(SeekBar seekBar);

		void onStopPickerViewMoving();
	}

	/**
	 * Bars must be attached here before they track or show the color. Each call reconfigures both
	 * bars and resyncs their progress and gradients to the current color.
	 */
	public void setSeekBar(GradientSeekBar colorBar, GradientSeekBar transparentBar) {
		colorValueSeekBar = colorBar;
		transparentSeekBar = transparentBar;

		initSeekBar();
		updateSeekBar();
	}

	private void initSeekBar() {
		final int thumbXOffset = getResources().getDimensionPixelOffset(R.dimen.normal_seekbar_thumb_offset);

		ColorDrawable clearDrawable = new ColorDrawable(Color.TRANSPARENT);

		if (colorValueSeekBar != null) {
			Drawable thumb = getResources().getDrawable(R.drawable.slider_thumb);
			thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
			colorValueSeekBar.setThumb(thumb);
			colorValueSeekBar.setThumbOffset(thumbXOffset);
			// The progress drawable is made transparent because the track's look comes from the
			// layers passed to setCustomDrawable in the update methods.
			colorValueSeekBar.setProgressDrawable(clearDrawable);

			colorValueSeekBar.setMax(MAX_PROGRESS);
			colorValueSeekBar.setTag(COLOR_VALUE_SEEK_BAR_TAG);
			colorValueSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		}

		if (transparentSeekBar != null) {
			Drawable thumb = getResources().getDrawable(R.drawable.slider_thumb);
			thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
			transparentSeekBar.setThumb(thumb);
			transparentSeekBar.setThumbOffset(thumbXOffset);
			transparentSeekBar.setProgressDrawable(clearDrawable);

			transparentSeekBar.setMax(MAX_TRANSPARENT_PROGRESS);
			transparentSeekBar.setTag(TRANSPARENT_SEEK_BAR_TAG);
			transparentSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		}

		updateSeekBarProgress();
	}

	private void updateSeekBarProgress() {
		if (colorValueSeekBar != null) {
			// Inverse of the listener's mapping: V times 100, truncated, so V 0.75 gives progress
			// 75.
			colorValueSeekBar.setProgress((int)(MAX_PROGRESS - (1 - hsvColorArray[2]) * MAX_PROGRESS));
		}

		if (transparentSeekBar != null) {
			transparentSeekBar.setProgress(MAX_TRANSPARENT_PROGRESS - transparency);
		}
	}

	private void updateSeekBar() {
		int colorValueBarColor;

		// The value bar fades from black to the current hue and saturation at full brightness,
		// which is the range V covers.
		float[] hsv = new float[] {hsvColorArray[0], hsvColorArray[1], 1f};
		colorValueBarColor = Color.HSVToColor(hsv);

		if (colorValueSeekBar != null) {
			int[] underlyingColors = new int[] {Color.BLACK, colorValueBarColor};
			GradientDrawable underlyingGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, underlyingColors);
			underlyingGradient.setDither(true);
			underlyingGradient.setLevel(10000);

			Drawable overlayGradient = getResources().getDrawable(R.drawable.text_color_bar_01_skin_flat);
			overlayGradient = StyleGuide.BG01_01.build(overlayGradient, Option.STATELESS);

			colorValueSeekBar.setCustomDrawable(null, underlyingGradient, overlayGradient);
		}

		updateTransparentSeekBar();
	}

	private void updateTransparentSeekBar() {
		int transparentBarColor = rgbColor;

		// A zero color (transparent black) falls back to white; otherwise Color.rgb drops the
		// alpha byte so the gradient starts opaque. The ramp then runs to transparent, matching
		// progress 0 as opaque.
		if (transparentBarColor == 0) {
			transparentBarColor = Color.WHITE;
		} else {
			transparentBarColor = Color.rgb(transparentBarColor >> 16 & 0xFF, transparentBarColor >> 8 & 0xFF,
				transparentBarColor & 0xFF);
		}

		if (transparentSeekBar != null) {
			int[] underlyingColors = new int[] {transparentBarColor, Color.TRANSPARENT};
			GradientDrawable underlyingGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, underlyingColors);
			underlyingGradient.setShape(GradientDrawable.RECTANGLE);
			underlyingGradient.setDither(true);
			underlyingGradient.setLevel(10000);

			Drawable background = getResources().getDrawable(R.drawable.text_color_bar_03);
			Drawable overlayGradient = getResources().getDrawable(R.drawable.text_color_bar_04);
			overlayGradient = StyleGuide.BG01_01.build(overlayGradient, Option.STATELESS);

			transparentSeekBar.setCustomDrawable(background, underlyingGradient, overlayGradient);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawHSVPalette(canvas);
	}

	/**
	 * Two stroked rings, black outside and white inside, keep the marker visible on both light and
	 * dark parts of the palette.
	 */
	private void mark2DPalette(Canvas canvas, int x, int y) {
		positionMarker.setColor(Color.BLACK);

		canvas.drawOval(new RectF(x - paletteMarkerRadius, y - paletteMarkerRadius, x + paletteMarkerRadius,
			y + paletteMarkerRadius), positionMarker);

		positionMarker.setColor(Color.WHITE);

		canvas.drawOval(new RectF(x - paletteMarkerInnerRadius, y - paletteMarkerInnerRadius, x
			+ paletteMarkerInnerRadius, y + paletteMarkerInnerRadius), positionMarker);
	}

	private void drawHSVPalette(Canvas canvas) {
		canvas.save();

		// Translating to the center makes the shader, the oval and the marker coordinates all
		// relative to the palette center; restore undoes the translation.
		canvas.translate(paletteCenterX, paletteCenterY);

		canvas.drawOval(new RectF(-paletteRadius, -paletteRadius, paletteRadius, paletteRadius), ovalHueSat);

		mark2DPalette(canvas, coord[0], coord[1]);

		canvas.translate(-paletteCenterX, -paletteCenterY);
		canvas.restore();
	}

	private void initHSPalette() {
		// Inverse of the touch mapping: the angle is 2π minus the hue in radians, because the
		// sweep runs hue backward. Hue 300 (magenta) gives about 1.047 rad, so at full saturation
		// the marker lands at (0.5, 0.866) times the radius, below and right of center.
		float angle = (2 * PI) - (hsvColorArray[0] / 57.295776f);
		float radius = hsvColorArray[1] * paletteRadius;

		coord[0] = (int) (radius * Math.cos(angle));
		coord[1] = (int) (radius * Math.sin(angle));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and always asks for the palette plus padding on both sides.
		setMeasuredDimension(paletteSize + palettePadding * 2, paletteSize + palettePadding * 2);
	}

	private int round(double f) {
		return (int) Math.round(f);
	}

	private int ave(int s, int d, float p) {
		return s + round(p * (d - s));
	}

	/**
	 * Linearly interpolates each ARGB channel between the two stops around unit, with unit clamped
	 * to 0..1. With the seven spectrum stops, unit 0.25 scales to 1.5, halfway between magenta and
	 * blue. Red becomes 255 + round(-127.5) = 128, giving 0xFF8000FF.
	 */
	private int interpColor(int colors[], float unit) {
		if (unit <= 0) {
			return colors[0];
		}

		if (unit >= 1) {
			return colors[colors.length - 1];
		}

		unit = unit * (colors.length - 1);
		int i = (int) unit;
		float p = unit - i;

		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);
	}

	/**
	 * Hue comes from sampling the drawn spectrum at the touch angle, so the picked hue matches the
	 * color under the finger. Saturation is the clamped distance over the radius.
	 */
	private void onTouchMove(float x, float y, float raidus, float dx, float dy) {
		float angle = (float) Math.atan2(dy, dx);

		// atan2 returns -π..π, so negative angles are shifted by one turn to make unit cover 0..1,
		// e.g. -π/2 gives 0.75.
		float unit = angle / (2 * PI);
		if (unit < 0) {
			unit += 1;
		}

		coord[0] = round(raidus * Math.cos(angle));
		coord[1] = round(raidus * Math.sin(angle));

		int color = interpColor(spectrumColors, unit);

		float[] hsvColorArray = new float[3];
		Color.colorToHSV(color, hsvColorArray);

		this.hsvColorArray[0] = hsvColorArray[0];
		this.hsvColorArray[1] = raidus / paletteRadius;

		// A pick at zero value or zero alpha would be invisible, so each is raised to its maximum
		// and the bars are moved to match.
		if (this.hsvColorArray[2] == 0) {
			this.hsvColorArray[2] = 1f;
			updateSeekBarProgress();
		}

		if (this.transparency == 0) {
			this.transparency = MAX_TRANSPARENT_PROGRESS;
			updateSeekBarProgress();
		}

		invalidate();
		updateSeekBar();

		rgbColor = Color.HSVToColor(transparency, this.hsvColorArray);
		transparency = Color.alpha(rgbColor);

		if (hsvStateChangedListener != null) {
			hsvStateChangedListener.onColorChanged(rgbColor);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// paletteCenterX already contains the padding, so the touch is measured from it
		// directly.
		float dx = x - paletteCenterX;
		float dy = y - paletteCenterY;

		// The distance is clamped to the radius, so a touch outside the circle moves the marker to
		// the rim along the same angle.
		float raidus = (float) Math.sqrt(dx * dx + dy * dy);

		if (raidus > paletteRadius)
			raidus = paletteRadius;

		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			onTouchMove(x, y, raidus, dx, dy);
			break;
		case MotionEvent.ACTION_UP:
			if (hsvStateChangedListener != null) {
				hsvStateChangedListener.onStopPickerViewMoving();
			}
			break;
		}

		// Always consumes the event so move and up events keep arriving after the down.
		return true;
	}
}

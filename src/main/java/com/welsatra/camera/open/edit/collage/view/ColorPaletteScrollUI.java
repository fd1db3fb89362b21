/*
 * Runs the collage color panel by wiring its palette list, HSV picker, tab buttons and three popup
 * seek bars to the collage controller, and by sliding the panel in and out. The panel is inflated
 * from a ViewStub the first time lazyInit runs; showColorPaletteView and updateUI call lazyInit
 * themselves. Each edit goes straight to the controller as it happens. When the panel opens, the
 * model's border and background values are saved as a snapshot, and isChanged compares the live
 * model with that snapshot to mark the close button as done or cancel. The choice between palette
 * and HSV is remembered for each color target.
 */
package com.welsatra.camera.open.edit.collage.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.ColorTouchInterceptableLayout;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.collage.adapter.ColorPaletteListViewAdapter;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteProperties;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteType;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteUiType;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;
import com.welsatra.common.android.utils.helper.EndAnimationListener;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.HsvColorPickerView;

import jp.naver.android.commons.lang.LogObject;

public class ColorPaletteScrollUI  {
	
	protected static final LogObject LOG = CollageCtrlImpl.LOG;

	/**
	 * Says whether the panel body shows the swatch list or the HSV picker.
	 */
	enum ColorMode {
		PALETTE, HSV;
	}

	/** Controller */
	private CollageCtrlImpl controller;
	private Activity owner;
	/** Model */
	private CollageModel model;

	/* View */
	private ListView colorPaletteListView;
	private ColorTouchInterceptableLayout colorParentLayout;
	/**
	 * Root view of the inflated stub. hideColorPaletteView and onBackPressed treat its VISIBLE
	 * state as meaning the panel is open.
	 */
	View inflatedView;
	private ColorHsvUI colorHsvUI;
	private ColorPaletteListViewAdapter colorPaletteAdapter;

	private ImageButton closeButton;
	private AutoFitTextView colorTabButton;
	private AutoFitTextView borderTabButton;
	private View tapButtonShadowLayout;

	private PopupSeekBar gridInnerBorderSeekbar;
	private PopupSeekBar freeBorderSeekbar;
	private PopupSeekBar freeRoundSeekbar;
	private View gridBorderAreaLayout;
	private View freeBorderAreaLayout;
	private View paletteBodyLayout;

	/**
	 * The current mode for both grid targets. Free background and free border keep their own modes
	 * in the prev fields below.
	 */
	private ColorMode colorMode = ColorMode.PALETTE;
	/**
	 * Each of these two fields holds the mode of the opposite grid tab, because toggleMainMode
	 * runs after the model's target has already been switched; see the trace there.
	 */
	private ColorMode prevOutterColorMode = colorMode;
	private ColorMode prevInnerColorMode = colorMode;
	private ColorMode prevFreeBgColorMode = colorMode;
	private ColorMode prevFreeBorderColorMode = colorMode;
	/**
	 * Guards lazyInit so that the stub is inflated and the listeners are wired only once.
	 */
	boolean inited = false;
	
	/**
	 * The snapshot fields from here to gridInlineMarginValue are filled by
	 * saveTempColorPalettePropertiesForChanged and read by isChanged.
	 */
	private ColorPaletteProperties freeBgColorProperties;
	private ColorPaletteProperties freeBorderProperties;
	private int freeBorderMarginValue;
	private int freeCornerRoundValue;
	private ColorPaletteProperties gridOutterLayoutBorderProperties;
	private ColorPaletteProperties gridInnerBorderProperties;
	private int gridInlineMarginValue;

	/**
	 * Set from outside through setChangedBorderBitmap. It counts as a change only while the outer
	 * grid border is a USER_PHOTO type.
	 */
	private boolean changedBorderBitmap = false;
	/**
	 * The last color picked in the HSV picker that is not yet saved to history; null means there
	 * is none. Picking a swatch or entering HSV mode clears it.
	 */
	private Integer hsvColor;

	public ColorPaletteScrollUI(Activity owner, CollageCtrlImpl controller) {
		this.owner = owner;
		this.controller = controller;
	}

	/**
	 * Inflates the stub only if it is still in the hierarchy, then looks up the inflated root and
	 * reads the model before initialize runs, because initialize reads seek bar values from that
	 * model.
	 */
	public void lazyInit() {
		if (this.inited) {
			return;
		}

		// A ViewStub leaves the view tree once inflated, so this lookup returns null after the
		// first inflation and inflate is skipped.
		ViewStub v = (ViewStub) owner.findViewById(R.id.collage_detail_color_pallette_layout_stub);
		if (v != null) {
			v.inflate();
		}

		this.inflatedView = owner.findViewById(R.id.collage_detail_color_pallette_layout_inflated_id);
		this.model = controller.getCollageModel();
		this.inited = true;
		initialize();
	}

	/**
	 * colorHsvUI is created in initialize, so this needs lazyInit to have run first.
	 */
	public void reload() {
		this.colorHsvUI.reload();
	}

	/**
	 * Needs the model field, which lazyInit sets before it calls this method. It looks up every
	 * view, wires the listeners, applies skin styles and seeds the seek bars from the model.
	 */
	public void initialize() {

		colorParentLayout = (ColorTouchInterceptableLayout) owner.findViewById(R.id.collage_color_parent_layout);
		colorParentLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// palette
		paletteBodyLayout = owner.findViewById(R.id.collage_color_palette_body_layout);
		colorPaletteListView = (ListView) owner.findViewById(R.id.color_palette_picker_list_view);
		colorPaletteAdapter = new ColorPaletteListViewAdapter(owner, controller);
		colorPaletteAdapter.setOnColorItemClickListener(this.paletteItemClickListener);
		colorPaletteListView.setAdapter(colorPaletteAdapter);

		closeButton = (ImageButton) owner.findViewById(R.id.color_palette_close_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A pending HSV color goes into the picker's history only when the panel is
				// closed.
				if (hsvColor != null) {
					colorHsvUI.saveColorHistory(hsvColor);
				}
				
				// The button is selected only when isChanged reported an edit at its last refresh,
				// so the event label is "donebutton" after an edit and "cancelbutton" otherwise.
				// Both labels lead to the same hide path.
				NStatHelper.sendEvent(model.getColorPaletteUiType().nClickAreaCode,
						closeButton.isSelected() ? "donebutton" : "cancelbutton");
				ColorPaletteScrollUI.this.hideColorPaletteView();
			}
		});
		View colorPaletteCloseButtonLayout = owner.findViewById(R.id.color_palette_close_btn_layout);
		ResType.BG.apply(colorPaletteCloseButtonLayout,Option.DEEPCOPY, StyleGuide.BG01_01,StyleGuide.FG01_10_20);
		ResType.IMAGE.apply(closeButton,StyleGuide.SELECTABLE_FG);
		
		colorTabButton = (AutoFitTextView) owner.findViewById(R.id.collage_palette_color_btn);
		// onClickOutterBorderButton switches the model to the outer target before toggleMainMode
		// runs, so the swap takes its outer branch.
		colorTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NStatHelper.sendEvent(ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR.nClickAreaCode, "gridtab");

				onClickOutterBorderButton();

				toggleMainMode();
			}
		});
		// The color tab starts out selected to match the outer-border target.
		colorTabButton.setSelected(true);
		colorTabButton.bringToFront();
		borderTabButton = (AutoFitTextView) owner.findViewById(R.id.collage_palette_border_btn);
		borderTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NStatHelper.sendEvent(ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR.nClickAreaCode, "outlinetab");

				onClickInnerBorderTabButton();
				toggleMainMode();
			}
		});
		borderTabButton.setSelected(false);
		
		View parentLayout = owner.findViewById(R.id.collage_palette_color_shadow);
		ResType.BG.apply(parentLayout,Option.DEEPCOPY, StyleGuide.BG01_01,StyleGuide.FG01_10_20);
		ResType.BG.apply(colorTabButton,Option.DEEPCOPY, StyleGuide.COLOR_TAB,StyleGuide.FG01_10_20);
		ResType.BG.apply(borderTabButton,Option.DEEPCOPY, StyleGuide.COLOR_TAB,StyleGuide.FG01_10_20);
		ResType.TEXT.apply(colorTabButton,Option.DEFAULT, StyleGuide.COLOR_TAB_TEXT);
		ResType.TEXT.apply(borderTabButton,Option.DEFAULT, StyleGuide.COLOR_TAB_TEXT);
		
		gridBorderAreaLayout = owner.findViewById(R.id.color_palette_grid_border_area_layout);
		freeBorderAreaLayout = owner.findViewById(R.id.color_palette_free_border_area_layout);

		tapButtonShadowLayout = owner.findViewById(R.id.collage_palette_color_shadow);
		tapButtonShadowLayout.setSelected(false);
		tapButtonShadowLayout.bringToFront();

		/**
		 * grid border
		 */
		gridInnerBorderSeekbar = (PopupSeekBar) owner.findViewById(R.id.color_palette_grid_border_seekbar);
		gridInnerBorderSeekbar.setProgress(model.getGridInlineMarginValue());
		// This enabled state is refreshed again in updateUI whenever the model changes.
		SkinStyleHelper.updateSeekBarEnbled(gridInnerBorderSeekbar, model.isGridInnerBorderEnabled());
		gridInnerBorderSeekbar.setOnSeekBarChangeListener(popupSeekBarChangeListener);
		View borderSeekbarLeftIcon = owner.findViewById(R.id.collage_border_left);
		View borderSeekbarRightIcon = owner.findViewById(R.id.collage_border_right);
		ResType.IMAGE.apply(StyleGuide.FG02_05,borderSeekbarLeftIcon,borderSeekbarRightIcon);
		SkinStyleHelper.updateProgressHighligtedSeekBar(owner.getResources(), gridInnerBorderSeekbar);

		/**
		 * free border
		 */
		// free border
		freeBorderSeekbar = (PopupSeekBar) owner.findViewById(R.id.color_palette_free_border_seekbar);
		freeBorderSeekbar.setProgress(model.getFreeBorderMarginValue());
		freeBorderSeekbar.setEnabled(model.isFreeBorderEnabled());
		freeBorderSeekbar.setOnSeekBarChangeListener(popupSeekBarChangeListener);

		// free round
		freeRoundSeekbar = (PopupSeekBar) owner.findViewById(R.id.color_palette_free_round_seekbar);
		freeRoundSeekbar.setProgress(model.getFreeCornerRoundValue());
		freeRoundSeekbar.setOnSeekBarChangeListener(popupSeekBarChangeListener);

		// HSV
		colorHsvUI = new ColorHsvUI(colorParentLayout, controller.getColorPaletteUiType());
		colorHsvUI.setOnColorChangeListener(hsvColorChangeListener);
		
		ResType.IMAGE.apply(StyleGuide.FG02_05,borderSeekbarLeftIcon,borderSeekbarRightIcon
										,owner.findViewById(R.id.collage_free_border_icon1)
										,owner.findViewById(R.id.collage_free_border_icon2));
		SkinStyleHelper.updateProgressHighligtedSeekBar(owner.getResources(), freeBorderSeekbar);
		SkinStyleHelper.updateProgressHighligtedSeekBar(owner.getResources(), freeRoundSeekbar);

		View btnSwitchHSV = colorParentLayout.findViewById(R.id.hsv_color_switch_btn);
		btnSwitchHSV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ColorPaletteScrollUI.this.toggleColorMode();
			}
		});
		ResType.BG.apply(btnSwitchHSV,Option.DEEPCOPY, StyleGuide.FG02_05);
	}

	/**
	 * Acts on the clicked swatch's properties type. GALLERY opens the gallery picker, USER_PHOTO
	 * reapplies the photo border, and SELECT_COLOR switches to HSV mode. Any other type applies
	 * that swatch's color. Every branch ends by refreshing the close button.
	 */
	private ColorPaletteListViewAdapter.OnColorItemClickListener paletteItemClickListener = new ColorPaletteListViewAdapter.OnColorItemClickListener() {
		@Override
		public void onClickItem(View view, ColorPaletteType paletteType) {
			ColorPaletteUiType uiType = model.getColorPaletteUiType();
			ColorPaletteProperties properties = paletteType.properties;
			if (properties.type == ColorPaletteType.Type.GALLERY) {
				NStatHelper.sendEvent(uiType.nClickAreaCode, "photoselect");
				controller.startGalleryForPalette(paletteType);
			} else if (properties.type == ColorPaletteType.Type.USER_PHOTO) {
				controller.changeCollageLayoutBorderBitmap();
			} else if (properties.type == ColorPaletteType.Type.SELECT_COLOR) {
				sendListHsvItemNClickEvent(uiType);

				toggleColorMode();

				notifyDataSetChanged();
			} else {
				sendListColorItemNClickEvent(uiType, properties.color);

				controller.changeCollageLayoutBorder(paletteType);

				notifyDataSetChanged();

				// Drops the pending HSV color so that closing the panel does not save a color the
				// swatch has replaced.
				hsvColor = null;
			}

			updateCloseButtonChanged();
		}
	};

	/**
	 * A null color sends nothing. For the outer grid target only "gridcolorselect" is sent. For
	 * the inner grid target "outlinecolorselect" is sent and the code falls through to also send
	 * "colorselect", so that is two events. Any other target sends only "colorselect".
	 */
	private void sendListColorItemNClickEvent(ColorPaletteUiType uiType, Integer colorInteger) {
		if (null == colorInteger) {
			return;
		}

		if (uiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
			NStatHelper.sendEvent(uiType.nClickAreaCode, "gridcolorselect", Integer.toHexString(colorInteger));
			return;
		} else if (uiType == ColorPaletteUiType.GRID_INNER_BORDER_COLOR) {
			NStatHelper.sendEvent(uiType.nClickAreaCode, "outlinecolorselect", Integer.toHexString(colorInteger));
		}

		NStatHelper.sendEvent(uiType.nClickAreaCode, "colorselect", Integer.toHexString(colorInteger));
	}

	/**
	 * The outer grid target reports "gridcolordetail"; every other target reports "colordetail".
	 */
	private void sendListHsvItemNClickEvent(ColorPaletteUiType uiType) {
		if (uiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
			NStatHelper.sendEvent(uiType.nClickAreaCode, "gridcolordetail");
			return;
		}

		NStatHelper.sendEvent(uiType.nClickAreaCode, "colordetail");
	}



	/**
	 * One listener serves all three seek bars and tells them apart by view id.
	 */
	private PopupSeekBar.OnPopupSeekBarChangeListener popupSeekBarChangeListener = new PopupSeekBar.OnPopupSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int id = seekBar.getId();
			if (id == R.id.color_palette_grid_border_seekbar) {
				controller.setGridInlineMargin(progress);

			} else if (id == R.id.color_palette_free_border_seekbar) {
				controller.setFreeBorderMargin(progress);
			} else if (id == R.id.color_palette_free_round_seekbar) {
				controller.setFreeCornerRoundMargin(progress);
			}
			
			updateCloseButtonChanged();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int id = seekBar.getId();
			if (id == R.id.color_palette_grid_border_seekbar) {
				NStatHelper.sendEvent(ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR.nClickAreaCode, "outlineslider");
			} else if (id == R.id.color_palette_free_border_seekbar) {
				NStatHelper.sendEvent(ColorPaletteUiType.FREE_BORDER_COLOR.nClickAreaCode, "borderslider");
			} else if (id == R.id.color_palette_free_round_seekbar) {
				NStatHelper.sendEvent(ColorPaletteUiType.FREE_BORDER_COLOR.nClickAreaCode, "cornerslider");
			}
		}

		@Override
		public View onCreateView(Context context) {
			return PopupSeekBarHelper.inflatePopupLayout(context);
		}

		@Override
		public void onUpdateView(View popupView, PopupSeekBar seekBar) {
			int value = seekBar.getProgress();
			String label = "";
			int id = seekBar.getId();
			if (id == R.id.color_palette_grid_border_seekbar) {
				label = popupView.getResources().getString(R.string.btn_border);
			} else if (id == R.id.color_palette_free_border_seekbar) {
				label = popupView.getResources().getString(R.string.btn_border);
			} else if (id == R.id.color_palette_free_round_seekbar) {
				label = popupView.getResources().getString(R.string.collage_color_palette_round);
			}
			String text = Integer.toString(value);
			((TextView) popupView).setText(label + " " + text + "%");
		}

	};

	/**
	 * Each picker color is both stored as pending and applied to the collage at once.
	 */
	private HsvColorPickerView.OnHSVStateChangedListener hsvColorChangeListener = new HsvColorPickerView.OnHSVStateChangedListener() {

		@Override
		public void onColorChanged(int hsvColor) {
			ColorPaletteScrollUI.this.hsvColor = hsvColor;
			controller.changeCollageHsvColor(hsvColor);
		}

		@Override
		public void onStopTransparentSeekbarTacking(SeekBar v) {
		}

		@Override
		public void onStopPickerViewMoving() {
		}

		@Override
		public void onStopColorSeekbarTracking(SeekBar v) {
		}
	};

	/**
	 * The order of the bringToFront calls leaves the border tab lowest, the shadow in the middle
	 * and the selected color tab on top. Both the current target and the last selected grid target
	 * are set, so the next grid opening returns to this tab.
	 */
	protected void onClickOutterBorderButton() {
		colorTabButton.setSelected(true);
		borderTabButton.setSelected(false);
		borderTabButton.bringToFront();
		tapButtonShadowLayout.bringToFront();
		colorTabButton.bringToFront();

		gridBorderAreaLayout.setVisibility(View.GONE);
		model.setColorPaletteUiType(ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR);
		model.setLastSelectedGridColorPaletteUiType(ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR);
		colorHsvUI.setColorUiType(ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR);
		colorHsvUI.setHistoryList();

		notifyDataSetChanged();
		
		updateCloseButtonChanged();
	}

	/**
	 * The mirror of onClickOutterBorderButton: the border tab ends up on top and the grid margin
	 * area is shown for the inner border.
	 */
	protected void onClickInnerBorderTabButton() {
		colorTabButton.setSelected(false);
		borderTabButton.setSelected(true);
		colorTabButton.bringToFront();
		tapButtonShadowLayout.bringToFront();
		borderTabButton.bringToFront();

		gridBorderAreaLayout.setVisibility(View.VISIBLE);
		model.setColorPaletteUiType(ColorPaletteUiType.GRID_INNER_BORDER_COLOR);
		model.setLastSelectedGridColorPaletteUiType(ColorPaletteUiType.GRID_INNER_BORDER_COLOR);
		colorHsvUI.setColorUiType(ColorPaletteUiType.GRID_INNER_BORDER_COLOR);
		colorHsvUI.setHistoryList();

		notifyDataSetChanged();
		
		updateCloseButtonChanged();
	}

	/**
	 * Order matters here: the changed state is cleared, the grid target is redirected, the
	 * snapshot is taken, the tabs and areas are set up for the target, the panel slides in, the
	 * mode is applied and the picker is reloaded.
	 */
	public void showColorPaletteView(ColorPaletteUiType uiType) {
		lazyInit();
		
		// This runs before the shadow check, so the close button is reset even when the panel does
		// not open.
		clearChanged();
		
		CollageModel model = controller.getCollageModel();
		// While the shadow UI is showing, the palette does not open at all.
		if (model.showShadowUI) {
			return;
		}
		
		// Requests for a grid target reopen the last grid tab the user chose. For example, asking
		// for OUTTER after INNER was last selected opens INNER.
		if (uiType == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
			if (model.getLastSelectedGridColorPaletteUiType() == ColorPaletteUiType.GRID_INNER_BORDER_COLOR) {
				uiType = ColorPaletteUiType.GRID_INNER_BORDER_COLOR;
			}
		}
		
		// The snapshot is taken before any edit in this session, so isChanged measures from this
		// opening.
		this.saveTempColorPalettePropertiesForChanged(model);

		if (model.getColorPaletteUiType() != uiType) {
			model.setColorPaletteUiType(uiType);
			notifyDataSetChanged();
		}

		// A local that shadows the field; it picks the remembered mode for this target.
		ColorMode colorMode = ColorMode.PALETTE;

		colorHsvUI.setColorUiType(uiType);

		switch (uiType) {
		// The tab click handler also calls updateCloseButtonChanged, which now reads the fresh
		// snapshot and leaves the button unselected.
		case GRID_OUTTER_BORDER_COLOR:
			colorMode = this.colorMode;
			this.onClickOutterBorderButton();
			setTabVisible(true); // border tab 보이기
			gridBorderAreaLayout.setVisibility(View.GONE);
			freeBorderAreaLayout.setVisibility(View.GONE);
			break;
		case GRID_INNER_BORDER_COLOR:
			colorMode = this.colorMode;
			this.onClickInnerBorderTabButton();
			setTabVisible(true); // border tab 보이기
			gridBorderAreaLayout.setVisibility(View.VISIBLE);
			freeBorderAreaLayout.setVisibility(View.GONE);
			break;
		case FREE_BG_COLOR:
			colorMode = this.prevFreeBgColorMode;
			setTabVisible(false);
			gridBorderAreaLayout.setVisibility(View.GONE);
			freeBorderAreaLayout.setVisibility(View.GONE);
			break;
		case FREE_BORDER_COLOR:
			colorMode = this.prevFreeBorderColorMode;
			setTabVisible(false);
			gridBorderAreaLayout.setVisibility(View.GONE);
			freeBorderAreaLayout.setVisibility(View.VISIBLE);
			break;
		}

		this.colorParentLayout.initTopMargin();

		this.inflatedView.setVisibility(View.VISIBLE);

		// The slide covers the full height minus the top margin; for example, 400 px full and 100
		// px top give a 300 px slide.
		int full = owner.getResources().getDimensionPixelSize(R.dimen.collage_color_pallette_full_height);
		int top = owner.getResources().getDimensionPixelSize(R.dimen.collage_color_parent_layout_top_margin);
		int dy = full - top;
		AnimationHelper.switchVerticalityAnimationWithDelta(this.colorParentLayout, dy, true, null);
		this.colorParentLayout.setVisibility(View.VISIBLE);

		// The remembered palette or HSV mode is applied only after the panel is visible.
		setMainModeVisibility(colorMode);

		reload();

		// Resetting the list to the top is deferred through the main-thread queue rather than run
		// inline.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				colorPaletteListView.setSelectionFromTop(0, 0);
			}
		});

		this.inflatedView.bringToFront();
	}

	private void setTabVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		borderTabButton.setVisibility(visibility);
		colorTabButton.setVisibility(visibility);
	}

	/**
	 * The bottom menu is hidden even when the panel is already closed; only the slide-out is
	 * skipped in that case.
	 */
	public void hideColorPaletteView() {
		this.controller.setBottomMenuUIVisible(false);

		if (this.inflatedView == null || this.inflatedView.getVisibility() != View.VISIBLE) {
			return;
		}

		// The current height is the slide distance. When the animation ends, the layout becomes
		// invisible and the root becomes GONE.
		int dy = colorParentLayout.getHeight();
		AnimationHelper.switchVerticalityAnimationWithDelta(this.colorParentLayout, dy, false, new EndAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				ColorPaletteScrollUI.this.colorParentLayout.setVisibility(View.INVISIBLE);
				ColorPaletteScrollUI.this.inflatedView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * The seek bar exists only after lazyInit, so calls made before the panel first opens do
	 * nothing.
	 */
	public void resetGridSeekBar(CollageModel model) {
		if( null != gridInnerBorderSeekbar ) 
			gridInnerBorderSeekbar.setProgress(model.getGridInlineMarginValue());
	}

	/**
	 * Trace: starting on outer in HSV, tapping inner takes the else branch, which stores HSV in
	 * prevInner and restores prevOutter (PALETTE). Tapping outer again stores PALETTE in
	 * prevOutter and restores HSV from prevInner. Each field therefore carries the other tab's
	 * mode.
	 */
	private void toggleMainMode() {
		ColorMode mode;
		if (model.getColorPaletteUiType() == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
			this.prevOutterColorMode = colorMode;
			mode = this.prevInnerColorMode;
		} else {
			this.prevInnerColorMode = colorMode;
			mode = this.prevOutterColorMode;
		}

		setMainModeVisibility(mode);
		colorMode = mode;
	}

	/**
	 * Entering HSV resets the top margin, loads the current collage color and drops any pending
	 * history color. Touch interception is re-enabled on the palette branch here.
	 */
	private void setMainModeVisibility(ColorMode mode) {
		// The palette branch leaves both the top margin and the pending hsvColor unchanged.
		if (mode == ColorMode.PALETTE) {
			this.paletteBodyLayout.setVisibility(View.VISIBLE);
			colorHsvUI.setVisibility(false);
			colorParentLayout.setStopIntercept(false);
		} else {
			colorParentLayout.initTopMargin();
			colorHsvUI.setColor(controller.getCollageHsvColor());
			colorHsvUI.setVisibility(true);
			paletteBodyLayout.setVisibility(View.GONE);
			hsvColor = null;
			
			//prevent colorParentLayout ontouch
			colorParentLayout.setStopIntercept(true);
		}
	}

	/**
	 * The direction is chosen from the palette body's visibility, not from the stored mode. Going
	 * to HSV, the margin reset finishes before the list slides out and the picker appears, and
	 * touch interception stops at once. Going back, the list slides in, and the margin and
	 * interception are restored only after the slide.
	 */
	private void toggleColorMode() {
		if (paletteBodyLayout.getVisibility() == View.VISIBLE) {
			colorParentLayout.initTopMarginWithAnimation(new EndAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					AnimationHelper.switchHorizontalityAnimation(paletteBodyLayout, false, false, null);
					paletteBodyLayout.setVisibility(View.GONE);
					colorHsvUI.setColor(controller.getCollageHsvColor());
					colorHsvUI.showColorPicker(controller.getColorPaletteUiType());
				}
			});
			
			colorParentLayout.setStopIntercept(true);
			
			setColorMode(false);
		} else {
			AnimationHelper.switchHorizontalityAnimation(paletteBodyLayout, true, true, new EndAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							paletteBodyLayout.clearAnimation();
							
							colorParentLayout.restoreTopMarginWithAnimation();
							
							colorParentLayout.setStopIntercept(false);
						}
					});
				}
			});
			// The list is refreshed before it is shown, so its selection marks match the current
			// color.
			this.colorPaletteAdapter.notifyDataSetChanged();
			paletteBodyLayout.setVisibility(View.VISIBLE);
			colorHsvUI.hideColorPicker();
			
			setColorMode(true);
		}
	}

	/**
	 * Saves the mode under the current target. Both grid targets share colorMode, and the free
	 * targets each have their own field.
	 */
	private void setColorMode(boolean isPalette) {
		ColorPaletteUiType type = model.getColorPaletteUiType();
		if (type == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR || type == ColorPaletteUiType.GRID_INNER_BORDER_COLOR) {
			this.colorMode = isPalette ? ColorMode.PALETTE : ColorMode.HSV;
		} else if (type == ColorPaletteUiType.FREE_BG_COLOR) {
			this.prevFreeBgColorMode = isPalette ? ColorMode.PALETTE : ColorMode.HSV;
		} else if (type == ColorPaletteUiType.FREE_BORDER_COLOR) {
			this.prevFreeBorderColorMode = isPalette ? ColorMode.PALETTE : ColorMode.HSV;
		}
	}

	/**
	 * Does nothing until initialize has created the adapter.
	 */
	public void notifyDataSetChanged() {
		if (colorPaletteAdapter != null) {
			colorPaletteAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reapplies the enabled states of the border seek bars from the model, then refreshes the
	 * close button.
	 */
	public void updateUI() {
		lazyInit();
		
		CollageModel model = controller.getCollageModel();
		SkinStyleHelper.updateSeekBarEnbled(gridInnerBorderSeekbar, model.isGridInnerBorderEnabled());
		freeBorderSeekbar.setEnabled(model.isFreeBorderEnabled());
		
		updateCloseButtonChanged();
	}
	
	/**
	 * A selected close button means there is an edit to keep, and the close handler logs it as
	 * done.
	 */
	protected void updateCloseButtonChanged() {
		closeButton.setSelected(isChanged());
	}
	
	private void clearChanged() {
		closeButton.setSelected(false);
		changedBorderBitmap = false;
	}

	/**
	 * If no snapshot exists yet, one is taken from the current model, so that first call reports
	 * no change. Otherwise the stored values are compared in order and the first difference
	 * returns true. The bitmap flag counts only when the outer border type is USER_PHOTO; for
	 * example, with the flag set and a plain-color outer border, this check alone reports nothing.
	 */
	private boolean isChanged() {
		CollageModel model = controller.getCollageModel();
		
		if (freeBgColorProperties == null) {
			this.saveTempColorPalettePropertiesForChanged(model);
		}
		
		if (!freeBgColorProperties.equals(model.getFreeBgProperties())) {
			return true;
		}
		if (!freeBorderProperties.equals(model.getFreeBorderProperties())) {
			return true;
		}
		if ( freeBorderMarginValue != model.getFreeBorderMarginValue()) {
			return true;
		}
		if (freeCornerRoundValue != model.getFreeCornerRoundValue()) {
			return true;
		} 
		if (!gridOutterLayoutBorderProperties.equals(model.getGridOutterBorderProperties(false))) {
			return true;
		}
		if (!gridInnerBorderProperties.equals(model.getGridInnerBorderProperties())) {
			return true;
		}
		if (gridInlineMarginValue != model.getGridInlineMarginValue()) {
			return true;
		}
		if (changedBorderBitmap && model.getGridOutterBorderProperties(false).type == ColorPaletteType.Type.USER_PHOTO) {
			return true;
		}
		
		return false;
	}

	/**
	 * Reads the outer border properties with false, the same argument isChanged uses, so both
	 * sides of each comparison come from the same call.
	 */
	private void saveTempColorPalettePropertiesForChanged(CollageModel model) {
		this.freeBgColorProperties = model.getFreeBgProperties();
		this.freeBorderProperties = model.getFreeBorderProperties();
		this.freeBorderMarginValue = model.getFreeBorderMarginValue();
		this.freeCornerRoundValue = model.getFreeCornerRoundValue();
		this.gridOutterLayoutBorderProperties = model.getGridOutterBorderProperties(false);
		this.gridInnerBorderProperties = model.getGridInnerBorderProperties();
		this.gridInlineMarginValue = model.getGridInlineMarginValue();
	}

	/**
	 * The close button is refreshed right away, so a new photo border marks it as done while the
	 * outer border type is USER_PHOTO.
	 */
	public void setChangedBorderBitmap(boolean changedBorderBitmap) {
		this.changedBorderBitmap = changedBorderBitmap;
		
		updateCloseButtonChanged();
	}

	/**
	 * Returns true, meaning the back press was used, only when the panel root is visible and a
	 * hide was started.
	 */
	public boolean onBackPressed() {
		if (inflatedView != null && inflatedView.getVisibility() == View.VISIBLE) {
			hideColorPaletteView();
			return true;
		}
		
		return false;
	}

}

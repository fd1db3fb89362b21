/*
 * Runs the collage editor's bottom menu: a horizontal layout list whose sets fold and unfold under
 * a floating header, grid sliders with a color picker button, and background, border and shadow
 * buttons for free layouts. The constructor stores its collaborators and calls initialize, which
 * looks up views in the owner activity, wires their listeners and creates the palette and shadow
 * sub-panels. The adapter, the folding animation controller and the folding header listener all
 * share listContainer and address its items by visible position. showMenuType picks the panel to
 * show from the model's GNB type, and onSaveState/onRestoreState carry the list, scroll and picker
 * state across a Bundle.
 */
package com.welsatra.camera.open.edit.collage.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.tooltip.TooltipType;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.common.widget.horizontallist.FoldingHeaderController;
import com.welsatra.camera.open.common.widget.horizontallist.FoldingHeaderController.FoldingHeaderControllerListener;
import com.welsatra.camera.open.common.widget.horizontallist.HorizontalListView;
import com.welsatra.camera.open.common.widget.horizontallist.HorizontalListView.ScrollPosition;
import com.welsatra.camera.open.edit.collage.adapter.CollageLayoutListAdapter;
import com.welsatra.camera.open.edit.collage.adapter.CollageLayoutListAdapter.ViewHolder;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.controller.CollageFoldingAnimationCtrl;
import com.welsatra.camera.open.edit.collage.controller.CollagePathListCtrl;
import com.welsatra.camera.open.edit.collage.model.CollageGnbType;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutRatioType;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutSet;
import com.welsatra.camera.open.edit.collage.model.CollageListItem;
import com.welsatra.camera.open.edit.collage.model.CollageListItemContainer;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteProperties;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteType;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteUiType;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.common.android.utils.attribute.StateRestorable;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

@SuppressLint({"InflateParams", "TrulyRandom" })
public class CollageBottomMenuUI implements StateRestorable{

	protected static final LogObject LOG = CollageCtrlImpl.LOG;
	
	// Area codes passed as the first argument to NStatHelper.sendEvent by the click and slider
	// handlers below.
	public static final String AREA_CODE_FCC = "clg_fcc";
	public static final String AREA_CODE_CCM = "clg_ccm";
	public static final String AREA_CODE_FCD = "clg_fcd";
	
	// Bundle keys written by onSaveState and read back by onRestoreState.
	static final String PARAM_LIST_VIEW_POSITION = "listViewPosition";
	static final String PARAM_COLOR_PICKER_BTN_PROPER = "colorPickerBtnProper"; 
	
	//bottomUI - menu ui ------------------------------------------------
	private Activity owner;
	private CollageCtrlImpl controller;
	private TooltipCtrl tooltipCtrl;
	private final CollagePathListCtrl pathListController;
	private OnStateChangedListener onStateChangedListener;
	
	private ShadowUI shadowUI;
	private ColorPaletteScrollUI colorPaletteScrollUI;
	// Holds the layout list and its currently visible subset; every position used in this class is
	// a visible position in this container.
	private CollageListItemContainer listContainer = new CollageListItemContainer();
	private HorizontalListView layoutListView;
	private View gridTypeMenuLayout, freeTypeMenuLayout;
	private Button freeBgBtn, freeBorderBtn, freeShadowBtn, freeUndoBtn;
	// Pixel sizes read from dimension resources once, in initLayoutListView.
	private int layoutListItemGap;
	private int layoutListOuterPadding;
	private PopupSeekBar fulllineMarginSeekBar;
	private PopupSeekBar outlineMarginSeekBar;
	private PopupSeekBar roundSeekBar;
	private View colorPickerBtn, colorPickerOutline;
	// A new ColorPaletteProperties built from the properties last shown on the picker button;
	// saved so the button can be redrawn after restore.
	private ColorPaletteProperties colorPickerBtnProper;
	private CollageFoldingAnimationCtrl foldingAnimController;
	private FoldingHeaderController foldingHeaderController;
	private CollageLayoutListAdapter adapter;
	//------------------------------------------------------------------

	PopupSeekBar.OnPopupSeekBarChangeListener popupSeekBarChangeListener = new PopupSeekBar.OnPopupSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The statistics event is sent once per drag, when the touch ends, not on every
			// progress step.
			final int id = seekBar.getId();
			if(id == R.id.collage_grid_fullline_margine_seekbar) {
				NStatHelper.sendEvent(AREA_CODE_FCD, "gridslider");
			}else if(id == R.id.collage_grid_outline_margine_seekbar) {
				NStatHelper.sendEvent(AREA_CODE_FCD, "outframeslider");
			}else if(id == R.id.collage_grid_round_margine_seekbar) {
				NStatHelper.sendEvent(AREA_CODE_FCD, "angleslider");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// fromUser is not checked, so every progress change the bar reports is forwarded to
			// the controller.
			final int id = seekBar.getId();
			
			if(id == R.id.collage_grid_fullline_margine_seekbar) {
				controller.setGridFulllineMargin(progress);
				
			}else if(id == R.id.collage_grid_outline_margine_seekbar) {
				controller.setGridOutlineMargin(progress);
				
			}else if(id == R.id.collage_grid_round_margine_seekbar) {
				controller.setGridCornerRound(progress);
			}
		}

		@Override
		public View onCreateView(Context context) {
			return PopupSeekBarHelper.inflatePopupLayout(context);
		}

		@Override
		public void onUpdateView(View view, PopupSeekBar targetSeekBar) {
			// Builds the popup text as label, space, progress and percent sign, e.g. progress 30
			// on the round bar shows its label followed by " 30%"; an unknown id leaves the label
			// empty. The cast assumes onCreateView's inflated view is a TextView.
			final int progress = targetSeekBar.getProgress();
			final int id = targetSeekBar.getId();

			String label = "";
			if(id == R.id.collage_grid_fullline_margine_seekbar) {
				label = view.getResources().getString(R.string.collage_color_palette_all_border);
			} else if(id == R.id.collage_grid_outline_margine_seekbar) {
				label = view.getResources().getString(R.string.collage_color_palette_out_border);
			} else if(id == R.id.collage_grid_round_margine_seekbar) {
				label = view.getResources().getString(R.string.collage_color_palette_round);
			}
			
			String progressStr= Integer.toString(progress);
			TextView text = (TextView) view;
			text.setText(label + " " + progressStr + "%");
		}
	};
	
	// Callbacks for FoldingHeaderController: they build the floating header, report which items
	// are set headers, keep the header's frame count and arrow in sync with the list, and show or
	// hide its scroll-reset button.
	private FoldingHeaderControllerListener foldingHeaderListener = new FoldingHeaderControllerListener() {

		// Captured from the header view on the first updateFloatingView call; until then
		// updateScrollResetBtn ignores every request.
		private View scrollResetButton;

		@Override
		public View initFloatingView() {
			LayoutInflater inflater = LayoutInflater.from(owner);
			// Inflated without a parent; FoldingHeaderController takes ownership of the returned
			// view.
			ViewGroup floatingView = (ViewGroup)inflater.inflate(R.layout.camera_image_collage_bottom_layout_listview_set, null);
			
			//색상 변경
			ResType.IMAGE.apply(floatingView.findViewById(R.id.collage_category), Option.DEFAULT, StyleGuide.BG01_02, StyleGuide.LINE01_01);	
			ResType.IMAGE.apply(StyleGuide.FG02_10, (View) floatingView.findViewById(R.id.folding_arrow));
			
			final View view = floatingView.findViewById(R.id.reset_scroll_btn);
 			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reset button jumps the list back to its first item.
					layoutListView.setSelection(0);
				}
			});
			ResType.BG.apply(StyleGuide.BG01_05, view);
			ResType.IMAGE.apply(StyleGuide.FG02_07, view);	
			
			return floatingView;
		}

		@Override
		public int updateListForFold(int indexOfFoldingHeader) {
			return listContainer.updateListForFold(indexOfFoldingHeader);
		}

		@Override
		public int getSubListSize(int indexOfFoldingHeader) {
			// Only layout sets have a sub-list, so any other item reports 0.
			CollageListItem item = listContainer.getVisible(indexOfFoldingHeader);
			if(!item.isLayoutSet()) {
				return 0;
			}
			return listContainer.getSubListSize((CollageLayoutSet)item);
		}

		@Override
		public boolean updateFloatingView(View rootView, ViewGroup foldingHeaderView, int currentFirstIndexAfterElasticOperation, boolean scrolling) {
			// The row's tag must be the adapter's ViewHolder, whose index is a visible position in
			// listContainer.
			ViewHolder viewHolder = (ViewHolder)rootView.getTag();
			CollageListItem listItem = listContainer.getVisible(viewHolder.index);
			// Items with fewer than two frames get no floating header; returning false tells the
			// controller not to use it.
			if(listItem.getFrameSize() < 2) {
				return false;
			}
			
			ImageView image = (ImageView) foldingHeaderView.findViewById(R.id.folding_arrow);
			// The arrow is cleared first so a non-set item never keeps a stale selected state; for
			// sets it mirrors the folded flag.
			image.setSelected(false);
			if(listItem.isLayoutSet()) {
				image.setSelected(((CollageLayoutSet)listItem).isFolded());
			}
			
			final int value = listItem.getFrameSize();
			final TextView framesTextView = (TextView)foldingHeaderView.findViewById(R.id.folding_text);
			framesTextView.setText(String.valueOf(value));
			
			if(scrollResetButton == null) {
				scrollResetButton = foldingHeaderView.findViewById(R.id.reset_scroll_btn);
			}
			
			// While scrolling the button hides at once. When still, an index above 50 shows it and
			// one below -10 hides it, while values from -10 to 50 leave it as it is, e.g. 30
			// changes nothing.
			if(scrolling) {
				updateScrollResetBtn(View.GONE, false);
			} else {
				if(currentFirstIndexAfterElasticOperation > 50) {
					updateScrollResetBtn(View.VISIBLE, false);
				} else if(currentFirstIndexAfterElasticOperation < -10) {
					updateScrollResetBtn(View.GONE, false);
				}
			}
			
			return true;
		}
		
		// Created on the thread that constructs this UI, so both runnables run on that thread's
		// looper.
		private Handler updateHandler = new Handler();
		
		// Kept separate from updateDelayedRunnable so that removeCallbacks cancels only a pending
		// delayed change. Both read reserveVisibility when they run, so they apply the latest
		// requested value.
		private Runnable updateRunnable = new Runnable() {
			public void run() {
				scrollResetButton.setVisibility(reserveVisibility);
			}
		};
		
		private Runnable updateDelayedRunnable = new Runnable() {
			public void run() {
				scrollResetButton.setVisibility(reserveVisibility);
			}
		};
		
		private int reserveVisibility;
		
		// Returns early when no button is known yet or it already has the requested visibility;
		// that early return also leaves any pending delayed change in place. Otherwise it cancels
		// the pending delayed change, records the value, then either schedules it 2000 ms later or
		// applies it now and once more on the handler's next pass.
		private void updateScrollResetBtn(int visibility, boolean delayed) {
			if(scrollResetButton == null || scrollResetButton.getVisibility() == visibility) {
				return;
			}
			
			updateHandler.removeCallbacks(updateDelayedRunnable);
			reserveVisibility = visibility;
			
			if(delayed) {
				updateHandler.postDelayed(updateDelayedRunnable, 2000);
			} else {
				scrollResetButton.setVisibility(visibility);
				updateHandler.post(updateRunnable);
			}
		}

		@Override
		public void onScrollFinished() {
			// After a scroll ends the button is hidden two seconds later, unless a later call
			// cancels that first.
			updateScrollResetBtn(View.GONE, true);
		}

		@Override
		public boolean isFoldingHeaderView(View view) {
			// A null view, or a position with no visible item, counts as not being a header.
			if(view == null) return false;
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			CollageListItem item = listContainer.getVisible(viewHolder.index);
			return item!=null && item.isLayoutSet();
		}

		@Override
		public ScrollPosition getFloatingViewOriginalIndex(ViewGroup floatingView) {
			final TextView framesTextView = (TextView)floatingView.findViewById(R.id.folding_text);
			final int value = Integer.parseInt((String)framesTextView.getText());
			for(int i=0; i<listContainer.getVisibleLength(); i++) {
				CollageListItem item = listContainer.getVisible(i);
				if(item.isLayoutSet()) {
					if(item.getFrameSize() == value) {
						int shadowWidthPadding = owner.getResources().getDimensionPixelSize(R.dimen.collage_layout_lietview_item_shadow_width); 
						return new ScrollPosition(i, -shadowWidthPadding);
					}
				}
			}
			return new ScrollPosition(0, 0);
		}};
	
	// Runs initialize again and refreshes the adapter. The list view, adapter and folding
	// controllers are kept because initLayoutListView returns early once they exist, while buttons
	// and seek bars are bound again and new palette and shadow panels are created.
	public void init() {
		initialize();
		notifyDataSetChanged();
	}	
	
	public void notifyDataSetChanged() {
		this.adapter.notifyDataSetChanged();
	}
		
	// The activity's content must already contain the menu views, because initialize finds them
	// with findViewById.
	public CollageBottomMenuUI (Activity owner, CollageCtrlImpl controller, TooltipCtrl tooltipCtrl,
			CollagePathListCtrl pathListController, OnStateChangedListener onStateChangedListener) {
		this.owner = owner;
		this.controller = controller;
		this.tooltipCtrl = tooltipCtrl;
		this.pathListController = pathListController;
		this.onStateChangedListener = onStateChangedListener;
		
		initialize();
	}
	
	// Both menu panels start hidden until showMenuType chooses one. The palette and shadow panels
	// are created last; the button handlers read those fields only when clicked, so the panels
	// must exist before the first click.
	private void initialize() {
		gridTypeMenuLayout = owner.findViewById(R.id.collage_grid_type_menu_layout);
		gridTypeMenuLayout.setVisibility(View.INVISIBLE);
		
		freeTypeMenuLayout = owner.findViewById(R.id.collage_free_type_menu_layout);
		freeTypeMenuLayout.setVisibility(View.INVISIBLE);
		
		initFreeTypeMenuLayout();
		initGridTypeMenuLayout();
		
		initLayoutListView();
		this.colorPaletteScrollUI = new ColorPaletteScrollUI(this.owner, controller);
		this.shadowUI = new ShadowUI(this.owner, this.controller, this.tooltipCtrl, this.onStateChangedListener);
	}
		
	// Each free-layout button asks the controller to show the bottom menu, then opens its own
	// sub-panel.
	private void initFreeTypeMenuLayout() {		
		freeBgBtn = (Button)owner.findViewById(R.id.free_layout_background_btn);
		freeBgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controller.setBottomMenuUIVisible(true);
				colorPaletteScrollUI.showColorPaletteView(ColorPaletteUiType.FREE_BG_COLOR);
				
				NStatHelper.sendEvent(AREA_CODE_CCM, "backgroundbutton");
			}
		});
		
		freeBorderBtn = (Button)owner.findViewById(R.id.free_photo_border_btn);
		freeBorderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// updateFreeMenuBtn marks this button selected when the path list is empty; a
				// click in that state shows a tooltip instead of the palette.
				if(v.isSelected()) {
					tooltipCtrl.checkTooltip(TooltipType.TOOLTIP_COLLAGE_FREE_BORDER_SHADOW, v);
					return;
				}
				
				controller.setBottomMenuUIVisible(true);
				colorPaletteScrollUI.showColorPaletteView(ColorPaletteUiType.FREE_BORDER_COLOR);
				
				NStatHelper.sendEvent(AREA_CODE_CCM, "outlinebutton");
			}
		});

		
		freeShadowBtn = (Button)owner.findViewById(R.id.free_photo_shadow_btn);
		freeShadowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the border button: a selected state (empty path list) only shows
				// the tooltip.
				if(v.isSelected()) {
					tooltipCtrl.checkTooltip(TooltipType.TOOLTIP_COLLAGE_FREE_BORDER_SHADOW, v);
					return;
				}
				
				controller.setBottomMenuUIVisible(true);
				shadowUI.showShadowUI();	
				
				NStatHelper.sendEvent(AREA_CODE_CCM, "shadowbutton");
			}
		});
		
		ResType.TOP_DRAWABLE.apply(StyleGuide.SIMPLE_FG, freeBgBtn, freeBorderBtn, freeShadowBtn);
	}
	
	private void initGridTypeMenuLayout() {	
	    CollageModel model = controller.getCollageModel();
	    
	    ResType.IMAGE.apply(StyleGuide.FG02_05, 
	    		owner.findViewById(R.id.collage_detail_icon1),
	    		owner.findViewById(R.id.collage_detail_icon2),
	    		owner.findViewById(R.id.collage_detail_icon3),
	    		owner.findViewById(R.id.collage_detail_icon4),
	    		owner.findViewById(R.id.collage_detail_icon5),
	    		owner.findViewById(R.id.collage_detail_icon6)
	    		);	    
	    
		// Each bar gets its model value before the shared listener is attached, so this seeding is
		// not forwarded to the controller.
		fulllineMarginSeekBar = (PopupSeekBar) owner.findViewById(R.id.collage_grid_fullline_margine_seekbar);
	    fulllineMarginSeekBar.setProgress(model.getGridFulllineMarginValue());
	    fulllineMarginSeekBar.setOnSeekBarChangeListener(popupSeekBarChangeListener);
	    
	    outlineMarginSeekBar = (PopupSeekBar) owner.findViewById(R.id.collage_grid_outline_margine_seekbar);
	    outlineMarginSeekBar.setProgress(model.getGridOutlineMarginValue());
	    outlineMarginSeekBar.setOnSeekBarChangeListener(popupSeekBarChangeListener);
	    
	    roundSeekBar = (PopupSeekBar) owner.findViewById(R.id.collage_grid_round_margine_seekbar);
	    roundSeekBar.setProgress(model.getGridCornerRoundValue());
	    roundSeekBar.setOnSeekBarChangeListener(popupSeekBarChangeListener);
	    
	    Resources res = owner.getResources();
	    SkinStyleHelper.updateProgressHighligtedSeekBar(res, fulllineMarginSeekBar);
	    SkinStyleHelper.updateProgressHighligtedSeekBar(res, outlineMarginSeekBar);
	    SkinStyleHelper.updateProgressHighligtedSeekBar(res, roundSeekBar);
	    
	    
	    colorPickerBtn = owner.findViewById(R.id.collage_grid_type_menu_color_view);
	    // Default picker background until updateColorPickerBtn draws the current color, pattern or
	    // photo.
	    colorPickerBtn.setBackgroundResource(R.drawable.camera_text_color_pickerbtn);
	    
	    colorPickerOutline = colorPickerBtn.findViewById(R.id.collage_grid_type_menu_color_view_outline);
	    ResType.BG.apply(colorPickerOutline, Option.DEEPCOPY, StyleGuide.BG01_01);	    
	    ResType.IMAGE.apply(colorPickerOutline, Option.DEEPCOPY, StyleGuide.COLOR_SELECTED);	    

	    // The whole color row is clickable, not just the picker view, and it opens the palette for
	    // the outer grid border.
	    owner.findViewById(R.id.collage_grid_type_menu_color_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NStatHelper.sendEvent(AREA_CODE_FCD, "colorselect");
				controller.setBottomMenuUIVisible(true);
				colorPaletteScrollUI.showColorPaletteView(ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR);	
			}
		});
	}
	
	// Builds the list and its helpers only once; the model is read before the guard, but its
	// values are used only on the first call.
	private void initLayoutListView() {	
	    CollageModel model = controller.getCollageModel();
		
	    if(layoutListView != null) return;
		
		layoutListView = (HorizontalListView)owner.findViewById(R.id.collage_layout_list);
		layoutListItemGap = owner.getResources().getDimensionPixelSize(R.dimen.collage_layout_listview_item_gap);
		layoutListOuterPadding = owner.getResources().getDimensionPixelSize(R.dimen.horizontal_listview_outer_padding);
        layoutListView.setOuterPadding(layoutListOuterPadding);
        
        layoutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View itemView, int position, long index) {
				// position is a visible position, so folding has already been applied to it.
				CollageListItem layoutModel = listContainer.getVisible(position);
				
				if(layoutModel.isLayoutSet()) {
		    		onClickLayoutSet((CollageLayoutSet)layoutModel, position, itemView);
		    	} else {
		    		CollageLayoutModel model = (CollageLayoutModel) layoutModel;
		    		onClickLayoutItem(model, position, true);
		    		// Only a click on a single layout leaves custom mode and sends the select
		    		// event with the layout id; set clicks just fold or unfold.
		    		controller.leaveCustomModeIfNessary();	
		    		NStatHelper.sendEvent("clg_lmu", "select", model.id);
		    	}				
			}
		});
        // The container is filled before the animation controller and adapter are built, since
        // both read it.
        listContainer.init(model.layoutList);
        
        foldingAnimController = new CollageFoldingAnimationCtrl(owner, 
        		layoutListItemGap, layoutListView, 
        		listContainer);
        foldingAnimController.setAlphaEffectEnabled(true);
        
		adapter = new CollageLayoutListAdapter(
				listContainer, layoutListItemGap, 
				model.layoutRatio, controller, foldingAnimController);
		foldingAnimController.setListView(layoutListView);
		layoutListView.setAdapter(adapter);
		layoutListView.setFlingSpeed(1.0f);
		
		// The header controller ties the list, the animation controller and foldingHeaderListener
		// together; showMenuType and setVisibleFloatingSection switch it on and off.
		foldingHeaderController = new FoldingHeaderController(owner, 
				layoutListView, foldingAnimController, foldingHeaderListener);
	}

	// A null position, e.g. nothing saved in the Bundle, leaves the scroll untouched.
	private void recoverScrollPosition(ScrollPosition position) {
		if(position == null) {
			return;
		}
		layoutListView.setScrollPosition(position);
	}
	
	private void onClickLayoutSet(CollageLayoutSet layout, int index, View targetView) {
		// Read before updateListForFold changes the list, so it tells whether this click unfolds
		// or folds the set.
		final boolean isFolded = layout.isFolded();
		listContainer.updateListForFold(index);
		final int subListSize = listContainer.getSubListSize(layout);
			
		// An unfold always animates. A fold animates only when the set's items do not end exactly
		// at the visible list length, which is read after the change: with index 5, subListSize 3
		// and 8 visible items it only refreshes the adapter.
		if(isFolded || (index+subListSize != listContainer.getVisibleLength())) {
			if(isFolded) {
				foldingAnimController.runUnfoldAnimation(index, subListSize, targetView);
			} else {
				foldingAnimController.prepareFoldAnimation(index, subListSize);
			}			
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
	
	}
	
	// Hands the layout to the controller, then refreshes only the selection indicators of attached
	// rows, without rebuilding the whole list.
	private void onClickLayoutItem(CollageLayoutModel model, int position, boolean needUpdate) {
		controller.setCollageLayoutModel(model, needUpdate);
		updateLayoutListViewIndicator();
	}
	
	// Walks only the rows currently attached to the list view. A row's indicator shows when the
	// model's indicated id equals its layout id; a blank id hides them all. Rows with an indicator
	// view are cast as single layouts.
	private void updateLayoutListViewIndicator() {
		int childCount = layoutListView.getChildCount();
		for(int i=0; i < childCount; i++) {
			View convertView = layoutListView.getChildAt(i);
			ViewHolder holder = (ViewHolder)convertView.getTag();
			if(holder == null || holder.indicatorView == null) continue;
			
		    CollageModel model = controller.getCollageModel();
		    boolean isSelected = false;
		    if(StringUtils.isNotBlank(model.bottomLayoutListIndicatedId)) {
		    	CollageLayoutModel layoutModel = (CollageLayoutModel)listContainer.getVisible(holder.index);
				isSelected = model.bottomLayoutListIndicatedId.equals(layoutModel.id);
			}
			holder.indicatorView.setVisibility(isSelected ?  View.VISIBLE : View.GONE);
		}
		
	}
	
	public void setVisibleFloatingSection(boolean isVisible) {
		if(isVisible) {
			foldingHeaderController.activate();
		} else { 
			foldingHeaderController.deactivate();
		}
	}
	
	// Hides every panel and turns the floating header off first, then shows one panel for the LIST
	// or DETAIL GNB type; any other type leaves them all hidden. A reserved selection index of -1
	// means none, and once applied it is reset to -1 so it is used only once.
	public void showMenuType(CollageModel model) {
		gridTypeMenuLayout.setVisibility(View.GONE);
		freeTypeMenuLayout.setVisibility(View.GONE);	
		layoutListView.setVisibility(View.GONE);
		foldingHeaderController.deactivate();
		
		if(model.getGnbType() == CollageGnbType.LIST) {
			layoutListView.setVisibility(View.VISIBLE);	
			foldingHeaderController.activate();	
			
			//reservation about setSelection
			int index = model.getReservedLayoutListSelectionIndex();
			if(index != -1) {
				setLayoutListSelection(index);
				model.setReservedLayoutListSelectionIndex(-1);
			}	
					
		} else if(model.getGnbType() == CollageGnbType.DETAIL) {
			if(model.isGridLayoutType()) {
				gridTypeMenuLayout.setVisibility(View.VISIBLE);
			} else {
				updateFreeMenuBtn();
				freeTypeMenuLayout.setVisibility(View.VISIBLE);				
			}
		} 
	}


	// Closes the palette and turns the header off; the menu panels keep their visibility.
	public void hide() {
		colorPaletteScrollUI.hideColorPaletteView();	
		foldingHeaderController.deactivate();
	}
	
	
	public void setCollageLayoutRatio(CollageLayoutRatioType collageLayoutRatio, boolean isReservedScroll) {
		adapter.setCollageLayoutRatio(collageLayoutRatio);
		adapter.setAnimationEnabled(true);
		// When asked, the list view restores its scroll position after the refresh that follows
		// the ratio change.
		if(isReservedScroll) {
			layoutListView.reserveRecoveringScrollPosition();
		}
		adapter.notifyDataSetChanged();
	}
	
	public void updateCollageLayoutList() {
		adapter.notifyDataSetChanged();
		updateFreeMenuBtn();
	}
	
	// An empty path list marks both buttons selected, which turns their clicks into tooltips.
	public void updateFreeMenuBtn() {
		boolean isEmptyList = pathListController.isEmpty();
		freeBorderBtn.setSelected(isEmptyList);
		freeShadowBtn.setSelected(isEmptyList);
	}
	
	public void updateBottomUI() {
	    CollageModel model = controller.getCollageModel();
	    
	    //free
	    updateFreeMenuBtn();
	    
	    //color
	    if(model.getColorPaletteUiType() == ColorPaletteUiType.GRID_OUTTER_BORDER_COLOR) {
	    	updateColorPickerBtn(model.getGridOutterBorderProperties(false));
	    }	  
	    
	    colorPaletteScrollUI.updateUI();
	}	
	
	// A null argument is ignored. Color types fill the button with the color and switch the
	// outline to the white layer when the color is close to the skin's bg01_01 color. Patterns use
	// their thumbnail resource. A user photo with no thumbnail returns early, so the saved
	// properties keep their previous value.
	public void updateColorPickerBtn(ColorPaletteProperties properties) {
		if(properties == null) {
			return;
		}
		
		if(properties.type.isColorType()) {
			colorPickerBtn.setBackgroundColor(properties.color);
			
			//check white
			if(GraphicUtils.isSimilarColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_01), properties.color)) {
				colorPickerOutline.setBackgroundResource(R.drawable.text_color_effect_white_layer);
				ResType.BG.apply(colorPickerOutline, Option.DEEPCOPY, StyleGuide.BG01_01, StyleGuide.BG01_04);	    
			} else {
				colorPickerOutline.setBackgroundResource(R.drawable.text_color_effect_normal_skin_flat);
				ResType.BG.apply(colorPickerOutline, Option.DEEPCOPY, StyleGuide.BG01_01);	    
			}
		} else if(properties.type == ColorPaletteType.Type.RESERVED_PATTERN) {
			colorPickerBtn.setBackgroundResource(properties.thumbResourceId);
		} else if(properties.type == ColorPaletteType.Type.USER_PHOTO) {	 	
			Bitmap bitmap = controller.getPalettePhotoThumb();
			if(bitmap == null) return;	
	        Drawable drawable = new BitmapDrawable(owner.getResources(), bitmap);
	        colorPickerBtn.setBackgroundDrawable(drawable);
		}
		
		colorPickerBtnProper = new ColorPaletteProperties(properties);
	}	
	
	public void resetGridSeekBar(CollageModel model) {
		this.fulllineMarginSeekBar.setProgress(model.getGridFulllineMarginValue());	
		this.outlineMarginSeekBar.setProgress(model.getGridOutlineMarginValue());	
		this.roundSeekBar.setProgress(model.getGridCornerRoundValue());	
	}
	
	// Unfolds the first folded set whose frame count matches, at most one per call, so that its
	// single layouts become visible to forceSelectLayout.
	private void unfoldListIfNeeded(final int frameSize) {
		final int listLength = this.listContainer.getVisibleLength();
		
		for(int i=0; i<listLength; i++) {
			final CollageListItem model = this.listContainer.getVisible(i);
			if(model.getFrameSize() != frameSize) {
				continue;
			}
			
			if(model.isLayoutSet() && ((CollageLayoutSet) model).isFolded()) {
				this.listContainer.updateListForFold(i);
				this.adapter.notifyDataSetChanged();
				return;
			}
		}
	}
	
	@SuppressLint("TrulyRandom")
	public void forceSelectLayout(int frameSize) {
		unfoldListIfNeeded(frameSize);
		
		final int listLength = this.listContainer.getVisibleLength();
		
		List<Integer> indexMatchedModels = new ArrayList<Integer>();
		
		for(int i=0; i<listLength; i++) {
			CollageListItem model = listContainer.getVisible(i);
			if(!model.isLayoutSet() && (frameSize == model.getFrameSize())) {
				indexMatchedModels.add(i);
			}
		}
		
		if(indexMatchedModels.isEmpty()) return;
		
		final int index = new SecureRandom().nextInt(indexMatchedModels.size());

		int targetIndex = indexMatchedModels.get(index);
		setListViewSelection((targetIndex>0)?(targetIndex-1):targetIndex);
		CollageLayoutModel model = (CollageLayoutModel) listContainer.getVisible(targetIndex);
		onClickLayoutItem(model, targetIndex, false);
	}
	
	// Applies the selection now on the list tab or for free layouts. For a grid layout on another
	// tab it is stored, and showMenuType applies it when the list is next shown.
	private void setListViewSelection(int index) {
	    CollageModel model = controller.getCollageModel();
	    
	    if(model.getGnbType() == CollageGnbType.LIST || !model.isGridLayoutType()) {
	    	setLayoutListSelection(index);
	    } else {
	    	model.setReservedLayoutListSelectionIndex(index);
	    }			
	}

	// Posted so the selection runs on a later pass of the calling thread's looper rather than
	// during the current call.
	private void setLayoutListSelection(final int index) {
		new Handler().post(new Runnable() {
			public void run() {
				layoutListView.setSelection(index);
			}
		});
	}
	
	// ---------------------------------------------------------------------------------------
	// StateRestorable implementation 
	// ---------------------------------------------------------------------------------------

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		// Views are looked up again first, so the rest of the restore works on the current view
		// hierarchy. The adapter is refreshed only when the container reports it restored
		// something.
		initialize();
		
		if(this.listContainer.onRestoreInstanceState(savedInstanceState)) {
			adapter.notifyDataSetChanged();
		}			
		
		ScrollPosition pos = savedInstanceState.getParcelable(PARAM_LIST_VIEW_POSITION);
		recoverScrollPosition(pos);
		
		ColorPaletteProperties prop = savedInstanceState.getParcelable(PARAM_COLOR_PICKER_BTN_PROPER);
		updateColorPickerBtn(prop);
	}

	@Override
	public void onSaveState(Bundle outState) {
		// The picker properties are null until updateColorPickerBtn has run, and are saved as
		// such.
		listContainer.onSaveInstanceState(outState);
		
		ScrollPosition pos = layoutListView.getFirstVisibleScrollPosition();
		outState.putParcelable(PARAM_LIST_VIEW_POSITION, pos);
		outState.putParcelable(PARAM_COLOR_PICKER_BTN_PROPER, colorPickerBtnProper);
	}

	public void notifyPaletteDataSetChanged() {
		this.colorPaletteScrollUI.notifyDataSetChanged();
	}

	public void resetScrollPosition() {
		layoutListView.setSelection(0);
	}
	
	public void setChangedBorderBitmap(boolean state) {
		colorPaletteScrollUI.setChangedBorderBitmap(state);
	}

	// The palette gets the back key first, then the shadow panel; true means one of them consumed
	// it.
	public boolean onBackPressed() {
		if(this.colorPaletteScrollUI.onBackPressed()) return true;	
		if(this.shadowUI.onBackPressed()) return true;	
		return false;
	}
}

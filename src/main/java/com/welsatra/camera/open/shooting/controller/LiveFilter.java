/*
 * Drives the live camera's filter strip: ViewEx finds and styles the horizontal thumbnail list,
 * the favorite, random, blur and vignetting buttons and the opacity seekbar, and Ctrl turns taps,
 * long presses, swipes and favorite toggles into a live filter change. Both halves share one
 * FilterListModel (selected position, favorite id list, opacity mode) taken from tc.tm.fm. A
 * filter change always goes through Ctrl.changeFilter, which stores it in tc.statePref and asks
 * renderCtrl to re-render; ViewEx then reads statePref back to refresh its buttons. Calls must
 * follow the order constructor, onCreate (model, then Ctrl), then onReady (views), because Ctrl's
 * layoutManager and every widget are only assigned in initView.
 */
package com.welsatra.camera.open.shooting.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.etc.RectFocusView;
import com.welsatra.camera.open.common.attribute.RandomFilter;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.listener.RecyclerItemClickListener;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.controller.RecyclerViewFastScrollCtrl;
import com.welsatra.camera.open.edit.controller.RecyclerViewScrollCtrl;
import com.welsatra.camera.open.edit.filter.FilterListAdapter;
import com.welsatra.camera.open.edit.filter.FilterListModel;
import com.welsatra.camera.open.edit.filter.FilterListModel.FilterItem;
import com.welsatra.camera.open.edit.filter.FilterListTouchHelper;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.edit.filter.FilterThumbViewHolder;
import com.welsatra.camera.open.edit.filter.FilterTypeHolder;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Param;
import com.welsatra.camera.open.shooting.live.model.FilterRandomModel;
import com.welsatra.camera.open.shooting.model.CameraModelIntf;
import com.welsatra.camera.open.shooting.model.PopupType;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.widget.RotatableImageButton;
import com.nhn.android.common.image.filter.CameraRenderCtrl;
import com.nhn.android.common.image.filter.FilterOasisRenderer;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Holds the view half and the controller half as nested classes that reach each other through
 * their fields and through tc.
 */
public class LiveFilter {
	
	/**
	 * Owns the widgets of the filter strip; it sets up and refreshes them, and all user actions
	 * are passed on to ctrl.
	 */
	public static class ViewEx extends BaseViewEx {
		
		public Ctrl ctrl;
		/**
		 * Adapter positions come from this model: row 0 comes first, the favorites fill rows 1..n,
		 * and a group header sits at row n+1 whenever the favorite list is not empty.
		 */
		public FilterListModel model;
		public FilterListAdapter adapter;
		public RelativeLayout filterAniLayout;
		public TextView filterCategoryAniText;
		public TextView filterAniText;
		public ImageButton favoriteBtn;
		public ImageButton randomBtn;
		public RotatableImageButton blurBtn;
		public ImageButton favoriteFastScroll;
		public PopupSeekBar opacitySeekbar;
		/**
		 * Attached in initView with FilterListTouchHelper so rows can be moved by touch.
		 */
		public ItemTouchHelper itemTouchHelper;
		public RecyclerView rv;
		public RotatableImageButton vignettingBtn;

		/**
		 * Used to scroll to a row, centre it, or check whether it is on screen.
		 */
		private RecyclerViewScrollCtrl focusCtrl;
		/**
		 * Shows and hides the left and right fast-scroll arrows as the list scrolls.
		 */
		private RecyclerViewFastScrollCtrl fastScrollController;

		/**
		 * Original drawables of btns, captured once in initView; updateSkin puts them back before
		 * each restyle so styles do not stack.
		 */
		private Drawable [] drawables;
		private RotatableImageButton [] btns;


		/**
		 * Registers itself as tc.liveFilter so Ctrl.onStatus can reach updateBlurUI through tc.
		 */
		public ViewEx(TakeCtrl tc) {
			super(tc);
			tc.liveFilter = this;
		}
		
		/**
		 * The model must be set before Ctrl is built, because the Ctrl constructor copies v.model.
		 */
		@Override
		protected void onCreate() {
			model = tc.tm.fm;
			ctrl = new Ctrl(tc, this);
		}

		/**
		 * initView must run first, since updateBlurUI, updateVignettingUI and updateSkin read
		 * buttons and the btns/drawables arrays that it creates.
		 */
		@Override
		public void onReady() {
			super.onReady();
			initView();
			updateBlurUI();
			updateVignettingUI();
			updateSkin(null);
		}

		/**
		 * Besides finding the views, this assigns ctrl.layoutManager, which Ctrl.setFavorite reads
		 * later.
		 */
		private void initView() {

			adapter = new FilterListAdapter(model, tc.tm);
			rv = (RecyclerView) vf.findViewById(R.id.filter_list);

			blurBtn = (RotatableImageButton) vf.findViewById(R.id.filter_blur_btn);
			vf.findViewById(R.id.filter_blur_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ctrl.nextBlur();
				}
			});

			vignettingBtn = (RotatableImageButton) vf.findViewById(R.id.filter_vignetting_btn);
			vf.findViewById(R.id.filter_vignetting_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new flag is the opposite of what the button shows; updateVignettingUI
					// keeps the button in step with vp.vignettingFlag.
					ctrl.setVignettingFlag(!vignettingBtn.isSelected());
				}
			});

			filterAniLayout = (RelativeLayout) vf.findViewById(R.id.filter_ani_layout);
			filterCategoryAniText = (TextView) vf.findViewById(R.id.filter_category_ani_text);
			filterAniText = (TextView) vf.findViewById(R.id.filter_ani_text);
			filterCategoryAniText.setAlpha(0.7f);
			filterAniText.setAlpha(0.7f);
			randomBtn = (ImageButton) vf.findViewById(R.id.filter_random_btn);
			randomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctrl.updateRandom();
                }
            });
			ResType.IMAGE.apply(randomBtn, Option.DEEPCOPY,
					StyleGuide.BG01_01_90, StyleGuide.LINE01_01, StyleGuide.SELECTABLE_FG);

			favoriteBtn = (ImageButton) vf.findViewById(R.id.filter_favorite_btn);
			favoriteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ctrl.toggleFavorite();
				}
			});
			ResType.IMAGE.apply(favoriteBtn, Option.DEEPCOPY,
					StyleGuide.BG01_01_90, StyleGuide.LINE01_01, StyleGuide.P1_01);

			// The list thumbnails are bound by FilterListAdapter from the shared model and tc.tm.
			rv.setAdapter(adapter);
			
			// Gives each item half the gap on both sides so neighbours end up one full gap apart,
			// e.g. a 10px gap gives 5px + 5px; an odd gap loses one pixel to integer division.
			rv.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					outRect.left = outRect.right = GraphicUtils.getDimensionPixelSize(R.dimen.thumb_filter_item_gap) / 2;
				}
			});
			((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
			
			ctrl.layoutManager = new LinearLayoutManager(tc.owner, LinearLayoutManager.HORIZONTAL, false);
			rv.setLayoutManager(ctrl.layoutManager);

			focusCtrl = new RecyclerViewScrollCtrl(rv);
			
			// Taps and long presses go to ctrl. The plain touch listener is also ctrl, so it sees
			// ACTION_UP and can end a long-press preview; it returns false, so scrolling still
			// works.
			rv.addOnItemTouchListener(new RecyclerItemClickListener(this.tc.owner, this.rv, ctrl));
			rv.setOnTouchListener(ctrl);
			
			FilterListTouchHelper touchHelper = new FilterListTouchHelper(model, adapter);
			itemTouchHelper = new ItemTouchHelper(touchHelper);
			itemTouchHelper.attachToRecyclerView(rv);
			
			initFastScroll();
			initSeekbar();
			// Sets the popup buttons' position with no animation. This must come after
			// initSeekbar, because applyOpacityMode hides the seekbar popup and calls update().
			applyOpacityMode(false);

			// The order here must match drawables, which is filled from this same array.
			btns = new RotatableImageButton[] {blurBtn, vignettingBtn};
			drawables = SkinHelper.getDrawables(btns);
		}
		
		/**
		 * The seekbar snaps to 20% ticks up to FilterTypeHolder.OPACITY_MAX, and OpacityListener
		 * writes its value into the live filter.
		 */
		private void initSeekbar() {
			opacitySeekbar = (PopupSeekBar) vf.findViewById(R.id.filter_opacity_seekbar);
			ResType.SEEKBAR_PROGRESS_DRAWABLE.apply(opacitySeekbar, Option.STATELESS,
					StyleGuide.HIGHLIGHT_BG, StyleGuide.HIGHLIGHT_PROGRESS);
			ResType.SEEKBAR_THUMB.apply(opacitySeekbar, Option.STATELESS, StyleGuide.P1_01);
			opacitySeekbar.setWatingBeforeHideFlag(true);
			opacitySeekbar.setOnSeekBarChangeListener(new OpacityListener());
			opacitySeekbar.setTicks(PopupSeekBarHelper.PERCENT_20_TICKS, FilterTypeHolder.OPACITY_MAX);
		}
		
		/**
		 * The favorite shortcut scrolls to position 0, where the favorite rows begin; the arrows
		 * are driven by fastScrollController through the scroll listener.
		 */
		private void initFastScroll() {
			favoriteFastScroll = (ImageButton) vf.findViewById(R.id.filter_scroll_favorite);
			favoriteFastScroll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rv.smoothScrollToPosition(0);
				}
			});

			final ImageButton left = (ImageButton) vf.findViewById(R.id.filter_scroll_left);
			final ImageButton right = (ImageButton) vf.findViewById(R.id.filter_scroll_right);
			ResType.IMAGE.apply(favoriteFastScroll, Option.DEEPCOPY, StyleGuide.BG01_01);
			ResType.IMAGE.apply(left, Option.DEEPCOPY, StyleGuide.FG02_01);
			ResType.IMAGE.apply(right, Option.DEEPCOPY, StyleGuide.FG02_01);
			fastScrollController = new RecyclerViewFastScrollCtrl(rv, left, right);

			rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					fastScrollController.onScrollStateChanged(newState);
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					fastScrollController.onScroll();
				}
			});
		}

		/**
		 * Builds the dimmed overlay used by the first-run intro. The left edge is padding + one
		 * item share + 60dp, and the right edge is padding + four item shares + half a gap + 60dp.
		 * E.g. a 10px gap, 100px width, 0 padding and 150px offset give itemShare 110, left 260
		 * and right 595. The overlay is added to camera_root.
		 */
		private RectFocusView makeFocusView() {
			int spacing = GraphicUtils.getDimensionPixelSize(R.dimen.thumb_filter_item_gap);
			int itemShare = spacing + GraphicUtils.getDimensionPixelSize(R.dimen.thumb_filter_item_width);
			int heightOffset = GraphicUtils.dipsToPixels(60.0f);
			
			RectFocusView rectView = new RectFocusView(tc.owner);
			rectView.setBackgroundColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_01));
			rectView.setFocusView(rv);
			
			Rect focusRect = rectView.getFocusRect();
			focusRect.left = rv.getPaddingLeft() + itemShare + heightOffset;
			focusRect.right = rv.getPaddingLeft() + itemShare * 4 + spacing / 2 + heightOffset;
			
			((ViewGroup) vf.findViewById(R.id.camera_root)).addView(rectView);
			
			return rectView;
		}
		
		/**
		 * Returns early when the selected position maps to no filter item. The button shows only
		 * in filter mode while the live filter is not the original.
		 */
		public void updateFavoriteBtn() {
			FilterItem item = model.positionToFilterItem(model.getSelectedPosition());
			if (item == null) {
				return;
			}

			favoriteBtn.setSelected(item.favorite);
			favoriteBtn.setVisibility(tc.vm.isFilterMode() && !tc.statePref.getLiveFilterType().isOriginal() ? View.VISIBLE : View.GONE);
		}

		/**
		 * Same visibility rule as the favorite button, plus the selected item's filter must be a
		 * random one.
		 */
		public void updateRandomBtn() {
			FilterItem item = model.positionToFilterItem(model.getSelectedPosition());
			if (item == null) {
				return;
			}

			boolean visible = item.filter.isRandom() && tc.vm.isFilterMode() && !tc.statePref.getLiveFilterType().isOriginal();
			randomBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public void update() {
			updateFavoriteBtn();
			updateRandomBtn();
			updateOpacity();
		}

		/**
		 * Only refreshes the seekbar when it would be visible; it never hides anything itself.
		 */
		public void updateOpacity() {
			boolean visible = tc.vm.isFilterMode() && !tc.statePref.getLiveFilterType().isOriginal();

			if (visible) {
				updateSeekbarWithPopup();
			}
		}
		
		/**
		 * stateIdx picks which of the rotatable button's states is drawn for the current blur
		 * type.
		 */
		public void updateBlurUI() {
			blurBtn.setSelected(tc.fx2Param.op.getBlurType().isOn());
			blurBtn.setStateIdx(tc.fx2Param.op.getBlurType().stateIdx);
		}
		
		/**
		 * Slides filterPopupBtns to 0 when a non-original filter is in opacity mode, otherwise
		 * down by FILTER_OPACITY_HEIGHT. Without anim only that one animator plays, at 0ms, so it
		 * jumps into place and the menu animators are built but not played; with anim all three
		 * run together over 300ms.
		 */
		public void applyOpacityMode(boolean anim) {
			boolean visible = this.model.getCurrentFilter().isNotOriginal() && this.model.getOpacityMode();
			AnimatorSet set = new AnimatorSet();
			ObjectAnimator a = ObjectAnimator.ofFloat(tc.bottomPopup.filterPopupBtns, "translationY",
					visible ? 0 : FilterListModel.FILTER_OPACITY_HEIGHT);
			Animator animMainMenu = tc.bottomMainMenu.buildVerticalAnimForMainMenu();
			Animator animStickerMenu = tc.bottomMainMenu.buildVerticalAnimForStickerTooltip();
			
			if (anim) {
				set.playTogether(a, animMainMenu, animStickerMenu);
			}
			else {
				set.play(a);
			}
			
			set.setDuration(anim ? 300 : 0);
			set.start();
			opacitySeekbar.hidePopupImmediately();
			update();
		}
		
		/**
		 * Called with false while a long-press preview is active, so the popup buttons and shutter
		 * row hide; INVISIBLE keeps their layout space.
		 */
		public void updateOverlay(boolean show) {
			tc.bottomPopup.filterPopupBtns.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			tc.bottomMainMenu.takeButtonsLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			if (show) {
				tc.simpleTooltipCtrl.hide();
			}
		}

		/**
		 * Writes the effective progress straight into the live FilterModel's opacity field;
		 * nothing else is notified from here.
		 */
		private class OpacityListener implements PopupSeekBar.OnPopupSeekBarChangeListener {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				PopupSeekBar popupSeekBar = ((PopupSeekBar) seekBar);
				tc.statePref.getLiveFilterType().opacity = popupSeekBar.getEffectiveProgress();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public View onCreateView(Context context) {
				return PopupSeekBarHelper.inflatePopupLayout(context, false);
			}

			/**
			 * Popup text is the filter name, then the value and a percent sign, e.g. name + "
			 * 60%".
			 */
			@Override
			public void onUpdateView(View v, PopupSeekBar seekBar) {
				((TextView) v).setText(
						v.getResources().getString(model.getCurrentFilter().getFilterNameResourceId())
								+ " " + seekBar.getEffectiveProgress() + '%'
				);
			}
		}

		@Subscribe
		public void onReadyToPreview(CameraModelIntf.ReadyToPreviewStatus status) {
			updateOpacity();
		}
		
		@Subscribe
		public void onFilterChanged(EditStatus.FilterChanged status) {
			update();
		}

		public void updateVignettingUI() {
			vignettingBtn.setSelected(tc.fx2Param.vp.vignettingFlag);
		}

		/**
		 * Restores the original drawables, then applies SIMPLE_ALPHA when the bottom background is
		 * transparent and no intro animation is running, otherwise SELECTABLE_FG_P2. Callers in
		 * this class pass null.
		 */
		@Subscribe
		public void updateSkin(CaptureRectStatus.Ratio status) {
			SkinHelper.setDrawables(btns, drawables);
			boolean simpleAlpha = tc.tm.isBottomBgTransparent() && !tc.vm.filterAnimating;
			ResType.IMAGE.apply(simpleAlpha ? StyleGuide.SIMPLE_ALPHA : StyleGuide.SELECTABLE_FG_P2,
					Option.DEEPCOPY, btns);
		}

		/**
		 * Loads the live filter's stored opacity into the seekbar and hides the popup at once.
		 */
		private void updateSeekbarWithPopup() {
			FilterModel filter = tc.statePref.getLiveFilterType();
			ELog.i(String.format("updateSeekbarWithPopup (%s)", filter));
			this.opacitySeekbar.setEffectiveProgress(filter.opacity);
			this.opacitySeekbar.hidePopupImmediately();
		}
	}

	/**
	 * Handles the strip's clicks, long presses and raw touch, as well as the RandomFilter swipe
	 * callbacks; it applies filters and keeps the model's selection and favorites in step with the
	 * adapter.
	 */
	public static class Ctrl extends BaseCtrl implements RandomFilter,
			RecyclerItemClickListener.OnItemClickListener, View.OnTouchListener {
		private static final int ANIM_DURATION = 200;
		/**
		 * Delay in ms between steps of autoChange and before its first step.
		 */
		static final int AUTO_CHANGE_DELAY = 300;
		public static final int TOOLTIP_OFFSET_DP = -2;
		/**
		 * Static, so it is shared by all instances; when true, tapping an item (re)starts the
		 * autoChange loop.
		 */
		public static boolean autoChangeMode = false;

		public FilterListModel model;
		public LinearLayoutManager layoutManager;
		public ViewEx v;
		public EditMode editMode;
		/**
		 * Lets onOpened play the filter-name animation only on the first open.
		 */
		boolean filterAnimationShownAtStart = false;

		/**
		 * Bound to the looper of the thread that builds Ctrl; it runs the delayed favorite toggle.
		 */
		private Handler handler = new Handler();
		private Runnable favoriteRunnable;
		private CameraRenderCtrl renderCtrl;
		private FilterRandomModel randomModel;
		private FilterOasisRenderer renderer;
		/**
		 * Starts true so the first moveToSelectedPositionIfChanged centres the list on the live
		 * filter. onResume, swipe and changeFilterByNstat set it again, and it is cleared once
		 * used.
		 */
		private boolean changeFilterPositionFlag = true;
		/**
		 * Redraws the filter layout and the whole list when new marks change; it is registered in
		 * the constructor and unregistered in onDestroyView.
		 */
		private NewMarkHelper.OnNewMarkUpdated onNewMarkLoadListener = new NewMarkHelper.OnNewMarkUpdated() {
			@Override
			public void onNewMarkUpdated() {
				tc.bottomMainMenu.updateFilterLayout();
				v.adapter.notifyDataSetChanged();
			}
		};
		private NewMarkHelper newMarkHelper;
		/**
		 * Non-null while a long-press preview is active; onTouch clears it on ACTION_UP.
		 */
		private FilterModel longClickedFilterModel;
		/**
		 * A row scaled up by a long press; onTouch resets its scale on ACTION_UP.
		 */
		private View longClickedView;

		private View introAnimationTarget;

		/**
		 * Steps to (selected + 1) % size, but never below size - 5, so it cycles through the last
		 * five rows. E.g. with size 40, selected 12 gives 13, raised to 35; selected 39 wraps to
		 * 0, raised to 35. It reposts itself every AUTO_CHANGE_DELAY.
		 */
		private Runnable autoChange = new Runnable() {
			@Override
			public void run() {
				int nextPosition = (model.getSelectedPosition() + 1) % model.getListSize();
				if (nextPosition < model.getListSize() - 5) {
					nextPosition = model.getListSize() - 5;
				}
				setSelectedPosition(nextPosition);
				v.rv.postDelayed(this, AUTO_CHANGE_DELAY);
			}
		};

		/**
		 * Links the preview surface renderer to renderCtrl so applyLiveFilter draws on it, and
		 * loads the random-filter history from the camera state preferences.
		 */
		public Ctrl(TakeCtrl tc, ViewEx v) {
			super(tc);
			this.v = v;
			this.model = v.model;
			this.renderCtrl = tc.renderCtrl;
			this.editMode = tc.cm.getEditMode();
			this.randomModel = CameraStatePreferenceAsyncImpl.instance().getFilterRandomModel();
			this.renderer = tc.takeSurface.surfaceView;
			this.renderCtrl.link(renderer);
			newMarkHelper = NewMarkHelper.instance();
			initNewMark();
		}

		private void initNewMark() {
			newMarkHelper.registerListener(onNewMarkLoadListener);
		}

		/**
		 * If the selected item's filter is already live and random, a new random parameter is
		 * rolled and, when randomModel's current filter is that same filter, copied there. The
		 * filter is then re-applied outside the favorite area and its name is animated.
		 */
		private void updateRandom() {
			FilterListModel.FilterItem item = this.model.positionToFilterItem(this.model.getSelectedPosition());
			FilterModel filter = item.filter;
			if (getLiveFilterType().equals(filter) && getLiveFilterType().isRandom()) {
				filter.updateRandomParam();
				if (this.randomModel.getCurrentFilterType().equals(filter)) {
					this.randomModel.updateCurrentFilterRandomParam(filter.getCurRandomParam());
				}
			}
			changeFilter(filter);
			this.startFilterAnimation(true);
		}

		/**
		 * If the selected row is on screen it toggles now. Otherwise it scrolls there and toggles
		 * after 500ms, so favoriteAnimation can find a view holder. Removing the pending runnable
		 * first makes quick repeated taps toggle only once; the runnable reads the selected
		 * position when it runs.
		 */
		private void toggleFavorite() {
			if (favoriteRunnable == null) {
				favoriteRunnable = new Runnable() {
					@Override
					public void run() {
						setFavorite(model.getSelectedPosition());
					}
				};
			}

			handler.removeCallbacks(favoriteRunnable);

			if (v.focusCtrl.isVisibleItemPosition(model.getSelectedPosition())) {
				setFavorite(model.getSelectedPosition());
			}
			else {
				v.focusCtrl.focusItem(model.getSelectedPosition());
				handler.postDelayed(favoriteRunnable, 500);
			}
		}
		
		/**
		 * The original filter can never be a favorite. The favorite flag is flipped, logged, the
		 * favorite rows and the selection are updated, the star is animated, the model is synced,
		 * and a tooltip is shown that sits 50dp lower when the opacity row is shown (-52dp instead
		 * of -2dp).
		 */
		private void setFavorite(int pos) {
			FilterItem item = this.model.positionToFilterItem(pos);
			if (item == null || item.filter == FilterModel.ORIGINAL) {
				return;
			}
			
			item.favorite = !item.favorite;
			
			sendEvent("ffv", item.favorite ? "on" : "off", item.filter.getNStatName());
			
			// Must run before the position lookups below and before model.sync, because it inserts
			// or removes favorite rows and shifts the selected index.
			updateSelectedPositionByItem(item);
			
			if (item.favoriteArea) {
				favoriteAnimation(this.model.filterItemToPosition(item), item.favorite);
			}
			else {
				favoriteAnimation(this.model.getSelectedPosition(), item.favorite);
			}
			
			model.sync();
			v.updateFavoriteBtn();

			// First fully visible position above 0 means the favorites at the start are scrolled
			// away, so the favorite shortcut is flashed.
			if (item.favorite && this.layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
				v.favoriteFastScroll.clearAnimation();
				v.fastScrollController.showForWhile(v.favoriteFastScroll);
			}

			Drawable icon = ResType.updateDrawableIfLayerDrawable(Option.DEEPCOPY,
					v.favoriteBtn.getResources().getDrawable(R.drawable.take_filter_favorite_btn),
					StyleGuide.BG01_01_90, StyleGuide.LINE01_01, StyleGuide.P1_01);

			tc.simpleTooltipCtrl.show(new SimpleTooltipCtrl.Param.Builder()
					.iconSeleted(item.favorite)
					.iconSize(GraphicUtils.dipsToPixels(20.0f))
					.iconDrawable(icon)
					.text(item.favorite ? R.string.tooltip_favorite_add : R.string.tooltip_favorite_remove)
					.position(tc.bottomPopup.getPopup())
					.offsetInDp(-2 - (this.model.getOpacityMode() ? 50 : 0))
					.build());
		}
		
		/**
		 * Does nothing if the row is not bound. It cancels the running set kept in the view's tag,
		 * pops the star scale through 1.5 to 1 (show) or 0 (hide) over 400ms, and fades the layout
		 * over 200ms, starting at once when showing and after 200ms when hiding.
		 */
		private void favoriteAnimation(int pos, boolean show) {
			FilterThumbViewHolder holder = (FilterThumbViewHolder) this.v.rv.findViewHolderForAdapterPosition(pos);
			if (holder == null) {
				return;
			}
			
			View favorite = holder.favorite;
			
			if (favorite.getTag() instanceof AnimatorSet) {
				((AnimatorSet) favorite.getTag()).cancel();
			}
			
			AnimatorSet set = new AnimatorSet();
			set.setInterpolator(new LinearInterpolator());
			
			float scaleValue = favorite.getScaleX(),
					scaleFrom = scaleValue, scaleTo = show ? 1 : 0,
					alphaValue = favorite.getAlpha(),
					alphaFrom = alphaValue, alphaTo = show ? 1 : 0;
			
			set.play(ObjectAnimator.ofFloat(favorite, "scaleX", scaleFrom, 1.5f, scaleTo).setDuration(400)).with(ObjectAnimator.ofFloat(favorite, "scaleY", scaleFrom, 1.5f, scaleTo).setDuration(400));
			set.play(ObjectAnimator.ofFloat(holder.favoriteLayout, "alpha", alphaFrom, alphaTo).setDuration(200)).after(show ? 0 : 200);
			set.start();
			
			favorite.setTag(set);
		}
		
		/**
		 * Keeps the selection on the same filter while favorite rows shift. When adding, a first
		 * favorite also inserts the header, e.g. selected 5 with no favorites becomes 7. When
		 * removing, favorite index i is row i + 1; e.g. favorites [a], selected 5: removing a
		 * drops row 1 and the header, and the final decrement gives 3.
		 */
		private void updateSelectedPositionByItem(FilterItem item) {
			int pos = this.model.getSelectedPosition();
			
			if (item.favorite) {
				if (this.model.getFavoriteIdList().size() == 0) {
					// group header
					++pos;
					this.v.adapter.notifyItemInserted(1);
				}
				
				// favorite head
				this.model.getFavoriteIdList().add(0, item.filter.id);
				++pos;
				this.v.adapter.notifyItemInserted(1);
			}
			else {
				// indexOf returns -1 when the id is missing, which would make removePos 0.
				int removePos = this.model.getFavoriteIdList().indexOf(item.filter.id) + 1;
				
				this.model.getFavoriteIdList().remove(removePos - 1);
				this.v.adapter.notifyItemRemoved(removePos);
				
				if (this.model.getFavoriteIdList().size() == 0) {
					// group header
					--pos;
					this.v.adapter.notifyItemRemoved(1);
				}
				
				// When the removed item was the selected favorite row, the selection moves through
				// setSelectedPosition, which also re-applies a filter. It steps back one row when
				// the removed favorite was the last one in the list, then returns early.
				if (item.favoriteArea) {
					int curPos = this.model.filterItemToPosition(item);
					this.v.adapter.notifyItemChanged(curPos + 1);
					setSelectedPosition(removePos - 1 == this.model.getFavoriteIdList().size() && pos > 0 ? pos - 1 : pos);
					startFilterAnimation(true);
					return;
				}
				else {
					--pos;
				}
			}
			
			this.model.setSelectedPosition(pos);
		}

		/**
		 * Masks the pointer bits so every pointer count matches ACTION_UP. On release it ends a
		 * preview by re-applying the selected item's filter with its favorite-area flag, and
		 * un-scales a long-pressed row.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					if (this.longClickedFilterModel != null) {
						FilterItem item = this.model.positionToFilterItem(this.model.getSelectedPosition());
						changeFilter(item);
						startFilterAnimation(true);
						setLongClickedFilterModel(null);
					}

					if (this.longClickedView != null) {
						this.longClickedView.setScaleX(1.0F);
						this.longClickedView.setScaleY(1.0F);
						setLongClickedView(null);
					}
			}

			return false;
		}

		/**
		 * Rows of view type 2 are only enlarged and hide the overlay; other rows preview their
		 * filter while pressed.
		 */
		@Override
		public void onItemLongClick(View view, int position) {
			if (this.model.getViewType(position) == 2) {
				setLongClickedView(view);
				longClickedView.setScaleX(1.1F);
				longClickedView.setScaleY(1.1F);
			} else {
				FilterItem item = this.model.positionToFilterItem(position);
				if (item != null) {
					changeFilterOnLongPressed(item.filter);
				}
			}
		}

		/**
		 * Does nothing when the original filter is live and the original is pressed. Long-pressing
		 * the filter that is already live previews the original instead. The pressed filter is
		 * stored before that swap, so onTouch still sees a preview to end.
		 */
		private void changeFilterOnLongPressed(FilterModel filter) {
			if (getLiveFilterType().isOriginal() && filter == FilterModel.ORIGINAL) {
				return;
			}
			setLongClickedFilterModel(filter);
			if (this.getLiveFilterType() == this.longClickedFilterModel) {
				filter = FilterModel.ORIGINAL;
			}
			tc.statePref.setLiveFilterTypeOnLongPressed(filter);
			renderCtrl.applyLiveFilter();
			newMarkHelper.removeNewMark(filter.getTypeId(), NewMarkType.FILTER);
			showTooltip(filter);
		}

		private void showTooltip(FilterModel filter) {
			tc.simpleTooltipCtrl.show(new SimpleTooltipCtrl.Param.Builder()
					.icon(0)
					.position(tc.bottomPopup.getPopup())
					.text(filter.filterNameResId)
					.offsetInDp(30.0f)
					.build());
		}
		
		/**
		 * Prefixes the action with "vdo_" in video mode or "cmr_" otherwise, e.g. "cmr_ffv".
		 */
		private void sendEvent(String action, String categoryHeader, String category) {
			NStatHelper.sendEvent( editMode, (tc.vm.getCameraMode().isVideo() ? "vdo" : "cmr") + "_" + action, categoryHeader, category);
		}
		
		/**
		 * Rows with no filter item are ignored, and tapping the selected row toggles opacity mode.
		 * Otherwise it selects, focuses in a post (after the adapter change), clears the saved
		 * previous filter used by changeFilterByNstat, applies the filter and animates its name.
		 */
		@Override
		public void onItemClick(View view, final int position) {
			if (this.model.positionToFilterItem(position) == null) {
				return;
			}

			if (position == this.model.getSelectedPosition()) {
				this.model.toggleOpacityMode();
				this.v.applyOpacityMode(true);
				return;
			}
			
			setSelectedPositionOnly(position);
			
			this.v.rv.post(new Runnable() {
				@Override
				public void run() {
					Ctrl.this.v.focusCtrl.focusItem(position);
				}
			});

			sendEvent("fls", "select", this.model.positionToFilterItem(position).filter.getNStatName());

			this.model.setPrevFilterItem(null);
			
			changeFilter(this.model.positionToFilterItem(position));

			v.applyOpacityMode(true);
			startFilterAnimation(true);

			if (autoChangeMode) {
				this.v.rv.removeCallbacks(autoChange);
				this.v.rv.postDelayed(autoChange, AUTO_CHANGE_DELAY);
			}
		}
		
		/**
		 * The item is looked up before the selection moves, and changeFilter reads item.filter, so
		 * the position must map to a filter item.
		 */
		public void setSelectedPosition(int position) {
			FilterItem item = this.model.positionToFilterItem(position);
			
			setSelectedPositionOnly(position);

			this.model.setPrevFilterItem(null);
			changeFilter(item);
			v.applyOpacityMode(true);
		}
		
		/**
		 * Redraws the old and new rows so the highlight moves, but applies no filter.
		 */
		private void setSelectedPositionOnly(int position) {
			int lastPos = this.model.getSelectedPosition();
			this.model.setSelectedPosition(position);

			this.v.adapter.notifyItemChanged(lastPos);
			this.v.adapter.notifyItemChanged(position);
			v.updateFavoriteBtn();
			v.updateRandomBtn();
		}

		public FilterModel getLiveFilterType() {
			return tc.statePref.getLiveFilterType();
		}

		/**
		 * Reads the name from the live filter, so call it after changeFilter.
		 */
		public void startFilterAnimation(boolean isSwipeLeft) {
			v.filterAniText.setText(getLiveFilterType().getFilterNameResourceId());
			v.filterCategoryAniText.setText(getLiveFilterType().getCategory().name);
			Animation anim = AnimationUtils.loadAnimation(
					tc.owner, isSwipeLeft ? R.anim.swipe_left_filter : R.anim.swipe_right_filter);
			v.filterAniLayout.startAnimation(anim);
		}

		/**
		 * Always refreshes the list. When the flag is set it centres on the live filter's row
		 * (using the favorite-area flag) and reselects it. On the very first run it also marks the
		 * intro as shown, disables events, scrolls to 0 and starts the intro animation after one
		 * second.
		 */
		public void moveToSelectedPositionIfChanged() {
			this.v.adapter.notifyDataSetChanged();
			if (changeFilterPositionFlag) {
				changeFilterPositionFlag = false;
				int position = this.model.filterItemToPosition(new FilterItem(this.getLiveFilterType(), tc.vm.isFavoriteArea()));
				this.v.fastScrollController.reset();
				this.v.focusCtrl.moveToCenter(position, false);
				setSelectedPosition(position);
			}
			if (!AppPreferenceAsyncImpl.instance().isFilterIntroShown()) {
				AppPreferenceAsyncImpl.instance().setFilterIntroShown(true);
				this.tc.vm.setFilterAnimating(true);
				this.tc.bottomPopup.updateFilterBG(true);
				this.v.updateSkin(null);

				tc.eventDisabler.activate();

				v.focusCtrl.smoothScrollToPosition(0, true);

				v.rv.getAdapter().notifyDataSetChanged();
				v.rv.postDelayed(new Runnable() {
					@Override
					public void run() {
						startAnimation();
					}
				}, 1000);
			}
		}

		/**
		 * When refresh() returns true the list is rebuilt around the live filter; otherwise it is
		 * only redrawn.
		 */
		public void onResume() {
			if (this.v.model.refresh()) {
				this.changeFilterPositionFlag = true;
				moveToSelectedPositionIfChanged();
			} else {
				this.v.adapter.notifyDataSetChanged();
			}

			this.randomModel.refresh();
		}

		/**
		 * Goes back to the original filter at position 0 and scrolls to the start.
		 */
		public void reset() {
			changeFilter(FilterModel.ORIGINAL);
			v.adapter.notifyDataSetChanged();
			setSelectedPosition(0);
			v.focusCtrl.smoothScrollToPosition(0, true);
		}

		public void onOpened() {
			if (!filterAnimationShownAtStart && getLiveFilterType().isNotOriginal()) {
				startFilterAnimation(true);
			}
			filterAnimationShownAtStart = true;
		}

		@Override
		public void nextRandomFilter() {
			swipe(true);
		}

		@Override
		public void prevHistoryFilter() {
			swipe(false);
		}

		/**
		 * Inside the filter popup a swipe steps one row; outside it walks the random history, if
		 * randomModel allows it, and flags the list to recentre. The top settings popup closes
		 * only when the filter changed.
		 */
		private void swipe(boolean isSwipeLeft) {
			boolean changed = false;
			if (this.tc.vm.getPopupType().equals(PopupType.FILTER)) {
				changed = nextFilter(isSwipeLeft ? 1 : -1);
			} else {
				if (!randomModel.canRandom()) {
					return;
				}
				changeFilterPositionFlag = true;
				changed = isSwipeLeft ? randomFilter() : prevRandomFilter();
			}
			if (!changed) {
				return;
			}
			tc.topSettingsPopup.ctrl.close();
			startFilterAnimation(isSwipeLeft);
		}

		/**
		 * Checks bounds first, then skips the header row: with n favorites, a target of n + 1
		 * doubles the step. E.g. n = 3, selected 3, add 1 gives target 4, the header, so it jumps
		 * to 5; from 5, add -1 gives 4, which becomes 3.
		 */
		private boolean nextFilter(int add) {
			final int newPosition = this.model.getSelectedPosition() + add;
			final boolean hasNewPosition = newPosition >= 0 && newPosition < this.model.getListSize();
			if (!hasNewPosition) {
				return false;
			}
			int favorite = this.model.getFavoriteIdList().size();
			if (favorite > 0 && favorite + 1 == this.model.getSelectedPosition() + add) {
				add *= 2;
			}
			setSelectedPosition(this.model.getSelectedPosition() + add);
			this.v.focusCtrl.focusItem(this.model.getSelectedPosition());
			return true;
		}

		public boolean prevRandomFilter() {
			FilterModel filter = randomModel.getPrevFilter();
			if (filter == null) {
				return false;
			}
			setSelectedPosition(this.model.filterModelToPosition(filter));
			return true;
		}

		public boolean randomFilter() {
			FilterModel filter = randomModel.getNextFilter();
			if (filter == null) {
				return false;
			}
			setSelectedPosition(this.model.filterModelToPosition(filter));
			return true;
		}

		/**
		 * Every filter change ends here: it stores the live filter, re-renders, records whether it
		 * came from the favorite rows and clears the filter's new mark. The overload without a
		 * flag counts as outside the favorite area.
		 */
		private void changeFilter(FilterItem item) {
			changeFilter(item.filter, item.favoriteArea);
		}

		private void changeFilter(FilterModel filter, boolean isFavoriteTab) {
			tc.statePref.setLiveFilterType(filter);
			renderCtrl.applyLiveFilter();
			tc.vm.setFavoriteArea(isFavoriteTab);
			newMarkHelper.removeNewMark(filter.getTypeId(), NewMarkType.FILTER);
		}

		private void changeFilter(FilterModel filter) {
			changeFilter(filter, false);
		}

		@Override
		public void onDestroyView() {
			newMarkHelper.unregisterListener(onNewMarkLoadListener);
			super.onDestroyView();
		}

		/**
		 * While an action is in progress, events and the opacity seekbar are disabled.
		 */
		@Subscribe
		public void onStatus(CameraModelIntf.ActionInProgressStatus status) {
			if (tc.isActionInProgress()) {
				tc.eventDisabler.activate();
				v.opacitySeekbar.setEnabled(false);
			} else {
				tc.eventDisabler.deactivate();
				v.opacitySeekbar.setEnabled(true);
			}
		}

		/**
		 * First-run intro on adapter row 1. If that row is not bound, it hides the overlay and
		 * ends the animating state. Both sets start together, so their delays share one origin:
		 * set1 dims the overlay, brings the hand up 30dp at 300ms, shrinks it and grows the tap
		 * circle at 800ms, and enlarges the row at 1000ms; set2 reverses these at 2500ms and fades
		 * the overlay at 2800ms.
		 */
		private void startAnimation() {
			final View focusView = v.makeFocusView();
			final FilterThumbViewHolder holder = (FilterThumbViewHolder) this.v.rv.findViewHolderForAdapterPosition(1);
			if (holder == null) {
				focusView.setVisibility(View.GONE);

				this.tc.vm.setFilterAnimating(false);
				this.tc.bottomPopup.updateFilterBG(true);
				this.v.updateSkin(null);
				return;
			}

			this.introAnimationTarget = holder.itemView;
			final ImageView iv = (ImageView) this.introAnimationTarget.findViewById(R.id.filter_thumb_hand);
			final ImageView tap = (ImageView) this.introAnimationTarget.findViewById(R.id.filter_thumb_click_circle);
			((GradientDrawable) tap.getDrawable()).setColor(SkinHelper.getColorFromAttr(R.attr.color_p1_01));
			iv.setVisibility(View.VISIBLE);
			tap.setVisibility(View.VISIBLE);

			AnimatorSet set1 = new AnimatorSet();
			set1.play(ObjectAnimator.ofFloat(focusView, "alpha", 0.7f));
			set1.play(ObjectAnimator.ofFloat(iv, "alpha", 1.0f))
					.with(ObjectAnimator.ofFloat(iv, "translationY", GraphicUtils.dipsToPixels(30.0f), 0.0f)).after(300);
			set1.play(ObjectAnimator.ofFloat(this.introAnimationTarget, "scaleX", 1.1f))
					.with(ObjectAnimator.ofFloat(this.introAnimationTarget, "scaleY", 1.1f)).after(1000);
			set1.play(ObjectAnimator.ofFloat(iv, "scaleX", 0.8f))
					.with(ObjectAnimator.ofFloat(iv, "scaleY", 0.8f)).after(800);
			set1.play(ObjectAnimator.ofFloat(tap, "scaleX", 1.0f))
					.with(ObjectAnimator.ofFloat(tap, "scaleY", 1.0f)).after(800);
			set1.addListener(new EndAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Moves the first favorite to index 2 and animates adapter row 1 to row 3,
					// keeping the id list and adapter in step; this is skipped with fewer than
					// three favorites.
					if (model.getFavoriteIdList().size() < 3) {
						return;
					}
					int fid = model.getFavoriteIdList().remove(0);
					model.getFavoriteIdList().add(2, fid);

					// Slows moves to 1000ms so the reorder is visible; set2's end listener sets it
					// back to 250ms.
					v.rv.getItemAnimator().setMoveDuration(1000);
					v.adapter.notifyItemMoved(1, 3);

					model.sync();
				}
			});
			set1.start();

			AnimatorSet set2 = new AnimatorSet();
			set2.play(ObjectAnimator.ofFloat(this.introAnimationTarget, "scaleX", 1.0f))
					.with(ObjectAnimator.ofFloat(this.introAnimationTarget, "scaleY", 1.0f)).after(2500);
			set2.play(ObjectAnimator.ofFloat(iv, "scaleX", 1.5f))
					.with(ObjectAnimator.ofFloat(iv, "scaleY", 1.5f))
					.with(ObjectAnimator.ofFloat(iv, "alpha", 1.0f, 0.0f)).after(2500);
			set2.play(ObjectAnimator.ofFloat(tap, "scaleX", 0.0f))
					.with(ObjectAnimator.ofFloat(tap, "scaleY", 0.0f)).after(2500);
			set2.play(ObjectAnimator.ofFloat(focusView, "alpha", 0.0f)).after(2800);
			set2.addListener(new EndAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Ends the intro: filterAnimating goes false so updateSkin can return to
					// SIMPLE_ALPHA, and the list is redrawn with the thumbnails in their normal
					// state.
					v.rv.getItemAnimator().setMoveDuration(250);

					tc.vm.setFilterAnimating(false);
					tc.bottomPopup.updateFilterBG(true);
					v.updateSkin(null);
					v.rv.getAdapter().notifyDataSetChanged();
				}
			});
			set2.start();
		}

		/**
		 * The overlay shows again only when the value set here is null; each setter looks only at
		 * its own field.
		 */
		public void setLongClickedView(View longClickedView) {
			this.longClickedView = longClickedView;
			this.v.updateOverlay(longClickedView == null);
		}

		public void setLongClickedFilterModel(FilterModel filterModel) {
			this.longClickedFilterModel = filterModel;
			this.v.updateOverlay(filterModel == null);
		}

		/**
		 * Stores the flag in fx2Param.vp, re-syncs the button, and takes the tooltip text from the
		 * stored flag.
		 */
		public void setVignettingFlag(boolean flag) {
			tc.sendEvent(flag ? "vignetteon" : "vignetteoff");

			tc.fx2Param.vp.setVignettingFlag(flag);
			v.updateVignettingUI();

			tc.simpleTooltipCtrl.show(new SimpleTooltipCtrl.Param.Builder()
					.icon(R.drawable.take_filter_vignetting_on_skin_flat)
					.text(tc.fx2Param.vp.vignettingFlag ? R.string.tooltip_vignetting_on :
							R.string.tooltip_vignetting_off)
					.position(tc.bottomMainMenu.shutterBtn)
					.offsetInDp(-2.0f)
					.build());
		}

		/**
		 * Moves to the next blur type allowed for tc.cm and logs it. The button itself is
		 * refreshed by updateBlurUI, which onStatus(OutFocusChanged) calls.
		 */
		public void nextBlur() {
			LiveFx2Param.OutFocusParam op = tc.fx2Param.op;

			op.setBlurType(op.getBlurType().next(tc.cm));

			tc.sendEvent(op.getBlurType().nstat);

			tc.simpleTooltipCtrl.show(new SimpleTooltipCtrl.Param.Builder()
					.baseParam(op.getBlurType().param)
					.position(tc.bottomMainMenu.shutterBtn)
					.offsetInDp(-2.0f)
					.build());
		}

		/**
		 * Refreshes the out-focus and blur UI and refocuses; auto out-focus also loads the
		 * face-detection library if needed.
		 */
		@Subscribe
		public void onStatus(EditStatus.OutFocusChanged status) {
			tc.fx2Ctrl.updateOutFocusUI(true);
			tc.liveFilter.updateBlurUI();

			tc.cameraCtrl.refreshFocus();

			if (tc.fx2Param.getOutFocusType().isAuto()) {
				tc.faceDetection.ctrl.loadLibraryIfNeeded();
			}
		}

		/**
		 * With null it restores the saved previous item and clears it. Otherwise it saves the
		 * current selection only if nothing is saved, so repeated calls keep the first one, then
		 * resets the random parameter to 0, applies the filter, and in filter mode posts a
		 * recentre to the main thread.
		 */
		public void changeFilterByNstat(String nstat) {
			if (nstat == null) {
				FilterListModel.FilterItem prev = this.model.getPrevFilterItem();
				if (prev == null) {
					return;
				}
				changeFilter(prev);
				this.model.setPrevFilterItem(null);
				return;
			}
			int pos = this.model.findPositionByNstat(nstat);
			if (pos < 0) {
				return;
			}
			if (this.model.getPrevFilterItem() == null) {
				this.model.setPrevFilterItem(this.model.positionToFilterItem(this.model.getSelectedPosition()));
			}
			FilterListModel.FilterItem item = this.model.positionToFilterItem(pos);
			item.filter.setCurRandomParam(0);
			changeFilter(item);
			changeFilterPositionFlag = true;
			if (tc.vm.isFilterMode()) {
				MainHandler.post(() -> moveToSelectedPositionIfChanged());
			}
		}
	}
}

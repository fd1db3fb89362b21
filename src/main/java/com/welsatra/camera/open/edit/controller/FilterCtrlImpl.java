/*
 * Runs the filter strip of the photo editor: a horizontal RecyclerView of filter thumbnails backed
 * by FilterListModel, plus favorite, random and detail buttons and an opacity PopupSeekBar in a
 * sliding overlay. Taps, long presses and swipes all end in setSelectedPosition or reserveFilter,
 * which hand the chosen FilterModel to the shared FilterHandler; the handler renders and calls
 * back filterDone, and the choice is mirrored into EditModel. The constructor wires the buttons
 * and the opacity bar, but lazyInitListView must run before onActivated, onResume, onBackPressed
 * and isManualLayoutVisible do anything, and init(Bitmap) must run before filterDone reacts. A
 * prevHolder snapshot taken by saveState lets isEditChanged detect changes, and the selection and
 * list state travel through the Bundle in onSaveState and onRestoreState.
 */
package com.welsatra.camera.open.edit.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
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
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.exception.SaveException;
import com.welsatra.camera.open.common.helper.EventDisabler;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.listener.RecyclerItemClickListener;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.FilterPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.filter.FilterHandler;
import com.welsatra.camera.open.edit.filter.FilterHandlerImpl;
import com.welsatra.camera.open.edit.filter.FilterListAdapter;
import com.welsatra.camera.open.edit.filter.FilterListModel;
import com.welsatra.camera.open.edit.filter.FilterListTouchHelper;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.edit.filter.FilterOpacity;
import com.welsatra.camera.open.edit.filter.FilterParamAware;
import com.welsatra.camera.open.edit.filter.FilterThumbViewHolder;
import com.welsatra.camera.open.edit.filter.FilterTypeHolder;
import com.welsatra.camera.open.edit.filter.HandyFilterImpl;
import com.welsatra.camera.open.edit.fx.Fx2Ctrl;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.listener.OnThumbnailListener;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;
import com.welsatra.camera.open.shooting.controller.SwipeGestureDetector;
import com.welsatra.common.android.image.CancelledAware;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.model.BaseStateModel;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.squareup.otto.Bus;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * Besides the filter controller role, this class receives render callbacks from FilterHandlerImpl,
 * thumbnail completions, list item clicks, and answers cancellation and FilterTypeHolder queries
 * for other components.
 */
@SuppressLint("InflateParams")
public class FilterCtrlImpl implements FilterCtrl, FilterHandlerImpl.FilterCallback, OnThumbnailListener, CancelledAware,
		RecyclerItemClickListener.OnItemClickListener, FilterParamAware {
	/**
	 * Only written to from init, and only when AppConfig reports a debug build.
	 */
	private static final LogObject LOG = new LogObject("njapp");

	/**
	 * Bundle keys: onSaveState stores the pre-edit holder and the selected filter under these, and
	 * onRestoreState reads them back.
	 */
	private static final String PARAM_PREV_FILTER = "paramPrevFilter";
	private static final String PARAM_SHOW_DETAIL = "lastManualModeLayoutVisibility";
	private static final String PARAM_SELECTED_FILTER = "FILTER_CONTROLLER.PARAM_SELECTED_FILTER";
	/**
	 * When true, each item tap restarts debugAutoChangeTask, which keeps advancing the selection
	 * every AUTO_CHANGE_DELAY milliseconds.
	 */
	public static boolean debugAutoChangeMode = false;

	private Activity owner;
	private final OnStateChangedListener onStateChangedListener;

	private EditModel editModel;
	private FilterHandler filterHandler;
	private final NewMarkHelper newMarkHelper;

	/**
	 * Set once by lazyInitListView; lifecycle methods check it because the list, adapter and
	 * detail editor stay null until then.
	 */
	private boolean lazyInited;

	/**
	* ListView에 이미지 URI를 setting하고 Biltmap 처리가 모두 끝나면 true로 설정
	*/
	private boolean bitmapInited;

	private RecyclerView listView;
	private LinearLayoutManager layoutManager;
	private FilterListAdapter adapter;
	/**
	 * Snapshot of the selected filter's holder taken by saveState; isEditChanged compares the live
	 * holder against it.
	 */
	private FilterTypeHolder prevHolder;

	/**
	 * Starts as ORIGINAL, is reloaded from EditModel in lazyInitListView, and changeFilter keeps
	 * it and EditModel in step afterwards.
	 */
	private FilterModel selectedFilterModel = FilterModel.ORIGINAL;
	private FilterDetailEditor filterDetailEditor;

	private View introAnimationTarget;

	/**
	 * Built with no saved state at first; onRestoreState replaces it with one rebuilt from the
	 * Bundle.
	 */
	private FilterListModel listModel = BaseStateModel.build(null, FilterListModel.class);

	private TooltipCtrl tooltipCtrl;

	/**
	 * Shows the unfiltered image while the user compares, during a long press on the current
	 * filter or on the image.
	 */
	private final OriginalImageCtrl originalImageCtrl;

	public TextView filterAniText, filterCategoryAniText;

	public RelativeLayout filterAniLayout;

	public View bcsLayout;

	private final Fx2Ctrl fx2Ctrl;

	private ImageButton randomBtn;
	private ImageButton favoriteBtn;
	private RecyclerViewFastScrollCtrl fastScrollController;
	private ImageButton favoriteFastScroll;
	private View overlayBtns;
	private PopupSeekBar opacitySeekbar;

	private ImageButton detailBtn;

	private final EditCtrl editCtrl;
	private SimpleTooltipCtrl simpleTooltipCtrl;

	private EventDisabler eventDisabler;
	/**
	 * longClickedView and longClickedFilterModel are set for the length of a long press and
	 * cleared on ACTION_UP; while either is non-null the overlay buttons stay invisible.
	 */
	private View longClickedView;

	private FilterModel longClickedFilterModel;
	private RecyclerViewScrollCtrl focusCtrl;

	public int firstVisibleItem;
	/**
	 * Rebinds every row when new-mark data changes; registered in init and unregistered in
	 * cleanUp.
	 */
	private NewMarkHelper.OnNewMarkUpdated onNewMarkLoadListener = new NewMarkHelper.OnNewMarkUpdated() {
		@Override
		public void onNewMarkUpdated() {
			refreshAdapter();
		}
	};
	private PopupSeekBar.OnPopupSeekBarChangeListener popupListener = new PopupSeekBar.OnPopupSeekBarChangeListener() {

		// Persists the final opacity for the selected filter and restores stamp control, which
		// onStartTrackingTouch turned off for the length of the drag.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			PopupSeekBar popupBar = (PopupSeekBar) seekBar;
			NStatHelper.sendEvent(editModel.getEditMode(), EditType.FILTER.nStatAreaCode, "filteropacity");
			FilterPreferenceAsyncImpl.instance().setFilterOpacity(selectedFilterModel, popupBar.getEffectiveProgress());
			editModel.setStampControllable(true);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			editModel.setStampControllable(false);
		}

		// Applies opacity live on every step, passing this as the callback, so filterDone fires
		// after each render.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			PopupSeekBar popupBar = (PopupSeekBar) seekBar;
			filterHandler.setOpacity(selectedFilterModel, popupBar.getEffectiveProgress(), FilterCtrlImpl.this);
		}

		// Label is the filter name plus a percentage; multiplying by 100 before dividing keeps
		// integer precision, so a progress equal to half of PERCENT_100.value shows "50%".
		@Override
		public void onUpdateView(View view, PopupSeekBar seekBar) {
			TextView opacityTextView = (TextView) view;
			String filterName = opacityTextView.getResources().getString(selectedFilterModel.getFilterNameResourceId());
			opacityTextView.setText(filterName + " " + seekBar.getEffectiveProgress() * 100 / FilterOpacity.PERCENT_100.value + "%");
		}

		@Override
		public View onCreateView(Context context) {
			return PopupSeekBarHelper.inflatePopupLayout(context, false);
		}
	};

	/**
	 * Collaborators all come from editCtrl; initButtons and initOpacityLayout look their views up
	 * through it. saveState runs last so prevHolder captures the ORIGINAL holder, since
	 * selectedFilterModel has not been changed yet.
	 */
	public FilterCtrlImpl(Activity activity, EditCtrl editCtrl, Bus bus) {
		owner = activity;
		this.editCtrl = editCtrl;
		editModel = editCtrl.getEditModel();
		filterHandler = editCtrl.getFilterHandler();
		tooltipCtrl = editCtrl.getToolTipCtrl();
		fx2Ctrl = editCtrl.getFx2Ctrl();

		onStateChangedListener = editCtrl.getOnStateChangedListener();
		originalImageCtrl = editCtrl.getOriginalImageCtrl();
		simpleTooltipCtrl = editCtrl.getToolTipCtrl().simpleCtrl;
		eventDisabler = new EventDisabler(activity);
		newMarkHelper = NewMarkHelper.instance();
		initButtons();
		initOpacityLayout();
		saveState();
	}

	/**
	 * Runs only once; later calls return at once. Setting bitmapInited here is what lets
	 * filterDone act and makes cancelled return false.
	 */
	@Override
	public void init(Bitmap bitmap) {
		if (bitmapInited) {
			return;
		}

		bitmapInited = true;

		if (AppConfig.isDebug()) {
			LOG.debug("FilterControllerImpl.init");
		}

		initGnbNewMark();
	}

	/**
	 * Milliseconds between steps of debugAutoChangeTask.
	 */
	static final int AUTO_CHANGE_DELAY = 300;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void lazyInitListView() {
		if (lazyInited) {
			return;
		}

		lazyInited = true;

		filterDetailEditor = new FilterDetailEditor(editCtrl);

		randomBtn = (ImageButton) findViewById(R.id.filter_random_btn);
		randomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-applies the filter at the current position; since it is the same filter,
				// changeFilter passes keepAdaptiveBrightness as true, and notifyItemChanged
				// rebinds its thumbnail.
				int prevPos = listModel.getSelectedPosition();

				adapter.notifyItemChanged(prevPos);
				changeFilter(listModel.positionToFilterItem(prevPos).filter);
				startFilterAnimation(true);
			}
		});
		ResType.IMAGE.apply(randomBtn, Option.DEEPCOPY, StyleGuide.BG01_01_90, StyleGuide.LINE01_01, StyleGuide.SELECTABLE_FG);

		favoriteBtn = (ImageButton) findViewById(R.id.filter_favorite_btn);
		favoriteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickFavorite();
			}
		});
		ResType.IMAGE.apply(favoriteBtn, Option.DEEPCOPY, StyleGuide.BG01_01_90, StyleGuide.LINE01_01, StyleGuide.P1_01);

		selectedFilterModel = editModel.getFilterModel();
		listView = (RecyclerView) findViewById(R.id.filter_list);

		ImageButton scrollLeftBtn = (ImageButton) findViewById(R.id.filter_scroll_left);
		ImageButton scrollRightBtn = (ImageButton) findViewById(R.id.filter_scroll_right);
		favoriteFastScroll = (ImageButton) findViewById(R.id.filter_scroll_favorite);

		favoriteFastScroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.smoothScrollToPosition(0);
			}
		});

		ResType.IMAGE.apply(scrollLeftBtn, StyleGuide.FG02_01);
		ResType.IMAGE.apply(scrollRightBtn, StyleGuide.FG02_01);
		ResType.IMAGE.apply(favoriteFastScroll, Option.DEEPCOPY, StyleGuide.BG01_01);

		adapter = new FilterListAdapter(listModel, null);
		listView.setAdapter(adapter);
		// Gives each item half the gap on each side, so two neighbouring items are separated by
		// one full gap.
		listView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.left = outRect.right = GraphicUtils.getDimensionPixelSize(R.dimen.thumb_filter_item_gap) / 2;
			}
		});

		// Turns off change animations so the notifyItemChanged calls made on every selection swap
		// rebind rows in place without the default cross-fade.
		SimpleItemAnimator animator = (SimpleItemAnimator) listView.getItemAnimator();
		animator.setSupportsChangeAnimations(false);

		layoutManager = new LinearLayoutManager(owner, LinearLayoutManager.HORIZONTAL, false);

		listView.setLayoutManager(layoutManager);
		focusCtrl = new RecyclerViewScrollCtrl(listView);

		// Routes taps to onItemClick and long presses to onItemLongClick.
		RecyclerItemClickListener itemClickListener = new RecyclerItemClickListener(owner, listView, this);
		listView.addOnItemTouchListener(itemClickListener);

		// Ends a long press on finger up; returning false leaves the event to the RecyclerView's
		// own handling.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventActionIndex = event.getAction();
				int eventAction = (eventActionIndex & MotionEvent.ACTION_MASK);

				switch (eventAction) {
				case MotionEvent.ACTION_UP:
					// After 100 ms, either hides the original image (the pressed filter was the
					// current one) or re-reserves the selected filter to undo the preview and
					// hides the name tooltip.
					if (longClickedFilterModel != null) {
						handler.postDelayed(() -> {
							if (originalImageCtrl.isVisible()) {
								originalImageCtrl.hide();
							} else {
								reserveFilter(selectedFilterModel, false);
								simpleTooltipCtrl.hide();
							}

							setLongClickedFilterModel(null);
							startFilterAnimation(true);
						}, 100);

					}

					// Restores the 1.1 scale that onItemLongClick gave to a row of view type 2.
					if (longClickedView != null) {
						longClickedView.setScaleX(1.0f);
						longClickedView.setScaleY(1.0f);

						setLongClickedView(null);
					}

					break;
				}
				return false;
			}
		});

		// Keeps the left and right fast-scroll buttons updated on every scroll and scroll-state
		// change.
		fastScrollController = new RecyclerViewFastScrollCtrl(listView, scrollLeftBtn, scrollRightBtn);
		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				fastScrollController.onScrollStateChanged(newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				fastScrollController.onScroll();
			}
		});

		// Attaches the drag and swipe handling defined by FilterListTouchHelper, which works on
		// the same model and adapter as the list.
		FilterListTouchHelper callback = new FilterListTouchHelper(listModel, adapter);
		ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(listView);

		filterAniLayout = (RelativeLayout) findViewById(R.id.filter_ani_layout);
		filterCategoryAniText = (TextView) findViewById(R.id.filter_category_ani_text);
		filterAniText = (TextView) findViewById(R.id.filter_ani_text);
		// Name labels stay translucent at 0.7 alpha; startFilterAnimation animates their parent
		// layout.
		filterCategoryAniText.setAlpha(0.7f);
		filterAniText.setAlpha(0.7f);
	}

	/**
	 * Also toggles the overlay: a non-null view hides the overlay buttons, null shows them again.
	 */
	public void setLongClickedView(View v) {
		longClickedView = v;
		updateOverlay(v == null);
	}

	/**
	 * Same overlay rule as setLongClickedView: a non-null filter hides the overlay, null shows it.
	 */
	public void setLongClickedFilterModel(FilterModel filterType) {
		longClickedFilterModel = filterType;
		updateOverlay(filterType == null);
	}

	/**
	 * Slides the overlay to translationY 0 when shown or to FILTER_OPACITY_HEIGHT when hidden; it
	 * counts as shown only when the current filter is not ORIGINAL and opacity mode is on. anim
	 * false gives a zero-length jump; showPoup decides whether the seekbar popup opens once the
	 * slide ends.
	 */
	private void applyOpacityMode(boolean anim, boolean showPoup) {
		boolean visible = listModel.getCurrentFilter().isNotOriginal() && listModel.getOpacityMode();

		ObjectAnimator anim1 = ObjectAnimator.ofFloat(overlayBtns, "translationY", visible ? 0f : FilterListModel.FILTER_OPACITY_HEIGHT);
		anim1.setDuration(anim ? 200 : 0);

		// Loads the selected filter's opacity into the seekbar before the slide, so the popup
		// never shows a stale value.
		updateOpacity();

		if (visible && showPoup) {
			anim1.addListener(new EndAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					opacitySeekbar.hidePopupImmediately();
					// Posting defers showing the popup to a later pass of the message loop, after
					// this end callback and the hide above have finished.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							opacitySeekbar.showPopupManually();
						}
					});
				}
			});
		} else {
			opacitySeekbar.hidePopupImmediately();
		}

		anim1.start();
	}

	/**
	 * The flag means nothing is long-pressed: the overlay is then visible and all tooltips are
	 * dismissed.
	 */
	public void updateOverlay(boolean emptyFilter) {
		overlayBtns.setVisibility(emptyFilter ? View.VISIBLE : View.INVISIBLE);
		if (emptyFilter) {
			tooltipCtrl.hideAll();
		}
	}

	public void updateRandomBtn() {
		updateRandomBtn(listModel.positionToFilterItem(listModel.getSelectedPosition()));
	}

	/**
	 * Shown only in FILTER edit type and only when the row holds a random filter.
	 */
	public void updateRandomBtn(FilterListModel.FilterItem filterItem) {
		randomBtn.setVisibility(editModel.getEditType() == EditType.FILTER && filterItem.filter.isRandom() ? View.VISIBLE : View.GONE);
	}

	public void updateFavoriteBtn() {
		updateFavoriteBtn(listModel.positionToFilterItem(listModel.getSelectedPosition()));
	}

	/**
	 * Selected state mirrors the row's favorite flag; the button shows only in FILTER edit type,
	 * for non-ORIGINAL filters, while the detail editor is closed.
	 */
	public void updateFavoriteBtn(FilterListModel.FilterItem filterItem) {
		favoriteBtn.setSelected(filterItem.favorite);
		favoriteBtn.setVisibility(editModel.getEditType() == EditType.FILTER //
				&& filterItem.filter.isNotOriginal() //
				&& !filterDetailEditor.isVisible() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Created once and reused so removeCallbacks can cancel a pending toggle from an earlier tap.
	 */
	private Runnable favoriteRunnable;

	/**
	 * If the selected row is on screen it is toggled at once; otherwise the list scrolls to it and
	 * the toggle runs 500 ms later so its view holder can exist for the animation. A newer tap
	 * cancels a pending toggle.
	 */
	private void onClickFavorite() {
		if (favoriteRunnable == null) {
			favoriteRunnable = new Runnable() {
				@Override
				public void run() {
					setFavorite(listModel.getSelectedPosition());
				}
			};
		}

		handler.removeCallbacks(favoriteRunnable);

		if (focusCtrl.isVisibleItemPosition(listModel.getSelectedPosition())) {
			setFavorite(listModel.getSelectedPosition());
		} else {
			focusCtrl.focusItem(listModel.getSelectedPosition());
			handler.postDelayed(favoriteRunnable, 500);
		}
	}

	/**
	 * Missing items and ORIGINAL are ignored. Positions are fixed up before the animation because
	 * adding or removing a favorite shifts every row below the favorites section.
	 */
	private void setFavorite(int position) {
		FilterListModel.FilterItem item = listModel.positionToFilterItem(position);
		if (item == null || item.filter == FilterModel.ORIGINAL) {
			return;
		}

		item.favorite = !item.favorite;

		NStatHelper.sendEvent(editModel.getEditMode(), "cmr_ffv", item.favorite ? "on" : "off", item.filter.getNStatName());

		updateSelectedPositionByItem(item);

		// A row in the favorites section animates the copy of its filter found by
		// filterItemToPosition; any other row animates the selected position.
		if (item.favoriteArea) {
			favoriteAniamtion(listModel.filterItemToPosition(item), item.favorite);
		} else {
			favoriteAniamtion(listModel.getSelectedPosition(), item.favorite);
		}
		listModel.sync();

		setFloatingBtnVisibility(true);

		// After adding a favorite while the list is scrolled past its start, briefly shows the
		// button that scrolls back to position 0, where the favorites begin.
		if (item.favorite && layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
			favoriteFastScroll.clearAnimation();
			fastScrollController.showForWhile(favoriteFastScroll);
		}

		opacitySeekbar.hidePopupImmediately();

		// The tooltip icon uses the favorite button's drawable styled like the button, and the
		// tooltip is anchored to the opacity seekbar.
		Drawable btnDrawable //
		= ResType.updateDrawableIfLayerDrawable(Option.DEEPCOPY, //
				favoriteBtn.getResources().getDrawable(R.drawable.take_filter_favorite_btn), //
				StyleGuide.BG01_01_90, StyleGuide.LINE01_01, StyleGuide.P1_01);

		simpleTooltipCtrl.show(new SimpleTooltipCtrl.Param.Builder() //
				.iconSeleted(item.favorite) //
				.iconSize(GraphicUtils.dipsToPixels(20)) //
				.iconDrawable(btnDrawable) //
				.text(item.favorite ? R.string.tooltip_favorite_add : R.string.tooltip_favorite_remove) //
				.position(opacitySeekbar) //
				.offsetInDp(-5) //
				.build());
	}

	/**
	 * Does nothing when the row is off screen and has no holder. Any earlier set stored in the
	 * view's tag is cancelled first, so rapid toggles don't fight.
	 */
	private void favoriteAniamtion(int position, boolean state) {
		FilterThumbViewHolder holder = (FilterThumbViewHolder) listView.findViewHolderForAdapterPosition(position);
		if (holder == null) {
			return;
		}

		View favoriteLayout = holder.favorite;
		if (favoriteLayout.getTag() instanceof AnimatorSet) {
			((AnimatorSet) favoriteLayout.getTag()).cancel();
		}
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new LinearInterpolator());

		// Scale overshoots to 1.5 then settles at 1 (added) or 0 (removed) over 400 ms.
		float left = favoriteLayout.getScaleX();
		float right = state ? 1 : 0;
		set.play(ObjectAnimator.ofFloat(favoriteLayout, "scaleX", left, 1.5f, right).setDuration(400)) //
				.with(ObjectAnimator.ofFloat(favoriteLayout, "scaleY", left, 1.5f, right).setDuration(400));

		float start = favoriteLayout.getAlpha();
		float end = state ? 1 : 0;
		// The 200 ms fade starts at once when adding and waits 200 ms when removing, so a removed
		// star shrinks before it fades.
		set.play(ObjectAnimator.ofFloat(holder.favoriteLayout, "alpha", start, end).setDuration(200)) //
				.after(state ? 0 : 200);

		set.start();
		favoriteLayout.setTag(set);
	}

	/**
	 * Shows the long-pressed filter's name above bottom_layout, with icon resource 0.
	 */
	private void showLongPressedFilterToolip() {
		int iconResourceId = 0;

		simpleTooltipCtrl.show(new SimpleTooltipCtrl.Param.Builder() //
				.icon(iconResourceId) //
				.position(editCtrl.findViewById(R.id.bottom_layout)) //
				.text(longClickedFilterModel.getFilterNameResourceId()) //
				.offsetInDp(30) //
				.build());
	}

	/**
	 * Positions follow the layout where favorites start at row 1 and a label row follows them once
	 * any exist. Adding the first favorite inserts the label and the item, shifting selection by
	 * 2, e.g. 5 becomes 7; later additions shift it by 1.
	 */
	private void updateSelectedPositionByItem(FilterListModel.FilterItem item) {
		int selectedPosition = listModel.getSelectedPosition();
		if (item.favorite) {
			if (listModel.getFavoriteIdList().size() == 0) {
				selectedPosition++;
				adapter.notifyItemInserted(1);
			}

			listModel.getFavoriteIdList().add(0, item.filter.id);
			selectedPosition++;
			adapter.notifyItemInserted(1);
		} else {
			// index is the adapter row of the removed favorite: list index 1 becomes row 2.
			int index = listModel.getFavoriteIdList().indexOf(item.filter.id) + 1;
			listModel.getFavoriteIdList().remove(index - 1);
			adapter.notifyItemRemoved(index);

			if (listModel.getFavoriteIdList().size() == 0) {
				selectedPosition--;
				adapter.notifyItemRemoved(1);
			}

			// When the tapped row was inside the favorites section, that row itself vanishes: the
			// main-list copy is rebound, the selection steps back if the removed favorite was the
			// last one, and setSelectedPosition re-applies the filter.
			if (item.favoriteArea) {
				adapter.notifyItemChanged(listModel.filterItemToPosition(item) + 1);
				if (index - 1 == listModel.getFavoriteIdList().size() && selectedPosition > 0) {
					selectedPosition--;
				}
				setSelectedPosition(selectedPosition);
				startFilterAnimation(true);
				return;
			}

			selectedPosition--;
		}

		listModel.setSelectedPosition(selectedPosition);
	}

	/**
	 * Positions with no item are ignored. Both the old and the new row are rebound, the filter is
	 * applied, and the overlay, favorite and random buttons are refreshed for the new item.
	 */
	public void setSelectedPosition(int nextPos) {
		FilterListModel.FilterItem filterItem = listModel.positionToFilterItem(nextPos);
		if (filterItem == null) {
			return;
		}

		int prevPos = listModel.getSelectedPosition();
		listModel.setSelectedPosition(nextPos);

		adapter.notifyItemChanged(prevPos);
		adapter.notifyItemChanged(nextPos);
		changeFilter(filterItem.filter);

		applyOpacityMode(false, true);
		updateFavoriteBtn(filterItem);
		updateRandomBtn(filterItem);
	}

	public FilterModel getLiveFilterType() {
		return editModel.getFilterModel();
	}

	/**
	 * Taps are ignored while the detail editor is open; the name animation plays only when the
	 * selection actually changed.
	 */
	@Override
	public void onItemClick(View view, int position) {
		if (debugAutoChangeMode) {
			listView.removeCallbacks(debugAutoChangeTask);
			listView.postDelayed(debugAutoChangeTask, AUTO_CHANGE_DELAY);
		}

		if (filterDetailEditor.isVisible()) {
			return;
		}

		if (selectFilterAtPosition(position)) {
			startFilterAnimation(true);
		}
	}

	/**
	 * Tapping the already-selected row toggles opacity mode with a slide and returns false.
	 * Otherwise focusing is posted so it runs after the adapter changes have been laid out.
	 */
	private boolean selectFilterAtPosition(final int position) {
		final FilterListModel.FilterItem filterItem = listModel.positionToFilterItem(position);
		if (filterItem == null) {
			return false;
		}

		if (position == listModel.getSelectedPosition()) {
			listModel.toggleOpacityMode();
			applyOpacityMode(true, true);
			return false;
		}

		setSelectedPosition(position);
		listView.post(new Runnable() {
			@Override
			public void run() {
				focusCtrl.focusItem(position);
			}
		});
		return true;
	}

	/**
	 * Rows of view type 2 only get a 1.1 pressed scale, reset on finger up; any other row previews
	 * its filter.
	 */
	@Override
	public void onItemLongClick(View view, int position) {
		int viewType = listModel.getViewType(position);
		if (viewType == 2) {

			setLongClickedView(view);
			longClickedView.setScaleX(1.1f);
			longClickedView.setScaleY(1.1f);
			return;
		}

		final FilterListModel.FilterItem filterItem = listModel.positionToFilterItem(position);
		if (filterItem == null) {
			return;
		}

		changeFilterOnPressed(filterItem.filter);
	}

	/**
	 * keepAdaptiveBrightness is true only when the same filter is reselected, as the random button
	 * does. Choosing ORIGINAL also notifies the state listener, and the filter's new mark is
	 * cleared.
	 */
	private void changeFilter(FilterModel nextFilter) {
		NStatHelper.sendEvent(editModel.getEditMode(), "cmr_fls", "select", nextFilter.getNStatName());

		reserveFilter(nextFilter, selectedFilterModel.equals(nextFilter));
		selectedFilterModel = nextFilter;
		if (selectedFilterModel.equals(FilterModel.ORIGINAL)) {
			onStateChangedListener.onStateChanged();
		}
		editModel.setFilterModel(selectedFilterModel);
		newMarkHelper.removeNewMark(nextFilter.getTypeId(), NewMarkType.FILTER);
		updateDetailBtn();
	}

	/**
	 * A long press on the current filter shows the original image for comparison; on any other
	 * filter it previews that filter and shows its name. The ACTION_UP handler in lazyInitListView
	 * undoes both.
	 */
	private void changeFilterOnPressed(FilterModel nextFilter) {
		setLongClickedFilterModel(nextFilter);
		if (selectedFilterModel == longClickedFilterModel) {
			opacitySeekbar.hidePopupImmediately();
			originalImageCtrl.show(false);
		} else {
			reserveFilter(longClickedFilterModel, false);
			showLongPressedFilterToolip();
		}
	}


	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this controller;
	 * favorite and detail-button tasks and the long-press release run there.
	 */
	private Handler handler = new Handler();

	private void reserveFilter(FilterModel newFilter, boolean keepAdaptiveBrightness) {
		filterHandler.reserveFilter(newFilter, keepAdaptiveBrightness, this);
	}

	/**
	 * Ignored before init(Bitmap) and when the scale view is hidden; otherwise posts a request for
	 * the scale view to prepare its image again after each render.
	 */
	@Override
	public void filterDone(FilterModel filterModel) {
		if (!bitmapInited) {
			return;
		}
		if (!editCtrl.getScaleUtil().isVisible()) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				editCtrl.getScaleUtil().forcePrepareImage();
			}
		});
	}

	/**
	 * Only the selected filter's thumbnail is rebound; the adapter is null before
	 * lazyInitListView.
	 */
	@Override
	public void onThumbnailCompleted(FilterModel filterModel) {
		if (!selectedFilterModel.equals(filterModel)) {
			return;
		}

		if (adapter != null) {
			adapter.notifyItemChanged(listModel.getSelectedPosition());
		}
	}

	/**
	 * Wraps the handler's current holder in a new FilterTypeHolder, so prevHolder is a separate
	 * object from the one the handler keeps changing.
	 */
	@Override
	public void saveState() {
		prevHolder = new FilterTypeHolder(filterHandler.getFilterTypeHolder(selectedFilterModel));
	}

	/**
	 * Skipped when neither the filter nor fx2 is edited. Renders through HandyFilterImpl with a
	 * fresh holder and the fx2 model; if the result is the source object nothing is drawn, and a
	 * null source with a different result raises SaveException.
	 */
	@Override
	public void applyFilter(Canvas canvas, Bitmap sourceBitmap) {
		if (!isEdited() && !fx2Ctrl.isEdited()) {
			return;
		}

		Bitmap result = new HandyFilterImpl(filterHandler.getFilterOasisRenderer()) //
				.doFilterWithHolder(sourceBitmap, new FilterTypeHolder(filterHandler.getFilterTypeHolder(selectedFilterModel)),
						//
						filterHandler.getFx2Model());

		if (result == sourceBitmap) {
			return;
		} else if (sourceBitmap == null) {
			throw new SaveException();
		}
		canvas.drawBitmap(result, 0, 0, null);
	}

	private void initGnbNewMark() {
		newMarkHelper.registerListener(onNewMarkLoadListener);
	}

	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	///////////////////////////////////////////
	//
	// Controller Interface
	//
	@Override
	public void onActivated() {
		if (!lazyInited) {
			return;
		}

		listView.setVisibility(View.VISIBLE);
		gestureListener.swipeActivate(new SwipeGestureDetector.OnSwipeListener() {
			@Override
			public void onRightSwipe() {
				nextFilter(-1);
				startFilterAnimation(false);
			}

			@Override
			public void onLeftSwipe() {
				nextFilter(1);
				startFilterAnimation(true);
			}

			@Override
			public void onDownSwipe() {
			}
		});

		setFloatingBtnVisibility(true);

		updateOpacity();
		applyOpacityMode(false, false);

		if (!AppPreferenceAsyncImpl.instance().isFilterIntroShown()) {
			AppPreferenceAsyncImpl.instance().setFilterIntroShown(true);
			eventDisabler.activate();
			focusCtrl.smoothScrollToPosition(0, true);

			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					startAnimation();
				}
			}, 1000);
		}
	}

	@Override
	public void onDeactivated() {
		if (!lazyInited) {
			return;
		}

		if (detailBtnVisibleChangeTask != null) {
			handler.removeCallbacks(detailBtnVisibleChangeTask);
		}

		listView.setVisibility(View.INVISIBLE);
		gestureListener.swipeDeactivate();
		setFloatingBtnVisibility(false);

		listModel.setOpacityMode(false);
		applyOpacityMode(true, false);
	}

	@Override
	public void onResume() {
		if (!lazyInited) {
			return;
		}

		listModel.refresh();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return eventDisabler.activated;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return eventDisabler.activated;
	}

	@Override
	public boolean onBackPressed() {
		if (!lazyInited) {
			return false;
		}

		return filterDetailEditor.onBackPressed();
	}

	///////////////////////////////////////////
	//
	// Cancelled aware
	//
	@Override
	public boolean cancelled() {
		return !bitmapInited;
	}

	///////////////////////////////////////////
	//
	// FilterParamAware
	//
	@Override
	public FilterTypeHolder getFilterTypeHolder(FilterModel filterModel) {
		return filterHandler.getFilterTypeHolder(filterModel);
	}

	///////////////////////////////////////////
	//
	// EditController interface
	//
	@Override
	public boolean isEditChanged() {
		FilterTypeHolder beforeHolder = prevHolder;
		FilterTypeHolder holder = filterHandler.getFilterTypeHolder(selectedFilterModel);

		return !beforeHolder.equals(holder);
	}

	protected View findViewById(int resId) {
		return editCtrl.findViewById(resId);
	}

	@Override
	public boolean isEdited() {
		return !filterHandler.getFilterTypeHolder(selectedFilterModel).isOriginal() //
				|| filterHandler.getFilterTypeHolder(selectedFilterModel).isBcsApplied();
	}

	@Override
	public void onSaveState(Bundle outState) {
		outState.putSerializable(PARAM_PREV_FILTER, prevHolder);
		outState.putSerializable(PARAM_SELECTED_FILTER, selectedFilterModel);
		filterHandler.onSaveState(outState);
		listModel.onSaveState(outState);
	}

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		filterHandler.onRestoreState(savedInstanceState);

		prevHolder = (FilterTypeHolder) savedInstanceState.getSerializable(PARAM_PREV_FILTER);
		selectedFilterModel = (FilterModel) savedInstanceState.getSerializable(PARAM_SELECTED_FILTER);

		listModel = BaseStateModel.build(savedInstanceState, FilterListModel.class);

		applyOpacityMode(false, false);
	}

	private ScreenScaleUtil scaleUtil;
	private EditGestureListener gestureListener;

	@Override
	public void setScaleUtil(ScreenScaleUtil scaleUtil) {
		this.scaleUtil = scaleUtil;
	}

	@Override
	public void setDecoGestrueListener(EditGestureListener gestureListener) {
		this.gestureListener = gestureListener;
	}

	/**
	 * Returns false while the detail editor is open or when the target row falls outside the list;
	 * otherwise selects and focuses the new row.
	 */
	private boolean nextFilter(int delta) {
		if (filterDetailEditor.isVisible()) {
			return false;
		}

		int position = listModel.getSelectedPosition() + delta;
		if (position < 0 || position >= listModel.getListSize()) {
			return false;
		}

		// Example: with 3 favorites in rows 1 to 3 the label sits at row 4, so +1 from row 3 jumps
		// to 5 and -1 from row 5 jumps to 3.
		int favoriteListSize = listModel.getFavoriteIdList().size();
		// favorite label 영역은 swipe 시 넘긴다.
		int move = favoriteListSize > 0 && favoriteListSize + 1 == listModel.getSelectedPosition() + delta ? (delta * 2) : delta;
		setSelectedPosition(listModel.getSelectedPosition() + move);
		focusCtrl.focusItem(listModel.getSelectedPosition());

		return true;
	}

	/**
	* {@link FilterDetailEditor}의 visible 상태를 반환한다.
	*
	* @return filter detail visible 상태
	*/
	@Override
	public boolean isManualLayoutVisible() {
		if (!lazyInited) {
			return false;
		}

		return filterDetailEditor.isVisible();
	}

	/**
	 * Passes the values on for the selected filter, with this as the render callback.
	 */
	public void adjustBCS(int brightness, int contrast, int saturation) {
		filterHandler.adjustBCS(selectedFilterModel, brightness, contrast, saturation, this);
	}

	/**
	 * Selected state shows whether brightness, contrast and saturation are applied to the current
	 * filter.
	 */
	private void updateDetailBtn() {
		FilterTypeHolder holder = filterHandler.getFilterTypeHolder(selectedFilterModel);
		detailBtn.setSelected(holder.isBcsApplied());
	}

	/**
	 * When shown, each button re-checks its own rules; the detail button simply follows the flag.
	 */
	public void setFloatingBtnVisibility(boolean visible) {
		if (visible) {
			updateFavoriteBtn();
			updateRandomBtn();
			updateDetailBtn();
		} else {
			favoriteBtn.setVisibility(View.GONE);
			randomBtn.setVisibility(View.GONE);
		}
		detailBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The popup opens only when turning opacity mode on.
	 */
	public void setOpacityMode(boolean visible) {
		listModel.setOpacityMode(visible);

		applyOpacityMode(true, visible);
	}

	/**
	 * The detail button resets the zoom with an animation, then opens the detail editor on the
	 * current holder; that editor is created in lazyInitListView.
	 */
	private void initButtons() {
		detailBtn = (ImageButton) findViewById(R.id.manual_edit_btn);
		ResType.IMAGE.apply(detailBtn, Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01, StyleGuide.SELECTABLE_FG);
		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				scaleUtil.resetWithAnimation();

				NStatHelper.sendEvent(editModel.getEditMode(), EditType.FILTER.nStatAreaCode, "manualmodeon");
				filterDetailEditor.show(filterHandler.getFilterTypeHolder(selectedFilterModel));
			}
		});
	}

	/**
	 * Skins the seekbar, keeps its popup up briefly before hiding, sets ticks up to OPACITY_MAX,
	 * and places the overlay without animation.
	 */
	private void initOpacityLayout() {
		overlayBtns = findViewById(R.id.filter_extend_layout);
		opacitySeekbar = (PopupSeekBar) findViewById(R.id.filter_opacity_seekbar);

		ResType.SEEKBAR_PROGRESS_DRAWABLE.apply(opacitySeekbar, Option.STATELESS, //
				StyleGuide.HIGHLIGHT_BG, StyleGuide.HIGHLIGHT_PROGRESS);
		ResType.SEEKBAR_THUMB.apply(opacitySeekbar, Option.STATELESS, //
				StyleGuide.P1_01);

		opacitySeekbar.setWatingBeforeHideFlag(true);

		opacitySeekbar.setOnSeekBarChangeListener(popupListener);

		opacitySeekbar.setTicks(PopupSeekBarHelper.PERCENT_20_TICKS, FilterTypeHolder.OPACITY_MAX);

		applyOpacityMode(false, false);
	}

	/**
	 * Copies the selected filter's stored opacity into the seekbar.
	 */
	@Override
	public void updateOpacity() {
		FilterTypeHolder holder = filterHandler.getFilterTypeHolder(selectedFilterModel);
		opacitySeekbar.setEffectiveProgress(holder.opacity);
	}

	@Override
	public FilterTypeHolder getCurrentFilterHolder() {
		return getFilterTypeHolder(selectedFilterModel);
	}

	/**
	 * Ends the original-image comparison started by onLongPress.
	 */
	@Override
	public void onUp() {
		if (originalImageCtrl.isVisible()) {
			originalImageCtrl.hide();
		}
	}

	/**
	 * Returning true consumes the long press; onUp hides the original image again.
	 */
	@Override
	public boolean onLongPress() {
		opacitySeekbar.hidePopupImmediately();
		originalImageCtrl.show(true);
		return true;
	}

	/**
	 * Undoes the listener registration made in init.
	 */
	@Override
	public void cleanUp() {
		newMarkHelper.unregisterListener(onNewMarkLoadListener);
	}

	private Runnable detailBtnVisibleChangeTask;

	/**
	 * Only in FILTER edit type. The change is posted and checks crop mode when it runs; only the
	 * latest task is kept, so onDeactivated can cancel only that one.
	 */
	@Override
	public void setDetailBtnVisibility(boolean visible) {
		if (editModel.getEditType() != EditType.FILTER) {
			return;
		}

		detailBtnVisibleChangeTask = new Runnable() {
			@Override
			public void run() {
				if (editModel.isCropMode()) {
					return;
				}

				detailBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		};
		handler.post(detailBtnVisibleChangeTask);
	}

	private boolean isOriginalFilter() {
		return selectedFilterModel.equals(FilterModel.ORIGINAL);
	}

	/**
	 * Dims the screen except a window over list slots: left is padding plus one item width with
	 * gap, right is padding plus four. With an item width of 60 and a gap of 4 px the window spans
	 * 64 to 256 px past the padding, inset 3 dp top and bottom.
	 */
	private RectFocusView makeFocusView() {
		int padding = GraphicUtils.getDimensionPixelSize(R.dimen.thumb_filter_item_gap);
		int labelWidth = GraphicUtils.getDimensionPixelSize(R.dimen.thumb_filter_item_width) + padding;

		RectFocusView view = new RectFocusView(owner);
		view.setBackgroundColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_01));
		view.setFocusView(listView);
		Rect targetRect = view.getFocusRect();
		targetRect.left = listView.getPaddingLeft() + labelWidth;
		targetRect.right = listView.getPaddingLeft() + labelWidth * 4;

		targetRect.top += GraphicUtils.dipsToPixels(3);
		targetRect.bottom -= GraphicUtils.dipsToPixels(3);

		((ViewGroup) owner.findViewById(R.id.deco_main_layout)).addView(view);
		return view;
	}

	/**
	 * Intro animation on the item at row 1; if that row isn't laid out, the focus view is hidden
	 * and input is unblocked. set1 fades in the dim at once, raises the hand at 300 ms, presses
	 * the hand and circle at 800 ms and enlarges the row at 1000 ms.
	 */
	private void startAnimation() {
		final View focusView = makeFocusView();

		FilterThumbViewHolder holder = (FilterThumbViewHolder) listView.findViewHolderForAdapterPosition(1);
		if (holder == null) {
			focusView.setVisibility(View.GONE);
			eventDisabler.deactivate();
			return;
		}

		introAnimationTarget = holder.itemView;

		final ImageView handView = (ImageView) introAnimationTarget.findViewById(R.id.filter_thumb_hand);
		final ImageView clickCircleView = (ImageView) introAnimationTarget.findViewById(R.id.filter_thumb_click_circle);

		GradientDrawable drawable = (GradientDrawable) clickCircleView.getDrawable();
		drawable.setColor(SkinHelper.getColorFromAttr(R.attr.color_p1_01));

		handView.setVisibility(View.VISIBLE);
		clickCircleView.setVisibility(View.VISIBLE);

		AnimatorSet set1 = new AnimatorSet();
		set1.play(ObjectAnimator.ofFloat(focusView, "alpha", 0.7f));
		set1.play(ObjectAnimator.ofFloat(handView, "alpha", 1f)) //
				.with(ObjectAnimator.ofFloat(handView, "translationY", GraphicUtils.dipsToPixels(30), 0)).after(300);
		set1.play(ObjectAnimator.ofFloat(introAnimationTarget, "scaleX", 1.1f)) //
				.with(ObjectAnimator.ofFloat(introAnimationTarget, "scaleY", 1.1f)).after(1000);
		set1.play(ObjectAnimator.ofFloat(handView, "scaleX", 0.8f)) //
				.with(ObjectAnimator.ofFloat(handView, "scaleY", 0.8f)).after(800);
		set1.play(ObjectAnimator.ofFloat(clickCircleView, "scaleX", 1.0f)) //
				.with(ObjectAnimator.ofFloat(clickCircleView, "scaleY", 1.0f)).after(800);

		set1.addListener(new EndAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Moves the first favorite to the third favorite slot so the intro shows a
				// drag-reorder. The list model and the adapter must both change before sync, or
				// the rows and the data fall out of step. Skipped with fewer than three favorites.
				if (listModel.getFavoriteIdList().size() < 3) {
					return;
				}
				int favoriteId = listModel.getFavoriteIdList().remove(0);
				listModel.getFavoriteIdList().add(2, favoriteId);

				// Slows the move so the reorder is visible; set2's end restores 250 ms.
				listView.getItemAnimator().setMoveDuration(1000);
				adapter.notifyItemMoved(1, 3);
				listModel.sync();
			}
		});
		set1.start();

		// From 2500 ms the row shrinks back, the hand grows and fades and the circle collapses;
		// the dim fades at 2800 ms, and the end unblocks input.
		AnimatorSet set2 = new AnimatorSet();
		set2.play(ObjectAnimator.ofFloat(introAnimationTarget, "scaleX", 1.0f)) //
				.with(ObjectAnimator.ofFloat(introAnimationTarget, "scaleY", 1.0f)).after(2500);
		set2.play(ObjectAnimator.ofFloat(handView, "scaleX", 1.5f)) //
				.with(ObjectAnimator.ofFloat(handView, "scaleY", 1.5f)) //
				.with(ObjectAnimator.ofFloat(handView, "alpha", 1.0f, 0f)).after(2500);
		set2.play(ObjectAnimator.ofFloat(clickCircleView, "scaleX", 0.0f)) //
				.with(ObjectAnimator.ofFloat(clickCircleView, "scaleY", 0.0f)).after(2500);
		set2.play(ObjectAnimator.ofFloat(focusView, "alpha", 0.0f)).after(2800);
		set2.addListener(new EndAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listView.getItemAnimator().setMoveDuration(250);
				eventDisabler.deactivate();
			}
		});

		set2.start();
	}

	/**
	 * Shows the selected filter's name and category; isLeft picks the left or right swipe
	 * animation resource.
	 */
	public void startFilterAnimation(boolean isLeft) {
		filterAniText.setText(selectedFilterModel.getFilterNameResourceId());
		filterCategoryAniText.setText(selectedFilterModel.getCategory().name);
		Animation anim = AnimationUtils.loadAnimation(owner, isLeft ? R.anim.swipe_left_filter : R.anim.swipe_right_filter);
		filterAniLayout.startAnimation(anim);
	}

	private static final int ANIM_DURATION = 200;

	/**
	 * Advances one row, wrapping to 0, but never below listSize - 5, so it cycles through the last
	 * five rows: with 40 rows, 10 becomes 35 and 39 wraps to 0 then 35. It reposts itself each
	 * run; onItemClick removes it only to post it again.
	 */
	private Runnable debugAutoChangeTask = new Runnable() {
		@Override
		public void run() {
			int nextPos = listModel.getSelectedPosition() + 1;
			nextPos %= listModel.getListSize();
			if (nextPos < listModel.getListSize() - 5) {
				nextPos = listModel.getListSize() - 5;
			}

			selectFilterAtPosition(nextPos);
			listView.postDelayed(this, AUTO_CHANGE_DELAY);
		}
	};
}

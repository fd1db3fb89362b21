/*
 * Binds the home menu grid: each position maps to an entry of HomeMenu.values(page), whose view
 * type picks the item layout and which views the holder looks up. A bind resizes the item when a
 * scale other than 1 has been set, applies the title color, and styles the item according to the
 * current MenuType. Campaign items and the SHOP entry are passed to an OnHomeMenuReadyListener for
 * further filling. In preview mode a bind switches SkinController's theme id to the previewed skin
 * and resets it to 0 on each of its three return paths, and the item is made unclickable.
 */
package com.welsatra.camera.open.home;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.home.background.HomeBgGridItem;
import com.welsatra.camera.open.common.home.model.HomeBackground;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.home.model.HomeMenu;
import com.welsatra.camera.open.home.model.MenuType;
import com.welsatra.common.android.utils.util.GraphicUtils;

import it.sephiroth.android.library.widget.AdapterView;

import jp.naver.android.commons.lang.LogObject;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

	protected static final LogObject LOG = new LogObject("HomeAdapter");

	/**
	 * No-op default, so the click handler can call the listener before setOnItemClickListener has
	 * been called.
	 */
	private static AdapterView.OnItemClickListener NullOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	/**
	 * Fixed at construction; when true, the constructor captures the current skin into
	 * previewSkin.
	 */
	private final boolean isPreviewMode;
	/**
	 * Base pixel sizes read once from dimension resources; binding multiplies them by scale.
	 */
	private final int itemSize;
	private final int newmarkSize;
	private final int iconSize;
	private AdapterView.OnItemClickListener onItemClickListener = NullOnItemClickListener;
	private OnHomeMenuReadyListener onHomeMenuReadyListener = OnHomeMenuReadyListener.NULL;
	/**
	 * Title text color, replaced by setBackground or updateSkinPreview.
	 */
	private int fgColor = Color.BLACK;

	/**
	 * 1.0 means layout params are left alone; any other value makes every bind rewrite sizes, e.g.
	 * 0.8 turns a 100 px background into 80 px.
	 */
	private float scale = 1.0f;
	/**
	 * Bottom padding height for non-campaign items; HomeLayoutUtil replaces it from the free
	 * screen height.
	 */
	private int itemPadding = GraphicUtils.dipsToPixels(20);

	/**
	 * Skin whose theme id is switched in during preview binds; set only in preview construction or
	 * by updateSkinPreview.
	 */
	private SkinType previewSkin;
	/**
	 * Selects which HomeMenu.values list drives count, view types and binding.
	 */
	private int page = 0;

	/**
	 * Preview adapters always show page 0.
	 */
	public HomeAdapter(final boolean isPreviewMode) {
		this(isPreviewMode, 0);
	}

	public HomeAdapter(final int page) {
		this(false, page);
	}

	private HomeAdapter(final boolean isPreviewMode, final int page) {
		this.isPreviewMode = isPreviewMode;
		this.page = page;

		itemSize = GraphicUtils.getDimensionPixelSize(R.dimen.home_item_size);
		newmarkSize = GraphicUtils.getDimensionPixelSize(R.dimen.home_newmark_size);
		iconSize = GraphicUtils.getDimensionPixelSize(R.dimen.home_icon_size);

		if (isPreviewMode) {
			previewSkin = SkinController.INSTANCE.getSkinType();
		}
	}

	/**
	 * Views specific to one type are looked up only for that type: secondBackground and animLayer
	 * for SHOP, alphaMask for CAMPAIGN; they stay null otherwise.
	 */
	public static class HomeViewHolder extends RecyclerView.ViewHolder {
		public View alphaMask;
		public ImageView icon;
		public TextView title;
		public View background;
		public View secondBackground;
		public ImageView newmark;
		public View paddingBottom;
		public HomeMenu.ViewType vt;
		public View animLayer;
		public int page;

		public HomeViewHolder(final View itemView, HomeMenu.ViewType vt, int page) {
			super(itemView);
			this.vt = vt;
			this.page = page;

			icon = (ImageView) itemView.findViewById(R.id.home_item_icon);
			title = (TextView) itemView.findViewById(R.id.home_item_title);
			background = itemView.findViewById(R.id.home_item_bg);
			newmark = (ImageView) itemView.findViewById(R.id.home_item_newmark);
			paddingBottom = itemView.findViewById(R.id.home_item_padding_bottom);

			switch (vt) {
			case SHOP:
				secondBackground = itemView.findViewById(R.id.home_item_second_bg);
				animLayer = itemView.findViewById(R.id.home_item_anim_layer);
				break;
			case CAMPAIGN:
				alphaMask = itemView.findViewById(R.id.home_item_alpha_mask);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public HomeViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
		// viewType is the ordinal from getItemViewType, mapped back to its enum constant.
		HomeMenu.ViewType vt = HomeMenu.ViewType.values()[viewType];
		final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		return new HomeViewHolder(inflater.inflate(vt.itemLayoutResId, viewGroup, false), vt, page);
	}

	@Override
	public int getItemViewType(final int position) {
		return HomeMenu.values(page)[position].viewType.ordinal();
	}

	@Override
	public void onBindViewHolder(final HomeViewHolder homeViewHolder, final int position) {

		final HomeMenu menu = HomeMenu.values(page)[position];
		// Read per bind; it picks the icon, background and styling, and is passed as the click id.
		final MenuType menuType = SkinController.INSTANCE.getMenuType(isPreviewMode);

		// The theme is switched before any styling so skin resources resolve against the previewed
		// skin.
		if (isPreviewMode) {
			SkinController.INSTANCE.setThemeId(previewSkin.themeId);
		}

		if (needToScale()) {
			// Each size is truncated after scaling, e.g. 47 * 0.8 = 37.6 becomes 37.
			int size = (int) (itemSize * scale);
			int iconSize = (int) (this.iconSize * scale);
			int size2 = (int) (newmarkSize * scale);
			homeViewHolder.background.getLayoutParams().width = size;
			homeViewHolder.background.getLayoutParams().height = size;
			if (!menu.viewType.isCampaign()) {
				homeViewHolder.icon.getLayoutParams().width = iconSize;
				homeViewHolder.icon.getLayoutParams().height = iconSize;
			}
			// Not every item layout has a newmark view.
			if (homeViewHolder.newmark != null) {
				homeViewHolder.newmark.getLayoutParams().width = size2;
				homeViewHolder.newmark.getLayoutParams().height = size2;
			}
		}

		homeViewHolder.title.setTextColor(fgColor);

		// The click captures this bind's position and menuType; parent and view are passed as null
		// and id carries the menuType ordinal. The listener field is read at click time, so a
		// later setOnItemClickListener still applies.
		homeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				onItemClickListener.onItemClick(null, null, position, menuType.ordinal());
			}
		});

		// The click listener is still attached, but preview items do not respond.
		if (isPreviewMode) {
			homeViewHolder.itemView.setClickable(false);
		}

		// Campaign items are filled entirely by the listener; padding, icon, title and styling
		// below are skipped.
		if (menu.viewType.isCampaign()) {
			onHomeMenuReadyListener.onUpdate(menu, menuType, homeViewHolder);
			if (isPreviewMode) {
				SkinController.INSTANCE.setThemeId(0);
			}
			return;
		}

		homeViewHolder.paddingBottom.getLayoutParams().height = itemPadding;
		homeViewHolder.icon.setImageResource(menu.getDrawable(menuType));
		homeViewHolder.title.setText(menu.getTitleResId());
		// The newmark is hidden on every non-campaign bind.
		homeViewHolder.newmark.setVisibility(View.GONE);

		// App items get only an alpha style on the icon; no background drawable or menu-type
		// styling.
		if (menu.viewType.isApp()) {
			ResType.IMAGE.apply(homeViewHolder.icon, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SIMPLE_ALPHA});
			if (isPreviewMode) {
				SkinController.INSTANCE.setThemeId(0);
			}
			return;
		}

		homeViewHolder.background.setBackgroundResource(menuType.getBgDrawableId());

		// MenuType values other than ICON and SKIN keep the background drawable unstyled.
		switch (menuType) {
		case ICON:
			ResType.BG.apply(homeViewHolder.background, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SIMPLE_ALPHA});
			ResType.IMAGE.apply(homeViewHolder.icon, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SIMPLE_ALPHA});
			break;
		case SKIN:
			ResType.IMAGE.apply(homeViewHolder.icon, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.HOME_BUTTON_IMAGE});
			ResType.BG.apply(homeViewHolder.background, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.HOME_BUTTON_BG});
			break;
		}

		// SHOP is notified after styling, so the listener works on already-styled views.
		switch (menu) {
		case SHOP:
			LOG.debug("== HomeAdapter.update Shop ==");
			onHomeMenuReadyListener.onUpdate(menu, menuType, homeViewHolder);
			break;
		default:
			break;
		}

		if (isPreviewMode) {
			SkinController.INSTANCE.setThemeId(0);
		}
	}

	@Override
	public int getItemCount() {
		return HomeMenu.values(page).length;
	}

	private boolean needToScale() {
		// Exact float comparison: only a scale of exactly 1.0 skips resizing.
		return scale != 1.0f;
	}

	/**
	 * Does not rebind; the caller must notify the adapter afterwards.
	 */
	public void setScale(final float newScale) {
		scale = newScale;
	}

	public void setItemPadding(final int newPadding) {
		itemPadding = newPadding;
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnHomeMenuReadyListener(final OnHomeMenuReadyListener listener) {
		onHomeMenuReadyListener = listener;
	}

	/**
	 * With the skin background choice, text color comes from a skin attribute, and the LINECAMERA
	 * skin uses a fixed constant instead; any other choice derives the color from bgColor. All
	 * items are rebound.
	 */
	public void setBackground(final int bgColor, final HomeBackground bgType) {
		if (bgType.getSelectedValue() == HomeBgGridItem.SKIN_VALUE) {
			fgColor = SkinHelper.getColorFromAttr(R.attr.color_fg02_01);
			if (SkinController.INSTANCE.getSkinType() == SkinType.LINECAMERA) {
				fgColor = SkinType.LINECAMERA_FG;
			}
		} else {
			fgColor = SkinHelper.getFgColor(bgColor);
		}
		notifyDataSetChanged();
	}

	/**
	 * Rebinds everything so the next binds switch in the new skin's theme id.
	 */
	public void updateSkinPreview(final SkinType skinType, final int newFgColor) {
		previewSkin = skinType;
		fgColor = newFgColor;
		notifyDataSetChanged();
	}

	/**
	 * Hook for items the adapter does not finish itself; NULL is the no-op default.
	 */
	public interface OnHomeMenuReadyListener {
		public final OnHomeMenuReadyListener NULL = new OnHomeMenuReadyListener() {
			@Override
			public void onUpdate(final HomeMenu menu, final MenuType menuType, final HomeViewHolder viewHolder) {
			}
		};

		public void onUpdate(final HomeMenu menu, final MenuType menuType, final HomeViewHolder viewHolder);
	}
}

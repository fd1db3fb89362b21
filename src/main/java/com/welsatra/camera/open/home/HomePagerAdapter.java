/*
 * Pager with PAGE_COUNT pages, each a RelativeLayout centering a two-column RecyclerView backed by
 * a HomeAdapter for that page. Grids are registered by page in homeAdapterList during
 * instantiateItem, and no method here removes them. This lets updateLayout and notifyMenuChanged
 * reach them later. Each grid is sized by HomeLayoutUtil, with a bottom padding that depends on
 * the chosen home background.
 */
package com.welsatra.camera.open.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.home.HomeStyleApplier;
import com.welsatra.camera.open.common.home.background.HomeBgGridItem;
import com.welsatra.camera.open.home.model.HomeMenu;
import com.welsatra.common.android.utils.util.GraphicUtils;

import it.sephiroth.android.library.widget.AdapterView;

public class HomePagerAdapter extends PagerAdapter {

	private static int PAGE_COUNT = 1;
	private HomeStyleApplier homeApplier;

	private ImageView skinImage;
	/**
	 * Grid per page index, filled as pages are instantiated.
	 */
	private SparseArray<RecyclerView> homeAdapterList = new SparseArray<RecyclerView>();
	private AdapterView.OnItemClickListener onItemClickListener;
	private HomeAdapter.OnHomeMenuReadyListener onHomeMenuReadyListener;

	public HomePagerAdapter(HomeStyleApplier homeApplier, ImageView skinImage, AdapterView.OnItemClickListener onItemClickListener, HomeAdapter.OnHomeMenuReadyListener onHomeMenuReadyListener) {
		this.homeApplier = homeApplier;
		this.skinImage = skinImage;
		this.onItemClickListener = onItemClickListener;
		this.onHomeMenuReadyListener = onHomeMenuReadyListener;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// The page key object is the page layout itself.
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Context context = container.getContext();
		RelativeLayout layout = new RelativeLayout(context);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		RecyclerView gridView = new RecyclerView(context);
		gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		HomeAdapter homeAdapter = new HomeAdapter(position);
		homeAdapter.setOnItemClickListener(onItemClickListener);
		homeAdapter.setOnHomeMenuReadyListener(onHomeMenuReadyListener);

		gridView.setLayoutManager(new GridLayoutManager(context, 2));
		// The adapter must be set before updateLayout, because HomeLayoutUtil reads it back from
		// the grid.
		gridView.setAdapter(homeAdapter);

		homeAdapterList.put(position, gridView);
		homeAdapter.setBackground(homeApplier.getCurrentBGColor(), homeApplier.getThemeBackground());

		updateLayout(gridView);

		layout.addView(gridView);
		container.addView(layout);
		return layout;
	}

	public void updateLayout() {
		// Pages not yet instantiated have no grid and are skipped.
		for (int i = 0; i < PAGE_COUNT; i++) {
			RecyclerView rv = homeAdapterList.get(i);
			if (rv != null) {
				updateLayout(rv);
			}
		}
	}

	public void updateLayout(RecyclerView rv) {
		int splitLineHeight = 0;

		// The skin background uses the skin line dimension as bottom padding; any other choice
		// uses 50 dp.
		if (homeApplier.getThemeBackground().getSelectedValue() == HomeBgGridItem.SKIN_VALUE) {
			splitLineHeight = GraphicUtils.getDimensionPixelSize(R.dimen.home_skin_line);
		} else {
			splitLineHeight = GraphicUtils.dipsToPixels(50);
		}

		HomeLayoutUtil.initGridViewLayout(rv, skinImage, splitLineHeight);
	}

	public void notifyMenuChanged(int menuPosition) {
		// menuPosition is a flat index across pages of APP_COUNT items each, e.g. with APP_COUNT
		// 8, position 10 is page 1, item 2.
		int page = menuPosition / HomeMenu.APP_COUNT;
		RecyclerView rv = homeAdapterList.get(page);

		// An uninstantiated page needs no refresh; it binds fresh data when created.
		if (rv == null) return;
		RecyclerView.Adapter adapter = rv.getAdapter();

		int pos = menuPosition % HomeMenu.APP_COUNT;

		adapter.notifyItemChanged(pos);
	}
}

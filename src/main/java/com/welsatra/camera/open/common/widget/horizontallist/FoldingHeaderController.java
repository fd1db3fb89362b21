/*
 * Keeps a floating copy of the first visible header pinned over a horizontal list and turns a tap
 * on it into a fold or unfold. The floating layout is built lazily inside the activity's floating
 * header container, hidden after the first pre-draw, and refreshed on every scroll through the
 * listener, which also decides whether it shows. The next header pushes it off to the left as it
 * approaches. A tap scrolls the list to the tapped header's position and sets
 * floatingHeaderClicked; when scrolling goes idle, the listener updates the list and
 * FoldingAnimationCtrl prepares a fold or runs an unfold before the adapter is notified.
 */
package com.welsatra.camera.open.common.widget.horizontallist;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.welsatra.camera.open.R;

public class FoldingHeaderController {
    public interface FoldingHeaderControllerListener {
        public boolean isFoldingHeaderView(View itemView);
        public int updateListForFold(int position);
        public int getSubListSize(int position);
        public HorizontalListView.ScrollPosition getFloatingViewOriginalIndex(ViewGroup floatingHeaderView);
        public boolean updateFloatingView(View itemView, ViewGroup floatingHeaderView, int offset, boolean clicked);
        public View initFloatingView();
        public void onScrollFinished();
    }

    private Activity owner;
    private HorizontalListView listView;
    private ViewGroup floatingHeaderLayout;
    private FoldingAnimationCtrl animController;
    private FoldingHeaderControllerListener listener;

    /**
     * Position saved by a tap, used once the scroll to it goes idle.
     */
    private int foldingHeaderPosition;
    private boolean floatingHeaderClicked;

    public FoldingHeaderController(Activity owner, final HorizontalListView listView, FoldingAnimationCtrl animController,
                                   FoldingHeaderControllerListener listener) {
        this.owner = owner;
        this.listView = listView;
        this.animController = animController;
        this.listener = listener;

        listView.setOnScrollListener(scrollListener);

        ViewTreeObserver vto = listView.getViewTreeObserver();

        // With a dead observer no pre-draw hook is set; the floating layout is still created on
        // the first scroll callback.
        if (!vto.isAlive())
            return;

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so this runs for the first frame only; returning true lets that
                // frame draw.
                listView.getViewTreeObserver().removeOnPreDrawListener(this);

                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Initialize floatingHeaderLayout with invisible status.
                        View floatingView = getFloatingHeaderView();
                        if (floatingView == null)
                            return;

                        floatingView.setVisibility(View.INVISIBLE);
                    }
                });

                return true;
            }
        });
    }

    private View getFloatingHeaderView() {
        if (floatingHeaderLayout != null)
            return floatingHeaderLayout;

        ViewGroup floatingHeaderContainer = (ViewGroup)owner.findViewById(R.id.floating_header_container);
        // Without the container nothing is cached, so the lookup repeats on later calls.
        if (floatingHeaderContainer == null)
            return null;

        Rect rectVisible = new Rect();
        listView.getGlobalVisibleRect(rectVisible);

        floatingHeaderLayout = new FrameLayout(owner);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,
                (int)listView.getResources().getDimension(R.dimen.collage_menu_height) );

        layoutParam.gravity = Gravity.TOP;
        floatingHeaderContainer.addView(floatingHeaderLayout, layoutParam);
        View floatingView = listener.initFloatingView();
        // The click goes on the listener's view, not on the wrapping FrameLayout.
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFloatingHeader();
            }
        });

        floatingHeaderLayout.addView(floatingView);
        return floatingHeaderLayout;
    }

    private void onClickFloatingHeader() {
        final ViewGroup floatingHeaderView = (ViewGroup)getFloatingHeaderView();

        HorizontalListView.ScrollPosition position = listener.getFloatingViewOriginalIndex(floatingHeaderView);
        if (position == null) {
            return;
        }

        int subListSize = listener.getSubListSize(position.position);
        // A header with an empty sub-list is ignored: no scroll, no flag, no fold.
        if (subListSize == 0) {
            // Nothing to fold or unfold
            return;
        }
        foldingHeaderPosition = position.position;

        floatingHeaderClicked = true;
        position.offset -= listView.getItemGap();
        listView.setScrollPosition(position, 0);

        // floatingHeaderClicked is reset in onScrollStateChanged once scrolling becomes idle.
    }

    private HorizontalListView.OnScrollListener scrollListener = new HorizontalListView.OnScrollListener() {

        @Override
        public void onScroll(HorizontalListView view, int firstVisibleItem, int visibleItemCount) {
            // Both zero means the list has no items, so there is nothing to follow.
            if (firstVisibleItem == 0 && visibleItemCount == 0)
                return;

            int firstIndex = 0;
            View firstView = view.getChildAt(firstIndex);

            if (firstView == null)
                return;

            ViewGroup floatingView = (ViewGroup)getFloatingHeaderView();
            if (floatingView == null)
                return;

            // The listener decides from the first child whether the floating header shows; false
            // hides it entirely.
            if (!listener.updateFloatingView(firstView, floatingView, visibleItemCount, floatingHeaderClicked)) {
                floatingView.setVisibility(View.GONE);
                return;
            }
            floatingView.setVisibility(View.VISIBLE);

            final FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams)floatingView.getLayoutParams();
            View nextView = view.getChildAt(1);
            // Only a header in the second slot can push the floating view; otherwise it sits at
            // margin 0.
            if (!listener.isFoldingHeaderView(nextView)) {
                changeFloatingViewMargin(floatingView, layoutParam, 0);
                return;
            }

            // Once the next header's left edge is inside the floating view's width, the margin
            // turns negative by the overlap; width 120 and next left 80 give -40, sliding the
            // floating view left.
            if (nextView.getLeft() < floatingView.getWidth()) {
                int left = nextView.getLeft();
                int leftMargin = left - floatingView.getWidth();
                changeFloatingViewMargin(floatingView, layoutParam, leftMargin);
            } else
                changeFloatingViewMargin(floatingView, layoutParam, 0);
        }

        @Override
        public void onScrollStateChanged(HorizontalListView view, int scrollState) {
            // 0 : scrolling is idle
            if (scrollState == 0)
                listener.onScrollFinished();

            // onScrollFinished fires on every idle state, but the fold logic below runs only for
            // the idle that follows a tap.
            if (!floatingHeaderClicked || scrollState != 0)
                return;

            // The flag is cleared first so later idle states do nothing. A negative result from
            // updateListForFold means fold, otherwise unfold with no guide view, so no pull
            // scroll. The adapter must be a BaseAdapter; it is notified after the animation
            // controller holds the new position and type.
            floatingHeaderClicked = false;

            // A status of floating view is changed by onScroll
            if (listener.updateListForFold(foldingHeaderPosition) < 0)
                animController.prepareFoldAnimation(foldingHeaderPosition, listener.getSubListSize(foldingHeaderPosition));
            else
                animController.runUnfoldAnimation(foldingHeaderPosition, listener.getSubListSize(foldingHeaderPosition), null);

            ((BaseAdapter)view.getAdapter()).notifyDataSetChanged();
        }
    };

    private void changeFloatingViewMargin(final ViewGroup floatingView, final FrameLayout.LayoutParams layoutParam, final int leftMargin) {
        // Unchanged margins are skipped, so scrolling without a push does not request layout.
        if (layoutParam.leftMargin == leftMargin)
            return;

        layoutParam.setMargins(leftMargin, 0, 0, 0);
        floatingView.setLayoutParams(layoutParam);

        // Apply the margin once more after the pending layout pass
        floatingView.post(new Runnable() {
            @Override
            public void run() {
                layoutParam.setMargins(leftMargin, 0, 0, 0);
                floatingView.setLayoutParams(layoutParam);
            }
        });
    }

    public void activate() {
        // Does nothing before the floating layout exists; after that it is shown only if the
        // listener accepts the first child, with offset 0 and no tap.
        if (floatingHeaderLayout == null)
            return;

        View firstView = listView.getChildAt(0);
        if (firstView == null)
            return;

        if (listener.updateFloatingView(firstView, floatingHeaderLayout, 0, false))
            floatingHeaderLayout.setVisibility(View.VISIBLE);
    }

    public void deactivate() {
        if (floatingHeaderLayout != null)
            floatingHeaderLayout.setVisibility(View.GONE);
    }
}

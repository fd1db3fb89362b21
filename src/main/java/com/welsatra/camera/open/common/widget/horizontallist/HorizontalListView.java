/*
 * Lays out adapter views side by side in a horizontally scrolling strip, creating only the views
 * that fit on screen and recycling those that scroll off. Touches pass through dispatchTouchEvent
 * to a GestureDetector and a long-press checker. Drags write mNextX directly, while flings and
 * programmatic scrolls drive a Scroller. Each onLayout moves mCurrentX to mNextX: it clamps to
 * 0..mMaxX, recycles children that left the view, fills gaps on both sides from the adapter,
 * positions the children, and requests another layout while the Scroller runs. Measured widths are
 * cached per position to estimate the maximum scroll and to turn an item position into a pixel x,
 * and a handler polls after scrolls to report the idle state.
 */
package com.welsatra.camera.open.common.widget.horizontallist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.LongPressChecker;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

@Deprecated
public class HorizontalListView extends AdapterView<ListAdapter> {

    private static final LogObject LOG = new LogObject("HorizontalListView");


    /**
     * Milliseconds by which setScrollPosition and setScrollXPosition postpone the actual scroll
     * with postDelayed.
     */
    static final int SCROLL_POSITION_DELAY = 100;
    /**
     * Interval in milliseconds at which scrollRunnable rechecks whether the Scroller has stopped.
     */
    private static final int SCROLL_LISTEN_DELAY = 100;

    public boolean mAlwaysOverrideTouch = true;
    protected ListAdapter mAdapter;

    private AdapterView.OnItemClickListener mOnItemClicked;
    private AdapterView.OnItemLongClickListener mOnItemLongClicked;

    private AdapterView.OnItemSelectedListener mOnItemSelected;

    private OnItemVisibleListener mOnItemVisibled;

    private View.OnTouchListener mOnTouchListener;

    /**
     * Adapter position just left of the first child; -1 means the first child shows position 0,
     * and child i shows position mLeftViewIndex + 1 + i.
     */
    private int mLeftViewIndex = -1;
    /**
     * Adapter position the next view appended on the right will show, one past the last child.
     */
    private int mRightViewIndex = 0;

    /**
     * Largest allowed scroll x. It stays Integer.MAX_VALUE until updateMaxScrollX computes an
     * estimate, so early scrolls are not clamped on the right.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child. It drops by each width prepended on the left, rises by
     * each width removed there, and is shifted by every layout's offset.
     */
    private int mDisplayOffset =0;
    protected Scroller mScroller = new Scroller(getContext());
    /**
     * Scroll x applied by the last layout; only onLayout and initView write it.
     */
    protected int mCurrentX;
    /**
     * Scroll x wanted by the next layout; drags add to it, and the Scroller overwrites it while
     * animating.
     */
    protected int mNextX;

    /**
     * Recycled children grouped by view type and handed back to the adapter as convertView.
     */
    private TypedQueue<View> mRemovedViewQueue = new TypedQueue<View>();
    /**
     * Measured width by adapter position; get(position) returns 0 for a position never cached.
     */
    private SparseIntArray measuredChildWidthMap = new SparseIntArray();

    /**
     * Position for which updateMaxScrollX last recomputed mMaxX; -1 after initView, so a later
     * position is needed before it recomputes.
     */
    private int measuredViewIndex = 0;

    /**
     * Set by the observer and consumed by the next onLayout, which rebuilds all children while
     * keeping the scroll x.
     */
    private boolean mDataChanged = false;
    /**
     * Children added since the last layout, reported to mOnItemVisibled and then cleared.
     */
    private HashSet<View> addedChildViewSet = new HashSet<View>();

    // 스크롤 영역 양끝의 바깥 여백
    private int outerPadding;

    /**
     * onChanged defers the rebuild to the next layout through mDataChanged, keeping the scroll x,
     * while onInvalidated resets at once to scroll 0 with no children.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                mDataChanged = true;
            }
            HorizontalListView.this.invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            HorizontalListView.this.invalidate();
            requestLayout();
        }
    };
    private GestureDetector mGesture;
    private OnScrollListener mOnScroll;
    /**
     * Scroll position stored by reserveRecoveringScrollPosition and applied by
     * recoverScrollPositionIfReserved.
     */
    private ScrollPosition lastPosition;
    private OnDataChangedListener onDataChangedListener;
    /**
     * Item gap; getFirstVisibleScrollPosition uses twice this value as slack when deciding whether
     * an item counts as scrolled past.
     */
    private int itemLeftPadding = 5;;

    /**
     * Margin added after the last item when estimating mMaxX; it follows setItemGap unless it was
     * set to something else.
     */
    private int lastItemPaddingRight = itemLeftPadding;
    /**
     * False until onLayout first runs with an adapter; until then setScrollPosition only reserves
     * the position.
     */
    boolean onLayoutCalledOnce = false;
    /**
     * Multiplier applied to fling velocity before it reaches the Scroller.
     */
    private float flingSpeedRatio = 1f;

    /**
     * While true, dispatchTouchEvent consumes every event and does nothing with it.
     */
    private boolean preventTouchEvent;
    /**
     * Set whenever blocking turns on; after blocking ends, the first move event is replayed as a
     * down so the gesture detector starts a fresh gesture.
     */
    private boolean preventTouchEventAfter;

    /**
     * 스크롤로 아이템이 왼쪽에서 나타나거나 왼쪽으로 사라질 때를 알려주는 리스너.
     */
    public static interface OnItemAppearByScrollListener {

        void onItemStartDisapperToLeft(View view);

        void onItemCompletelyAppearFromLeft(View view);
    }

    /**
     * Called from handleDataChanged after the children are cleared and the old scroll x has been
     * carried over into mNextX.
     */
    public interface OnDataChangedListener {
        void onChanged();
    }

    /**
     * onScroll reports each layout's target x and offset; in this class onScrollStateChanged is
     * only called with SCROLL_STATE_IDLE, once the Scroller has stopped.
     */
    public interface OnScrollListener {

        static final int SCROLL_STATE_IDLE = 0;
        static final int SCROLL_STATE_TOUCH_SCROLL = 1;
        static final int SCROLL_STATE_FLING = 2;

        void onScroll(HorizontalListView horizontalListView, int nextScrollX,
                      int offset);

        void onScrollStateChanged(HorizontalListView horizontalListView,
                                  int scrollState);
    }

    /**
     * Receives each child that a layout newly added, after the children are positioned.
     */
    public static interface OnItemVisibleListener {

        void onItemVisible(View view);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Returns the scroll state to the start, clears the width cache and mMaxX, and builds a new
     * GestureDetector. Existing children are kept, and both callers remove them right after. The
     * recycler is sized here only if it has not been sized yet, because setAdapter sizes it
     * itself.
     */
    private synchronized void initView() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        // The first child begins after the left outer padding.
        mDisplayOffset = 0 + outerPadding;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mGesture = new GestureDetector(getContext(), mOnGesture);

        measuredViewIndex = -1;
        measuredChildWidthMap.clear();
        if (mAdapter != null && !mRemovedViewQueue.isInited()) {
            mRemovedViewQueue.init(mAdapter.getViewTypeCount());
        }
    }

    public void setNextX(int nextX, String reason) {
        mNextX = nextX;
    }

    public int getNextX() {
        return mNextX;
    }

    public int getMaxX() {
        return mMaxX;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }

    /**
     * Keeps the listener for dispatchTouchEvent instead of registering it with the framework; it
     * sees every event, and its return value is ignored.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.mOnTouchListener = onTouchListener;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelected = listener;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClicked = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClicked = listener;
    }

    public void setOnItemVisibleListener(OnItemVisibleListener listener) {
        mOnItemVisibled = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScroll = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Moves the data observer to the new adapter, sizes the recycler to its view type count, and
     * resets scroll and children so the next layout refills from position 0.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
            mRemovedViewQueue.init(mAdapter.getViewTypeCount());
        }
        reset();
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * 해당 position에서의 View 너비를 반환한다.
     * 한번 해당 position에 대한 너비가 측정되면 이 결과가 캐싱된다.
     * measuredChildWidthMap에 값이 없다면, 이미 측정된 아이템들 중 View Type이 일치하는 너비를 가져온다.
     * 각기 다른 View Type인 경우 다른 너비를 가질 수 있어 View Type별 너비를 구해서 반환.
     */
    private int getChildWidth(int position) {
        // childMeasuredWidth에서 캐시된 값을 구한다.
        int childMeasuredWidth = measuredChildWidthMap.get(position);
        // Zero means not cached, since SparseIntArray.get returns 0 for a missing key.
        if (childMeasuredWidth != 0) {
            return childMeasuredWidth;
        }

        // position의 view type 구하기
        int viewType = mAdapter.getItemViewType(position);

        // childMeasuredWidth에서 해당 View type의 너비를 구한다.
        for (int i = 1; i < measuredChildWidthMap.size() ; i++) {
            if (viewType == mAdapter.getItemViewType(i)) {
                return measuredChildWidthMap.get(i);
            }
        }

        // 마지막 방법으로 child View를 생성해서 측정한다.
        int itemViewType = mAdapter.getItemViewType(position);
        // As a last resort a view is built from the recycler pool and measured with this view's
        // size as the upper bound, without being attached.
        View child = mAdapter.getView(position, mRemovedViewQueue.poll(itemViewType), this);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        int width = child.getMeasuredWidth();

        // An entry already present is left as it is.
        if (measuredChildWidthMap.get(position, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            // 새로이 가져온 값은 캐시에도 저장한다.
            measuredChildWidthMap.put(position, width);
        }

        return width;
    }

    public void setScrollPosition(final ScrollPosition position) {
        setScrollPosition(position, -1);
    }

    /**
     * Turns an item position plus offset into a pixel x by summing the widths of all earlier
     * items, then scrolls there; a duration of -1 jumps. A position past the end is clamped to the
     * last item by writing it into the passed object. Example: widths 100, 120 and 100, position 2
     * and offset 30 give 220 - 30 = 190.
     */
    public void setScrollPosition(final ScrollPosition position, final int scrollDuration) {
        if (position == null) {
            return;
        }

        if (AppConfig.isDebug()) LOG.info(String.format("HorizontalListView(%s) setScrollPosition: (%s, %d)", this, position.position, scrollDuration));

        // mAdapter must be set before this is called.
        if (position.position >= mAdapter.getCount()) {
            // 끝 지점으로 강제 설정한다.
            position.position = mAdapter.getCount() - 1;
        }

        final int targetPosition = position.position;

        // onLayout이 한번도 호출되지 않았다면 child view가 계산되지 않았기 때문에 position 값을 예약한다.
        // 예약한 position 값은 첫 layout 또는 데이터 변경 처리 시에 복구한다.
        if (!onLayoutCalledOnce) {
            // Restored in handleDataChanged or the first onLayout through recoverScrollPositionIfReserved.
            reserveRecoveringScrollPosition(targetPosition);
            return;
        }

        // 캐시된 child view 너비들을 합해서 스크롤 위치를 구한다.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int targetScrollX = 0;
                // With no children laid out, the target stays at x 0.
                if (getChildCount() > 0) {
                    int targetPositionWidth = 0;
                    for (int i = 0; i < targetPosition; i++) {
                        int childWidth = getChildWidth(i);
                        targetPositionWidth += childWidth;
                    }
                    // 위치를 position과 offset값을 조합해서 계산한다.
                    targetScrollX = targetPositionWidth - position.offset;
                }
                scrollTo(targetScrollX, scrollDuration);
            }
        }, SCROLL_POSITION_DELAY);
    }

    /**
     * Only stored values change and no child moves: the gap feeds getFirstVisibleScrollPosition
     * and, through the last-item margin, mMaxX. Example: going from 5 to 8 with the margin at 5
     * sets both to 8, but a margin of 20 stays 20.
     */
    public void setItemGap(int gap) {
        int itemGap = this.itemLeftPadding;
        this.itemLeftPadding = gap;

        // 마지막 아이템의 오른쪽 여백이 기존 간격과 같았다면 함께 바꾼다.
        if (this.lastItemPaddingRight == itemGap) {
            this.lastItemPaddingRight = gap;
        }
    }

    public int getItemGap() {
        return itemLeftPadding;
    }

    /**
     * 최대 스크롤 계산에 쓰이는 마지막 아이템의 오른쪽 여백을 지정한다.
     */
    public void setLastItemPaddingRight(int lastItemGap) {
        this.lastItemPaddingRight = lastItemGap;
    }

    /**
     * 스크롤 영역의 바깥 여백 크기를 지정한다.
     */
    public void setOuterPadding(int outerPadding) {
        // initView reads this for the first child's left edge, and updateMaxScrollX adds it twice
        // to the maximum scroll.
        this.outerPadding = outerPadding;
    }

    /**
     * 현재 스크롤 위치에서 리스트의 가장 첫번째로 보이는 아이템의 위치와 offset을 반환합니다.
     */
    public ScrollPosition getFirstVisibleScrollPosition() {
        // Walks the cached widths in key order and counts items whose start lies more than two
        // gaps left of the current x. The returned offset is how far the next item's start lies
        // right of x, floored at 0.
        int scrollXPosition = getScrollXPosition();

        int itemCount = 0;

        int lastWidth = 0;
        int totalWidth = 0;
        for (int i=0;i<measuredChildWidthMap.size();i++) {
            int itemPosition = measuredChildWidthMap.keyAt(i);
            lastWidth = measuredChildWidthMap.get(itemPosition);

            totalWidth += lastWidth;

            // Example: widths of 100, gap 5 and x 250 give a threshold of 340, so totals 100, 200
            // and 300 are counted and 400 stops the loop, returning item 3 with offset 400 - 250 -
            // 100 = 50. setScrollPosition turns that back into 300 - 50 = 250.
            if (totalWidth < scrollXPosition + lastWidth - itemLeftPadding * 2) {
                itemCount++;
                continue;
            }
            break;
        }

        int scrollOffset = totalWidth - scrollXPosition - lastWidth;

        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        return new ScrollPosition(itemCount, scrollOffset);
    }

    /**
     * 현재 리스트를 스크롤한 위치의 픽셀 위치를 반환한다.
     */
    public int getScrollXPosition() {
        return mCurrentX;
    }

    public void setScrollXPosition(final int scrollPosition) {
        // Scrolls to a pixel x after the delay, at the Scroller's default duration through
        // scrollTo(int).
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(scrollPosition);
            }
        }, SCROLL_POSITION_DELAY);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Attaches the child without requesting another layout and measures it with this view's size
     * as the upper bound; viewPos -1 appends and 0 prepends. A child without params gets
     * MATCH_PARENT, which the AT_MOST specs then cap.
     */
    private void addAndMeasureChild(final View child, int viewPos) {

        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    public boolean getOnLayoutCalledOnce() {
        return onLayoutCalledOnce;
    }

    /**
     * Adapter에서 제공하는 View들을 실제로 배치하는 과정이 수행되는 곳
     *
     * 이 곳에서 새로이 변경된 mCurrentX 또는 mNextX가 반영된다.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mAdapter == null) {
            if (AppConfig.isDebug()) LOG.info(String.format("HorizontalListView(%s) onLayout : mAdapter is null", this));
            return;
        }

        // Taken before the flag is set, so the first pass can still restore a reserved position.
        boolean firstLayout = !onLayoutCalledOnce;
        onLayoutCalledOnce = true;

        // Copied because handleDataChanged clears mDataChanged, but notifyScrollAmount still needs
        // to know this pass followed a data change.
        boolean dataChangedRightnow = mDataChanged;

        // A data change wins: handleDataChanged restores any reserved position itself, so the
        // first-layout branch is skipped.
        if (mDataChanged) {
            handleDataChanged();
        } else if (firstLayout) {
            recoverScrollPositionIfReserved();
        }

        // 계산된 위치가 있다면 적용 (setNextX에서 값이 변경된다.)
        if (mScroller.computeScrollOffset()) {
            setNextX(mScroller.getCurrX(), "computeScrollOffset");
        }

        // Clamping comes before the offset is taken, so removal and filling never move past either
        // end.
        handleCommonBoundGesture(getNextX());

        // 현재 위치와 새로 갱신될 위치와의 차이를 계산
        int offsetX = mCurrentX - getNextX();

        // 계산된 offset에 반영시 화면에 보이지 않는 뷰들을 레이아웃에서 제거한다.
        removeNonVisibleItems(offsetX);

        // 화면 좌, 우를 offset 만큼 이동하면서 오른쪽과 왼쪽의 빈 화면을 채운다.
        fillList(offsetX);

        // offset 만큼 이동된 상태로 아이템 위치를 지정한다.
        positionItems(offsetX);

        // 이동된 offset을 계산한 뒤 mCurrentX를 갱신한다.
        mCurrentX = getNextX();

        if (!mScroller.isFinished()) {
            // 해당 onLayout이 종료된 이후에 다시 layout을 그려야한다는 요청을 보낸다.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
            // 즉, 스크롤 이동이 계속되는 중이면 스크롤이 멈출 때까지 계속 해당 코드는 수행된다.
        }
        notifyScrollAmount(offsetX, dataChangedRightnow);

        // 새로 추가된 아이템을 알려준다.
        handleNewItemVisible();
        if (AppConfig.isDebug()) LOG.verbose(String.format("HorizontalListView(%s) onLayout : (%s, %d, %d, %d, %d), getScrollXPosition() = %d", this, changed, left, top, right, bottom, getScrollXPosition()));
    }

    /**
     * nextX가 스크롤 범위를 벗어나면 경계 값으로 맞추고 스크롤을 멈춘다.
     */
    private void handleCommonBoundGesture(int nextX) {
        if (nextX < 0) {
            setNextX(0, "getNextX() < 0");
            mScroller.forceFinished(true);

            // Schedules the idle report, which fires once the stopped Scroller is seen.
            checkOnScrollFinish();
        }

        if (nextX > mMaxX) {
            setNextX(mMaxX, "getNextX() > mMaxX");
            mScroller.forceFinished(true);

            checkOnScrollFinish();
        }
    }

    /**
     * 데이터가 변경된 경우 뷰들을 다시 구성하되 mCurrentX 값은 유지하도록 한다.
     */
    private void handleDataChanged() {
        final int count = mCurrentX; // 현재 mCurrentX 값이 변경될 수 있기 때문에 데이터를 받아둠
        // initView sets mCurrentX to 0 and the display offset to the outer padding, so this pass
        // uses an offset of -count and refills from position 0 shifted left by the saved x.
        initView();
        removeAllViewsInLayout();
        setNextX(count, "mDataChanged");
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }

        // In the following pass the offset is 0, and children whose right edge ended at or below 0
        // are recycled.
        scrollHandler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });

        mDataChanged = false;

        // Runs after mDataChanged is cleared. Since onLayoutCalledOnce is already true, a reserved
        // position goes through setScrollPosition's posted scroll.
        recoverScrollPositionIfReserved();
        if (AppConfig.isDebug()) LOG.info(String.format("HorizontalListView(%s) handleDataChanged", this));
    }

    private void notifyScrollAmount(int offsetX, boolean mDataChanged) {
        if (mOnScroll == null) {
            return;
        }
        // Skips the pass right after a data change when the offset is exactly the jump from 0 to
        // the carried x. Example: mNextX 340 with offset -340 gives no call, so the restore is not
        // reported as a scroll.
        if (mDataChanged && mNextX == -offsetX) {
            return;
        }
        mOnScroll.onScroll(HorizontalListView.this, mNextX, offsetX);
    }

    private void handleNewItemVisible() {
        if (mOnItemVisibled == null) {
            return;
        }
        if (addedChildViewSet.isEmpty()) {
            return;
        }

        // HashSet iteration order, so listeners get no left-to-right order.
        for (View v : addedChildViewSet) {
            mOnItemVisibled.onItemVisible(v);
        }
        addedChildViewSet.clear();
    }

    private void fillList(final int offsetX) {
        // The right side is filled first from the last child's right edge. With no children, both
        // edges start at 0.
        final View lastChildView = getChildAt(getChildCount() - 1);
        final int right = (lastChildView != null) ? lastChildView.getRight() : 0;
        fillListRight(right, offsetX);

        final View firstChildView = getChildAt(0);
        final int left = (firstChildView != null) ? firstChildView.getLeft() : 0;
        fillListLeft(left, offsetX);
    }

    private void fillListRight(int rightEdge, final int offsetX) {
        // Adds views while the shifted right edge is still inside the width and items remain.
        // Example: width 1000, offset -40 and a last right edge of 900 give 860 < 1000, so one
        // more view is added.
        while ((rightEdge + offsetX) < getWidth() && mRightViewIndex < mAdapter.getCount()) {

            final int itemViewType = mAdapter.getItemViewType(mRightViewIndex);
            final View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(itemViewType), this);
            // The view type is stored on the view so removal can return it to the matching
            // recycler queue.
            child.setTag(R.id.horizontal_list_view_tag, itemViewType);
            addAndMeasureChild(child, -1);
            int width = child.getMeasuredWidth();
            rightEdge += width;

            // A width is cached only the first time its position is laid out, and each new entry
            // may produce a new mMaxX estimate.
            if (measuredChildWidthMap.get(mRightViewIndex, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                measuredChildWidthMap.put(mRightViewIndex, width);
                updateMaxScrollX(mRightViewIndex);
            }

            ++mRightViewIndex;
            addedChildViewSet.add(child);
        }
    }

    private void setMaxX(final int maxX) {
        // A negative estimate, meaning all content fits in the width, becomes 0, which pins the
        // scroll at 0.
        final int newMaxX = maxX < 0 ? 0 : maxX;
        if (this.mMaxX == newMaxX) {
            return;
        }

        this.mMaxX = newMaxX;
    }

    /**
     * Estimates content width as the sum of cached widths plus the widest cached width for each
     * uncached item. It then subtracts the view width and adds the last-item margin and both outer
     * paddings.
     */
    private void updateMaxScrollX(int viewIndex) {
        // fillListRight calls this only after adding a child, so there the check always passes.
        if (getChildCount() == 0) {
            return;
        }
        // Recomputes only for a position past the last one used. measuredViewIndex starts at -1,
        // so position 0 alone also sets mMaxX.
        if (measuredViewIndex >= viewIndex) {
            return;
        }

        int totalChildWidth = 0;
        int maxChildWidth = 0;
        int lastWidth = 0;
        for (int i=0;i<measuredChildWidthMap.size();i++) {
            int index = measuredChildWidthMap.keyAt(i);
            lastWidth = measuredChildWidthMap.get(index);
            totalChildWidth += lastWidth;
            if (maxChildWidth < lastWidth) {
                maxChildWidth =lastWidth;
            }
        }

        // 아직 측정되지 않은 아이템은 가장 큰 너비로 가정한다.
        if (mAdapter.getCount() > measuredChildWidthMap.size()) {
            totalChildWidth += maxChildWidth * (mAdapter.getCount() - measuredChildWidthMap.size());
        }

        // Example: 10 items with cached widths 100, 120 and 100 sum to 320 with a widest of 120; 7
        // uncached items add 840, giving 1160. A width of 1000, margin 5 and padding 0 give mMaxX
        // 165.
        totalChildWidth = (totalChildWidth - HorizontalListView.this.getWidth()) + lastItemPaddingRight + (outerPadding * 2);

        setMaxX(totalChildWidth);
        measuredViewIndex = viewIndex;
    }

    private void fillListLeft(int leftEdge, final int offsetX) {
        // Prepends views while the first child's shifted left edge is still right of 0. Lowering
        // mDisplayOffset by each width keeps the existing children where they were in
        // positionItems.
        while ((leftEdge + offsetX) > 0 && mLeftViewIndex >= 0) {
            final int itemViewType = mAdapter.getItemViewType(mLeftViewIndex);
            final View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(itemViewType), this);
            child.setTag(R.id.horizontal_list_view_tag, itemViewType);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            --mLeftViewIndex;
            mDisplayOffset -= child.getMeasuredWidth();
            addedChildViewSet.add(child);
        }
    }

    private void removeNonVisibleItems(final int offsetX) {
        // OffsetX 만큼 이동한 리스트의 시작지점
        View child = getChildAt(0);
        // A left child whose right edge would be at or below 0 is recycled, and its width moves
        // mDisplayOffset right so the remaining children keep their x.
        while (child != null && (child.getRight() + offsetX) <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            // Queue에 View 넣기
            mRemovedViewQueue.offer((Integer) child.getTag(R.id.horizontal_list_view_tag), child);
            removeViewInLayout(child);
            ++mLeftViewIndex;
            child = getChildAt(0);
        }

        // OffsetX 만큼 이동한 리스트의 끝지점
        child = getChildAt(getChildCount() - 1);
        // A right child whose left edge would be at or beyond the width is recycled;
        // mRightViewIndex steps back so that position is added again later.
        while (child != null && (child.getLeft() + offsetX) >= getWidth()) {
            mRemovedViewQueue.offer((Integer) child.getTag(R.id.horizontal_list_view_tag), child);
            removeViewInLayout(child);
            --mRightViewIndex;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Lays the children end to end from mDisplayOffset at top 0, using their measured sizes, with
     * no gap inserted between them.
     */
    private void positionItems(final int offsetX) {
        if (getChildCount() > 0) {
            mDisplayOffset += offsetX;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    public synchronized void scrollTo(int x) {
        // Animates from the current target to x at the Scroller's default duration; each onLayout
        // moves mNextX along the animation.
        mScroller.startScroll(getNextX(), 0, x - getNextX(), 0);
        requestLayout();
        checkOnScrollFinish();
    }

    public void scrollFromLeft(int x) {
        // Starts from x 0 whatever the current position, so the list first jumps to the start and
        // then scrolls to x.
        mScroller.startScroll(0, 0, x, 0);
        requestLayout();
        checkOnScrollFinish();
    }

    /**
     * Turning it off leaves preventTouchEventAfter set, so the next move of an ongoing gesture is
     * handled as a new down.
     */
    public void setPreventTouchEvent(boolean prevent) {
        this.preventTouchEvent = prevent;

        if (preventTouchEvent) {
            preventTouchEventAfter = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super.dispatchTouchEvent is never called, so children get no touches at all; clicks come
        // from onSingleTapConfirmed and the long-press listener.
        if (preventTouchEvent) {
            return true;
        }

        int action = ev.getAction();
        if (preventTouchEventAfter && action == MotionEvent.ACTION_MOVE) {
            MotionEvent move = MotionEvent.obtain(ev); // 현재 진입한 move 이벤트를 copy해서 새로운 down이벤트를 만들어 보낸다.
            move.setAction(MotionEvent.ACTION_DOWN);
            preventTouchEventAfter = false;
            // The flag is cleared first, so this nested call takes the normal path.
            dispatchTouchEvent(move); // 새로 만든 down 이벤트를 이 리스트에 전달한다.
            move.recycle();

            return true;
        }

        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(this, ev);
        }
        longPressChecker.onTouch(this, ev);

        boolean handled = mGesture.onTouchEvent(ev); // GestureDetector가 Touch Event를 통해 어떤 액션일 지 파악하고, 적절한 메서드를 호출함.

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            checkOnScrollFinish();
        }

        return handled;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (HorizontalListView.this) {

            // Negated because a rightward fling must lower the scroll x. Example: velocityX 2000
            // with ratio 0.5 gives speed -1000, and the Scroller keeps the result between 0 and
            // mMaxX.
            int speed = (int) (-velocityX * flingSpeedRatio);
            mScroller.fling(getNextX(), 0, speed, 0, 0, mMaxX, 0, 0);
        }
        requestLayout();
        checkOnScrollFinish();
        return true;
    }

    public void setFlingSpeed(float flingSpeedRatio) {
        this.flingSpeedRatio = flingSpeedRatio;
    }

    protected boolean onDown(MotionEvent e) {
        // 터치가 시작되면 진행 중인 스크롤 동작을 즉각 멈춘다.
        mScroller.forceFinished(true);
        return true;
    }

    private void checkOnScrollFinish() {
        // Drops any pending check and schedules one, so repeated calls give a single idle report
        // after the Scroller stops.
        scrollHandler.removeCallbacks(scrollRunnable);
        scrollHandler.postDelayed(scrollRunnable, SCROLL_LISTEN_DELAY);
    }

    @Override
    public void setSelection(int position) {
        // Cancels any pending reserved restore so it cannot replace this choice, then scrolls so
        // the item's start is at the left edge.
        reserveRecoveringScrollPositionFlag = false;
        setScrollPosition(new ScrollPosition(position, 0));
    }

    public void setSelection(int position, int duration) {
        reserveRecoveringScrollPositionFlag = false;
        setScrollPosition(new ScrollPosition(position, 0), duration);
    }

    /**
     * scrollSpeed가 -1이면 즉시 이동하고, 그렇지 않으면 scrollSpeed 동안 이동한다.
     */
    @Override
    public synchronized void scrollTo(int x, int scrollSpeed) {
        if (AppConfig.isDebug()) LOG.debug(String.format("HorizontalListView(%s) scrollTo : (%d, %d)", this, x, scrollSpeed));
        reserveRecoveringScrollPositionFlag = false;
        if (scrollSpeed == -1) {
            // A 1 ms animation lands on x at the next layout, acting as a jump.
            mScroller.startScroll(getNextX(), 0, x - getNextX(), 0, 1);
            requestLayout();
            checkOnScrollFinish();
        } else {
            mScroller.startScroll(getNextX(), 0, x - getNextX(), 0, scrollSpeed);
            requestLayout();
            checkOnScrollFinish();
        }
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        // Latest drag step of the current gesture, used by onFling to choose the velocity sign.
        private float lastDistanceX = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            // 새로운 제스쳐가 실행되었기 때문에 초기화를 한다.
            lastDistanceX = 0;
            return HorizontalListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 직전 onScroll event의 distanceX 값과 velocityX의 부호가 같으면 velocityX의 부호를 바꾼다.
            float adjustedVelocityX = (isSameSign(lastDistanceX, velocityX) ? -velocityX : velocityX);

            // Example: a drag step of 12 and velocityX 800 share a sign, so -800 is passed on.
            return HorizontalListView.this.onFling(e1, e2, adjustedVelocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            lastDistanceX = distanceX;
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which raises the scroll x;
                // onLayout does the clamping.
                setNextX(getNextX() + (int) distanceX, "onScroll");
            }
            requestLayout();

            return true;
        }

        boolean isSameSign(float x1, float x2) {
            if ((x1 > 0 && x2 > 0) || (x1 < 0 && x2 < 0)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                viewRect.set(left, child.getTop(), right, child.getBottom());

                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    if (mOnItemClicked != null) {
                        mOnItemClicked.onItemClick(HorizontalListView.this, child, mLeftViewIndex + 1 + i, mAdapter.getItemId(mLeftViewIndex + 1 + i));
                    }
                    if (mOnItemSelected != null) {
                        mOnItemSelected.onItemSelected(HorizontalListView.this, child, mLeftViewIndex + 1 + i, mAdapter.getItemId(mLeftViewIndex + 1 + i));
                    }
                    break;
                }

            }
            return true;
        }
    };

    /**
     * 롱 프레스가 발생하면 자식 뷰를 순회하면서 해당 위치의 아이템에 롱 클릭 이벤트를 전송한다.
     */
    private LongPressChecker.LongPressListener longPressListener = new LongPressChecker.LongPressListener() {
        @Override
        public boolean onLongPress(View longPressView, MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                viewRect.set(left, child.getTop(), right, child.getBottom());

                int[] pos = new int[2];
                longPressView.getLocationOnScreen(pos);

                // 전체 화면 상의 좌표(getRawX)에서 뷰의 화면 위치를 빼서 뷰 기준 좌표를 구한다.
                if (viewRect.contains((int) (e.getRawX() - pos[0]), (int) (e.getRawY() - pos[1]))) {
                    if (mOnItemLongClicked != null) {
                        mOnItemLongClicked.onItemLongClick(HorizontalListView.this, child, mLeftViewIndex + 1 + i, mAdapter.getItemId(mLeftViewIndex + 1 + i));
                    }
                    break;
                }

            }
            return true;
        }
    };

    /**
     * 터치 이벤트로 롱 프레스를 감지해 longPressListener를 실행한다.
     */
    private LongPressChecker longPressChecker = new LongPressChecker(getContext(), longPressListener);


    /**
     * Bound to the Looper of the thread that constructs the view.
     */
    private final Handler scrollHandler = new Handler();
    /**
     * Reschedules itself while the Scroller runs, then reports SCROLL_STATE_IDLE once.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // 스크롤이 아직 진행중인 상태니까 멈출 때까지 onScroll 체크
            if (!mScroller.isFinished()) {
                scrollHandler.postDelayed(this, SCROLL_LISTEN_DELAY);
                return;
            }
            if (mOnScroll != null) {
                mOnScroll.onScrollStateChanged(HorizontalListView.this, OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    };

    /**
     * True while a stored position is waiting; scrollTo(int, int) and setSelection clear it.
     */
    private boolean reserveRecoveringScrollPositionFlag = false;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending idle check.
        scrollHandler.removeCallbacks(scrollRunnable);
    }

    /**
     * Stores the current first-visible position, to be restored after the next data change or
     * first layout.
     */
    public void reserveRecoveringScrollPosition() {
        lastPosition = getFirstVisibleScrollPosition();
        reserveRecoveringScrollPositionFlag = true;
    }

    public void reserveRecoveringScrollPosition(int position) {
        lastPosition = new ScrollPosition(position, 0);
        reserveRecoveringScrollPositionFlag = true;
    }

    /**
     * The flag is cleared before anything else, so each reservation is applied at most once.
     */
    private void recoverScrollPositionIfReserved() {
        if (!reserveRecoveringScrollPositionFlag) {
            return;
        }

        reserveRecoveringScrollPositionFlag = false;

        if (lastPosition == null) {
            return;
        }

        if (AppConfig.isDebug()) LOG.info("recoverScrollPositionIfReserved setScrollPosition: " + lastPosition.position);
        setScrollPosition(lastPosition);
    }

    /**
     * 현재 스크롤 동작중인지 반환한다.
     */
    public boolean isScrollingNow() {
        return !mScroller.isFinished();
    }

    /**
     * HorizontalListView에서 View Type별로 재사용할 View를 보관하는 Queue 클래스
     */
    private class TypedQueue<T> {
        /**
         * One FIFO queue per view type; the index must lie between 0 and the count given to init.
         */
        private List<Queue<T>> queueList = new ArrayList<Queue<T>>();

        public void init(int viewTypeCount) {
            // Discards all recycled views.
            queueList.clear();
            for (int i=0;i<viewTypeCount;i++) {
                queueList.add(new LinkedList<T>());
            }
        }

        public boolean isInited() {
            // A view type count of zero leaves it uninitialised.
            return !queueList.isEmpty();
        }

        public T poll(int viewType) {
            // viewType must be below the type count given to init. The list is sized again each
            // time a non-null adapter is set.
            return queueList.get(viewType).poll();
        }

        public void offer(int viewType, T t) {
            queueList.get(viewType).offer(t);
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Queue list size : (");
            for (Queue queue : queueList) {
                sb.append(queue.size());
                sb.append(", ");
            }
            sb.append(")");
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        if (AppConfig.isDebug()) {
            return String.format("id = %d, mCurrentX = %d", getId(), getScrollXPosition());
        }
        return Integer.toString(getId());
    }

    /**
     * 아이템 위치와 offset으로 표현한 스크롤 위치.
     */
    public static class ScrollPosition extends BaseModel implements Parcelable{
        public int position;
        public int offset;

        public ScrollPosition(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }

        public ScrollPosition() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes position then offset; the Parcel constructor reads them back in the same
            // order.
            dest.writeInt(position);
            dest.writeInt(offset);
        }

        private ScrollPosition(Parcel in) {
            position = in.readInt();
            offset = in.readInt();
        }

        public boolean isEmpty() {
            // True for the first item at offset 0, which is also what the no-argument constructor
            // holds.
            return position == 0 && offset == 0;
        }

        public static final Parcelable.Creator<ScrollPosition> CREATOR = new Parcelable.Creator<ScrollPosition>() {
            public ScrollPosition createFromParcel(Parcel in) {
                return new ScrollPosition(in);
            }

            public ScrollPosition[] newArray(int size) {
                return new ScrollPosition[size];
            }
        };
    }

    /**
     * 아이템이 등장하는 방식에 대한 명칭.
     *
     * 왼쪽에서 들어오거나 왼쪽으로 사라지는 방식에 대해서 이름을 구분한다.
     *
     */
    public enum ItemAppearanceType {
        APPEAR_FROM_LEFT, DISAPPEAR_TO_LEFT
    }
}

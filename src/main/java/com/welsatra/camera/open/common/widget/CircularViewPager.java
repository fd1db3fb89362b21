/*
 * ViewPager that appears to loop by wrapping the supplied adapter in one that reports MAX_RATE
 * times as many pages and maps each virtual position back with a modulo. setAdapter and
 * setInitialItemIndex start near the middle of that virtual range at a multiple of the real count,
 * so there are pages to swipe to in both directions. getCurrentItem returns the real index, and
 * setCurrentItem turns a requested index into the nearest virtual position so scrolling takes the
 * short way around. Paging is switched off when the adapter has one real page. An optional
 * android:layout_scale attribute sets the height as a ratio of the width.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import jp.naver.android.commons.lang.LogObject;

public class CircularViewPager extends ViewPager {
  private static class CircularPagerAdapter extends PagerAdapter {
    /**
     * With 4 real pages the pager sees 20, and virtual page 13 shows real page 1.
     */
    static final int MAX_RATE = 5;

    private PagerAdapter adapter;

    public CircularPagerAdapter(PagerAdapter adapter) {
      this.adapter = adapter;
    }

    @Override
    public int getCount() {
      return getRealCount() * MAX_RATE;
    }

    public int getRealCount() {
      return adapter.getCount();
    }

    private int getVirtualPosition(int i) {
      // An empty inner adapter maps every position to 0.
      if (getRealCount() < 1) {
        return 0;
      } else {
        return i % getRealCount();
      }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
      int position = getVirtualPosition(i);
      return adapter.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int i, Object object) {
      int position = getVirtualPosition(i);
      adapter.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
      adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return adapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
      adapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
      return adapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
      adapter.startUpdate(container);
    }

    @Override
    public int getItemPosition(Object object) {
      return adapter.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return adapter.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
      return adapter.getPageWidth(position);
    }

    @Override
    public void notifyDataSetChanged() {
      // The inner adapter is notified first, then this one, so the pager reads the new scaled
      // count.
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }

      super.notifyDataSetChanged();
    }
  }

  private static final String XML_NS = "http://schemas.android.com/apk/res/android";
  protected static final LogObject LOG = new LogObject("CircularViewPager");

  private float heightRatio;
  private ViewPager.OnPageChangeListener mOnPageChangeListener;
  private boolean isPagingEnabled = true;

  public CircularViewPager(Context context) {
    super(context);
  }

  public CircularViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    // 0 when the attribute is absent, which leaves measuring entirely to ViewPager.
    heightRatio = attrs.getAttributeFloatValue(XML_NS, "layout_scale", 0);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    try {
      // Only an unspecified height is replaced: width 1080 and ratio 0.5 give an exact height of
      // 540.
      if (heightRatio > 0 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {

        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = (int) (newWidth * heightRatio);

        super.onMeasure(widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
      } else {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    } catch (Exception e) {
      // onMeasure の例外は無視する
    }

  }

  @Override
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    super.setOnPageChangeListener(listener);
    // Kept so setAdapter and setInitialItemIndex can call onPageSelected themselves.
    mOnPageChangeListener = listener;
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    // Adapters that are already wrapped pass through unchanged, so they are never wrapped twice.
    if (adapter != null && !(adapter instanceof CircularPagerAdapter)) {
      adapter = new CircularPagerAdapter(adapter);
    }
    super.setAdapter(adapter);
    if (adapter == null) {
      return;
    }

    // 真ん中あたりにポジションを設定しておく
    int position = 0;
    CircularPagerAdapter pagerAdapter = getCircularPagerAdapter();
    int count = pagerAdapter.getCount();
    if (count != 0) {
      position = count / 2;
    }
    int realCount = pagerAdapter.getRealCount();
    if (position != 0 && realCount != 0) {
      // Rounded down to a multiple of realCount so the first page shown is real page 0: 4 real
      // pages give count 20, middle 10, start 8.
      position = position / realCount * realCount;
    }
    super.setCurrentItem(position);

    // single は paging させない
    setPagingEnabled(realCount != 1);
    // With one real page there is no swipe to trigger selection, so the listener is told directly;
    // it receives the virtual position computed above.
    if (realCount == 1) {
      if (mOnPageChangeListener != null) {
        mOnPageChangeListener.onPageSelected(position);
      }
    }
  }

  private CircularPagerAdapter getCircularPagerAdapter() {
    return (CircularPagerAdapter) getAdapter();
  }

  @Override
  public int getCurrentItem() {
    // Maps the virtual position back to a real index, e.g. virtual 10 with 4 real pages reads as
    // 2.
    final int realCount = getCircularPagerAdapter().getRealCount();
    if (realCount < 1) {
      return 0;
    }
    return super.getCurrentItem() % realCount;
  }

  private int getCloseItemPosition(int item) {
    int realCount = getCircularPagerAdapter().getRealCount();
    int current = super.getCurrentItem();
    if (realCount < 1) {
      return 0;
    }

    // Example with 4 real pages and current virtual 8 (real 0): item 3 is 5 away, more than 2, so
    // diff 3 becomes -1 and the result is 7, one page back. Item 1 gives diff 1 and result 9.
    final int turn = Math.abs(item - current);
    if (turn > realCount / 2) {
      int nCurrent = current % realCount;
      int nNext = item % realCount;
      int diff = nNext - nCurrent;
      if (diff < -(realCount / 2)) {
        diff = diff + realCount;
      } else if (diff > realCount / 2) {
        diff = diff - realCount;
      }
      item = diff + current;
    }
    return item;
  }

  @Override
  public void setCurrentItem(int item, boolean smooth) {
    super.setCurrentItem(getCloseItemPosition(item), smooth);
  }

  @Override
  public void setCurrentItem(int item) {
    super.setCurrentItem(getCloseItemPosition(item));
  }

  /**
   * Set initial position before show for first launch.
   * 
   * @param index : index in real count
   */
  public void setInitialItemIndex(int index) {
    CircularPagerAdapter adapter = getCircularPagerAdapter();
    if (adapter == null) {
      return;
    }

    int count = adapter.getCount();
    int realCount = adapter.getRealCount();

    // single は paging させない
    setPagingEnabled(realCount > 1);

    // The listener gets the real index before the pager moves.
    if (mOnPageChangeListener != null) {
      mOnPageChangeListener.onPageSelected(index);
    }

    // count / 2 is rounded down to a multiple of realCount, so the shown page matches index.
    int position = realCount > 0 ? count / 2 / realCount * realCount + index : count / 2 + index;
    LOG.debug("setInitialItemIndex/index:" + index + "/count:" + count + "/realCount:" + realCount
        + "/position:" + position);
    super.setCurrentItem(position);
  }

  public void notifyDataSetChanged() {
    if (getCircularPagerAdapter() == null) {
      return;
    }
    getCircularPagerAdapter().notifyDataSetChanged();
  }

  private void setPagingEnabled(boolean enabled) {
    isPagingEnabled = enabled;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // While paging is off, both touch handlers return false, so swipes are neither intercepted nor
    // consumed and pass to other views.
    return isPagingEnabled ? super.onTouchEvent(ev) : false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return isPagingEnabled ? super.onInterceptTouchEvent(ev) : false;
  }
}

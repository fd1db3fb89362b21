/*
 * LinearLayout that treats its children as an indexed list of checked flags. They can be read and
 * written by position, in bulk as a boolean array, or by copying from and comparing against
 * another such layout. Every child must implement Checkable, and for setOnCheckedChangeListener
 * also be a CompoundButton, or the casts throw ClassCastException. setCheckableFromUser(false)
 * makes the layout intercept every touch so children cannot be toggled by hand.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;

public class CheckableLinearLayout extends LinearLayout {
  private boolean isInterceptTouchEvent;

  public CheckableLinearLayout(Context context) {
    super(context);
  }

  public CheckableLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public boolean isChecked(int position) {
    return ((Checkable) getChildAt(position)).isChecked();
  }

  public void setChecked(int position, boolean isChecked) {
    ((Checkable) getChildAt(position)).setChecked(isChecked);
  }

  public int getCheckedCount() {
    int count = 0;
    for (int i = 0; i < getChildCount(); i++) {
      if (((Checkable) getChildAt(i)).isChecked()) {
        count++;
      }
    }
    return count;
  }

  public boolean[] getCheckedArray() {
    // Index i holds child i's state; a layout with no children gives an empty array.
    boolean[] array = new boolean[getChildCount()];
    for (int i = 0; i < getChildCount(); i++) {
      array[i] = ((Checkable) getChildAt(i)).isChecked();
    }
    return array;
  }

  public void setCheckedArray(boolean[] array) {
    // The array must have at least getChildCount() entries; extra entries are ignored.
    for (int i = 0; i < getChildCount(); i++) {
      ((Checkable) getChildAt(i)).setChecked(array[i]);
    }
  }

  public void setCheckableFromUser(boolean isFromUser) {
    isInterceptTouchEvent = !isFromUser;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return isInterceptTouchEvent || super.onInterceptTouchEvent(ev);
  }

  /**
   * Copy checked state from target.
   * 
   * @param target CheckableLinearLayout object to be copied from
   */
  public void copyFrom(CheckableLinearLayout target) {
    // The target must have at least as many children as this layout; its extra children are
    // ignored.
    for (int i = 0; i < getChildCount(); i++) {
      ((Checkable) getChildAt(i)).setChecked(((Checkable) target.getChildAt(i)).isChecked());
    }
  }

  /**
   * @param compo layout whose checked states are compared with this one.
   */
  public boolean isSame(CheckableLinearLayout compo) {
    // Layouts with different child counts never match; equal counts are compared child by child in
    // order.
    if (getChildCount() != compo.getChildCount()) {
      return false;
    }

    for (int i = 0; i < getChildCount(); i++) {
      Checkable me = (Checkable) getChildAt(i);
      Checkable youFromParent = (Checkable) compo.getChildAt(i);

      if (me.isChecked() != youFromParent.isChecked()) {
        return false;
      }
    }
    return true;
  }

  public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
    for (int i = 0; i < getChildCount(); i++) {
      ((CompoundButton) getChildAt(i)).setOnCheckedChangeListener(listener);
    }

    invalidate();
  }

  /**
   * 子ビューにスキンを適用
   */
  public void applyStyle() {
    for (int i = 0; i < getChildCount(); i++) {
      View item = getChildAt(i);

      // Each child gets the StyleGuide.BEAUTY_FACE background through ResType.BG.
      ResType.BG.apply(StyleGuide.BEAUTY_FACE, Option.DEEPCOPY, item);
    }
  }

}

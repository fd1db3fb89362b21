package com.welsatra.camera.open.shop.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The type View holder.
 */
public abstract class ViewHolder extends RecyclerView.ViewHolder {
  /**
   * The Root.
   */
  protected final View root;
  /**
   * The Context.
   */
  protected final Context context;
  /**
   * The Param.
   */
  protected final SectionDetailHolderParam param;

  /**
   * Instantiates a new View holder.
   *
   * @param root the root
   * @param param the param
   */
  public ViewHolder(View root, SectionDetailHolderParam param) {
    // The root must not be null, since its context is read below.
    super(root);

    this.root = root;
    this.context = root.getContext();
    this.param = param;
  }

  /**
   * Bind.
   *
   * @param position the position
   */
  public abstract void bind(int position);
}

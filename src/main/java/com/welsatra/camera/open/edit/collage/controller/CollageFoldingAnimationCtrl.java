/*
 * Supplies the collage specifics that FoldingAnimationCtrl needs to fold its horizontal layout
 * list. These are the thumbnail width, the target position, the inner and outer placement of a
 * thumbnail and a bitmap snapshot of the item's collage layout view. It also decides whether the
 * last visible item is the final folding set. The values come from each item view's
 * CollageLayoutListAdapter.ViewHolder tag and from the list container's visible list. The
 * animation listener and the before and end hooks are left empty.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.welsatra.camera.open.common.widget.horizontallist.FoldingAnimationCtrl;
import com.welsatra.camera.open.common.widget.horizontallist.HorizontalListView;
import com.welsatra.camera.open.edit.collage.adapter.CollageLayoutListAdapter;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutSet;
import com.welsatra.camera.open.edit.collage.model.CollageListItem;
import com.welsatra.camera.open.edit.collage.model.CollageListItemContainer;
import com.welsatra.common.android.utils.util.BitmapEx;

import java.util.List;

public class CollageFoldingAnimationCtrl extends FoldingAnimationCtrl
{
	private HorizontalListView listView;
	private CollageListItemContainer listContainer;

	public CollageFoldingAnimationCtrl(Activity activity, int distance, HorizontalListView foldListContainer, CollageListItemContainer listContainer)
	{
		// The listener ignores animation end, so this class does no extra work once folding
		// finishes.
		super(activity, distance, new FoldingAnimationCtrl.FoldingAnimationListener()
		{
			@Override
			public void onAnimationEnded(FoldingAnimationCtrl.FoldingAnimationType type)
			{
			}
		});
		this.listView = foldListContainer;
		this.listContainer = listContainer;
	}

	@Override
	protected void onBeforeAnimation(HorizontalListView listView)
	{
	}

	@Override
	protected void onEndAnimation(HorizontalListView listView)
	{
	}

	@Override
	protected int getThumbWidth()
	{
		// The cast requires the list's adapter to be a CollageLayoutListAdapter. The width comes
		// from its current layout ratio's thumb info.
		CollageLayoutListAdapter adapter = (CollageLayoutListAdapter) listView.getAdapter() ;
		return adapter.getCollageLayoutRatio().getLayoutThumbInfo().thumbBgWidth;
	}

	@Override
	protected int getThumbPosition(View beforeItemSet)
	{
		CollageLayoutListAdapter.ViewHolder beforeViewHolder = (CollageLayoutListAdapter.ViewHolder) beforeItemSet.getTag();
		int beforeIndex = beforeViewHolder.index;
		// Targets the slot before the item, clamped at zero. Index 3 gives 2, while indexes 1 and
		// 0 both give 0.
		return beforeIndex-1 > 0 ? beforeIndex-1 : 0;
	}

	@Override
	protected Rect getThumbInnerRect(View beforeItemSet)
	{
		Rect thumbInnerRect = new Rect();
		CollageLayoutListAdapter.ViewHolder beforeViewHolder = (CollageLayoutListAdapter.ViewHolder) beforeItemSet.getTag();
		// Without an inner item layout, the whole item view counts as the thumbnail area, in its
		// own coordinates from 0,0 to its width and height.
		if (beforeViewHolder.itemLayout == null)
		{
			thumbInnerRect.left = 0;
			thumbInnerRect.right = beforeItemSet.getWidth();
			thumbInnerRect.top = 0;
			thumbInnerRect.bottom = beforeItemSet.getHeight();
		}
		else
		{
			thumbInnerRect.left = beforeViewHolder.itemLayout.getLeft();
			thumbInnerRect.right = beforeViewHolder.itemLayout.getRight();
			thumbInnerRect.top = beforeViewHolder.itemLayout.getTop();
			thumbInnerRect.bottom = beforeViewHolder.itemLayout.getBottom();
		}
		return thumbInnerRect;
	}

	@Override
	protected Bitmap getThumbBitmap(View beforeItemSet, Rect thumbInnerRect)
	{
		// The bitmap matches the inner rect and stays transparent if the holder has no collage
		// layout view.
		Bitmap bitmap = BitmapEx.createBitmap(thumbInnerRect.width(), thumbInnerRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvasForSrc = new Canvas(bitmap);
		final CollageLayoutListAdapter.ViewHolder beforeViewHolder = (CollageLayoutListAdapter.ViewHolder) beforeItemSet.getTag();
		
		if (beforeViewHolder.collageLayoutView !=  null)
		{
			beforeViewHolder.collageLayoutView.buildDrawingCache();
			// Shifts the snapshot horizontally into the inner rect's space. A view left of 20 with
			// a rect left of 8 draws at x 12, always at y 0.
			canvasForSrc.drawBitmap( beforeViewHolder.collageLayoutView.getDrawingCache(), beforeViewHolder.collageLayoutView.getLeft() - thumbInnerRect.left, 0, null);
			// The drawing cache is destroyed right after use, so each call snapshots the view's
			// current state.
			beforeViewHolder.collageLayoutView.destroyDrawingCache();
		}

		return bitmap;
	}

	@Override
	protected int getThumbOuterTop(View beforeItemSet)
	{
		CollageLayoutListAdapter.ViewHolder beforeViewHolder = (CollageLayoutListAdapter.ViewHolder) beforeItemSet.getTag();
		// Returns 0 when the holder has no collage layout view.
		return beforeViewHolder.collageLayoutView != null ? beforeViewHolder.collageLayoutView.getTop() : 0;
	}

	@Override
	protected boolean isLastFoldingSet( int lastVisibleItemPosition )
	{
		// Returns false for a position past the visible list or for an item that is not a
		// CollageLayoutSet.
		List<CollageListItem> visibleList = listContainer.getVisibleList();
		if ( lastVisibleItemPosition >= visibleList.size() )
			return false;

		CollageListItem lastItemSetItem = visibleList.get( lastVisibleItemPosition );
		if ( ( lastItemSetItem instanceof CollageLayoutSet ) == false )
			return false;

		// Returns true only if no item from this position to the end has more frames. For example,
		// frame sizes [2,3,3] at position 1 give true, but [2,3,4] give false.
		for ( int i = lastVisibleItemPosition; i < visibleList.size(); i++ )
		{
			int frameSize = visibleList.get( i ).getFrameSize();
			if ( frameSize > lastItemSetItem.getFrameSize() )
				return false;
		}

		return true;
	}
}

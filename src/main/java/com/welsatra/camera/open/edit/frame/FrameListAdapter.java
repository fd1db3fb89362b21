/*
 * RecyclerView adapter that shows the frames of one FrameSectionDetail as thumbnails and marks the
 * frame that equals the holder's selected frame. The constructor builds two rounded drawables
 * once, and every bound row reuses them: a translucent selection overlay and a placeholder
 * background in the section's colour. Binding cancels any Glide load still pending on the recycled
 * view, then loads the frame's horizontal big combined image. Row count and position lookup both
 * read detail.frames directly.
 */
package com.welsatra.camera.open.edit.frame;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.edit.bottom.FrameDataHolder;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.resource.model.frame.FrameCombinedType;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.widget.RoundedImageView;
import com.bumptech.glide.Glide;

public class FrameListAdapter extends RecyclerView.Adapter<FrameListAdapter.ViewHolder> {

	private final FrameSectionDetail detail;
	private final FrameDataHolder listener;
	
	private final GradientDrawable selectedDrawable;
	private final GradientDrawable bgDrwable;
	
	public FrameListAdapter(FrameSectionDetail detail, FrameDataHolder listener) {
		this.detail = detail;
		this.listener = listener;
		
		selectedDrawable = new GradientDrawable();
		selectedDrawable.setCornerRadius(GraphicUtils.dipsToPixels(3));
		selectedDrawable.setColor(SkinHelper.getColorFromAttr(R.attr.color_fg02_01));
		// 80 * 255 / 100 is 204 in integer math, which is 80% opacity on the 0–255 alpha scale.
		selectedDrawable.setAlpha(80 * 255 / 100);		
		
		// background shown while the frame thumbnail is loading
		int backgroundColorCode = detail.getBackgroundColorCode();
		bgDrwable = new GradientDrawable();
		bgDrwable.setCornerRadius(GraphicUtils.dipsToPixels(3));
		bgDrwable.setColor(backgroundColorCode);
	}

	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_frame, parent, false);
		return new ViewHolder(view);
	}
	

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Cancels the load started for this view's previous item, so a late thumbnail can't land
		// in the recycled row.
		Glide.clear(holder.thumbFrame);
		
		Frame item = getItem(position);
		
		// The selection is read from the holder on each bind, so rows show a new selection only
		// after they are rebound.
		boolean selected = item.equals(listener.getSelectedFrame());
		holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
		holder.selected.setBackgroundDrawable(selectedDrawable);
		
		holder.thumbFrame.setBackgroundDrawable(bgDrwable);
		//Glide 사용
		Glide.with(holder.thumbFrame.getContext())
				.load(item.getCombinedUrl(FrameCombinedType.HORIZONTAL_BIG))
				.into(holder.thumbFrame);
	}
	

	/**
	 * Position is used directly as an index into detail.frames, so rows follow that list's order.
	 */
	public Frame getItem(int position) {
		return detail.frames.get(position);
	}

	@Override
	public int getItemCount() {
		return detail.frames.size();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final RoundedImageView thumbFrame;
		public final View selected;

		public ViewHolder(View view) {
			super(view);

			// Overrides the height from the layout file. This works because inflating with the
			// parent has already given the view layout params.
			itemView.getLayoutParams().height = EditLayoutConst.FRAME_THUMB_HEIGHT;

			thumbFrame = (RoundedImageView) view.findViewById(R.id.frame_item_thumb);
			selected = view.findViewById(R.id.frame_selected_layout);
		}
	}

}

/*
 * Builds the rows of a section popup, where each model pairs a row kind, which supplies a text and
 * an icon resource, with a click listener. makeSectionPopupTypes collects the models into a list.
 * getView inflates one row for a model, and getViewHeight reports that row's height. Both consult
 * the same list to decide whether the row is last, in which case its separator is left out, so
 * they must be given the list the rows are built from.
 */
package com.welsatra.camera.open.edit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;

import java.util.ArrayList;

public class SectionPopupModel {
	
	public enum SectionPopupType {
		FOLD(R.string.close_section, R.drawable.list_dropicon_fold_skin_flat), 
		EDIT(R.string.edit_section, R.drawable.list_layer_icon_arrow_skin_flat),
		INTRO(R.string.intro_section, R.drawable.list_layer_icon_question_skin_flat),
		WEBSITE(R.string.website_section, R.drawable.list_layer_icon_hp_skin_flat),
		DELETE(R.string.delete_section, R.drawable.list_layer_icon_del_skin_flat),
		DETAIL(R.string.detail_section, R.drawable.list_layer_icon_detail_skin_flat),
		;
		
		public int textString;
		public int iconDrawable;
		
		SectionPopupType(int section_string, int icon_drawable) {
			textString = section_string;
			iconDrawable = icon_drawable;
		}
	}
	
	private final SectionPopupType sectionPopupType;
	private final View.OnClickListener onClickListener;
	
	public SectionPopupModel(SectionPopupType sectionPopupType, View.OnClickListener onClickListener) {
		this.sectionPopupType = sectionPopupType;
		this.onClickListener = onClickListener;
	}
	
	public static ArrayList<SectionPopupModel> 
	makeSectionPopupTypes(SectionPopupModel... sectionPopupModels) {
		ArrayList<SectionPopupModel> res = new ArrayList<SectionPopupModel>();
		
		// Null arguments are skipped, so callers can pass an entry conditionally; an empty
		// argument list yields an empty list.
		for(SectionPopupModel each : sectionPopupModels) {
			if(each != null) {
				res.add(each);
			}
		}
		
		return res;
	}
	
	public View getView(Context context, ArrayList<SectionPopupModel> sectionPopupModelList) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.camera_section_popup_common_layout, null);
		
		// The listener goes on the inner relative view, not on the inflated root.
		view.findViewById(R.id.section_popup_relative_view).setOnClickListener(onClickListener);
		
		// The found view must be an AutoFitTextView, or this cast throws.
		TextView sectionPopupTextView = (AutoFitTextView) view.findViewById(R.id.section_popup_common_text_view);
		sectionPopupTextView.setText(sectionPopupType.textString);
		
		ImageView sectionPopupIconView = (ImageView) view.findViewById(R.id.section_popup_common_image_view);
		sectionPopupIconView.setImageResource(sectionPopupType.iconDrawable);

		ResType.TEXT.apply(sectionPopupTextView, StyleGuide.FG05_01);

		ResType.IMAGE.apply(sectionPopupIconView, Option.DEEPCOPY, StyleGuide.FG05_01);

		View separator = view.findViewById(R.id.section_popup_common_separator_view);
		// Only the last row hides its separator, so no line is drawn under the final entry.
		if(isLastView(sectionPopupModelList)) {
			separator.setVisibility(View.GONE);
		} else {
			separator.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Compares by reference with the final element. The list must not be empty, and a model that
	 * is not in the list is never treated as last.
	 */
	private boolean isLastView(ArrayList<SectionPopupModel> sectionPopupModelList) {
		return sectionPopupModelList.get(sectionPopupModelList.size() - 1) == this;
	}
	
	public int getViewHeight(int normalHeight, int separatorHeight, ArrayList<SectionPopupModel> sectionPopupModelList) {
		// With heights 48 and 1, a row that is not last reports 49 and the last row reports 48,
		// matching the separator that getView shows or hides.
		if(!isLastView(sectionPopupModelList)) {
			return normalHeight + separatorHeight;
		} else {
			return normalHeight;
		}
	}
}

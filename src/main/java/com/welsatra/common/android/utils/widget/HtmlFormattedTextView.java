/*
 * Parses the text the view starts with as HTML, once, during construction, and shows the styled
 * result. Blank text is left as is, and text set later through setText is not parsed.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.naver.android.commons.lang.StringUtils;

public class HtmlFormattedTextView extends TextView {

	public HtmlFormattedTextView(Context context) {
		super(context);
		formatHtml();
	}

	public HtmlFormattedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		formatHtml();
	}

	public HtmlFormattedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		formatHtml();
	}

	private void formatHtml() {
		String text = getText().toString();
		if (StringUtils.isBlank(text))
			return;
		setText(Html.fromHtml(text));
	}

}
